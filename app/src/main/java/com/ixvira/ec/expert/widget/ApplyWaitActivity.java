/*
 * Shows the pending-review page for an expert application or for a profile edit, chosen by the
 * KEY_DESC_TYPE extra. In apply mode it routes the user by expert status, first from the cached
 * mContext.expert and then from a fresh getInfo request. The user goes to ExpertCenterActivity,
 * back to ApplyInfoActivity, or stays here to see the application time. In edit mode it makes no
 * request and only sets the optional KEY_TITLE title and the tip text. In both modes the go_more
 * button calls WXHelper's openWXApp.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.WXHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApplyWaitActivity extends BaseActivity implements View.OnClickListener {

    TextView applyTimeText, applyTipsText;
    /**
     * Intent extra keys. KEY_DESC_TYPE takes TYPE_APPLY or TYPE_EDIT, and any value other than
     * TYPE_APPLY takes the edit path.
     */
    public static final String KEY_DESC_TYPE = "desc_type";
    public static final String KEY_TITLE = "title";
    public static final int TYPE_APPLY = 0;
    public static final int TYPE_EDIT = 1;
    ExpertService expertService;
    PreloadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_wait_activity);
        showBackInTitle();
        applyTimeText = (TextView) findViewById(R.id.apply_time);
        applyTipsText = (TextView) findViewById(R.id.apply_tips_text);
        TextView wxCodeText = (TextView) findViewById(R.id.wx_code_txt);
        SpannableString spannable = new SpannableString(wxCodeText.getText());
        // Colours the last nine characters of the wx_code_txt text, so that text needs at least
        // nine characters for the span start to be non-negative.
        spannable.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.red_ff6600)), spannable.length() - 9, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wxCodeText.setText(spannable);
        dialog = new PreloadDialog(this, false);
        // A missing extra defaults to apply mode, and expertService is only created in that mode.
        int type = mExtras.getInt(ApplyWaitActivity.KEY_DESC_TYPE, TYPE_APPLY);
        if (type == TYPE_APPLY) {
            expertService = RetrofitHelper.instance().create(ExpertService.class);
            // A cached status of 1 redirects before any request is made; the return skips the rest
            // of onCreate, including the go_more listener.
            if (mContext.expert != null && mContext.expert.status == 1) {
                startActivity(ExpertCenterActivity.class);
                finish();
                return;
            }
            applyTipsText.setText(String.format(mResources.getString(R.string.apply_tips), "申请"));
            dialog.show();
            expertService.getInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {

                        @Override
                        public void onNext(FFResponse<ExpertModel> response) {
                            dialog.dismiss();
                            // A null response or an "error" status shows a toast and closes this
                            // page without showing anything here.
                            if (response == null) {
                                ToastUtils.showShort(mContext, "请求数据出错");
                                finish();
                            } else if ("error".equals(response.status)) {
                                ToastUtils.showShort(mContext, response.error);
                                finish();
                            } else {
                                mContext.expert = response.data;
                                // A null record, like status -100, sends the user to the
                                // application form. Status 1 goes to the expert centre, and any
                                // other status keeps this page and shows createTime. Only a
                                // non-null record is cached.
                                if (mContext.expert == null) {
                                    startActivity(ApplyInfoActivity.class);
                                    finish();
                                } else {
                                    UserUtils.cacheExpert(mContext.expert);
                                    if (mContext.expert.status == 1) {
                                        startActivity(ExpertCenterActivity.class);
                                        finish();
                                    } else if (mContext.expert.status == -100) {
                                        startActivity(ApplyInfoActivity.class);
                                        finish();
                                    } else {
                                        initInfo();
                                    }
                                }
                            }
                        }
                    });
        } else {
            String title = mExtras.getString(ApplyWaitActivity.KEY_TITLE, null);
            if (title != null) {
                setTitle(title);
            }
            applyTipsText.setText(String.format(mResources.getString(R.string.apply_tips), "资料修改"));
        }
        findViewById(R.id.go_more).setOnClickListener(this);
    }

    /**
     * 设置值
     */
    private void initInfo() {
        // This is reached only after getInfo has stored a non-null expert, so createTime comes
        // from that fresh record.
        applyTimeText.setText(mContext.expert.createTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_more:
                WXHelper.createApi(this).openWXApp();
                break;
        }
    }
}
