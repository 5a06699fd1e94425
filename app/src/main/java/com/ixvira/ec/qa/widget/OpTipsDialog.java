/*
 * Dialog tied to one question id that offers to open that question's detail screen or to close.
 * go_op starts QuestionDetailActivity with the id under the extra key "id" and then dismisses;
 * cancel only dismisses.
 */
package com.ixvira.ec.qa.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.BaseDialog;

public class OpTipsDialog extends BaseDialog implements View.OnClickListener {

    private long qId;

    public OpTipsDialog(Activity activity, long qId) {
        super(activity);
        this.qId = qId;
    }

    @Override
    protected void init() {
        setContentView(R.layout.op_tips_dialog);
        resetWidth(1, 1);
        findViewById(R.id.go_op).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views other than these two are ignored and leave the dialog open.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.go_op:
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("id", qId);
                activity.startActivity(intent);
                dismiss();
                break;
        }
    }
}
