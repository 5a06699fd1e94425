/*
 * Starts a fetch of the field list on an IO thread and, separately, schedules the jump to
 * MainActivity after SHOW_MILLIS, one second. The two are not joined, so the field list is saved
 * whenever a success response arrives, which can be after the main screen has opened. A launch
 * carrying ACTION_PUSH passes that action on so MainActivity opens the pushed message.
 */
package com.ixvira.ec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixvira.ec.message.MessageHelper;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.service.FieldService;
import com.ixvira.ec.widget.BaseActivityWithoutToolbar;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher: loads the field list into the cache, shows briefly, then opens the main screen,
 * passing a push on.
 */
public class SplashActivity extends BaseActivityWithoutToolbar {
    private static final long SHOW_MILLIS = 1000;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        RetrofitHelper.instance().create(FieldService.class).getFieldList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<List<FieldModel>>>() {
                    @Override
                    public void onNext(FFResponse<List<FieldModel>> response) {
                        // Only a non-null response with status "success" and non-null data is
                        // saved; any other response saves nothing.
                        if (response != null && "success".equals(response.status) && response.data != null) {
                            mContext.saveFieldList(response.data);
                        }
                    }
                });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (MessageHelper.ACTION_PUSH.equals(getIntent().getAction())) {
                    intent.setAction(MessageHelper.ACTION_PUSH);
                }
                startActivity(intent);
                finish();
            }
        }, SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending jump, so leaving the splash early does not start MainActivity from a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
