/*
 * Screen for asking a question, built on AskHelper with the price, time and coupon controls hidden
 * and a region picker shown. Submit stays disabled until AskHelper's own checks pass and a region
 * has been picked from FieldChooseDialog. A tips dialog appears only while a flag in UserUtils is
 * unset. On finish, the shared local image selection is cleared and AskHelper is told to finish.
 */
package com.ixvira.ec.qa.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.AskHelper;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.FieldChooseDialog;

public class AskActivity extends BaseActivity implements View.OnClickListener {

    private AskHelper askHelper;

    protected TextView chooseRegion;
    private View chooseRegionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_activity);
        showBackInTitle();
        askHelper = new AskHelper(this, findViewById(R.id.ask_parent), true) {

            @Override
            public boolean checkConfirm() {
                boolean flag = super.checkConfirm();
                return flag & (regionID > 0);
            }
        };
        pageName = "ask_activity";
        askHelper.initView();
        //隐藏赏金
        findViewById(R.id.price_layout).setVisibility(View.GONE);
        findViewById(R.id.ask_time_layout).setVisibility(View.GONE);
        askHelper.useCoupon.setVisibility(View.GONE);

        chooseRegion = (TextView) findViewById(R.id.ask_choose_region);
        chooseRegionLayout = findViewById(R.id.choose_region_layout);
        chooseRegionLayout.setVisibility(View.VISIBLE);
        chooseRegionLayout.setOnClickListener(this);

        askHelper.checkLogin(mContext);


        // The flag is cached right after showing, so later visits skip the tips dialog.
        if (!UserUtils.isShowTips()){
            PlayTipsDialog dialog =new PlayTipsDialog(this);
            dialog.show();
            UserUtils.cacheShowTips();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code, and passes any result other than
        // RES_CHOOSE_FIELD on to AskHelper.
        switch (resultCode) {
            case UserConstant.RES_CHOOSE_FIELD:
                if (data == null) {
                    break;
                }
                // A missing "fieldid" extra gives -1, which keeps checkConfirm false and submit
                // disabled.
                askHelper.regionID = data.getIntExtra("fieldid", -1);
                String region = data.getStringExtra("field_name");
                // An empty name leaves the previous label and color in place.
                if (!TextUtils.isEmpty(region)) {
                    chooseRegion.setText(region);
                    chooseRegion.setTextColor(mResources.getColor(R.color.gray_404040));
                }
                // The submit state is recomputed here because the region has just changed.
                askHelper.submit.setEnabled(askHelper.checkConfirm());
                break;
            default:
                askHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_region_layout:
                startActivity(FieldChooseDialog.class, UserConstant.REQ_CODE_FIELD);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // LocalImageHelper may have no instance yet, hence the null check before clearing.
        if (LocalImageHelper.getInstance() != null) {
            LocalImageHelper.getInstance().clear();
        }
        if (askHelper != null) {
            askHelper.onFinish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LocalImageHelper.getInstance().clear();
    }

}
