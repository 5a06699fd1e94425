/*
 * Keeps ClearWatcher's behaviour and, after each edit, enables the get-code button only while the
 * whole text passes StringUtils.isPhone.
 */
package com.ixvira.ec.user.widget;

import android.text.Editable;
import android.view.View;

import com.ixvira.ec.utils.StringUtils;

public class PhoneCodeWatcher extends ClearWatcher {

    private View getCodeBtn;

    public PhoneCodeWatcher(View clearView, View getCodeBtn) {
        super(clearView);
        this.getCodeBtn = getCodeBtn;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        getCodeBtn.setEnabled(StringUtils.isPhone(s.toString()));
    }
}
