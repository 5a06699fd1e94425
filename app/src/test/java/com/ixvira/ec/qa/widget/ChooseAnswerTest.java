/*
 * Tests the asker's answer screen against the local server. ChooseAnswerActivity loads a question
 * by id and plays the expert's audio. Adopting or rejecting changes the question's status on the
 * server, sets the screen's result and opens a follow-up dialog. Payment and sharing finish by
 * building the started WXPayEntryActivity or WXEntryActivity by hand, then pausing and resuming
 * the screen. A second test stops the server and checks that each failed request closes the
 * progress dialog and the refresh spinner.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.ec.wxapi.WXPayEntryActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChooseAnswerTest extends QaHost {

    /**
     * Starts the screen with a long id extra and waits until its info is loaded, so callers can
     * read it at once.
     */
    private ActivityController<ChooseAnswerActivity> open(long id) {
        final ActivityController<ChooseAnswerActivity> c =
                Robolectric.buildActivity(ChooseAnswerActivity.class, new Intent().putExtra("id", id)).setup();
        waitFor("the answer to choose", () -> c.get().info != null);
        return c;
    }

    /**
     * True when the server holds a message of this type for this user whose extMsg is the question
     * id as text.
     */
    private static boolean messaged(State st, int userId, int type, long questionId) {
        for (State.Message m : st.messages) if (m.userId == userId && m.msgType == type && String.valueOf(questionId).equals(m.extMsg)) return true;
        return false;
    }

    @Test
    public void theAskerPlaysAdoptsRewardsSharesOrRejectsAndReopens() {
        Host.login(server, 1);
        // Registers the answer's audio with the shadow player: 2000 ms long, with no preparation
        // delay, so play can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/hades/upload/answer-5014.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<ChooseAnswerActivity> screen = open(1016);
        final ChooseAnswerActivity choose = screen.get();
        assertEquals("备考公务员大概需要多长时间？", ((TextView) choose.findViewById(R.id.main_title)).getText().toString());
        // Question 1016 shows no price; 1018 below shows ¥5.00.
        assertEquals(View.GONE, choose.findViewById(R.id.que_price).getVisibility());
        // The audio not yet known: the play button asks for it first.
        choose.info.expertAnswer.contentUrl = null;
        choose.findViewById(R.id.play_layout).performClick();
        waitFor("playing", () -> choose.answerListenHelper.isPlaying);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_layout).getVisibility());

        choose.findViewById(R.id.choose_btn).performClick();
        waitFor("the reward or share dialog", () -> dialog() instanceof AnswerChooseTipsDialog && dialog().isShowing());
        // Adopting sets the question's status to 1 on the server and returns status 1 to the
        // caller.
        assertEquals(1, server.state().question(1016).status);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("status", -1));
        final AnswerChooseTipsDialog tips = (AnswerChooseTipsDialog) dialog();
        tips.findViewById(R.id.give_2_btn).performClick();
        // Builds the pay screen from the intent the dialog started. It reports a failed payment,
        // while the server has still recorded the order.
        Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
        assertEquals("支付失败", toast());
        assertEquals(200, server.state().orders.get(server.state().orders.size() - 1).amount); // 2元 in fen
        // Pausing and resuming after the failed payment must leave the tips dialog open.
        screen.pause().resume();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.go_share_expert).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        screen.pause().resume();
        // After the share and the resume, the answer's op must become 1, the dialog must close,
        // and user 5 must get a type-18 message for question 1016.
        waitFor("the share reported", () -> server.state().answer(5014).op == 1);
        assertTrue(!tips.isShowing() && messaged(server.state(), 5, 18, 1016));
        // The dialog took its share: a question opened next has none to take.
        Host.launch(QuestionDetailActivity.class, new Intent().putExtra("id", 1004L));

        final ChooseAnswerActivity reject = open(1018).get();
        assertEquals("¥5.00", ((TextView) reject.findViewById(R.id.que_price)).getText().toString());
        reject.findViewById(R.id.unchoose_btn).performClick();
        waitFor("the reopen dialog", () -> dialog() instanceof AnswerUnChooseTipsDialog);
        // Rejecting sets status 4 before the dialog offers to ask again.
        assertEquals(4, server.state().question(1018).status);
        dialog().findViewById(R.id.ask_again).performClick();
        waitFor("reopened", reject::isFinishing);
        // Asking again resets the status to 0, returns status 0, and sends user 4 a type-5
        // message.
        assertEquals(0, server.state().question(1018).status);
        assertEquals(0, shadowOf(reject).getResultIntent().getIntExtra("status", -1));
        assertTrue(messaged(server.state(), 4, 5, 1018));

        ChooseAnswerActivity adopted = open(1004).get();
        // A question that was already adopted does not stay on this screen: the screen finishes
        // and passes its loaded model to QuestionDetailActivity.
        assertTrue(adopted.isFinishing());
        assertEquals(1004L, ((com.ixvira.ec.qa.model.QuestionDetailModel)
                Host.next(adopted, QuestionDetailActivity.class).getSerializableExtra("info")).id);
    }

    @Test
    public void aRequestThatFailsLeavesTheScreenFree() {
        Host.login(server, 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/hades/upload/answer-5014.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ChooseAnswerActivity choose = open(1016).get();
        choose.findViewById(R.id.play_layout).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_layout).getVisibility());
        // From here on every request fails.
        server.stop();

        // Sets refreshing first, as a real pull would, so the failure has a spinner to clear.
        choose.refreshLayout.setRefreshing(true);
        pull(choose.refreshLayout);
        waitFor("the refresh given up", () -> !choose.refreshLayout.isRefreshing() && !choose.dialog.isShowing());
        choose.findViewById(R.id.choose_btn).performClick();
        waitFor("the choice given up", () -> !choose.dialog.isShowing());
        // Only the choose failure's toast is checked; for the rejection and the reload below, it
        // is enough that the dialog closes.
        assertEquals("请求出错", toast());
        choose.findViewById(R.id.unchoose_btn).performClick();
        waitFor("the rejection given up", () -> !choose.dialog.isShowing());

        // A screen opened while the server is down must still close its loading dialog.
        final ChooseAnswerActivity unreached = Robolectric.buildActivity(ChooseAnswerActivity.class,
                new Intent().putExtra("id", 1016L)).setup().get();
        waitFor("the first load given up", () -> !unreached.dialog.isShowing());
        // Leaves a running server in the inherited field for later tests.
        server = Host.startServer();
    }
}
