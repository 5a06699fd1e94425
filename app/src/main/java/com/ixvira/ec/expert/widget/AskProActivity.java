/*
 * Shows the question-asking form, aimed at one expert, as a dialog-style activity; the expert's
 * user id arrives in the PARAM_ID extra. An AskHelper does the form work. This class sets the
 * helper's target before initView, restyles and hides a few of its views, and forwards onResume
 * and onActivityResult to it. Leaving through finish or back clears the shared LocalImageHelper
 * instance.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.qa.AskHelper;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.ec.widget.BaseDialogActivity;

public class AskProActivity extends BaseDialogActivity {

    private AskHelper askHelper;
    public static final String PARAM_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_pro_activity);
        resetWidth(1.0, 0.8);
        askHelper = new AskHelper(this, findViewById(R.id.ask_parent), false);
        // This is set before initView runs; a missing extra leaves it at 0.
        askHelper.expertUserId = mExtras.getInt(PARAM_ID, 0);
        askHelper.initView();
        Resources resources = getResources();
        findViewById(R.id.ask_parent).setBackgroundColor(resources.getColor(R.color.white));
        findViewById(R.id.ask_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ask_time_layout).setVisibility(View.GONE);
        askHelper.contentEdit.setBackgroundColor(resources.getColor(R.color.gray_f9f9f9));
        int size = resources.getDimensionPixelSize(R.dimen.dp_5dp);
        askHelper.contentEdit.setPadding(size, size, size, size);
        askHelper.checkLogin(mContext);
        findViewById(R.id.play_with_jd).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        askHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        askHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void finish() {
        // Both exits clear the shared LocalImageHelper instance, so nothing held there by this
        // screen is left for the next one.
        super.finish();
        LocalImageHelper.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LocalImageHelper.getInstance().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, reporting every menu item as handled whatever the base class
        // returned.
        super.onOptionsItemSelected(item);
        return true;
    }
}
