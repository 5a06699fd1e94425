/*
 * Drives push handling end to end against the test server. A signed-in user first receives a
 * device token. The test then feeds the push SDK's click handler a notification built from the
 * server's stored messages and follows the activities that open. The app's statics that hold a
 * pending push are cleared before each test so that one test's notification cannot be consumed by
 * the next.
 */
package com.ixvira.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.message.MessageHelper;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 29: the push token registers the device; a tapped notification opens its message's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithServer {

    /**
     * The pending push message, push context and main-screen handler are static, so they would
     * otherwise survive from earlier tests in the same process.
     */
    @Before
    public void setUp() {
        ECApplication.pushMsg = null;
        UMengPushHandler.pushContext = null;
        MainActivity.messageHandler = null;
    }


    /** The user taps a notification carrying the last message the server wrote to userId. */
    private void tapNotificationOfLastMessage(int userId) {
        String json;
        // The server's state is locked while it is read, because the server can write it from its
        // own thread.
        synchronized (server.state()) {
            List<State.Message> all = server.state().messages;
            State.Message last = null;
            // The loop keeps the latest message for this user, since later entries overwrite last.
            for (State.Message m : all) if (m.userId == userId) last = m;
            json = new Gson().toJson(last);
        }
        ECApplication app = ECApplication.instance;
        // The click handler is called directly, with the message as JSON, just as the push SDK
        // would call it for a tap.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, new UMessage(json));
        // Runs whatever the click handler posted to the main thread before the caller checks the
        // started activities.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceTokenIsCachedAndPostedForTheLoggedInUser() {
        Host.login(server, 1);
        // The token arrives asynchronously from the push agent, so right after login it is still
        // absent.
        assertNull("no token before the push agent answers", ECApplication.instance.appMeta.clientToken);
        // The server records the token only when the app posts it, so waiting on the server proves
        // the request went out.
        Host.waitFor("loginlog/save_log", () -> server.state().user(1).deviceToken != null);
        String token = server.state().user(1).deviceToken;
        assertEquals(token, ECApplication.instance.appMeta.clientToken);
        // The token must also be persisted in the cache, not only held in memory.
        assertEquals(token, CacheHelper.instance.getClientToken());
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void newAnswerNotificationGoesThroughSplashAndMainToTheChooseScreen() {
        Host.login(server, 1);
        synchronized (server.state()) {
            // A new-answer message whose target id is 1016; the notification must lead to that
            // item's choose screen.
            server.state().message(1, MessageHelper.TYPE_NEW_ANSWER, 1016, "孙浩###回答了你的问题###《备考公务员大概需要多长时间？》");
        }
        tapNotificationOfLastMessage(1);
        // With no screen open, the tap goes first to the splash screen and is marked with the push
        // action.
        Intent splashIntent = shadowOf(ECApplication.instance).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals(MessageHelper.ACTION_PUSH, splashIntent.getAction());

        SplashActivity splash = Host.launch(SplashActivity.class, splashIntent);
        // Lets the splash screen's delay pass, so it forwards to the main screen with the same
        // action.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertEquals(MessageHelper.ACTION_PUSH, mainIntent.getAction());

        Host.launch(MainActivity.class, mainIntent);
        // The main screen starts the choose screen from the application context, passing the
        // message's id 1016 as "id".
        Intent choose = shadowOf(ECApplication.instance).getNextStartedActivity();
        assertEquals(ChooseAnswerActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(1016L, choose.getLongExtra("id", 0));
        // Once the push is handled, the pending message is cleared, so reopening the main screen
        // does not replay it.
        assertNull("the pending push is used up", ECApplication.pushMsg);
    }

    @Test
    public void approvalNotificationMarksTheExpertApprovedAndOpensTheCentre() {
        // User 7 has an expert application still pending, with status 0.
        Host.login(server, 7); // 吴强, whose application (expert 106) is pending
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Opening the mine tab (index 3) makes the app fetch the expert record, which the wait
        // then confirms.
        controller.get().changeTab(3);
        Host.waitFor("the mine tab loads the expert", () -> ECApplication.instance.expert.status == 0);

        // The server approves the expert; the following tap delivers the latest message for user
        // 7.
        server.state().setExpertStatus(7, 1);
        tapNotificationOfLastMessage(7);
        assertEquals(1, ECApplication.instance.expert.status);
        // The new status must reach both the in-memory expert and the copy returned by UserUtils.
        assertEquals(1, UserUtils.getExpert().status);
        Intent mainIntent = shadowOf(ECApplication.instance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        // Delivers the intent to the main screen that is already running, as a new intent, and
        // that screen opens the expert centre.
        controller.newIntent(mainIntent);
        assertEquals(ExpertCenterActivity.class.getName(),
                shadowOf(ECApplication.instance).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestECApplication.crashes.isEmpty());
    }
}
