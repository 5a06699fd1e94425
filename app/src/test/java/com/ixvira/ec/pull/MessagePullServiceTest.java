/*
 * Follows the unread count from server to screen. MainActivity, launched for logged-in user 1,
 * must start MessagePullService; the test then builds that service from the started intent and
 * waits for its polls. The seeded server gives two unread messages. Marking them all read on the
 * server must bring the stored count, the badge and the tab mark back to zero on a later poll,
 * with no crash recorded by TestECApplication.
 */
package com.ixvira.ec.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.message.MessageFragmentTest;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.hades.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 28: the service MainActivity starts polls the unread count into the badge and the tab mark. */
@RunWith(RobolectricTestRunner.class)
public class MessagePullServiceTest extends WithServer {
    private ServiceController<MessagePullService> service;

    @After
    public void tearDown() {
        // service stays null if the test failed before building it, so the check avoids a second
        // error here.
        if (service != null) service.destroy();
    }

    @Test
    public void pollSetsTheBadgeAndUnreadMarkFromTheCountAndClearsThemAtZero() {
        Host.login(server, 1);
        final MainActivity main = Host.launch(MainActivity.class, new Intent());
        final View mark = main.findViewById(R.id.main_tab_unread);
        assertEquals(View.GONE, mark.getVisibility());
        // Robolectric records started services instead of running them. The test takes the intent
        // MainActivity sent and builds the service from it itself.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MessagePullService.class.getName(), started.getComponent().getClassName());

        service = Robolectric.buildService(MessagePullService.class, started).create().startCommand(0, 1);
        Host.waitFor("the first poll", () -> mark.getVisibility() == View.VISIBLE);
        assertEquals(2, UserUtils.getMessageCount());
        assertEquals(2, MessageFragmentTest.lastBadge());

        // No restart follows this change, so a later poll of the same service must pick it up;
        // waitFor keeps checking until the mark hides.
        synchronized (server.state()) {
            for (State.Message m : server.state().messages) m.readStatus = 1;
        }
        Host.waitFor("a poll after all were read", () -> mark.getVisibility() == View.GONE);
        assertEquals(0, UserUtils.getMessageCount());
        assertEquals(0, MessageFragmentTest.lastBadge());
        assertTrue(TestECApplication.crashes.isEmpty());
    }
}
