/*
 * Shows the user's coupons in a pull-to-refresh list. The adapter's loadData fetches the whole
 * list in one MineService.coupons call and appends it. On completion it ends loading and switches
 * between the empty placeholder and the list. CouponHolder colours each item by expiry and use
 * status. Tapping an unused coupon opens AskActivity for a result, and any returned result reloads
 * the list. In onCreate, views come before the adapter because the helper is built on recyclerView
 * and refreshLayout.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.widget.AskActivity;
import com.ixvira.ec.user.model.Coupon;
import com.ixvira.ec.user.service.MineService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * package com.ixvira.ec.user.widget;
 *
 * @ClassName CouponActivity
 * @Description 优惠券
 *
 */
public class CouponActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyTipsView;
    private View emptyView;
    private RefreshHelper.RecyclerAdapter<Coupon> adapter;
    private RefreshHelper helper;
    private MineService mineService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_activity);
        showBackInTitle();

        initViews();
        mineService = RetrofitHelper.instance().create(MineService.class);
        initAdapter();
        // Triggers the first load once the service, adapter and helper all exist.
        helper.loadNextPage(true);
    }

    private void initAdapter() {
        adapter = new RefreshHelper.RecyclerAdapter<Coupon>(mLayoutInflater, R.layout.coupon_item) {
            @Override
            public void loadData() {
                mineService.coupons().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<FFResponse<List<Coupon>>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        helper.endLoading();
                        // The count is checked after onNext. A failed request that added nothing
                        // therefore shows the empty placeholder instead of the list.
                        if (adapter.getData().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(FFResponse<List<Coupon>> response) {
                        // A null or non-"success" response shows a toast and returns, so adapter
                        // data and totalPage stay unchanged.
                        if (response == null || !"success".equals(response.status)) {
                            ToastUtils.showShort(mContext, "请求出错");
                            return;
                        }
                        adapter.addData(response.data);
                        // The service returns every coupon at once, so the total is fixed at one
                        // page.
                        adapter.totalPage = 1;
                    }
                });
            }

            @Override
            public RecyclerHolder<Coupon> getHolder(View itemView) {
                return new CouponHolder(itemView);
            }
        };

        helper = new RefreshHelper.Builder(recyclerView, adapter).setRefreshLayout(refreshLayout)
                .build();
        // Shows the refresh spinner right away for the initial load started in onCreate.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result, whatever the requestCode or resultCode. This covers returning
        // from AskActivity after using a coupon.
        helper.loadNextPage(true);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_list);
        emptyView = findViewById(R.id.empty_layout);
        emptyTipsView = (TextView) findViewById(R.id.empty_desc);
        emptyTipsView.setText(R.string.empty_coupon);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Keeps the bound Coupon so the click handler can read its status.
     */
    class CouponHolder extends RecyclerHolder<Coupon> implements View.OnClickListener {
        Coupon coupon;
        View outView;
        TextView nameText, expireText, tipsView;

        public CouponHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void injectViews() {
            outView = findViewById(R.id.parent_layout);
            nameText = (TextView) findViewById(R.id.coupon_name);
            expireText = (TextView) findViewById(R.id.expire_time);
            tipsView = (TextView) findViewById(R.id.coupon_tips);
        }

        @Override
        public void setData(Coupon data) {
            coupon = data;

            // Expiry takes precedence: an expired coupon is greyed out whatever its status. If it
            // is not expired, status 0 gets the red "valid" style and any other status the grey
            // "used" style.
            if (coupon.expire) {
                outView.setBackgroundResource(R.mipmap.coupon_expire);
                expireText.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
                nameText.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
                tipsView.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
            } else {
                if (data.status == 0) {
                    nameText.setTextColor(mResources.getColor(R.color.red_ff6600));
                    expireText.setTextColor(mResources.getColor(R.color.red_ff6600));
                    tipsView.setTextColor(mResources.getColor(R.color.gray_555566));
                    outView.setBackgroundResource(R.mipmap.coupon_valid);
                } else {
                    outView.setBackgroundResource(R.mipmap.coupon_used);
                    expireText.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
                    nameText.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
                    tipsView.setTextColor(mResources.getColor(R.color.gray_bbbbbb));
                }
            }

            nameText.setText(data.name);
            expireText.setText(data.expireTime);
        }

        @Override
        public void onClick(View v) {
            // Only status is checked here, so the expire flag plays no part in whether the tap
            // opens AskActivity.
            if (coupon.status == 0) {
                // Started with REQ_QA_ASK, so returning from it lands in onActivityResult and
                // refreshes the list.
                CouponActivity.this.startActivity(AskActivity.class, UserConstant.REQ_QA_ASK);
            }
        }
    }
}
