/*
 * Shows the signed-in expert's profile from mContext.expert and routes to editing, price setting,
 * verification and invitations. The cached expert is drawn once on create, then each onResume
 * fetches it again, replaces mContext.expert, caches it through UserUtils and redraws. Every click
 * reads the current mContext.expert and does nothing while it is null. A price chosen in
 * ExpertAnswerSettingActivity comes back through onActivityResult and is written into the same
 * shared expert and its cache.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 行家中心: the approved expert's profile, answer price, verification badge and invitations.
 */
public class ExpertCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the price screen, only matched against requestCode in onActivityResult.
     */
    private static final int REQ_PRICE = 36868;

    private ExpertService expertService;
    private SimpleDraweeView avatarView;
    private TextView nameView, titleView, priceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_center_activity);
        showBackInTitle();
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        avatarView = (SimpleDraweeView) findViewById(R.id.center_avatar);
        nameView = (TextView) findViewById(R.id.center_name);
        titleView = (TextView) findViewById(R.id.center_title);
        priceView = (TextView) findViewById(R.id.center_price);
        findViewById(R.id.center_edit).setOnClickListener(this);
        findViewById(R.id.center_price_setting).setOnClickListener(this);
        findViewById(R.id.center_valid).setOnClickListener(this);
        findViewById(R.id.center_invite).setOnClickListener(this);
        // Draws the cached expert at once, before the onResume fetch answers.
        showExpert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edits go through review, so the profile is read again whenever the centre shows.
        expertService.getInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {
                    @Override
                    public void onNext(FFResponse<ExpertModel> response) {
                        // A failed or non-success response leaves the shown profile and the cache
                        // as they were.
                        if (response != null && "success".equals(response.status) && response.data != null) {
                            mContext.expert = response.data;
                            UserUtils.cacheExpert(response.data);
                            showExpert();
                        }
                    }
                });
    }

    private void showExpert() {
        ExpertModel expert = mContext.expert;
        // With no expert yet, the views keep their layout defaults until a fetch fills
        // mContext.expert.
        if (expert == null) return;
        ImageHelper.setImg(avatarView, expert.avatar);
        nameView.setText(expert.name);
        titleView.setText(expert.title);
        // price is in fen; its formatting is left to FFViewUtils.setPrice.
        FFViewUtils.setPrice(priceView, expert.price);
    }

    @Override
    public void onClick(View v) {
        ExpertModel expert = mContext.expert;
        // Taps before any expert is known are ignored, since every target needs the expert's
        // fields.
        if (expert == null) return;
        switch (v.getId()) {
            case R.id.center_edit:
                Intent edit = new Intent(this, EditExpertActivity.class);
                edit.putExtra(EditExpertActivity.PARAM_INFO, expert);
                startActivity(edit);
                break;
            case R.id.center_price_setting:
                Intent price = new Intent(this, ExpertAnswerSettingActivity.class);
                price.putExtra(ExpertAnswerSettingActivity.KEY_CURR_PRICE, expert.price);
                // Started for a result so the new price can be applied here without waiting for
                // the next fetch.
                startActivityForResult(price, REQ_PRICE);
                break;
            case R.id.center_valid:
                Intent valid = new Intent(this, ExpertValidActivity.class);
                valid.putExtra(ExpertValidActivity.KEY_AVATAR, expert.avatar);
                valid.putExtra(ExpertValidActivity.KEY_VALID, expert.verified);
                startActivity(valid);
                break;
            case R.id.center_invite:
                startActivity(InviteActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the price request returning RES_SET_PRICE counts; any other result code changes
        // nothing.
        if (requestCode == REQ_PRICE && resultCode == UserConstant.RES_SET_PRICE && mContext.expert != null) {
            // Falls back to the current price when the extra is missing, so a price of 990 stays
            // 990.
            mContext.expert.price = data.getIntExtra(ExpertAnswerSettingActivity.KEY_CURR_PRICE, mContext.expert.price);
            UserUtils.cacheExpert(mContext.expert);
            showExpert();
        }
    }
}
