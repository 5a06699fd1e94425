/*
 * Fetches the expert's income summary once when the screen opens, fills the today, total and
 * withdrawable views, and lets the user ask for a withdrawal. onCreate builds the service and then
 * calls init, which shows the loading dialog and subscribes to income. A good response is stored
 * in incomeModel and handed to initData; a bad one closes the screen. initData is what wires the
 * withdraw button, so the takeCash path in onClick can only start after data has loaded. The menu
 * opens the paged income history screen.
 */
package com.ixvira.ec.expert.widget;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.IncomeModel;
import com.ixvira.ec.qa.widget.PlayTipsDialog;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.math.BigDecimal;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows today, total and withdrawable income. Amounts are in hundredths, as todayAmount / 100.0
 * shows.
 */
public class ExpertIncomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before init, because init sends its request straight away.
     */
    private ExpertService expertService;

    /**
     * One dialog serves both the income and the withdrawal request, and each request's onCompleted
     * dismisses it.
     */
    private PreloadDialog preloadDialog;

    /**
     * Null until the first successful income response. initData and the go_take click both read
     * it, and a successful withdrawal sets its availableAmount to zero.
     */
    private IncomeModel incomeModel;

    private TextView todayIncome;

    private TextView totalIncome;

    private TextView canTakeCash;

    /**
     * Clickable only after initData runs, and enabled only when the withdrawable amount meets the
     * threshold.
     */
    private View takeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_income_activity);
        showBackInTitle();
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        init();
    }

    private void init(){
        todayIncome = (TextView)findViewById(R.id.today_income);
        totalIncome = (TextView)findViewById(R.id.total_income);
        canTakeCash = (TextView)findViewById(R.id.can_take);
        findViewById(R.id.income_tips).setOnClickListener(this);
        takeBtn = findViewById(R.id.go_take);
        preloadDialog = new PreloadDialog(this, true);
        // The dialog is dismissed only in onCompleted.
        preloadDialog.show();
        expertService.income().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ErrorObserver<FFResponse<IncomeModel>>(){
              @Override
              public void onCompleted() {
                  super.onCompleted();
                  preloadDialog.dismiss();
              }

              @Override
              public void onNext(FFResponse<IncomeModel> response) {
                  // On a null or "error" response the screen closes and incomeModel stays null.
                  if(response == null){
                      ToastUtils.showShort(mContext, "获取收益失败");
                      // finish closes the screen before initData runs, so the views never show any
                      // amounts.
                      finish();
                  }else if("error".equals(response.status)) {
                      ToastUtils.showShort(mContext, response.error);
                      finish();
                  }else{
                      incomeModel = response.data;
                      // initData reads fields of incomeModel directly, so a non-error response is
                      // expected to carry data.
                      initData();
                  }
              }
          });
    }

    private void initData(){
        // Example: 1234 becomes 12.34. Because doubleValue is used, 1200 prints as "12.0", not
        // "12.00".
        String todayPrice = String.valueOf(new BigDecimal(incomeModel.todayAmount / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        SpannableString priceSpan = new SpannableString(String.format("¥%s", todayPrice));
        // The span starts at index 1, so only the number after "¥" gets the large size.
        priceSpan.setSpan(new AbsoluteSizeSpan(mResources.getDimensionPixelSize(R.dimen.txt_60sp)), 1, todayPrice.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        todayIncome.setText(priceSpan);
        // Total and withdrawable go through the shared price formatter, unlike today's amount,
        // which gets its own two-decimal span.
        FFViewUtils.setPrice(totalIncome, incomeModel.totalAmount);
        FFViewUtils.setPrice(canTakeCash, incomeModel.availableAmount);
        // The withdraw listener is attached only once data has arrived, so the go_take case never
        // runs with a null incomeModel.
        takeBtn.setOnClickListener(this);
        // 1000 hundredths is 10.00, the minimum named in the toast.
        if(incomeModel.availableAmount >= 1000) {
            // For example, 999 hundredths leaves the button disabled, while 1000 enables it.
            takeBtn.setEnabled(true);
        }else{
            takeBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.income_menu, menu);
        // Returning true lets the inflated income menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored. The method reports every item as handled, and only the
        // detail item opens a screen.
        super.onOptionsItemSelected(item);
        if(item.getItemId() == R.id.detail){
            startActivity(ExpertIncomeDetailActivity.class);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.income_tips:
                //显示dialog
                new PlayTipsDialog(this, 2).show();
                break;
            case R.id.go_take:
                // Checked again on click, since the threshold also lives in initData.
                if(incomeModel.availableAmount < 1000){
                    ToastUtils.showShort(mContext, "可提现金额不足10元");
                    break;
                }
                // Shown again for the withdrawal and dismissed by this request's onCompleted.
                preloadDialog.show();
                expertService.takeCash().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new ErrorObserver<FFResponse<String>>(){
                      @Override
                      public void onCompleted() {
                          super.onCompleted();
                          preloadDialog.dismiss();
                      }

                      @Override
                      public void onNext(FFResponse<String> response) {
                          // A failed withdrawal leaves the displayed amounts unchanged.
                          if(response == null){
                              ToastUtils.showShort(mContext, "请求失败");
                          }else if("error".equals(response.status)){
                              ToastUtils.showShort(mContext, response.error);
                          }else{
                              ToastUtils.showShort(mContext, "提交请求成功");
                              // On success the withdrawable amount is shown as zero locally,
                              // without refetching.
                              incomeModel.availableAmount = 0;
                              // The button stays enabled, but a second click now stops at the
                              // check above, since 0 is below 1000.
                              FFViewUtils.setPrice(canTakeCash, incomeModel.availableAmount);
                          }
                      }
                  });
                break;
        }
    }
}
