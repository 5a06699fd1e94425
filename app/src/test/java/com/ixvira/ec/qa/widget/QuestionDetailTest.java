/*
 * Drives the question detail screen against the test server: each test logs a user in, opens the
 * screen with a question id, waits for the loaded data to reach the views, then taps views and
 * checks both the screen and the server's state. The first test walks three questions in turn: one
 * still waiting, one answered, and one answered by the expert who is then logged in. Which checks
 * hold depends on which user is logged in at each step. The server's data is changed only inside
 * blocks synchronized on server.state(), the same monitor held while the first screen builds its
 * menu.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.umengapi.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest extends QaHost {

    /**
     * Starts the detail screen through Host.launch; the id goes in as a long extra named "id", the
     * same type the list tests read back with getLongExtra.
     */
    private static QuestionDetailActivity open(long id) {
        return Host.launch(QuestionDetailActivity.class, new Intent().putExtra("id", id));
    }

    /**
     * Gives the resource id the drawable was created from, so the follow icon's state can be
     * compared with R.mipmap ids instead of pixels.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsPicturesFollowsLinksSharesRefreshesAndLetsTheExpertHideTheAnswer() {
        // User 9 stays logged in for the waiting and answered questions; the follower checks below
        // look for that id.
        Host.login(server, 9);
        // Declared outside the synchronized block so the waitFor lambdas below can capture it.
        final QuestionDetailActivity waiting;
        synchronized (server.state()) { // the menu is built before the question comes, as on a phone
            waiting = open(1014);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The header's texts are polled until they hold the question's title, which happens only
        // once the request's result has been posted to the main thread.
        waitFor("the question", () -> Host.texts(waiting.findViewById(R.id.detail_head)).contains("装修房子选什么地板比较好？"));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.answer_this).getVisibility());
        // Not answered yet: once it has loaded, the menu offers no share.
        waitFor("the share item hidden", () -> !((Toolbar) waiting.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.share_up).isVisible());
        // Question 1014 has two pictures; clicking position 1 shows the album pager, and back then
        // hides the pager without finishing the activity.
        GridView grid = (GridView) waiting.findViewById(R.id.image_layout);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        View pager = waiting.findViewById(R.id.albumviewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        waiting.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertFalse(waiting.isFinishing());

        // follow_0 is the icon while user 9 follows. Each tap flips the icon, adds or removes user
        // 9 in the server's followers, and sets a different result code, so a calling screen can
        // learn of the change on return.
        final ImageView follow = (ImageView) waiting.findViewById(R.id.question_follow);
        assertEquals(R.mipmap.follow_0, icon(follow));
        follow.performClick();
        waitFor("unfollowed", () -> icon(follow) == R.mipmap.follow_1);
        assertFalse(server.state().question(1014).followers.contains(9));
        assertEquals(28674, shadowOf(waiting).getResultCode());
        follow.performClick();
        waitFor("followed again", () -> icon(follow) == R.mipmap.follow_0);
        assertTrue(server.state().question(1014).followers.contains(9));
        assertEquals(28673, shadowOf(waiting).getResultCode());

        // Question 1004 has an answer, so the expert block, the related question and the share
        // menu item appear.
        final QuestionDetailActivity answered = open(1004);
        waitFor("the answer", () -> answered.findViewById(R.id.expert_info).getVisibility() == View.VISIBLE);
        answered.findViewById(R.id.expert_avatar).performClick();
        // Host.next takes the next started intent and checks it targets the given class; the
        // expert id is an int extra, unlike the question's long.
        assertEquals(5, Host.next(answered, ExpertDetailActivity.class).getIntExtra("id", 0));
        View related = answered.findViewById(R.id.relation_layout);
        assertEquals(View.VISIBLE, related.getVisibility());
        related.performClick();
        // The related question's id is read from the started intent and its title fetched from the
        // server, to compare with the label shown.
        long relId = Host.next(answered, QuestionDetailActivity.class).getLongExtra("id", 0);
        assertEquals(server.state().question(relId).title,
                ((TextView) answered.findViewById(R.id.rel_que_name)).getText().toString());
        shadowOf(answered).clickMenuItem(R.id.share_up);
        Intent share = Host.next(answered, ShareActivity.class);
        // endsWith keeps these checks independent of the share link's host and port.
        assertTrue(share.getStringExtra("share_url").endsWith("share/q/1004"));
        assertTrue(share.getStringExtra("share_title").endsWith("回答了「第一次参加面试应该注意什么？」"));

        // The listen count is raised to 99 under the lock; pull calls the refresh listener
        // directly, and the label must then read the new count.
        synchronized (server.state()) {
            server.state().answer(5004).listenCount = 99;
        }
        pull((SwipeRefreshLayout) answered.findViewById(R.id.swipe_layout));
        waitFor("the refreshed count", () -> "99人听过".equals(
                ((TextView) answered.findViewById(R.id.answer_listen)).getText().toString()));

        // User 2 is the expert who answered question 1006: for that user the show-in-centre toggle
        // appears and the related block is gone.
        Host.login(server, 2);
        final QuestionDetailActivity own = open(1006);
        final View toggle = own.findViewById(R.id.show_center);
        waitFor("the expert's toggle", () -> own.findViewById(R.id.show_center_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, own.findViewById(R.id.relation_layout).getVisibility());
        // The toast is checked right after the tap, while the answer's showCenter flag on the
        // server is polled, since it changes only when the request completes.
        toggle.performClick();
        assertEquals("已显示", toast());
        waitFor("shown in the centre", () -> server.state().answer(5006).showCenter);
        toggle.performClick();
        assertEquals("已隐藏", toast());
        waitFor("hidden again", () -> !server.state().answer(5006).showCenter);
        own.onBackPressed();
        // The back press sets the result code a calling screen would get.
        assertEquals(8194, shadowOf(own).getResultCode());
    }

    @Test
    public void aClosedQuestionReopenedReadsAsOpenOnRefresh() {
        // A closed question shows the closed message in the empty view; once its status is set
        // back to 0 on the server, a refresh must show the answer button and the no-answer message
        // in that same view.
        Host.login(server, 1);
        final QuestionDetailActivity closed = open(1022);
        final TextView empty = (TextView) closed.findViewById(R.id.empty_desc);
        waitFor("the closed question", () -> "该问题已关闭".equals(empty.getText().toString()));
        synchronized (server.state()) { // its asker asks again
            server.state().question(1022).status = 0;
        }
        pull((SwipeRefreshLayout) closed.findViewById(R.id.swipe_layout));
        waitFor("the answer button", () -> closed.findViewById(R.id.answer_this).getVisibility() == View.VISIBLE);
        assertEquals("还没有行家回答这个问题", empty.getText().toString());
    }
}
