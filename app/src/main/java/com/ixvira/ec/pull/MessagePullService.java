package com.ixvira.ec.pull;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.model.MessagePullResponse;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.service.MessageService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.BadgeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Polls pullMessage on a timer while the user is logged in, then updates the cached message count
 * and the launcher badge. onBind returns null, so the service can only be started, not bound.
 */
public class MessagePullService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final String KEY_HANDLER = "message_handler";

    private MessageService messageService;
    private ECApplication mContext;
    private Timer messageTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        messageTimer = new Timer();
        mContext = (ECApplication) getApplicationContext();
        messageService = RetrofitHelper.instance().create(MessageService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // First poll runs 3000 ms after start, then every 5000 ms, on the timer's single
        // background thread.
        messageTimer.schedule(new MessageTask(), 3000, 5000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer discards its scheduled tasks and cannot schedule new ones.
        messageTimer.cancel();
    }

    class MessageTask extends TimerTask {

        /**
         * Keeps at most one pullMessage request in flight, so a slow response does not stack a new
         * request every 5 s. It is set on the timer thread and cleared on the main thread, which
         * is why it is atomic.
         */
        private AtomicBoolean isReq = new AtomicBoolean(false);

        @Override
        public void run() {
            if (mContext.userMeta.isLogin() && !isReq.get()) {
                isReq.set(true);
                messageService.pullMessage()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }
        }

        private ErrorObserver<FFResponse<MessagePullResponse>> observer = new ErrorObserver<FFResponse<MessagePullResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isReq.set(false);
            }

            @Override
            public void onNext(FFResponse<MessagePullResponse> response) {
                isReq.set(false);
                // Nothing is updated while MainActivity.messageHandler is null.
                if (MainActivity.messageHandler == null) return;

                // A null response, an "error" status or null data all reset the badge instead of
                // showing a count.
                if (!(response == null || "error".equals(response.status) || response.data == null)) {
                    int count = response.data.count;
                    UserUtils.cacheMessageCount(response.data.count);
                    // A count of 0 clears the badge instead of setting it to 0.
                    if (count == 0) {
                        BadgeUtil.resetBadgeCount(mContext);
                    } else {
                        BadgeUtil.setBadgeCount(mContext, count);
                    }
                    if (MainActivity.messageHandler != null) {
                        MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_UNREAD);
                    }
                } else {
                    BadgeUtil.resetBadgeCount(mContext);
                }
            }
        };
    }
}
