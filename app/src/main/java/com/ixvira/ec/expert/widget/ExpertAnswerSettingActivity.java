/*
 * Edits the answer fee and saves it when the page is left. The fee arrives as an int under
 * KEY_CURR_PRICE and is shown divided by 100. Both onBackPressed and finish run changePrice. It
 * closes at once when the field is empty or unchanged. Otherwise it sends the new fee through
 * ExpertService.update and closes only after the server accepts it.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 回答设置页面
 */
public class ExpertAnswerSettingActivity extends BaseActivity {
    /**
     * Key for the incoming price extra and also for the saved price in the result intent.
     */
    public static final String KEY_CURR_PRICE = "curr_price";

    private ExpertService expertService;
    private PreloadDialog preloadDialog;

    private EditText priceEdit;

    /**
     * Price as received, 100 units for each shown unit; after a successful save it holds the new
     * value.
     */
    private int currentPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_answer_setting);
        showBackInTitle();
        currentPrice = mExtras.getInt(KEY_CURR_PRICE);

        expertService = RetrofitHelper.instance().create(ExpertService.class);

        init();
    }


    private void init() {
        preloadDialog = new PreloadDialog(this);

        priceEdit = (EditText) findViewById(R.id.price_edit);
        // Integer division drops the remainder: 2500 shows as 25 and 1999 as 19.
        priceEdit.setText(String.valueOf(currentPrice / 100));
    }

    @Override
    public void onBackPressed() {
        // Leaving by back and by finish both pass through changePrice; isBack chooses which
        // superclass method closes the page.
        changePrice(true);
    }

    @Override
    public void finish() {
        changePrice(false);
    }

    public void changePrice(final boolean isBack) {
        String newPriceStr = priceEdit.getText().toString();
        // An empty field closes the page without a request and leaves the stored price as it was.
        if (TextUtils.isEmpty(newPriceStr)) {
            backOrFinish(isBack);
        } else {
            // The field is read as a whole number; for example, 25 becomes 2500. It is unchanged
            // while it matches the shown whole number, so a stored 1999 left at 19 stays 1999.
            final int newPrice = Integer.parseInt(newPriceStr) * 100;
            if (newPrice == currentPrice / 100 * 100) {
                backOrFinish(isBack);
            } else {
                // A request is sent only when the price differs from the shown one.
                preloadDialog.show();
                Map<String, Object> param = new HashMap<>();
                param.put("fee", newPrice);
                expertService.update("fee", param).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            // The dialog is dismissed both on completion and on error, so it
                            // closes whatever the outcome.
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                preloadDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                preloadDialog.dismiss();
                                ToastUtils.showShort(mContext, "修改失败");
                            }

                            @Override
                            public void onNext(FFResponse<String> response) {
                                if (response == null) {
                                    ToastUtils.showShort(mContext, "修改失败");
                                } else if ("error".equals(response.status)) {
                                    ToastUtils.showShort(mContext, response.error);
                                } else {
                                    ToastUtils.showShort(mContext, "修改成功");
                                    // Saved: the finish() that closing runs sees no change left to send.
                                    currentPrice = newPrice;
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_CURR_PRICE, newPrice);
                                    // The page closes only after a successful save and returns the
                                    // new price under KEY_CURR_PRICE with RES_SET_PRICE. A failure
                                    // keeps the page open.
                                    setResult(UserConstant.RES_SET_PRICE, intent);
                                    backOrFinish(isBack);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Closes through the superclass method that isBack selects, rather than through this class's
     * overrides of it.
     */
    public void backOrFinish(boolean isBack) {
        if (isBack) {
            super.onBackPressed();
        } else {
            super.finish();
        }
    }
}
