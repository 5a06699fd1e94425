/*
 * Checks the expert's own question screens against the test server set up by WithServer, waiting
 * through Host.waitFor wherever rows arrive asynchronously. The first test logs in as user 2 and
 * fetches that user's expert record through ExpertService. It then opens the new-questions list,
 * answers one question by feeding its answer screen an OK result, and refuses the other, checking
 * the server state and the notice sent to the asker. Finally it shares the card and checks how the
 * screen finishes afterwards. The second test logs in as user 5 and reads the answered and expired
 * tabs of the my-answers screen, then opens an expired question.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.ec.expert.widget.MyAnswerActivity;
import com.ixvira.ec.expert.widget.NewQuestionActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.wxapi.WXEntryActivity;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.http.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Jobs 15 and 16: the questions waiting for me, and my answers. */
@RunWith(RobolectricTestRunner.class)
public class ExpertQuestionsTest extends WithServer {


    @Test
    public void newQuestionsAreAnsweredOrRefusedAndMyCardIsShared() {
        Host.login(server, 2); // 王芳, asked 1015 and 1017
        // The blocking call takes the first emission, so the activity is given the same expert
        // model the server returns, under KEY_EXPERT_INFO.
        ExpertModel me = RetrofitHelper.instance().create(ExpertService.class).getInfo().toBlocking().first().data;
        ActivityController<NewQuestionActivity> controller = Robolectric.buildActivity(NewQuestionActivity.class,
                new Intent().putExtra(NewQuestionActivity.KEY_EXPERT_INFO, me)).setup();
        NewQuestionActivity screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.swipe_list);
        // The rows only appear after the server replies, so the count is polled rather than read
        // right after setup.
        Host.waitFor("the new questions", () -> list.getAdapter().getItemCount() == 3); // and the footer
        assertTrue(Host.texts(list.getChildAt(0)).containsAll(Arrays.asList(
                "小雨", "付出¥5.00带心意求教", "交通事故对方全责却拒不赔偿，怎么办？")));

        // Answer the first: its answer screen's success takes it off the list.
        list.getChildAt(0).findViewById(R.id.go_answer).performClick();
        // Robolectric's getNextStartedActivity returns the intent the row click started and
        // removes it from the queue, so later calls see only newer starts.
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpertAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(1015L, answer.getLongExtra("id", 0));
        // receiveResult hands RESULT_OK to the screen's onActivityResult; the wait then requires
        // question 1015's row gone while the other question's row is still present.
        shadowOf(screen).receiveResult(answer, Activity.RESULT_OK, null);
        Host.waitFor("the answered row gone", () -> Host.texts(list).contains("试用期被辞退有没有经济补偿？")
                && !Host.texts(list).contains("交通事故对方全责却拒不赔偿，怎么办？"));

        // Refuse the other: the list empties and the asker hears of it.
        list.getChildAt(0).findViewById(R.id.refuse).performClick();
        // The refusal is confirmed on the server, as status -4 on question 1017, before the empty
        // layout is checked, since only the footer is left once both questions are gone.
        Host.waitFor("the refusal", () -> server.state().question(1017).status == -4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        // The newest entry in the server's message list is taken as the notice of the refusal: it
        // goes to user 10 with message type 20.
        State.Message told = server.state().messages.get(server.state().messages.size() - 1);
        assertEquals(10, told.userId);
        assertEquals(20, told.msgType);

        screen.findViewById(R.id.share_circle).performClick();
        // Pausing the screen, running the WeChat entry activity from the intent the share click
        // started, then resuming it mirrors leaving the app to share and coming back.
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, Host.next(screen, WXEntryActivity.class)).setup();
        controller.resume();
        // The card's share stays with this screen: a question opened next has none to take.
        Host.launch(QuestionDetailActivity.class, new Intent().putExtra("id", 1004L));
        screen.findViewById(R.id.go_answer_other).performClick();
        // After the detail screen has been opened in between, this click still finishes the
        // new-questions screen, with result code 8192.
        assertEquals(8192, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        ExpertCenterTest.assertNoAppCrash();
    }

    @Test
    public void myAnswersShowAnsweredWithTheirStateAndExpired() {
        Host.login(server, 5); // 孙浩
        // Host.launch starts the activity and returns it, so its views can be read at once.
        MyAnswerActivity screen = Host.launch(MyAnswerActivity.class, new Intent());
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals("已回答", tabs.getTabAt(0).getText().toString());
        assertEquals("已过期", tabs.getTabAt(1).getText().toString());
        // The pages are taken in fragment-manager order: index 0 holds the answered list and index
        // 1 the expired list.
        List<android.support.v4.app.Fragment> pages = screen.getSupportFragmentManager().getFragments();
        RecyclerView answered = (RecyclerView) pages.get(0).getView().findViewById(R.id.swipe_list);
        Host.waitFor("my answers", () -> answered.getAdapter().getItemCount() == 4);
        List<String> texts = Host.texts(answered);
        // The flattened texts of the two rows differ by seven positions, so indexes 2 and 3 pick
        // the state and title of the first row, and 9 and 10 those of the second. The whole list
        // is the failure message.
        assertEquals(texts.toString(), Arrays.asList("待采纳", "备考公务员大概需要多长时间？", "已采纳", "工作五年想转行做产品经理，来得及吗？"),
                Arrays.asList(texts.get(2), texts.get(3), texts.get(9), texts.get(10)));

        // The second tab is selected before its list is read, so that its page is shown and
        // loaded.
        tabs.getTabAt(1).select();
        RecyclerView expired = (RecyclerView) pages.get(1).getView().findViewById(R.id.swipe_list);
        Host.waitFor("my expired questions", () -> expired.getAdapter().getItemCount() == 2);
        assertTrue(Host.texts(expired).contains("简历怎么写才能吸引HR？"));
        // Clicking the first expired row starts the question detail with the long extra id 1020.
        expired.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1020L, detail.getLongExtra("id", 0));
    }
}
