/*
 * Hosts the four main tabs and the shared top bar above them. The four fragments go to
 * FragmentTabAdapter with the tab RadioGroup, and each tab change reaches showBar, which records
 * currentTab and rebuilds the bar: the two-way switch for the question and expert tabs, a title
 * for the message and mine tabs. The switch's choice is sent to whichever list fragment currentTab
 * names, and showBar re-checks it from that fragment's getNowChoose, so each tab keeps its own
 * selection. While the activity lives, other code can post MSG_UNREAD or MSG_QUESTION_POP through
 * the static messageHandler.
 */
package com.ixvira.ec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvira.ec.expert.widget.ExpertFragment;
import com.ixvira.ec.message.MessageFragment;
import com.ixvira.ec.message.MessageHelper;
import com.ixvira.ec.pull.MessagePullService;
import com.ixvira.ec.qa.widget.MainQuestionFragment;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.model.QuestionPopModel;
import com.ixvira.ec.user.widget.MineFragment;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.QuestionDialog;

/**
 * The main screen: questions, experts, messages and mine under one tab bar. The top bar switches
 * the question and expert tabs between their two lists, and marks all messages read.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final int MSG_UNREAD = 0;
    public static final int MSG_QUESTION_POP = 1;

    public static Handler messageHandler;

    public MineFragment mineFragment;
    private MainQuestionFragment questionFragment;
    private ExpertFragment expertFragment;
    private MessageFragment messageFragment;
    private FragmentTabAdapter tabAdapter;
    private RadioGroup tabGroup, switchGroup;
    private TextView titleView, readAllView;
    private View unreadView;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        switchGroup = (RadioGroup) findViewById(R.id.main_bar_switch);
        titleView = (TextView) findViewById(R.id.main_bar_title);
        readAllView = (TextView) findViewById(R.id.main_bar_read_all);
        unreadView = findViewById(R.id.main_tab_unread);

        questionFragment = MainQuestionFragment.newInstance();
        expertFragment = ExpertFragment.newInstance();
        messageFragment = MessageFragment.newInstance();
        mineFragment = new MineFragment();
        tabAdapter = new FragmentTabAdapter(this,
                new Fragment[]{questionFragment, expertFragment, messageFragment, mineFragment},
                tabGroup, R.id.main_container, null, true);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                showBar(index);
            }
        });
        switchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than main_bar_switch_1, including -1 when the group is cleared,
                // maps to 0; on the message and mine tabs the choice goes nowhere.
                int choose = checkedId == R.id.main_bar_switch_1 ? 1 : 0;
                if (currentTab == 0) questionFragment.setNowChoose(choose);
                else if (currentTab == 1) expertFragment.setNowChoose(choose);
            }
        });
        readAllView.setOnClickListener(this);
        // Must follow the fragment creation and the switch listener, since showBar(0) reads
        // questionFragment.getNowChoose and its check() fires that listener with the same choice.
        showBar(0);

        // Created here on the main thread, so messages posted from any thread are handled on it;
        // static so code without a reference to this activity can reach it.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UNREAD:
                        showUnread();
                        break;
                    case MSG_QUESTION_POP:
                        new QuestionDialog(MainActivity.this, (QuestionPopModel) msg.obj).show();
                        break;
                }
            }
        };
        showUnread();
        UserUtils.runApp();
        startService(new Intent(this, MessagePullService.class));
        // Covers a launch whose intent carries ACTION_PUSH, as SplashActivity forwards it;
        // onNewIntent covers a push arriving while this screen already exists.
        openPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the push rather than the launch
        // intent.
        setIntent(intent);
        openPush(intent);
    }

    /** A tapped push opens the screen of its message. */
    private void openPush(Intent intent) {
        if (MessageHelper.ACTION_PUSH.equals(intent.getAction())) {
            MessageHelper.goActivityFromMsg(mContext);
        }
    }

    private void showBar(int index) {
        currentTab = index;
        // Tabs 0 and 1 show the switch and tabs 2 and 3 the title, while read-all appears only on
        // tab 2; for example, index 3 shows the mine title with neither the switch nor read-all.
        switchGroup.setVisibility(index < 2 ? View.VISIBLE : View.GONE);
        titleView.setVisibility(index < 2 ? View.GONE : View.VISIBLE);
        readAllView.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            setSwitch(R.string.main_bar_answered, R.string.main_bar_waiting, questionFragment.getNowChoose());
        } else if (index == 1) {
            setSwitch(R.string.main_bar_expert_hot, R.string.main_bar_expert_new, expertFragment.getNowChoose());
        } else {
            titleView.setText(index == 2 ? R.string.main_tab_message : R.string.main_tab_mine);
        }
    }

    private void setSwitch(int text0, int text1, int choose) {
        ((RadioButton) findViewById(R.id.main_bar_switch_0)).setText(text0);
        ((RadioButton) findViewById(R.id.main_bar_switch_1)).setText(text1);
        // Checking fires the switch listener, which hands the same choice back to the current
        // fragment.
        switchGroup.check(choose == 1 ? R.id.main_bar_switch_1 : R.id.main_bar_switch_0);
    }

    private void showUnread() {
        unreadView.setVisibility(UserUtils.getMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects the tab group's children to be RadioButtons in tab order; the tab itself changes
     * through the group's checked listener, not here.
     */
    public void changeTab(int index) {
        ((RadioButton) tabGroup.getChildAt(index)).setChecked(true);
    }

    /** Back to the question tab, on its waiting list. */
    public void changeToQuestionFragment() {
        changeTab(0);
        // Checked after the tab change because the switch listener routes by currentTab; 1 selects
        // the question fragment's waiting list.
        switchGroup.check(R.id.main_bar_switch_1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_bar_read_all) {
            messageFragment.readAll();
            // Re-reads the count from UserUtils.getMessageCount so the dot follows what readAll
            // left.
            showUnread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field stops holding the anonymous Handler, and through it this
        // destroyed activity.
        messageHandler = null;
        // Paired with UserUtils.runApp in onCreate.
        UserUtils.stopApp();
    }
}
