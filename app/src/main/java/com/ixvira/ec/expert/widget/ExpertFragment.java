/*
 * Shows two paged lists of experts in one fragment, one visible at a time and switched through
 * setNowChoose. Each list has its own ExpertAdapter (type 0 or 1), RefreshHelper and
 * ExpertObserver. An adapter's loadData asks expertService.list for its current page and type and
 * hands the result to the observer of the same list. init builds all of these, shows list 0 and
 * loads its first page, so it must run before setNowChoose or onActivityResult. A row click opens
 * the detail screen and records clickPos, which onActivityResult uses to update that row's
 * followed flag on return.
 */
package com.ixvira.ec.expert.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ChangeListener;
import com.ixvira.ec.expert.ExpertHolder;
import com.ixvira.ec.expert.ExpertObserver;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpertFragment extends BaseFragment<MainActivity> {

    SwipeRefreshLayout expertRefresh;
    RecyclerView expertRecycler;
    RefreshHelper expertHelper;
    private ExpertObserver expertObserver;

    SwipeRefreshLayout expert1Refresh;
    RecyclerView expert1Recycler;
    RefreshHelper expert1Helper;
    private ExpertObserver expert1Observer;

    private RefreshHelper.RecyclerAdapter<ExpertModel> pageAdapter;
    private RefreshHelper.RecyclerAdapter<ExpertModel> page1Adapter;

    private ExpertService expertService;

    /**
     * Selects the visible list: 0 shows expertRefresh, 1 shows expert1Refresh; changeList stores
     * any other value but changes no visibility.
     */
    private int nowChoose = 0;
    /**
     * 点击进入详情的条目位置
     */
    private int clickPos = -1;

    /**
     * Footer text for list 0 when it has no rows at all.
     */
    String noRecordString = "暂无记录";

    /**
     * Footer text for list 0 once its last page has loaded.
     */
    String allDownString = "";

    public static ExpertFragment newInstance() {
        return new ExpertFragment();
    }

    /**
     * The service is created once per fragment and shared by both adapters and every holder they
     * create.
     */
    public ExpertFragment(){
        expertService = RetrofitHelper.instance().create(ExpertService.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init() {
        // When mActivity is not yet set, it is taken from getActivity(), which must be a
        // MainActivity or the cast fails.
        if(mActivity == null){
            mActivity = (MainActivity)getActivity();
            mLayoutInflater = mActivity.getLayoutInflater();
        }
        expertRefresh = (SwipeRefreshLayout)findViewById(R.id.srl_0);
        expertRecycler = (RecyclerView)findViewById(R.id.swipe_list_0);
        expertRecycler.setLayoutManager(new LinearLayoutManager(mActivity));

        expert1Refresh = (SwipeRefreshLayout)findViewById(R.id.srl_1);
        expert1Recycler = (RecyclerView)findViewById(R.id.swipe_list_1);
        expert1Recycler.setLayoutManager(new LinearLayoutManager(mActivity));

        // The adapters must exist before the builders, which take them; the observers come after
        // the helpers because each ExpertObserver takes a helper and an adapter.
        initAdapter();

        expertHelper = new RefreshHelper.Builder(expertRecycler, pageAdapter)
          .setRefreshLayout(expertRefresh)
          .setLoadingFooter(new LoadingFooterView(mActivity, expertRefresh){
              // Picks list 0's footer text after each load: with rows and page 3 of totalPage 3 it
              // shows allDownString, with page 1 of 3 it shows the pull-up hint, and with no rows
              // it shows noRecordString.
              @Override
              public void endLoading() {
                  super.endLoading();
                  //如果结尾视图为底部样式显示
                  //时需要在setText中设置不同的文案
                  if(pageAdapter != null && pageAdapter.getItemCount() >= 1) {
                      if(pageAdapter.page == pageAdapter.totalPage) {
                          if(!TextUtils.isEmpty(allDownString))
                              setNoMoreText(allDownString);
                          else
                              setNoMoreText("");
                      }
                      else
                          setNoMoreText("上拉加载");
                  }else{
                      setNoMoreText(noRecordString);
                  }
              }
          }).build();

        // List 1 uses the plain footer with no custom text.
        expert1Helper = new RefreshHelper.Builder(expert1Recycler, page1Adapter)
          .setRefreshLayout(expert1Refresh)
          .setLoadingFooter(new LoadingFooterView(mActivity, expert1Refresh))
          .build();
        expertObserver = new ExpertObserver(expertHelper, pageAdapter);
        expert1Observer = new ExpertObserver(expert1Helper, page1Adapter);

        // Only list 0 loads now; list 1 loads its first page the first time changeList selects it.
        // The observers are already set here, as loadData needs them.
        expertRefresh.setVisibility(View.VISIBLE);
        expert1Refresh.setVisibility(View.GONE);
        expertHelper.loadNextPage(true);
    }

    private void initAdapter(){
        pageAdapter = new ExpertAdapter(0);
        page1Adapter = new ExpertAdapter(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CODE_LOGIN is the request code that noLogin passes to startActivity. After a
        // successful login only list 0 reloads.
        switch (requestCode){
            // 登录
            case UserConstant.REQ_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    expertHelper.loadNextPage(true);
                }
                break;
            // 行家详情
            case UserConstant.REQ_PRO_DETAIL:
                // REQ_PRO_DETAIL is the request code used by the item click. RES_EXP_FOLLOW and
                // RES_EXP_UNFOLLOW set or clear followed on the item clicked, at clickPos of
                // the list shown.
                RefreshHelper.RecyclerAdapter<ExpertModel> adapter = nowChoose == 0 ? pageAdapter : page1Adapter;
                // The row is looked up in whichever list is visible when the result arrives, at
                // the position stored by the holder's click.
                if(resultCode == UserConstant.RES_EXP_FOLLOW){
                    adapter.getItem(clickPos).followed = true;
                    adapter.notifyItemChanged(clickPos);
                }else if(resultCode == UserConstant.RES_EXP_UNFOLLOW){
                    adapter.getItem(clickPos).followed = false;
                    adapter.notifyItemChanged(clickPos);
                }
                // Personal info is reset for every result from the detail screen, whether or not
                // the follow state changed.
                mActivity.mineFragment.resetInfo();
                break;
            default:
                break;
        }

        // 回答成功后刷新个人信息和列表
        if(resultCode == UserConstant.RES_CODE_LOGIN_SUCC) {
            mActivity.mineFragment.resetInfo();
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.main_fragment, container, false);
        return mView;
    }

    public int getNowChoose() {
        return nowChoose;
    }

    /**
     * Choosing the list already shown does nothing, so it neither reloads nor resets.
     */
    public void setNowChoose(int nowChoose) {
        if(this.nowChoose != nowChoose)
            changeList(nowChoose);
    }

    /**
     * A list loads its first page only while it has no rows, so switching back keeps rows already
     * fetched.
     */
    private void changeList(int nowChoose) {
        this.nowChoose = nowChoose;
        switch (nowChoose){
            case 0:
                expertRefresh.setVisibility(View.VISIBLE);
                expert1Refresh.setVisibility(View.GONE);
                if(pageAdapter.getItemCount() == 0)
                    expertHelper.loadNextPage(true);
                break;
            case 1:
                expert1Refresh.setVisibility(View.VISIBLE);
                expertRefresh.setVisibility(View.GONE);
                if(page1Adapter.getItemCount() == 0)
                    expert1Helper.loadNextPage(true);
                break;
        }
    }

    /**
     * type picks both the list queried on the server and the observer that receives the result.
     */
    class ExpertAdapter extends RefreshHelper.RecyclerAdapter<ExpertModel>{

        int type;

        public ExpertAdapter(int type) {
            super(mLayoutInflater, R.layout.expert_item);
            this.type = type;
        }

        @Override
        public void loadData() {
            // page is the adapter's own page counter; the observer for this type must already be
            // assigned, which init does before its first load.
            expertService.list(page, null, type)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(type == 0 ? expertObserver : expert1Observer);
        }

        @Override
        public RecyclerHolder<ExpertModel> getHolder(View view) {
            // clickPos is stored before the detail screen starts, so onActivityResult knows which
            // row to update.
            ExpertHolder holder = new ExpertHolder(view, mContext, expertService){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ExpertDetailActivity.class);
                    intent.putExtra("id", expertModel.userId);
                    clickPos = getAdapterPosition();
                    startActivityForResult(intent, UserConstant.REQ_PRO_DETAIL);
                }
            };
            // updateAfterChange replaces the row at pos in the list given by type and redraws only
            // that row; noLogin opens login with REQ_CODE_LOGIN, whose success reloads list 0.
            holder.setChangeListener(new ChangeListener() {
                @Override
                public void updateAfterChange(Object itemData, int pos) {
                    RefreshHelper.RecyclerAdapter<ExpertModel> adapter;
                    if(type == 0)
                        adapter = pageAdapter;
                    else
                        adapter = page1Adapter;
                    adapter.getData().set(pos, (ExpertModel)itemData);
                    adapter.notifyItemChanged(pos);
                }

                @Override
                public void onClick(View v, Object itemData, int pos) {
                    // do nothing
                }

                @Override
                public void noLogin() {
                    startActivity(WXLoginActivity.class, UserConstant.REQ_CODE_LOGIN);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerHolder<ExpertModel> holder, int position) {
            // Hands the bound position to the holder, so a follow updates this row.
            super.onBindViewHolder(holder, position);
            ((ExpertHolder) holder).setItemPosition(position);
        }

    }

}
