/*
 * Single-field editor. The caller supplies the title and current value as extras under
 * KEY_EDIT_TITLE and KEY_EDIT_VAL. The save menu item returns the trimmed value under KEY_EDIT_VAL
 * with RESULT_OK. An empty value instead shows a toast and keeps the screen open.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.widget.ToastUtils;

/**
 * package com.ixvira.ec.user.widget;
 *
 * @ClassName EditActivity
 * @Description 修改记录
 *
 */
public class EditActivity extends BaseActivity {

    /**
     * These keys are shared with callers, and KEY_EDIT_VAL carries the value both in and out.
     */
    public static final String KEY_EDIT_TITLE = "edit_title";
    public static final String KEY_EDIT_VAL = "edit_val";

    private EditText editText;
    private String title;
    private String currVal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "EDIT_ACTIVITY";
        setContentView(R.layout.edit_activity);
        showBackInTitle();

        // The title is used for the toolbar and again in the empty-input toast.
        title = mExtras.getString(KEY_EDIT_TITLE);
        setTitle(title);
        editText = (EditText) findViewById(R.id.edit_text);
        currVal = mExtras.getString(KEY_EDIT_VAL);
        editText.setText(currVal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean val = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return val;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first so base menu handling still applies, and its result is returned for
        // items other than save.
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.edit_save) {
            currVal = editText.getText().toString().trim();
            // Input of "   " trims to empty, shows "请输入正确的" + title and returns false without
            // finishing.
            if (currVal.length() == 0) {
                ToastUtils.showShort(mContext, "请输入正确的" + title);
                result = false;
            } else {
                Intent intent = new Intent();
                // Returns the trimmed text: " Tom " comes back as "Tom".
                intent.putExtra(KEY_EDIT_VAL, currVal);
                setResult(RESULT_OK, intent);
                finish();
                result = true;
            }
        }

        return result;
    }
}
