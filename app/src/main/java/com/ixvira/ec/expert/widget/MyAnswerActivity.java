/*
 * Shows the expert's questions in two swipeable tabs, one for type 1 and one for type 2 as passed
 * to ExpertService.answers. Each tab is a paged, pull-to-refresh list with its own empty message.
 * The activity builds both PlaceholderFragment instances once, and SectionsPagerAdapter hands them
 * out by position with titles from string resources. Each fragment reads its type in onCreateView,
 * defers list setup to its first onResume, and loads pages through a RefreshHelper and a
 * QuestionObserver that toggles between the list and the empty view. Tapping a row opens either
 * the answer screen or the question detail, and an OK result removes that row.
 */
package com.ixvira.ec.expert.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.qa.widget.QuestionObserver;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAnswerActivity extends BaseActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Built once in onCreate; getItem returns these same instances, so index 0 is type 1 and index
     * 1 is type 2.
     */
    private PlaceholderFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_answer_activity);
        showBackInTitle();
        fragments = new PlaceholderFragment[]{PlaceholderFragment.newInstance(1), PlaceholderFragment.newInstance(2)};
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 3 is above the two pages, so both fragments stay attached while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PlaceholderFragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at two to match the fragments array; a larger count would index past its end
            // in getItem.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 return null.
            String ret = null;
            switch (position) {
                case 0:
                    ret = getString(R.string.my_answer_answered);
                    break;
                case 1:
                    ret = getString(R.string.my_answer_expired);
                    break;
            }
            return ret;
        }
    }

    public static class PlaceholderFragment extends BaseFragment<MyAnswerActivity> {
        private static final String ARG_TYPE = "section_number";
        private static final int REQ_ANSWER = 28674;
        /**
         * -1 until onCreateView reads the argument; a missing argument yields 0.
         */
        private int type = -1;
        private QuestionObserver observer;
        private ExpertService expertService;
        private QuestionService questionService;
        private RefreshHelper.RecyclerAdapter<QuestionModel> adapter;
        private RecyclerView recyclerView;
        private SwipeRefreshLayout refreshLayout;
        private RefreshHelper refreshHelper;
        private View emptyView;
        private TextView emptyDesc;
        private String title;
        /**
         * Adapter position of the last tapped row, -1 until a row is tapped; onActivityResult
         * removes this row.
         */
        private int nowClickPos=-1;

        /**
         * Both services are created here so they exist before any load in init.
         */
        public PlaceholderFragment() {
            expertService = RetrofitHelper.instance().create(ExpertService.class);
            questionService = RetrofitHelper.instance().create(QuestionService.class);
        }

        public static PlaceholderFragment newInstance(int type) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The type travels in the arguments bundle, which onCreateView reads back.
            args.putInt(ARG_TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        public void init() {
            emptyDesc=(TextView) findViewById(R.id.empty_desc);
            emptyView=findViewById(R.id.empty_layout);
            // Uses title, which initTitle has already set in onCreateView.
            emptyDesc.setText(String.format("还没有%s的问题",title));
            recyclerView = (RecyclerView) findViewById(R.id.swipe_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
            adapter = new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.my_answer_item) {
                @Override
                public void loadData() {
                    // Each page request passes the fragment's type, so the two tabs fetch
                    // different lists from the same endpoint; results go to observer.
                    expertService.answers(type, page).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                }

                @Override
                public RecyclerHolder<QuestionModel> getHolder(View view) {
                    return new MyAnswerHolder(view);
                }
            };
            // The footer subclass clears the no-more text whenever loading ends, so nothing is
            // shown at the end of the list.
            refreshHelper=new RefreshHelper.Builder(recyclerView, adapter)
                    .setRefreshLayout(refreshLayout)
                    .setLoadingFooter(new LoadingFooterView(mActivity, recyclerView){
                        @Override
                        public void endLoading() {
                            super.endLoading();
                            setNoMoreText("");
                        }
                    })
                    .build();
            // The observer is created after refreshHelper because it takes it as an argument, and
            // before loadNextPage because loadData subscribes it.
            observer = new QuestionObserver(refreshHelper,adapter) {
                @Override
                public void showEmptyView() {
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideEmptyView() {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            };
            refreshHelper.loadNextPage(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case REQ_ANSWER:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // The guard skips removal when no row has been tapped or the stored
                            // position was -1.
                            if(nowClickPos>-1){
                                adapter.remove(nowClickPos);
                            }
                            break;
                    }
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.base_swipe_list_with_tips, container, false);
            // Arguments are read here rather than in init, because initTitle below and the holders
            // rely on type.
            type = getArguments().getInt(ARG_TYPE, 0);
            initTitle();
            return mView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // isFirstInit makes init run only on the first resume, so views, adapter and observer
            // are built once per fragment instance.
            if (isFirstInit) {
                isFirstInit = false;
                init();
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            // When the fragment becomes visible again, the list reloads from its first page, but
            // only after init has built refreshHelper.
            if(!hidden){
                if(refreshHelper!=null)
                    refreshHelper.loadNextPage(true);
            }
        }

        private void initTitle() {
            // Type 1 ends with the answered title and type 2 with the expired one; any other type
            // leaves title null.
            switch (type) {
                case 1:
                    title= getString(R.string.my_answer_no);
                    title= getString(R.string.my_answer_answered);
                    break;
                case 2:
                    title=getString(R.string.my_answer_expired);
                    break;
            }
        }

        public String getTitle(){
            return title;
        }


        /**
         * Binds one question row; the click listener is set once in the constructor and reads
         * whichever itemModel setData bound last.
         */
        class MyAnswerHolder extends RecyclerHolder<QuestionModel> {
            QuestionModel itemModel;
            TextView authorName;
            TextView priceName;
            TextView lstCountView;
            SimpleDraweeView avatar;
            TextView askCountView;
            TextView qName;
            TextView createTime;
            View answerLayout;
            TextView statusView;


            public MyAnswerHolder(View itemView) {
                super(itemView);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Status 0 opens the answering screen; every other status opens the
                        // question detail.
                        if (itemModel.status == 0) {
                            intent.setClass(mContext, ExpertAnswerActivity.class);
                        }else{
                            intent.setClass(mContext, QuestionDetailActivity.class);
                        }
                        intent.putExtra("id", itemModel.id);
                        // The position is stored before launching so that onActivityResult knows
                        // which row to drop.
                        nowClickPos=getAdapterPosition();
                        startActivityForResult(intent, REQ_ANSWER);
                    }
                });
            }

            @Override
            public void injectViews() {
                authorName = (TextView) findViewById(R.id.author_name);
                priceName = (TextView) findViewById(R.id.price);
                lstCountView = (TextView) findViewById(R.id.listen_count);
                avatar = (SimpleDraweeView) findViewById(R.id.author_avatar);
                askCountView = (TextView) findViewById(R.id.ask_count);
                qName = (TextView) findViewById(R.id.main_title);
                createTime = (TextView) findViewById(R.id.create_time);
                answerLayout = findViewById(R.id.go_answer_layout);
                statusView = (TextView) findViewById(R.id.answer_status);
                // Only type 1 keeps the status label visible; the answer-entry layout is hidden
                // for both types.
                if (type == 1) {
                    answerLayout.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.GONE);
                }
            }

            public void setData(QuestionModel data) {
                this.itemModel = data;
                authorName.setText(itemModel.authorName);
                ImageHelper.setImg(avatar, itemModel.avatar);
                // price is divided by 100 with integer division and ".00" is fixed text, so 1550
                // shows "付出¥15.00带心意求教"; 0 shows the plain text instead.
                if (itemModel.price == 0) {
                    priceName.setText("带心意求教");
                } else {
                    priceName.setText(String.format("付出%s%s.00带心意求教", "¥", itemModel.price / 100));
                }
                lstCountView.setText(String.format("听过%s个答案", itemModel.authorLstCount));
                askCountView.setText(String.format("抛出%s个问题", itemModel.authorAskCount));
                qName.setText(itemModel.title);
                createTime.setText(itemModel.createTime);
                // Only type 1 shows a status label, so only it needs setStatus.
                if (type == 1) {
                    setStatus();
                }
            }

            private void setStatus() {
                int strId = -1;
                // A status of 2 or more always reads as not answered, whatever answerStatus says.
                if (itemModel.status >= 2) {
                    strId = R.string.answer_status_no;
                } else {
                    switch (itemModel.answerStatus) {
                        case -1:
                            strId = R.string.answer_status_no;
                            break;
                        case 0:
                            // answerStatus 0 counts as normal only while status is 0; for example,
                            // status 1 with answerStatus 0 gives answer_status_no.
                            if (itemModel.status == 0) {
                                strId = R.string.answer_status_normal;
                            } else {
                                strId = R.string.answer_status_no;
                            }
                            break;
                        case 1:
                            strId = R.string.answer_status_yes;
                            break;
                    }
                }

                // unknown answer states leave the label unchanged
                if (strId != -1) {
                    statusView.setText(strId);
                }
            }
        }
    }
}
