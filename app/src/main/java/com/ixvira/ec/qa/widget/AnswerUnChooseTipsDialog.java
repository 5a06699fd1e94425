/*
 * Dialog shown after an answer was rejected, offering to close the question page or to reopen the
 * question. Either way it sets an OK result with a "status" extra on the host activity and
 * finishes it. Closing sends 4; reopening sends 0, but only after the server accepts the reopen
 * for the question id given at construction. The QuestionService comes from the host rather than
 * being created here.
 */
package com.ixvira.ec.qa.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.BaseDialog;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AnswerUnChooseTipsDialog extends BaseDialog implements View.OnClickListener {

    private long id;
    private QuestionService questionService;

    public AnswerUnChooseTipsDialog(BaseActivity activity, long qId, QuestionService qService) {
        super(activity);
        id = qId;
        questionService = qService;
    }

    @Override
    protected void init() {
        setContentView(R.layout.unchoose_tips_dialog);
        resetWidth(0.85, 0);
        findViewById(R.id.ask_again).setOnClickListener(this);
        findViewById(R.id.close_this).setOnClickListener(this);
    }

    /**
     * Returning false instead of the default handling keeps outside touches from cancelling the
     * dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_this:
                // The result is set before finish so the caller receives status 4.
                Intent intent = new Intent();
                intent.putExtra("status", 4);
                activity.setResult(Activity.RESULT_OK, intent);
                dismiss();
                activity.finish();
                break;
            case R.id.ask_again:
                // The host and this dialog stay open until the reopen succeeds. A null response
                // shows a generic toast, and an "error" status shows the server's error text.
                questionService.reopen(id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onNext(FFResponse<String> response) {
                                if (response == null) {
                                    ToastUtils.showShort(activity, "请求失败");
                                } else {
                                    if ("error".equals(response.status)) {
                                        ToastUtils.showShort(activity, response.error);
                                    } else {
                                        // On success the caller receives status 0 before the host
                                        // finishes.
                                        Intent intent = new Intent();
                                        intent.putExtra("status", 0);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                        dismiss();
                                    }
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }
}
