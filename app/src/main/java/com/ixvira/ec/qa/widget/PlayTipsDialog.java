/*
 * Info dialog with a single dismiss button whose title and three tip and description pairs depend
 * on a type chosen at construction. The layout's own text serves the ask type; the expert and
 * income types overwrite all seven text views from string resources.
 */
package com.ixvira.ec.qa.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.BaseDialog;

public class PlayTipsDialog extends BaseDialog {

    public static final int TIPS_TYPE_ASK = 0;
    public static final int TIPS_TYPE_EXPERT = 1;
    public static final int TIPS_TYPE_INCOME = 2;

    /**
     * Stays TIPS_TYPE_ASK when the one-argument constructor is used.
     */
    private int tipsType = TIPS_TYPE_ASK;

    public PlayTipsDialog(Activity activity) {
        super(activity);
        init();
    }

    public PlayTipsDialog(Activity activity, int tipsType) {
        super(activity);
        // Assigned before init is called, so init builds the text for the requested type.
        this.tipsType = tipsType;
        init();
    }

    @Override
    protected void init() {
        setContentView(R.layout.play_tips_dialog);
        resetWidth(0.85, 0.8);
        // Centres the dialog window after resetWidth has sized it.
        getWindow().setGravity(Gravity.CENTER);
        findViewById(R.id.know_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The ask type keeps the layout text untouched. A value outside the three constants finds
        // the seven views but sets none of them, so it shows the same text as the ask type.
        if (tipsType != TIPS_TYPE_ASK) {
            TextView titleView = (TextView) findViewById(R.id.play_title);
            TextView tipsView0 = (TextView) findViewById(R.id.play_tips0);
            TextView tipsView1 = (TextView) findViewById(R.id.play_tips1);
            TextView tipsView2 = (TextView) findViewById(R.id.play_tips2);
            TextView descView0 = (TextView) findViewById(R.id.play_desc0);
            TextView descView1 = (TextView) findViewById(R.id.play_desc1);
            TextView descView2 = (TextView) findViewById(R.id.play_desc2);
            if (tipsType == TIPS_TYPE_EXPERT) {
                titleView.setText(R.string.play_expert_title);
                tipsView0.setText(R.string.play_expert_tips0);
                tipsView1.setText(R.string.play_expert_tips1);
                tipsView2.setText(R.string.play_expert_tips2);
                descView0.setText(R.string.play_expert_tips_desc0);
                descView1.setText(R.string.play_expert_tips_desc1);
                descView2.setText(R.string.play_expert_tips_desc2);
            } else if (tipsType == TIPS_TYPE_INCOME) {
                titleView.setText(R.string.income_tips);
                tipsView0.setText(R.string.income_tips0);
                tipsView1.setText(R.string.income_tips1);
                tipsView2.setText(R.string.income_tips2);
                descView0.setText(R.string.income_desc0);
                descView1.setText(R.string.income_desc1);
                descView2.setText(R.string.income_desc2);
            }
        }
    }
}
