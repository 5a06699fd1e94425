/*
 * Tests the messages tab of the main screen against the WithServer test server. lastBadge reads
 * the newest badge broadcast, clickChild clicks a row by group and child, and unread reads a
 * message's read flag from the server state under its lock. The first test starts from a cached
 * unread count of 2. It checks that messages are grouped by day and that unread rows are bold,
 * then checks that opening a message reads it and starts a screen chosen by its type. Reading all
 * then clears the count, the badge and the tab's unread mark. The second test checks that message
 * text ending in a separator still shows, and that reading all with the server stopped causes no
 * crash.
 */
package com.ixvira.ec.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.widget.CouponActivity;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.utils.BadgeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Job 27: the messages tab lists the user's messages by day; opening one reads it; read all. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends WithServer {


    /** The last launcher-badge count the app broadcast. */
    public static int lastBadge() {
        // Scans broadcasts from newest to oldest; -1 means no badge update was sent or the extra
        // was missing.
        List<Intent> sent = shadowOf(ECApplication.instance).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only visible children, so the flat position is shifted by the first
        // visible position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    }

    /**
     * A missing id throws instead of returning false, so a wait on a message that does not exist
     * fails rather than passing.
     */
    private boolean unread(long id) {
        synchronized (server.state()) {
            for (State.Message m : server.state().messages) if (m.id == id) return m.readStatus == 0;
        }
        throw new AssertionError("no message " + id);
    }

    @Test
    public void tabShowsGroupsOpensAMessageByTypeAndReadsAll() {
        Host.login(server, 1);
        // The cached count is set before launch, so the tab shows its unread mark without waiting
        // for a poll.
        UserUtils.cacheMessageCount(2); // what the unread poll left: messages 1 and 2 are unread
        final MainActivity main = Host.launch(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_unread).getVisibility());

        main.changeTab(2);
        final ExpandableListView list = (ExpandableListView) main.getSupportFragmentManager()
                .getFragments().get(2).getView().findViewById(R.id.list);
        List<String> days = new ArrayList<>();
        // One group is expected per distinct day among messages 1 to 5, in order of first
        // appearance; message id n is read from list index n - 1.
        for (long id = 1; id <= 5; id++) {
            String day = State.day(server.state().messages.get((int) id - 1).createdAt);
            if (!days.contains(day)) days.add(day);
        }
        Host.waitFor("the message groups", () -> list.getExpandableListAdapter().getGroupCount() == days.size()
                && Host.texts(list).contains("孙浩回答了你的问题《备考公务员大概需要多长时间？》"));
        assertEquals(days.get(0), Host.texts(list).get(0));
        // Child 1 of the list is the first message row under the first day header, and it is bold
        // while unread.
        assertEquals(Typeface.BOLD, ((TextView) list.getChildAt(1).findViewById(R.id.message_content))
                .getTypeface().getStyle());

        // Message 1 (a new answer to 李明's question 1016) marks read and opens the choose screen.
        clickChild(list, 0, 0);
        Host.waitFor("message 1 read on the server", () -> !unread(1));
        // Reading message 1 takes the cached count and the broadcast badge from 2 to 1.
        assertEquals(1, UserUtils.getMessageCount());
        assertEquals(1, lastBadge());
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseAnswerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1016L, next.intent.getLongExtra("id", 0));
        // The choose-answer screen is started for a result, with TYPE_NEW_ANSWER as the request
        // code.
        assertEquals(MessageHelper.TYPE_NEW_ANSWER, next.requestCode);

        // The coupon message (3, already read) opens the coupon screen and reads nothing.
        int couponGroup = days.indexOf(State.day(server.state().messages.get(2).createdAt));
        clickChild(list, couponGroup, 0);
        assertEquals(CouponActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, UserUtils.getMessageCount());

        main.findViewById(R.id.main_bar_read_all).performClick();
        Host.waitFor("all read on the server", () -> !unread(2));
        assertEquals(0, UserUtils.getMessageCount());
        assertEquals(0, lastBadge());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_unread).getVisibility());
        Host.waitFor("rows redrawn as read", () -> ((TextView) list.getChildAt(1)
                .findViewById(R.id.message_content)).getTypeface().getStyle() == Typeface.NORMAL);
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void messagesEndingInAnEmptySegmentShowAndReadAllOfflineDoesNotCrash() {
        synchronized (server.state()) {
            // Adds two messages for user 3 whose text ends in the separator; the rows show their
            // pieces joined without it.
            server.state().message(3, 0, 1016, "孙浩###回答了你的问题###");
            server.state().message(3, 4, 1003, "你关注的行家###孙浩###回答了###");
        }
        Host.login(server, 3);
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.changeTab(2);
        ExpandableListView list = (ExpandableListView) main.getSupportFragmentManager()
                .getFragments().get(2).getView().findViewById(R.id.list);
        Host.waitFor("both rows", () -> Host.texts(list).contains("孙浩回答了你的问题")
                && Host.texts(list).contains("你关注的行家孙浩回答了"));

        server.stop();
        // Observer log entries are counted first, so that a new entry shows the failed read-all
        // request has finished.
        int failed = ShadowLog.getLogsForTag("Observer").size();
        main.findViewById(R.id.main_bar_read_all).performClick();
        // The wait also ends on a crash, and the assertion after it requires that none was
        // recorded.
        Host.waitFor("the request ended", () -> ShadowLog.getLogsForTag("Observer").size() > failed
                || !TestECApplication.crashes.isEmpty());
        assertTrue(TestECApplication.crashes.isEmpty());
    }
}
