/*
 * Adds one FollowQuesFragment to the container and lets the top switch choose which of its two
 * lists it shows.
 */
package com.ixvira.ec.user.widget;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.BaseActivity;

/**
 * 我关注的问题: the followed questions, answered or waiting.
 */
public class FollowQuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_question_activity);
        showBackInTitle();
        final FollowQuesFragment fragment = new FollowQuesFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.follow_q_container, fragment).commit();
        ((RadioGroup) findViewById(R.id.follow_q_switch)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // follow_q_waiting maps to 1 and any other checked id to 0; the fragment is final
                // so this listener can reach it.
                fragment.setNowChoose(checkedId == R.id.follow_q_waiting ? 1 : 0);
            }
        });
    }
}
