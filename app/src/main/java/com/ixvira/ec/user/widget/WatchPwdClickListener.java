/*
 * Toggles an EditText between masked and plain-text password display each time the attached view
 * is clicked, with isWatch holding the current mode; clicks on an empty field change nothing.
 */
package com.ixvira.ec.user.widget;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class WatchPwdClickListener implements View.OnClickListener {
    EditText pwdText;
    private boolean isWatch;//看见

    public WatchPwdClickListener(EditText pwdText) {
        this.pwdText = pwdText;
    }

    @Override
    public void onClick(View v) {
        Editable pwd = pwdText.getText();
        // With an empty field isWatch is not flipped, so the next click on filled text still
        // starts from the masked state.
        if (!TextUtils.isEmpty(pwd.toString())) {
            ImageView view = (ImageView) v;
            if (isWatch) {
                pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // The input type is switched to plain text only when revealing; masking again
                // relies on the transformation method alone.
                pwdText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Keeps the caret at the end of the text after the display mode changes.
            pwdText.setSelection(pwd.length());
            isWatch = !isWatch;
        }
    }
}
