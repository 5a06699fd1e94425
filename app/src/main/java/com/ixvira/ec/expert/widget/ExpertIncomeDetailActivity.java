/*
 * Shows the user's income records as a paged list, with an empty-state view in place of the list
 * when there are none. onCreate creates the service before init, because every page request goes
 * through it. initAdapter builds the adapter, observer, footer and helper in that order, then
 * loads the first page. Each request passes adapter.page to incomeList; the observer appends the
 * returned rows and totalPage, then on completion ends loading and shows either the list or the
 * empty view.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.IncomeListModel;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpertIncomeDetailActivity extends BaseActivity {

    private View emptyView;
    private TextView emptyTxt;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RefreshHelper helper;
    private RefreshHelper.RecyclerAdapter<IncomeListModel> adapter;
    LoadingFooterView footerView;
    private ErrorObserver<FFResponse<PageResponse<IncomeListModel>>> observer;
    private ExpertService expertService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_swipe_list_activity);
        showBackInTitle();
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        init();
    }

    private void init(){
        recyclerView = (RecyclerView)findViewById(R.id.swipe_list);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        emptyTxt = (TextView)findViewById(R.id.empty_desc);
        emptyView = findViewById(R.id.empty_layout);
        // Sets the text of the empty view that onCompleted shows when no rows have loaded.
        emptyTxt.setText("还没有收益~");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
    }

    private void initAdapter(){
        // loadData reads the adapter and observer fields; observer is assigned below before
        // helper.loadNextPage triggers the first load.
        adapter = new RefreshHelper.RecyclerAdapter<IncomeListModel>(mLayoutInflater, R.layout.expert_income_item) {
            @Override
            public void loadData() {
                expertService.incomeList(adapter.page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
            }

            @Override
            public RecyclerHolder<IncomeListModel> getHolder(View itemView) {
                return new IncomeHolder(itemView);
            }
        };
        observer = new ErrorObserver<FFResponse<PageResponse<IncomeListModel>>>(){
            @Override
            public void onCompleted() {
                super.onCompleted();
                helper.endLoading();
                footerView.setNoMoreText("");
                if(adapter.isEmpty()){
                    if(emptyView.getVisibility() == View.GONE) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }else{
                    if(refreshLayout.getVisibility() == View.GONE) {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNext(FFResponse<PageResponse<IncomeListModel>> response) {
                // A null response toasts a fixed failure message and a status of "error" toasts
                // the server's error text; neither changes the rows or totalPage.
                if(null == response) {
                    ToastUtils.showShort(mContext, "请求收益明细失败");
                }else if("error".equals(response.status)){
                    ToastUtils.showShort(mContext, response.error);
                }else{
                    // For a non-error response, data is assumed non-null, and its rows are
                    // appended to the current ones. Its page count lets the next pages load.
                    adapter.totalPage = response.data.totalPage;
                    adapter.addData(response.data.result);
                }
            }
        };
        // Kept in a field so onCompleted can set its text after each load.
        footerView = new LoadingFooterView(this, recyclerView);
        helper = new RefreshHelper.Builder(recyclerView, adapter)
          .setRefreshLayout(refreshLayout)
          .setLoadingFooter(footerView)
          .build();
        helper.loadNextPage(true);
    }

    /**
     * Binds one income record to its description, time and signed amount.
     */
    class IncomeHolder extends RecyclerHolder<IncomeListModel>{

        TextView descView;
        TextView timeView;
        TextView priceView;

        IncomeListModel incomeListModel;

        public IncomeHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            descView = (TextView)findViewById(R.id.income_desc);
            timeView = (TextView)findViewById(R.id.income_time);
            priceView = (TextView)findViewById(R.id.fee);
        }

        @Override
        public void setData(IncomeListModel data) {
            incomeListModel = data;
            String text = "";
            // A type outside 0 to 4 leaves the description empty and the amount in the default
            // blue.
            int txtColor = R.color.blue_00cccc;
            // 按收益类型显示描述, 提现用灰色
            switch (incomeListModel.type){
                case 0:
                    text = "在「即答」回答的问题";
                    break;
                case 1:
                    text = "邀请别人成为行家";
                    break;
                case 2:
                    text = "在「即答」的回答被收听";
                    break;
                case 3:
                    text = "提现";
                    txtColor = R.color.gray_404040;
                    break;
                case 4:
                    text = "用户赞赏";
                    break;
            }
            priceView.setTextColor(mResources.getColor(txtColor));
            descView.setText(text);
            timeView.setText(incomeListModel.createTime);
            // The amount is formatted without its sign and a minus is prefixed for negatives, e.g.
            // -500 becomes "-" followed by buildPrice(500).
            String priceText = FFViewUtils.buildPrice(Math.abs(incomeListModel.amount));
            if(incomeListModel.amount < 0)
                priceText = "-" + priceText;
            priceView.setText(priceText);
        }
    }
}
