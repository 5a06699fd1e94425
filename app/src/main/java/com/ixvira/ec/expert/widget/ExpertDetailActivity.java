/*
 * Shows one expert's profile header and a paged list of that expert's answers, keyed by the
 * integer id extra. onCreate builds the answer adapter, then the views and paging helper, then
 * requests the profile. The first page of answers is requested inside initView behind a progress
 * dialog, which the answer observer dismisses when the request completes. The loaded profile is
 * kept in info, which the follow button, share menu, ask button and collapsing title all read.
 * Results from the question, login and ask screens reload the profile, drop a hidden answer or
 * refresh the follow button.
 */
package com.ixvira.ec.expert.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertHeadHolder;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.ProFavorClickListener;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.qa.AnswerListenHelper;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.widget.ExpertAnswerHolder;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.qa.widget.QuestionObserver;
import com.ixvira.ec.umengapi.ShareActivity;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the expert id; onCreate treats a missing value, or one at or below
     * zero, as not found and closes the screen.
     */
    public static final String PARAM_ID = "id";
    /**
     * Intent extra key for a serializable ExpertModel whose title, intro and non-empty imgUrl
     * override the same fields of the fetched profile.
     */
    public static final String PARAM_PRE_INFO = "pre_info";
    SwipeRefreshLayout reLayout;
    RecyclerView rcView;
    ImageView favorView;
    private View headLine;
    TextView answerAll;

    /**
     * Footer text used by endLoading's outer else branch.
     */
    String noRecordString = "暂无记录";
    /**
     * Footer text for the last page; when it has no text, the footer is blanked instead.
     */
    String allDownString = "";

    RefreshHelper rHelper;

    private int id;
    private ExpertModel preInfo;
    /**
     * Profile from getProInfo; it stays null until the first successful response, so the click,
     * share and title code check it before use.
     */
    private ExpertModel info;

    private PreloadDialog dialog;
    private QuestionObserver answerObserver;
    private RefreshHelper.RecyclerAdapter<QuestionModel> pageAdapter;
    private ExpertService expertService;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout toolbarLayout;
    private MenuItem shareItem;
    ExpertHeadHolder headHolder;
    private View emptyView;
    private View goAskView;

    /**
     * True while the app bar is collapsed far enough to show the dark title bar, so the offset
     * listener swaps icons only when the state changes rather than on every scroll event.
     */
    private boolean showTitleBar = false;
    /**
     * Adapter position of the last tapped answer, read when the question screen returns; it is -1
     * until a row is tapped.
     */
    private int lastClickPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expert_detail_activity);
        showBackInTitle();
        pageName = "professorDetail";

        id = mExtras.getInt(PARAM_ID, 0);
        preInfo = (ExpertModel) mExtras.getSerializable(PARAM_PRE_INFO);

        // When this branch finishes, expertService, the views and headHolder stay null, which is
        // why finish and onDestroy check headHolder.
        if (id <= 0) {
            ToastUtils.showShort(mContext, "未找到该行家");
            finish();
        } else {
            // The service is created before initAdapter and initView because the adapter's
            // loadData uses it and the follow listener is constructed with it.
            expertService = RetrofitHelper.instance().create(ExpertService.class);

            // initAdapter must run before initView, since initView hands pageAdapter to the
            // RefreshHelper builder and to the answer observer.
            initAdapter();
            initView();

            loadDetailData();
        }
    }

    private void initAdapter() {
        // Paged adapter over answer_item rows; RefreshHelper calls loadData with the adapter's
        // current page, and the results arrive through answerObserver.
        pageAdapter = new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.answer_item) {
            @Override
            public void loadData() {
                // The request runs on the io scheduler and is delivered on the main thread, where
                // answerObserver fills the adapter.
                expertService.getAnswerList(id, page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(answerObserver);
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View view) {
                return new ExpertAnswerHolder(view, mResources) {
                    @Override
                    public void injectViews() {
                        super.injectViews();
                    }

                    @Override
                    public void onClick(View v) {
                        // Stored so onActivityResult can remove this row if the question screen
                        // reports it hidden.
                        lastClickPos = getAdapterPosition();
                        Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                        intent.putExtra("id", qaModel.id);
                        // REQ_QA_DETAIL routes the result to the first case in onActivityResult.
                        startActivityForResult(intent, UserConstant.REQ_QA_DETAIL);
                    }

                    @Override
                    public void setData(QuestionModel data) {
                        super.setData(data);
                        // Logged-out users see the login prompt in the fee field instead of a play
                        // state derived from listenStatus.
                        if (!mContext.userMeta.isLogin()) {
                            answerFeeView.setText(R.string.listen_login);
                        } else {
                            AnswerListenHelper.changePlayLayout(data.listenStatus, answerFeeView, playLayout);
                        }
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerHolder<QuestionModel> holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
    }

    private void initView() {
        emptyView = findViewById(R.id.empty_layout);
        goAskView = findViewById(R.id.ask_btn);
        dialog = new PreloadDialog(this, false);
        reLayout = (SwipeRefreshLayout) findViewById(R.id.srl_0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            reLayout.setNestedScrollingEnabled(true);
        }
        headLine = findViewById(R.id.head_line);
        rcView = (RecyclerView) findViewById(R.id.swipe_list_0);
        rcView.setLayoutManager(new LinearLayoutManager(this));
        favorView = (ImageView) findViewById(R.id.favor_btn);
        // The listener is given both follow icons and the service; afterAddFavor below runs once
        // the follow state has changed, and noLoginAdd runs when the user must log in first.
        favorView.setOnClickListener(new ProFavorClickListener(mContext, R.mipmap.follow_0, R.mipmap.follow_1, expertService) {
            @Override
            public void afterAddFavor(boolean isAdd) {
                super.afterAddFavor(isAdd);
                // The header is redrawn from the updated model, and the caller gets RES_EXP_FOLLOW
                // when following or RES_EXP_UNFOLLOW when unfollowing.
                info.setFollowed(isAdd);
                headHolder.setData(info);
                if (isAdd) {
                    setResult(UserConstant.RES_EXP_FOLLOW);
                } else {
                    setResult(UserConstant.RES_EXP_UNFOLLOW);
                }
            }

            @Override
            public void noLoginAdd() {
                super.noLoginAdd();
                // Login is opened with REQ_FOLLOW_EXPERT; onActivityResult has no case for it, but
                // its trailing check still refreshes the follow button on RES_CODE_LOGIN_SUCC.
                startActivity(WXLoginActivity.class, UserConstant.REQ_FOLLOW_EXPERT);
            }
        });
        answerAll = (TextView) findViewById(R.id.answer_count_all);

        rHelper = new RefreshHelper.Builder(rcView, pageAdapter)
                .setRefreshLayout(reLayout)
                .setLoadingFooter(new LoadingFooterView(this, reLayout) {

                    @Override
                    public void endLoading() {
                        super.endLoading();
                        if (pageAdapter != null && pageAdapter.getItemCount() >= 0) {
                            // Page equal to totalPage marks the end of the list. For example, page
                            // 3 of 3 shows allDownString or a blank footer, while page 1 of 3
                            // shows the pull-up hint.
                            if (pageAdapter.page == pageAdapter.totalPage) {
                                if (!TextUtils.isEmpty(allDownString)) {
                                    setNoMoreText(allDownString);
                                } else {
                                    setNoMoreText("");
                                }
                            } else {
                                setNoMoreText("上拉加载");
                            }
                        } else {
                            setNoMoreText(noRecordString);
                        }
                    }
                })
                .build();

        // Header bound to the expert image area; it is filled later through setData by
        // loadDetailData and afterAddFavor.
        headHolder = new ExpertHeadHolder(findViewById(R.id.mentor_up_pic_0), mContext, true);
        // answerObserver is assigned before the first loadNextPage below, because the adapter's
        // loadData subscribes it.
        answerObserver = new QuestionObserver(rHelper, pageAdapter) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                dialog.dismiss();
            }

            @Override
            public void onNext(FFResponse<PageResponse<QuestionModel>> response) {
                super.onNext(response);
                // total is the expert's whole answer count, not the page size, so it drives both
                // the heading number and the empty view. For example, total 0 shows emptyView and
                // hides the refresh layout.
                if (response.data != null) {
                    answerAll.setText("他的回答（" + response.data.total + ")");

                    if (response.data.total > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyView();
                    }
                }
            }

            @Override
            public void showEmptyView() {
                emptyView.setVisibility(View.VISIBLE);
                reLayout.setVisibility(View.GONE);
            }

            @Override
            public void hideEmptyView() {
                emptyView.setVisibility(View.GONE);
                reLayout.setVisibility(View.VISIBLE);
            }
        };
        // The dialog shown here is dismissed by answerObserver's onCompleted or by onPause.
        dialog.show();
        // Starts the first answer page; loadDetailData runs after initView returns, so the two
        // requests are in flight together.
        rHelper.loadNextPage(true);

        // No follow button on one's own profile; resetFav repeats this check once the profile
        // loads, comparing against info.userId rather than id.
        if (mContext.userMeta.userId == id) {
            favorView.setVisibility(View.GONE);
        }

        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setCollapsedTitleTextColor(mResources.getColor(R.color.gray_555566));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Example: a scroll range of 600 gives a threshold of 456, so an offset of -460
                // (abs 460 >= 456) switches to the collapsed title bar and -400 does not.
                int totalScroll = appBarLayout.getTotalScrollRange() - 144;
                if (Math.abs(verticalOffset) >= totalScroll) {
                    if (!showTitleBar) {
                        showTitleBar = true;
                        // The expert's name goes into the title only if the profile has already
                        // loaded.
                        if (info != null) {
                            toolbarLayout.setTitle("行家-" + info.name);
                        }
                        actionBar.setNavigationIcon(R.mipmap.ic_back_gray);
                        // shareItem is assigned in onCreateOptionsMenu.
                        shareItem.setIcon(R.mipmap.ic_share_black);
                        headLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (showTitleBar) {
                        toolbarLayout.setTitle("");
                        showTitleBar = false;
                        actionBar.setNavigationIcon(R.mipmap.ic_back_white);
                        shareItem.setIcon(R.mipmap.im_share_white);
                        headLine.setVisibility(View.GONE);
                    }
                }
            }
        });

        goAskView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UserConstant.REQ_QA_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK reloads the profile header, not the answer list.
                    loadDetailData();
                } else if (resultCode == UserConstant.RES_ANS_HIDE) {
                    // The adapter position is shifted down by one to get the list index; for
                    // example, tapped position 3 removes item 2. Position 0 and the initial -1
                    // remove nothing.
                    if (lastClickPos > 0) {
                        pageAdapter.remove(lastClickPos - 1);
                    }
                }
                break;
            // REQ_PRO_ASK is the request code both for the login started by the ask button and
            // for the ask screen itself, so RES_CODE_LOGIN_SUCC on it opens the ask screen.
            case UserConstant.REQ_PRO_ASK:
                if (resultCode == UserConstant.RES_CODE_LOGIN_SUCC) {
                    goAsk();
                }
                break;
        }

        // Runs for every request code: after RES_CODE_LOGIN_SUCC the follow button is refreshed,
        // or hidden when the logged-in user is this expert.
        if (resultCode == UserConstant.RES_CODE_LOGIN_SUCC) {
            if (mContext.userMeta.userId == id) {
                favorView.setVisibility(View.GONE);
            } else {
                resetFav();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_with_share, menu);
        // Kept so the offset listener can swap the share icon between its light and dark forms.
        shareItem = menu.findItem(R.id.share_up);
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to the base class first, and the method returns true on every path.
        super.onOptionsItemSelected(item);
        // the expert details may not be loaded yet
        if (item.getItemId() == R.id.share_up && info != null) {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            // Share extras are built from the loaded profile: name and title in the heading, plus
            // its share url and avatar.
            shareIntent.putExtra("share_title", info.name + "(" + info.title + "), 一分钟解决你的困惑");
            shareIntent.putExtra("share_desc", "我是" + info.name + "，我在即答等你来问，即答！即时知识求助社区，即刻解答生活困扰。");
            shareIntent.putExtra("share_url", info.shareUrl);
            shareIntent.putExtra("share_merge", true);
            shareIntent.putExtra("share_img", info.avatar);
            startActivity(shareIntent);
        }
        return true;
    }


    /**
     * Fetches the profile; a transport error and a response whose status is "error" both show a
     * toast and close the activity. It is called from onCreate and again when the question screen
     * returns RESULT_OK.
     */
    private void loadDetailData() {
        expertService.getProInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "获取行家详情失败");
                        finish();
                    }

                    @Override
                    public void onNext(FFResponse<ExpertModel> response) {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, "获取行家详情失败，" + response.error);
                            finish();
                        } else {
                            // info is set first because resetFav and the checks below read it, and
                            // the preInfo overrides are applied before headHolder.setData so the
                            // header shows them.
                            info = response.data;
                            resetFav();

                            // The ask button is hidden when the logged-in user is this expert.
                            if (info.userId == mContext.userMeta.userId) {
                                goAskView.setVisibility(View.GONE);
                            }

                            // The caller's title and intro always replace the fetched ones when
                            // preInfo exists; imgUrl is replaced only when preInfo's is non-empty,
                            // so an empty preInfo.imgUrl keeps the fetched image.
                            if (preInfo != null) {
                                info.title = preInfo.title;
                                info.intro = preInfo.intro;
                                if (!StringUtils.isEmpty(preInfo.imgUrl)) {
                                    info.imgUrl = preInfo.imgUrl;
                                }
                            }
                            headHolder.setData(info);
                        }
                    }
                });
    }

    /**
     * Dereferences info, so loadDetailData must have set it. For one's own profile the button is
     * hidden; otherwise the button is tagged with the model and shows follow_0 when followed or
     * follow_1 when not, the same pair given to ProFavorClickListener.
     */
    private void resetFav() {
        if (mContext.userMeta.userId == info.userId) {
            favorView.setVisibility(View.GONE);
        } else {
            favorView.setTag(R.string.tag_object, info);
            if (info.isFollowed()) {
                favorView.setImageResource(R.mipmap.follow_0);
            } else {
                favorView.setImageResource(R.mipmap.follow_1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when the screen leaves the foreground, even if the first page
        // has not completed.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the profile has loaded, since goAsk reads info.userId.
        if (info != null) {
            switch (v.getId()) {
                case R.id.ask_btn:
                    if (!mContext.userMeta.isLogin()) {
                        // Logged-out users log in first under REQ_PRO_ASK; a successful login
                        // comes back through onActivityResult, which then calls goAsk.
                        startActivity(WXLoginActivity.class, UserConstant.REQ_PRO_ASK);
                    } else {
                        goAsk();
                    }
                    break;
            }
        }
    }

    private void goAsk() {
        Intent intent = new Intent(mContext, AskProActivity.class);
        // Passes the profile's userId, not the id extra this screen was opened with.
        intent.putExtra("id", info.userId);
        startActivityForResult(intent, UserConstant.REQ_PRO_ASK);
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers finishing from onCreate before the holder was created.
        if (headHolder != null) {
            headHolder.onFinish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same holder cleanup also runs from finish and onDestroy, so onFinish can be reached
        // more than once on one exit.
        if (headHolder != null) {
            headHolder.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headHolder != null) {
            headHolder.onFinish();
        }
    }
}
