/*
 * Checks two message-tab behaviours. First, MessageHelper.getMsgIntent, given bare MessageModel
 * rows, must pick the screen and the "id" extra for each message type and viewer. Second,
 * MessageAdapter, paging against a local HadesServer, must join a day group split across a page
 * boundary, reset on refresh, and report empty or failed refreshes. The first test changes
 * ECApplication's shared userMeta and expert fields as it goes, so each later assertion depends on
 * the steps before it. The second test starts its own server and stops it in a finally block.
 */
package com.ixvira.ec.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.ec.expert.widget.ExpertCenterActivity;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.model.MessageModel;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.service.MessageService;
import com.ixvira.ec.user.widget.MessageAdapter;
import com.ixvira.hades.HadesServer;
import com.ixvira.hades.State;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the messages tab: which screen each type opens, and groups joined across pages. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /**
     * Builds a MessageModel with only type, recipient and extMsg set. The intent then depends on
     * those three fields plus the app's current user and expert state.
     */
    private static Intent intentFor(int type, int userId, String extMsg) {
        MessageModel m = new MessageModel();
        m.msgType = type;
        m.userId = userId;
        m.extMsg = extMsg;
        return MessageHelper.getMsgIntent(ECApplication.instance, m);
    }

    private static void assertOpens(Class<?> screen, Object id, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The id extra is compared as a boxed value, so the expected type matters: Long 1003L for
        // question screens, Integer 4 for the expert detail, and null when the intent carries no
        // extras at all.
        assertEquals(id, intent.getExtras() == null ? null : intent.getExtras().get("id"));
    }

    @Test
    public void eachTypeOpensItsScreenWithTheIdItsReaderExpects() {
        ECApplication app = ECApplication.instance;
        // The viewer is user 1, so messages built with userId 1 are the viewer's own; the type-0
        // case below turns on this.
        app.userMeta.userId = 1;
        // With no expert loaded, type 12 sets the flag in the cached user meta instead of changing
        // an expert's status.
        app.expert = null;
        for (int type : new int[]{2, 4, 7, 16, 17, 18, 19, 20, 23}) {
            assertOpens(QuestionDetailActivity.class, 1003L, intentFor(type, 1, "1003"));
        }
        for (int type : new int[]{1, 22}) assertOpens(ChooseAnswerActivity.class, 1020L, intentFor(type, 1, "1020"));
        for (int type : new int[]{5, 6, 21}) assertOpens(ExpertAnswerActivity.class, 1015L, intentFor(type, 1, "1015"));
        // No intent is built for these types, so getMsgIntent returns null.
        for (int type : new int[]{3, 8, 9, 11, 13, 14, 24}) assertNull(intentFor(type, 1, "1"));
        // A new answer: the asker chooses, anyone else reads the question.
        assertOpens(ChooseAnswerActivity.class, 1016L, intentFor(0, 1, "1016"));
        assertOpens(QuestionDetailActivity.class, 1016L, intentFor(0, 2, "1016"));
        assertOpens(ExpertDetailActivity.class, 4, intentFor(10, 1, "4"));
        // Type 10 with no extMsg has no id to pass, so no intent is built.
        assertNull(intentFor(10, 1, null));
        assertOpens(ApplyInfoActivity.class, null, intentFor(15, 1, "1"));

        // Approval: without a loaded expert the user is flagged an expert; with one, it is approved.
        assertOpens(ExpertCenterActivity.class, null, intentFor(12, 1, "1"));
        assertTrue(CacheHelper.instance.getUserMeta().expert);
        // Once an expert is loaded, type 12 changes that expert's status instead. The returned
        // intent is ignored; only that side effect is checked.
        app.expert = new ExpertModel();
        intentFor(12, 1, "1");
        assertEquals(1, UserUtils.getExpert().status);
        assertNull("a refusal is ignored once approved", intentFor(15, 1, "1"));
    }

    @Test
    public void aDaySplitByThePageBoundaryIsJoinedIntoOneGroup() {
        // Starts a fresh local server for this test only. The finally block stops it even when an
        // assertion fails.
        HadesServer server = Host.startServer();
        try {
            long now = System.currentTimeMillis();
            // The state is seeded under its own lock so the edits do not interleave with requests
            // the server is handling.
            synchronized (server.state()) {
                // Adds twelve messages for user 3. The page-1 counts below show ten per page, so
                // these span two pages.
                for (int i = 0; i < 12; i++) server.state().message(3, 2, 1003, "行家###回答了你关注的问题###《" + i + "》");
                for (State.Message m : server.state().messages) if (m.userId == 3) m.createdAt = now;
                // Moves only the last-added message three days back. Eleven messages stay on
                // today: ten on page 1, one on page 2 next to the old one.
                server.state().messages.get(server.state().messages.size() - 1).createdAt = now - 3 * 86400000L;
            }
            Host.login(server, 3);
            final int[] completed = {0}, changed = {0};
            // Stubs out the UI hooks and counts complete() calls, so the test can see that every
            // load ends, failed ones included.
            final MessageAdapter adapter = new MessageAdapter(RetrofitHelper.instance().create(MessageService.class),
                    ECApplication.instance.getResources(), null) {
                public void onStart() {}
                public void complete() { completed[0]++; }
                protected void onGroupCreate(int position) {}
            };
            adapter.loadNext(true);
            Host.waitFor("page 1", () -> !adapter.isLoading);
            // totalPage comes from the first response: twelve messages at ten per page gives 2.
            assertEquals(2, adapter.totalPage);
            assertEquals(1, adapter.getGroupCount());
            assertEquals(10, adapter.getChildrenCount(0));

            adapter.loadNext(false);
            Host.waitFor("page 2", () -> !adapter.isLoading);
            assertEquals(2, adapter.getGroupCount());
            // Today's message from page 2 joins group 0 instead of opening a new group, so the
            // group has 10 + 1 = 11 children.
            assertEquals(11, adapter.getChildrenCount(0));
            assertEquals(State.day(now), adapter.getGroup(0).createTime);
            assertEquals(State.day(now - 3 * 86400000L), adapter.getGroup(1).createTime);

            adapter.loadNext(false); // past the last page: no request
            assertEquals(false, adapter.isLoading);
            // A refresh (true) drops the joined groups and starts again from page 1.
            adapter.loadNext(true);
            Host.waitFor("page 1 again", () -> !adapter.isLoading);
            assertEquals(1, adapter.getGroupCount());
            assertEquals(10, adapter.getChildrenCount(0));

            // A refresh that comes back empty tells the list; a failed one still ends the load.
            adapter.registerDataSetObserver(new DataSetObserver() {
                public void onChanged() { changed[0]++; }
            });
            synchronized (server.state()) {
                server.state().messages.removeIf(m -> m.userId == 3);
            }
            adapter.loadNext(true);
            Host.waitFor("an empty page 1", () -> !adapter.isLoading);
            assertEquals(0, adapter.getGroupCount());
            // Exactly one onChanged for the empty refresh. The observer was registered after the
            // earlier loads, so those loads are not counted.
            assertEquals(1, changed[0]);
            // With the server down the next refresh fails. completed must still rise by one and
            // isLoading must fall, or waitFor would give up.
            server.stop();
            int before = completed[0];
            adapter.loadNext(true);
            Host.waitFor("the failed refresh ended", () -> !adapter.isLoading);
            assertEquals(before + 1, completed[0]);
        } finally {
            server.stop();
        }
    }
}
