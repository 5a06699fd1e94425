/*
 * Tests the voice answer screen for user 2 against a fresh server: recording with the MP3
 * recorder, playback through Robolectric's MediaPlayer shadow, retakes, the five-second minimum,
 * the five-minute maximum and submission. The screen times a take from its wall-clock field
 * voiceStartMils, so tests either sleep for real or move that field back by reflection, then idle
 * the main looper so the screen's poll runs. Results are checked on screen and in server state:
 * the stored answer, the uploaded file's size, the message sent to the asker, and the expert's
 * answer list. Questions that cannot be answered are opened to check that the screen hides the
 * answer controls.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.hades.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 14: answering by voice, and the recording's length limits. */
@RunWith(RobolectricTestRunner.class)
public class ExpertAnswerTest extends WithServer {

    @Before
    public void setUp() {
        Host.login(server, 2); // 王芳, asked 1015 by 小雨
    }


    @Test
    public void recordTooShortThenRecordListenRetakeListenAndSubmit() throws Exception {
        // The player as a device has it: calls on a released one throw.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ExpertAnswerActivity screen = open(1015);
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        View confirm = screen.findViewById(R.id.confirm_answer);
        // A second tap straight after the first stops a take well under five seconds, so the
        // screen refuses it and goes back to its ready state.
        record.performClick();
        assertEquals("正在录音，点击结束", Host.text(screen, R.id.record_tips));
        record.performClick();
        assertEquals("录制时间不可小于5秒钟", ShadowToast.getTextOfLatestToast());
        assertEquals("点击开始录音", Host.text(screen, R.id.record_tips));
        assertFalse(confirm.isEnabled());

        recordOverFiveSeconds(screen);
        // The 5100 ms sleep makes the shown length read just over five seconds.
        assertTrue(Host.text(screen, R.id.answer_sec), Host.text(screen, R.id.answer_sec).startsWith("5."));
        assertTrue(confirm.isEnabled());
        File take = take();
        // Registering a 5000 ms duration for the take's path lets the shadow player prepare and
        // play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        listen(screen);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // played to its end
        // Once playback ends, the record button shows the play icon again.
        assertEquals(R.mipmap.im_record_play, shadowOf(record.getDrawable()).getCreatedFromResId());

        // Retry resets the shown length to zero and disables confirm until a new valid take
        // exists.
        screen.findViewById(R.id.retry).performClick();
        assertEquals("0″", Host.text(screen, R.id.answer_sec));
        assertFalse(confirm.isEnabled());
        recordOverFiveSeconds(screen);
        // The retake overwrites the same file, because take() still finds exactly one mp3 and it
        // is the same path.
        assertEquals(take, take());
        listen(screen); // the retake plays too
        // Tapping the record image during playback stops the playback and leaves the take ready to
        // play again.
        record.performClick(); // stop listening
        assertEquals("点击试听", Host.text(screen, R.id.record_tips));

        // The size is read before submitting because the take is deleted once the answer has been
        // sent.
        long bytes = take.length();
        confirm.performClick();
        Host.waitFor("the answer sent", screen::isFinishing);
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse("the take is dropped", take.exists());
        State.Answer answer = server.state().current(server.state().question(1015));
        assertEquals(2, answer.expertUserId);
        // A take of just over five seconds is stored as a whole 5.
        assertEquals(5, answer.audioLen);
        assertEquals(bytes, server.state().files.get(answer.audio).length);
        // The newest message goes to user 9, who asked question 1015, with msgType 0.
        State.Message told = server.state().messages.get(server.state().messages.size() - 1);
        assertEquals(9, told.userId);
        assertEquals(0, told.msgType);
        // The question leaves the expert's new list.
        assertEquals(1, RetrofitHelper.instance().create(ExpertService.class).answers(0, 1).toBlocking().first().data.total);
        ExpertCenterTest.assertNoAppCrash();
    }

