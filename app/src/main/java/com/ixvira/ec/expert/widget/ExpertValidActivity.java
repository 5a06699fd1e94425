/*
 * Shows the user's avatar blurred, plus whether they hold the field badge, using the two extras
 * KEY_AVATAR and KEY_VALID. The avatar is downloaded and blurred off the main thread into
 * targetBitmap, then set on the ImageView on the main thread. finish drops the pending work and
 * recycles the bitmap.
 */
package com.ixvira.ec.expert.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.utils.ImageBlur;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExpertValidActivity extends BaseActivity {

    /**
     * Extra keys read in init: KEY_AVATAR holds the avatar URL and KEY_VALID the badge flag.
     */
    public static final String KEY_AVATAR = "avatar";

    public static final String KEY_VALID = "is_valid";

    private ImageView avatarImg;
    private Bitmap targetBitmap;
    private Subscription blurSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_valid_activity);
        showBackInTitle();
        init();
    }

    private void init(){
        String avatar = mExtras.getString(KEY_AVATAR);
        boolean verified = mExtras.getBoolean(KEY_VALID);
        avatarImg = (ImageView)findViewById(R.id.expert_avatar);
        // The download and blur run in doOnNext on the io thread, and the result travels through
        // the targetBitmap field rather than the stream. onNext runs on the main thread only after
        // that step, so the field is set by then.
        blurSubscription = Observable.just(avatar).subscribeOn(Schedulers.io()).doOnNext(new Action1<String>() {
            @Override
            public void call(String url) {
                Bitmap sourceBitmap = ImageHelper.getNetworkBitmap(url, ExpertValidActivity.this);
                targetBitmap = ImageBlur.doBlur(sourceBitmap, mContext, true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<String>(){
            @Override
            public void onNext(String url) {
                avatarImg.setImageBitmap(targetBitmap);
            }
        });
        ImageView validImg = (ImageView)findViewById(R.id.valid_img);
        TextView validText = (TextView)findViewById(R.id.valid_text);
        // A verified user gets the yes icon with white text; otherwise the no icon keeps the
        // layout's text color.
        if(verified){
            validImg.setImageResource(R.mipmap.ic_valid_yes);
            validText.setText("您已获得领域标识");
            validText.setTextColor(mResources.getColor(R.color.white));
        }else{
            validImg.setImageResource(R.mipmap.ic_valid_no);
            validText.setText("您还未获得领域标识");
        }
    }

    @Override
    public void finish() {
        // Drops a pending blur and recycles the blurred bitmap when leaving. onBackPressed recycles
        // too before calling super.
        blurSubscription.unsubscribe();
        ImageHelper.recycle(targetBitmap);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        ImageHelper.recycle(targetBitmap);
        super.onBackPressed();
    }
}
