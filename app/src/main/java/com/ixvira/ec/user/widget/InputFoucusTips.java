/*
 * Focus listener that enables the given view while the watched view has focus and disables it when
 * focus leaves.
 */
package com.ixvira.ec.user.widget;

import android.view.View;

public class InputFoucusTips implements View.OnFocusChangeListener {
    private View view;
    public InputFoucusTips(View view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        view.setEnabled(hasFocus);

    }
}