    @Test
    public void recordingStopsItselfAtFiveMinutesAndClosedQuestionsCannotBeAnswered() {
        // No media-info or invalid-state setup is needed here, because nothing is played back in
        // this test.
        ExpertAnswerActivity screen = open(1017);
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        record.performClick();
        // Five minutes of recording, without waiting them: the take began 300 s ago.
        long began = ReflectionHelpers.getField(screen, "voiceStartMils");
        // Moving the start back by 300,000 ms (five minutes) makes the next poll see a five-minute
        // take.
        ReflectionHelpers.setField(screen, "voiceStartMils", began - 300_000);
        // A 100 ms looper step lets the poll run once, hit the limit and stop the take by itself.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Host.text(screen, R.id.answer_sec), Host.text(screen, R.id.answer_sec).startsWith("5′0."));
        assertEquals("点击试听", Host.text(screen, R.id.record_tips));
        assertTrue(screen.findViewById(R.id.confirm_answer).isEnabled());
        // Another second of looper time leaves the text unchanged, which shows that the poll did
        // not reschedule itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the poll has stopped", Host.text(screen, R.id.answer_sec).startsWith("5′0."));

        // Each pair is a question id and the string resource that the screen should show in place
        // of the answer controls.
        int[][] cases = {{1023, R.string.answer_expired_tips}, {1021, R.string.answer_close_tips},
                {1001, R.string.answer_answered_tips}, {1016, R.string.answer_expert_tips}};
        for (int[] c : cases) {
            ExpertAnswerActivity other = open(c[0]);
            assertEquals(View.GONE, other.findViewById(R.id.answer_layout).getVisibility());
            assertEquals(other.getString(c[1]), Host.text(other, R.id.cannot_tips));
        }
    }

    @Test
    public void aFailedStartOrARetakeMidRecordingStopsTheTakeAndConfirmWaitsForTheAnswer() throws Exception {
        ExpertAnswerActivity screen = open(1015);
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        View confirm = screen.findViewById(R.id.confirm_answer);
        // The recorder cannot write its file: the page stays ready.
        File file = ReflectionHelpers.getField(screen, "mp3File");
        assertTrue(file.mkdirs());
        record.performClick();
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
        assertEquals("点击开始录音", Host.text(screen, R.id.record_tips));
        assertTrue(file.delete());

        takeOfSixSeconds(screen);
        screen.findViewById(R.id.retry).performClick();
        record.performClick();
        // A retry tapped mid-recording must stop the recorder; the 300 ms of looper time lets that
        // stop take effect before the check.
        screen.findViewById(R.id.retry).performClick(); // while recording
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(((MP3Recorder) ReflectionHelpers.getField(screen, "mp3Recorder")).isRecording());
        assertEquals("0″", Host.text(screen, R.id.answer_sec));

        takeOfSixSeconds(screen);
        // Status 3 set directly in server state makes the server refuse the answer with the toast
        // checked below.
        server.state().question(1015).status = 3;
        confirm.performClick();
        // Confirm is disabled while the request is in flight and enabled again after the refusal,
        // so the expert can try again.
        assertFalse("no second tap while sending", confirm.isEnabled());
        Host.waitFor("the refusal", () -> "该问题已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.isEnabled());
    }

    /** A take the screen times at six seconds, without waiting them. */
    private static void takeOfSixSeconds(ExpertAnswerActivity screen) {
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        record.performClick();
        File file = ReflectionHelpers.getField(screen, "mp3File");
        Host.waitFor("a first frame", () -> file.length() > 0);
        long began = ReflectionHelpers.getField(screen, "voiceStartMils");
        ReflectionHelpers.setField(screen, "voiceStartMils", began - 6000);
        record.performClick();
        assertEquals("点击试听", Host.text(screen, R.id.record_tips));
    }

    /**
     * A non-empty main title means the question has loaded from the server.
     */
    private static ExpertAnswerActivity open(long id) {
        ExpertAnswerActivity screen = Host.launch(ExpertAnswerActivity.class, new Intent().putExtra("id", id));
        Host.waitFor("the question", () -> ((TextView) screen.findViewById(R.id.main_title)).length() > 0);
        return screen;
    }

    /** Records for a little over five real seconds: the screen times the take by the wall clock. */
    private static void recordOverFiveSeconds(ExpertAnswerActivity screen) throws InterruptedException {
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        record.performClick();
        Thread.sleep(5100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        record.performClick();
        assertEquals("点击试听", Host.text(screen, R.id.record_tips));
        assertTrue(screen.findViewById(R.id.retry).isEnabled());
    }

    /**
     * Idling the looper lets the shadow player prepare; the record image is enabled again only
     * once playback is under way.
     */
    private static void listen(ExpertAnswerActivity screen) {
        ImageView record = (ImageView) screen.findViewById(R.id.record_img);
        record.performClick();
        assertEquals("正在播放，点击停止", Host.text(screen, R.id.record_tips));
        ShadowLooper.idleMainLooper();
        assertTrue("prepared and playing", record.isEnabled());
    }

    /**
     * Exactly one mp3 must sit in the temp directory, and it must not be empty.
     */
    private static File take() {
        File[] takes = new File(ECApplication.instance.getTmpPath()).listFiles((d, n) -> n.endsWith(".mp3"));
        assertEquals(1, takes.length);
        assertTrue(takes[0].length() > 0);
        return takes[0];
    }

}
