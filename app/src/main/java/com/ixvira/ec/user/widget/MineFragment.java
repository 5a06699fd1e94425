/*
 * Profile tab hosted by MainActivity. init binds views and click listeners, then fills the profile
 * from mContext.userMeta through resetInfo. When the user is logged in and the cached expert
 * record is missing or not status 1, it also fetches expert info and then income. The dialog stays
 * up across that chain and is dismissed by whichever callback ends it. resetInfo runs again on
 * every resume and after some child screens return through onActivityResult. resetExpert switches
 * between the expert section and the apply entry based on whether expert.status equals 1.
 */
package com.ixvira.ec.user.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.model.IncomeModel;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ApplyWaitActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.expert.widget.ExpertIncomeActivity;
import com.ixvira.ec.expert.widget.MyAnswerActivity;
import com.ixvira.ec.expert.widget.NewQuestionActivity;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人中心页面
 */
public class MineFragment extends BaseFragment<MainActivity> implements View.OnClickListener {


    /**
     * Created in onCreateView, so it is ready before init issues any request.
     */
    private ExpertService expertService;

    private View goExpert, applyView;
    private TextView nickText;
    private SimpleDraweeView nickPic;
    private ImageView sexImg, newQuestionTips;
    /**
     * Shown before the expert info request and dismissed by the info or income callbacks.
     */
    private PreloadDialog dialog;
    private boolean needChange;
    PreloadDialog preloadDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_mine_fragment, container, false);
        // The service comes from the shared RetrofitHelper instance.
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        pageName = "mine_fragment";
        return view;

    }

    /**
     * The checks are independent rather than else-if, so one result can trigger several of them.
     * resetInfo runs after any return from REQ_MINE_MSG, after RESULT_OK from REQ_CODE_LOGIN or
     * REQ_USER_INFO, and after RES_CODE_LOGIN_SUCC from REQ_CODE_LOGIN. Result codes
     * RES_GO_MAIN_QUE and RES_TO_ANSWER switch the hosting activity's tab whatever the request was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UserConstant.REQ_MINE_MSG) {
            resetInfo();
        }
        if (resultCode == UserConstant.RES_GO_MAIN_QUE) {
            mActivity.changeTab(0);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UserConstant.REQ_CODE_LOGIN:
                    resetInfo();
                    break;
                case UserConstant.REQ_USER_INFO:
                    resetInfo();
                    break;
            }
        }

        if (requestCode == UserConstant.REQ_CODE_LOGIN && resultCode == UserConstant.RES_CODE_LOGIN_SUCC) {
            resetInfo();
        }
        if (resultCode == UserConstant.RES_TO_ANSWER) {
            mActivity.changeToQuestionFragment();
        }
    }

    /**
     * Requests income data and sets the new-question icon. A null response shows a fixed error
     * toast, a status of "error" shows the server's error text, and otherwise an askCount above 0
     * picks the highlighted icon.
     */
    private void initIncomeData() {
        expertService.income()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<IncomeModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Dismisses the dialog when the income request completes, which also
                        // closes the dialog left open by the expert info request in init.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(FFResponse<IncomeModel> rsp) {
                        if (rsp == null) {
                            ToastUtils.showShort(mContext, "请求收益出错");
                        } else if ("error".equals(rsp.status)) {
                            ToastUtils.showShort(mContext, rsp.error);
                        } else {
                            Log.e("askCount", rsp.data.askCount + ",,");
                            if (rsp.data.askCount > 0) {
                                newQuestionTips.setImageResource(R.mipmap.im_new_question_y);
                            } else {
                                newQuestionTips.setImageResource(R.mipmap.im_new_question);
                            }
                        }
                    }
                });
    }

    /**
     * Must run after nickText is bound, because it sets nickText's listener. It also assigns
     * goExpert and applyView, which resetExpert needs.
     */
    private void initClick() {
        findViewById(R.id.mine_go_lis).setOnClickListener(this);
        findViewById(R.id.mine_go_ques).setOnClickListener(this);
        findViewById(R.id.mine_go_coupon).setOnClickListener(this);
        findViewById(R.id.mine_go_follow).setOnClickListener(this);
        findViewById(R.id.mine_go_follow_expert).setOnClickListener(this);
        goExpert = findViewById(R.id.expert_layout);
        applyView = findViewById(R.id.mine_go_apply);
        findViewById(R.id.mine_go_expert).setOnClickListener(this);
        applyView.setOnClickListener(this);
        findViewById(R.id.user_layout).setOnClickListener(this);
        nickText.setOnClickListener(this);

    }

    @Override
    public void init() {
        dialog = new PreloadDialog(mActivity);
        nickText = (TextView) findViewById(R.id.user_nick);
        nickPic = (SimpleDraweeView) findViewById(R.id.nick_pic);
        preloadDialog = new PreloadDialog(mActivity, false);
        sexImg = (ImageView) findViewById(R.id.sex_img);
        newQuestionTips = (ImageView) findViewById(R.id.new_question_tips);
        initClick();
        resetInfo();
        // A cached expert with status 1 is shown from the cache by resetInfo, so this request is
        // skipped.
        if (mContext.userMeta.isLogin() && (mContext.expert == null || mContext.expert.status != 1)) {

            dialog.show();
            expertService.getInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {
                        @Override
                        public void onNext(FFResponse<ExpertModel> response) {
                            if (response != null) {
                                // The cached expert is replaced with response.data whatever the
                                // status, and resetExpert then redraws the section from it.
                                mContext.expert = response.data;
                                resetExpert();
                                // Only "success" continues to the income request, whose
                                // onCompleted dismisses the dialog; every other outcome dismisses
                                // it here. When status is 1, resetExpert has already requested
                                // income as well.
                                if ("success".equals(response.status)) {
                                    initIncomeData();
                                } else {
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Returns early until init has bound nickText, so it is harmless when called before the views
     * exist.
     */
    public void resetInfo() {

        if (nickText == null) {
            return;
        }
        // The logged-out branch does not call resetExpert, so the expert and apply rows keep their
        // previous visibility.
        if (!mContext.userMeta.isLogin()) {
            hideItem();
        } else {
            nickText.setText(mContext.userMeta.nick);
            ImageHelper.setImg(nickPic, mContext.userMeta.avatar);
            // sex 0 selects the male icon; any other value selects the female icon.
            sexImg.setImageResource( mContext.userMeta.sex == 0 ? R.mipmap.ic_male : R.mipmap.ic_female);
            resetExpert();
        }
    }

    /**
     * Status 1 shows the expert section, hides the apply entry and its line, attaches the expert
     * item listeners and requests income; anything else does the reverse. The expert items have no
     * listeners until this first takes the status-1 branch.
     */
    public void resetExpert() {

        if (mContext != null && mContext.expert != null && mContext.expert.status == 1) {

            findViewById(R.id.go_my_answer).setOnClickListener(this);
            findViewById(R.id.go_my_income).setOnClickListener(this);
            findViewById(R.id.my_new_question).setOnClickListener(this);
            findViewById(R.id.go_expert_center).setOnClickListener(this);
            initIncomeData();
            goExpert.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
            findViewById(R.id.go_apply_line).setVisibility(View.GONE);
        } else {
            applyView.setVisibility(View.VISIBLE);
            goExpert.setVisibility(View.GONE);
            findViewById(R.id.go_apply_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the login/register prompt and resets the avatar image; the sex icon is left unchanged.
     */
    private void hideItem() {
        if (nickText != null) {
            nickText.setText("登录／注册");
            nickPic.setImageURI(Uri.parse(""));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the profile from mContext on every resume, picking up changes made by other
        // screens.
        resetInfo();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // While logged out, every click instead opens WXLoginActivity with REQ_CODE_LOGIN, and
        // onActivityResult refreshes the profile when it returns.
        if (!mContext.userMeta.isLogin()) {
            startActivity(WXLoginActivity.class, UserConstant.REQ_CODE_LOGIN);
            return;
        }

        // Screens started with a request code report back through onActivityResult; the others are
        // started without one.
        switch (id) {
            case R.id.user_layout:
                startActivity(UserInfoActivity.class, UserConstant.REQ_USER_INFO);
                break;
            case R.id.mine_go_lis:
                startActivity(MineListenActivity.class);
                break;
            case R.id.mine_go_ques:
                startActivity(MineQuestionsActivity.class, UserConstant.REQ_MINE_QUES);
                break;
            case R.id.mine_go_coupon:
                startActivity(CouponActivity.class);
                break;
            case R.id.mine_go_follow:
                startActivity(FollowQuestionActivity.class, UserConstant.REQ_FOLLOW);

                break;
            case R.id.mine_go_follow_expert:
                startActivity(FollowExpertActivity.class, UserConstant.REQ_FOLLOW_EXPERT);

                break;
            case R.id.mine_go_expert:
                // A status-1 expert goes to the expert center. Anyone else goes to
                // ApplyWaitActivity with desc_type 0 under REQ_APPLY_WAIT.
                if (mContext.expert != null && mContext.expert.status == 1) {
                    startActivity(ExpertCenterActivity.class, UserConstant.REQ_EXPERT_CENTER);
                } else {
                    Intent intent = new Intent(mContext, ApplyWaitActivity.class);
                    intent.putExtra("desc_type", 0);
                    startActivityForResult(intent, UserConstant.REQ_APPLY_WAIT);
                }
                break;
            case R.id.mine_go_apply:
                startActivity(ApplyInfoActivity.class, UserConstant.REQ_APPLY_EXPERT);
                break;
            case R.id.go_expert_center:
                startActivity(ExpertCenterActivity.class);
                break;
            case R.id.my_new_question:
                Intent queIntent = new Intent(mContext, NewQuestionActivity.class);
                // Passes the cached expert record to the new-question screen.
                queIntent.putExtra(NewQuestionActivity.KEY_EXPERT_INFO, mContext.expert);
                startActivityForResult(queIntent, UserConstant.REQ_ASK_ME);
                break;
            case R.id.go_my_answer:
                startActivity(MyAnswerActivity.class, UserConstant.REQ_EXPERT_QUE);
                break;
            case R.id.go_my_income:
                startActivity(ExpertIncomeActivity.class, UserConstant.REQ_INCOME);
                break;
        }

    }
}
