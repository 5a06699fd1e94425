/*
 * Shows a two-button dialog that rates one answer as satisfying or not through AnswerService. The
 * caller sets answerId first; onClick turns a tap into a level, addFine sends it and shows a
 * toast, and the dialog then closes.
 */
package com.ixvira.ec.qa.widget;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.service.AnswerService;
import com.ixvira.ec.widget.BaseDialog;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Must be set by the caller before a button is tapped; it is sent unchanged as the id of the
     * rated answer.
     */
    public long answerId;
    private AnswerService answerService;

    public ChooseDialog(Activity activity, AnswerService answerService) {
        super(activity);
        this.answerService = answerService;
    }

    /**
     * Sends level 1 for satisfied and -1 for not satisfied. The request runs on the io scheduler
     * and a failure is only logged. The toast is shown straight away, without waiting for the
     * request.
     */
    public int addFine(boolean isFine) {
        int level = 1;
        if (isFine) {
            level = 1;
            Log.d("ANSWER COMMEnt", "满意满意");
        } else {
            level = -1;
            Log.d("ANSWER COMMEnt", "不满意");
        }
        answerService.comment(answerId, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {
                    @Override
                    public void onNext(FFResponse<String> response) {

                    }
                });
        ToastUtils.showShort(activity, "评论成功");
        return level;
    }

    /**
     * Empty body with no call to super, so the back key leaves the dialog open even though it is
     * cancelable.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Only cd_btn_0 counts as satisfied; any other clicked view sends -1, and the only other
        // view given this listener in init is cd_btn_1.
        if (v.getId() == R.id.cd_btn_0) {
            addFine(true);
        } else {
            addFine(false);
        }
        dismiss();
    }

    @Override
    protected void init() {
        setContentView(R.layout.choose_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cd_btn_0).setOnClickListener(this);
        findViewById(R.id.cd_btn_1).setOnClickListener(this);
        resetWidth(0.8, 0);
    }

    /**
     * Returns false without calling super, so Dialog's own touch handling, including its check for
     * touches outside the window, is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
