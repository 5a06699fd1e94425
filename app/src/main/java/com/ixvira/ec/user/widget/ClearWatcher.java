package com.ixvira.ec.user.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the watched text is non-empty and hides it when the text is
 * empty. Subclasses add their own checks in afterTextChanged and call super.
 */
public abstract class ClearWatcher implements TextWatcher {

    private View clearView;

    public ClearWatcher(View clearView) {
        this.clearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearView.setVisibility(s == null || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
