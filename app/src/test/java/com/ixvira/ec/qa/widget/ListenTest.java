/*
 * Checks three ways an answer can be heard on QuestionDetailActivity, told apart by the play_fee
 * label. A free answer plays and then asks for a rating. A paid one stays locked when payment
 * fails. A shared one unlocks after the share screen returns. Audio comes from ShadowMediaPlayer,
 * and the main looper is run by hand to play each answer to its end. User 9 is logged in
 * throughout; the server's answer records show who unlocked and who rated.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.ec.wxapi.WXPayEntryActivity;
import com.ixvira.hades.State;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenTest extends QaHost {

    private ActivityController<QuestionDetailActivity> open(long id, long answerId) {
        // Registers the answer's 2000 ms audio before opening, then waits for the expert block to
        // become visible, which shows the answer has loaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "http://localhost:18080/hades/upload/answer-" + answerId + ".mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ActivityController<QuestionDetailActivity> c =
                Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("id", id)).setup();
        waitFor("the answer of " + id, () -> c.get().findViewById(R.id.expert_info).getVisibility() == android.view.View.VISIBLE);
        return c;
    }

    private static String fee(QuestionDetailActivity a) {
        return ((TextView) a.findViewById(R.id.play_fee)).getText().toString();
    }

    @Test
    public void freePlaysAndIsRatedPaidStaysUnpaidSharedUnlocksAndPlays() throws Exception {
        Host.login(server, 9);
        final QuestionDetailActivity free = open(1004, 5004).get();
        assertEquals("限时免费听", fee(free));
        // Half a second to reach the audio, which the screen does not wait for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/hades/upload/answer-5004.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 500));
        free.findViewById(R.id.play_layout).performClick();
        waitFor("playing", () -> free.answerListenHelper.isPlaying);
        MediaPlayer player = ReflectionHelpers.getField(free.answerListenHelper, "mMediaPlayer");
        // With a 500 ms preparation delay the player is still preparing, even though isPlaying is
        // already true.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        // Running the looper for 3 s covers the 500 ms preparation and 2000 ms of playback, so
        // playback ends and the rating dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(free.answerListenHelper.isPlaying);
        assertTrue(dialog() instanceof ChooseDialog && dialog().isShowing());
        // The first choice rates the answer 1 for user 9; user 9 is also in the answer's unlocked
        // set.
        dialog().findViewById(R.id.cd_btn_0).performClick();
        assertEquals("评论成功", toast());
        waitFor("the rating", () -> Integer.valueOf(1).equals(server.state().answer(5004).judges.get(9)));
        assertTrue(server.state().answer(5004).unlocked.contains(9));

        ActivityController<QuestionDetailActivity> paidScreen = open(1007, 5007);
        QuestionDetailActivity paid = paidScreen.get();
        assertEquals("1元偷偷听", fee(paid));
        paid.findViewById(R.id.play_layout).performClick();
        Intent payAnswer = started(WXPayEntryActivity.class);
        // The pay screen reports the failure and finishes.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer).setup().get().isFinishing());
        assertEquals("支付失败", toast());
        // Resuming after the failed payment must not close the screen, change the label or start
        // playback, and the order must stay unpaid.
        paidScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paid.isFinishing());
        assertEquals("1元偷偷听", fee(paid));
        assertFalse(paid.answerListenHelper.isPlaying);
        State.Order order = null;
        // If user 9 has several orders for answer 5007, the last one wins.
        for (State.Order o : server.state().orders) if (o.userId == 9 && o.refId == 5007) order = o;
        assertFalse(order.paid);
        assertFalse(server.state().answer(5007).unlocked.contains(9));

        ActivityController<QuestionDetailActivity> sharedScreen = open(1003, 5003);
        final QuestionDetailActivity shared = sharedScreen.get();
        assertEquals("分享免费听", fee(shared));
        shared.findViewById(R.id.play_layout).performClick();
        dialog().findViewById(R.id.unlock_btn).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        sharedScreen.pause().resume();
        // The share alone unlocks: resuming after it starts playback with no payment.
        waitFor("playing after the share", () -> shared.answerListenHelper.isPlaying);
        assertTrue(server.state().answer(5003).unlocked.contains(9));

        // Rated while the network is down: the failed rating is no crash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Running the looper for 3 s first plays the shared answer to its end, so the rating
        // dialog is up before the server stops.
        server.stop();
        dialog().findViewById(R.id.cd_btn_1).performClick();
        // Runs the main looper about 25 × 20 ms = 0.5 s, so the failed rating's callback arrives
        // before the screen is checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(shared.isFinishing());
        server = Host.startServer();
    }
}
