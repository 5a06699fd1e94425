/*
 * Counts down on a button once a second by posting delayed messages to itself. While second is
 * above zero, each message shows "Ns", disables the button, schedules the next message and
 * decrements. At zero it resets to 60, re-enables the button and restores the tips text. The
 * button is held weakly, and the countdown stops if it is gone.
 */
package com.ixvira.ec.user.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.ixvira.ec.R;

import java.lang.ref.WeakReference;

public class VCodeHandler extends Handler {
    private int second = 60;
    private WeakReference<Button> wr;
    private int tipsRes;
    public boolean loading;

    public VCodeHandler(Button btn, int tipsRes) {
        this.wr = new WeakReference<>(btn);
        this.tipsRes = tipsRes;
    }

    public VCodeHandler(Button btn) {
        this(btn, R.string.reg_code_tips);
    }

    @Override
    public void handleMessage(Message msg) {
        Button btn = wr.get();
        if (btn == null) return;
        // Starting from 60, the labels run 60s down to 1s, and the 61st message takes this reset
        // branch.
        if (second <= 0) {
            second = 60;
            btn.setEnabled(true);
            loading = false;
            btn.setText(tipsRes);
        } else {
            loading = true;
            btn.setText(second + "s");
            btn.setEnabled(false);
            sendEmptyMessageDelayed(0, 1000);
            second--;
        }
    }

    /**
     * 停止倒计时
     * */
    public void cancel() {
        // Setting second to zero makes any pending delayed message take the reset branch, which
        // re-enables the button and clears loading.
        second = 0;
        Button btn = wr.get();
        if (btn != null) {
            btn.setEnabled(false);
            btn.setText(tipsRes);
        }
    }
}
