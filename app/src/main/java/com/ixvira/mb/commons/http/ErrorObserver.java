/*
 * Base RxJava observer that leaves onNext to subclasses, ignores completion and logs the full
 * stack trace of any error under the tag "Observer".
 */
package com.ixvira.mb.commons.http;

import android.util.Log;

import com.ixvira.mb.commons.utils.StackTraceUtil;

import rx.Observer;

public abstract class ErrorObserver<T> implements Observer<T> {
    private static final String TAG = "Observer";

    @Override
    public void onCompleted() {

    }

    /**
     * 统一处理异常，记录异常信息
     */
    @Override
    public void onError(Throwable e) {
        String exceptionMsg = StackTraceUtil.getStackTrace(e);
        Log.e(TAG, exceptionMsg);
    }
}
