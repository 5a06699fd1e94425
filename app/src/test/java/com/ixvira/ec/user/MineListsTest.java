/*
 * Covers the screens reached from the user's own tab: my questions and listens, followed experts
 * and questions, coupons, feedback and the in-app web page. Each test logs a user in, launches a
 * screen, finds rows by their shown text through Screens, and checks the intent a tap starts or
 * what it changes on the server. Results from child screens are passed back with receiveResult
 * using the codes those screens set, so each list's handling of a returned result is checked as it
 * would be on return.
 */
package com.ixvira.ec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.qa.widget.AskActivity;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.user.widget.AdviceActivity;
import com.ixvira.ec.user.widget.CouponActivity;
import com.ixvira.ec.user.widget.FollowExpertActivity;
import com.ixvira.ec.user.widget.FollowQuestionActivity;
import com.ixvira.ec.user.widget.MineListenActivity;
import com.ixvira.ec.user.widget.MineQuestionsActivity;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.user.widget.WebViewActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 to 26: my questions and listens, followed experts and questions, coupons, feedback, web page. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends WithServer {


    /**
     * Titles come from the server so rows are found by the same text the app shows.
     */
    private String title(long questionId) {
        return server.state().question(questionId).title;
    }

    @Test
    public void myQuestionsOpenChooseOrDetailAndShowTheReturnedStatusAndMyListensOpenTheDetail() {
        Host.login(server, 1);
        MineQuestionsActivity mine = Host.launch(MineQuestionsActivity.class, new Intent());
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.swipe_list);
        // Each of my questions shows a status label matching its state on the server.
        assertTrue(Host.texts(Screens.row(list, title(1014))).contains("待回答"));
        assertTrue(Host.texts(Screens.row(list, title(1022))).contains("已关闭"));
        View toAdopt = Screens.row(list, title(1016));
        assertTrue(Host.texts(toAdopt).contains("待采纳"));
        Intent choose = Screens.click(mine, toAdopt, ChooseAnswerActivity.class);
        assertEquals(1016L, choose.getLongExtra("id", 0));
        // Returning RESULT_OK with status 1 from the choose screen must change that row's label to
        // the answered one.
        shadowOf(mine).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("status", 1));
        assertTrue(Host.texts(Screens.row(list, title(1016))).contains("已回答"));
        Intent detail = Screens.click(mine, Screens.row(list, title(1013)), QuestionDetailActivity.class);
        assertEquals(1013L, detail.getLongExtra("id", 0));

        MineListenActivity listens = Host.launch(MineListenActivity.class, new Intent());
        RecyclerView heard = (RecyclerView) listens.findViewById(R.id.swipe_list);
        // Question 1005's row is looked up first, and 1002's row opens the detail screen; 1001 is
        // not among the user's listens.
        Screens.row(heard, title(1005));
        Intent heardDetail = Screens.click(listens, Screens.row(heard, title(1002)), QuestionDetailActivity.class);
        assertEquals(1002L, heardDetail.getLongExtra("id", 0));
        assertFalse(Screens.shows(heard, title(1001)));
    }

    @Test
    public void unfollowingOnTheDetailScreenRemovesTheRowOnReturn() {
        Host.login(server, 9);
        FollowExpertActivity experts = Host.launch(FollowExpertActivity.class, new Intent());
        RecyclerView expertList = (RecyclerView) experts.findViewById(R.id.swipe_list);
        // The other followed expert's row is found first; it must still be shown after the first
        // expert is unfollowed.
        Screens.row(expertList, "赵磊");
        Intent expertIntent = Screens.click(experts, Screens.row(expertList, "王芳"), ExpertDetailActivity.class);
        assertEquals(2, expertIntent.getIntExtra("id", 0));
        ExpertDetailActivity expert = Host.launch(ExpertDetailActivity.class, expertIntent);
        // The favour button is tapped only once the detail shows the expert's title, so the
        // expert's data has arrived.
        Host.waitFor("the expert shown", () -> Host.texts(expert.getWindow().getDecorView()).contains("执业律师"));
        expert.findViewById(R.id.favor_btn).performClick();
        // Unfollowing sets result code 28676 and removes user 9 from the followers of server
        // expert 101; passing that code back makes the list drop the row.
        Host.waitFor("the expert unfollowed", () -> shadowOf(expert).getResultCode() == 28676);
        Host.waitFor("the follow dropped", () -> !server.state().expert(101).followers.contains(9));
        shadowOf(experts).receiveResult(expertIntent, 28676, null);
        Host.waitFor("the expert row removed", () -> !Screens.shows(expertList, "王芳"));
        assertTrue(Screens.shows(expertList, "赵磊"));

        FollowQuestionActivity questions = Host.launch(FollowQuestionActivity.class, new Intent());
        RecyclerView answered = (RecyclerView) questions.findViewById(R.id.swipe_list_0);
        Intent questionIntent = Screens.click(questions, Screens.row(answered, title(1001)), QuestionDetailActivity.class);
        QuestionDetailActivity question = Host.launch(QuestionDetailActivity.class, questionIntent);
        // The follow button gets its click listener only after the question loads, which marks the
        // screen as ready.
        Host.waitFor("the question shown", () -> question.findViewById(R.id.question_follow).hasOnClickListeners());
        question.findViewById(R.id.question_follow).performClick();
        // The result code is already set when the tap returns, before the server request
        // completes.
        assertEquals(28674, shadowOf(question).getResultCode());
        Host.waitFor("the question unfollowed", () -> !server.state().question(1001).followers.contains(9));
        shadowOf(questions).receiveResult(questionIntent, 28674, null);
        Host.waitFor("the question row removed", () -> !Screens.shows(answered, title(1001)));
        // The waiting tab lists followed questions still waiting, such as 1014.
        questions.findViewById(R.id.follow_q_waiting).performClick();
        Screens.row((RecyclerView) questions.findViewById(R.id.swipe_list_1), title(1014));
        assertTrue(TestECApplication.crashes.isEmpty());
    }

    @Test
    public void couponsListAndAValidOneOpensTheAskScreenThenTheListReloads() {
        Host.login(server, 1);
        CouponActivity coupons = Host.launch(CouponActivity.class, new Intent());
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.swipe_list);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) coupons.findViewById(R.id.swipe_layout);
        Screens.row(list, "新人免费提问券");
        // The spinner is checked so rows are counted once loading has finished.
        Host.waitFor("the spinner stopped", () -> !refresh.isRefreshing());
        assertEquals(3, Screens.rows(list).size());
        // Three coupons show; tapping the third starts nothing, while the first opens AskActivity.
        Screens.rows(list).get(2).performClick();
        assertNull(shadowOf(coupons).getNextStartedActivity());
        Intent ask = Screens.click(coupons, Screens.rows(list).get(0), AskActivity.class);

        // Coupon 1's status is changed on the server, then RESULT_OK from the ask screen reloads
        // the list; the test waits for the new row and for the spinner to stop.
        synchronized (server.state()) {
            for (State.Coupon c : server.state().coupons) if (c.id == 1) c.status = 1;
        }
        shadowOf(coupons).receiveResult(ask, Activity.RESULT_OK, null);
        Host.waitFor("the list reloaded", () -> Host.texts(Screens.rows(list).get(0)).contains("新人免费提问券"));
        Host.waitFor("the spinner stopped again", () -> !refresh.isRefreshing());
    }

    @Test
    public void feedbackNeedsTextAndIsSent() {
        Host.login(server, 1);
        AdviceActivity advice = Host.launch(AdviceActivity.class, new Intent());
        EditText input = (EditText) advice.findViewById(R.id.mine_input_advice);
        Button submit = (Button) advice.findViewById(R.id.mine_advice_submit);
        // Submit stays disabled while the input is empty or holds only spaces.
        assertFalse(submit.isEnabled());
        input.setText("   ");
        assertFalse(submit.isEnabled());
        input.setText("希望多一些育儿方面的行家");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Host.waitFor("the feedback sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the text and user 1 as its sender.
        assertEquals("希望多一些育儿方面的行家", server.state().advices.get(0).content);
        assertEquals(1, server.state().advices.get(0).userId);
    }

    @Test
    public void theWebPageLoadsItsUrlAndTakesTheAppLoginLink() {
        // The page's address uses Host.PORT, so the screen must load exactly this URL.
        String url = "http://localhost:" + Host.PORT + "/hades/about";
        WebViewActivity web = Host.launch(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.KEY_TITLE, "关于我们").putExtra(WebViewActivity.KEY_URL, url));
        WebView page = (WebView) web.findViewById(R.id.apply_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("关于我们", web.getTitle().toString());
        // The client takes over only the app's own links: an article link with a numeric id and
        // the login link; http links, other paths and non-numeric ids are left to the WebView.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, "http://localhost/other"));
        assertFalse(client.shouldOverrideUrlLoading(page, "ruhang://ixvira.com/other/12"));
        assertTrue(client.shouldOverrideUrlLoading(page, "ruhang://ixvira.com/article/12"));
        assertFalse("an id that is no number", client.shouldOverrideUrlLoading(page, "ruhang://ixvira.com/article/abc"));
        assertTrue(client.shouldOverrideUrlLoading(page, "ruhang://ixvira.com/login"));
        // Logged out, the login link opens WXLoginActivity.
        Host.next(web, WXLoginActivity.class);

        Host.login(server, 1);
        // Logged in, the link is still taken over but only toasts and starts no screen.
        assertTrue(client.shouldOverrideUrlLoading(page, "ruhang://ixvira.com/login"));
        assertEquals("已登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
    }
}
