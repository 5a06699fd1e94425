/*
 * Checks the income screen and its history for two users against a fresh server. A withdrawal
 * under ten yuan is refused in the app and the server's income rows stay as they were; a
 * withdrawal above ten yuan brings the available balance to zero. The available amount is worked
 * out from server state by summing the user's income rows in cents, under the state's lock. The
 * history part adds rows to server state, opens the detail screen from the menu, and scrolls to
 * load a second page.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvira.ec.Host;
import com.ixvira.ec.WithServer;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.widget.ExpertIncomeActivity;
import com.ixvira.ec.expert.widget.ExpertIncomeDetailActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 17: income, withdrawal and the income history. */
@RunWith(RobolectricTestRunner.class)
public class ExpertIncomeTest extends WithServer {


    @Test
    public void withdrawRefusedUnderTenYuanDoneAboveAndTheHistoryPages() {
        Host.login(server, 5); // 孙浩, 4.00 available
        ExpertIncomeActivity poor = open();
        assertEquals("¥4.00", Host.text(poor, R.id.can_take));
        View take = poor.findViewById(R.id.go_take);
        // The button is disabled, yet the click still shows the reason, and the server's rows for
        // user 5 still sum to 400 cents.
        assertFalse(take.isEnabled());
        take.performClick();
        assertEquals("可提现金额不足10元", ShadowToast.getTextOfLatestToast());
        assertEquals(400, available(5));

        // Logging in again switches the session to user 2 for the rest of the test.
        Host.login(server, 2); // 王芳, 12.00 available
        ExpertIncomeActivity screen = open();
        // The total and the available amount differ, so each field is checked on its own.
        assertEquals("¥32.00", Host.text(screen, R.id.total_income));
        assertEquals("¥12.00", Host.text(screen, R.id.can_take));
        screen.findViewById(R.id.go_take).performClick();
        Host.waitFor("the withdrawal", () -> "提交请求成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("¥0.00", Host.text(screen, R.id.can_take));
        // After the withdrawal, user 2's rows in server state sum to zero.
        assertEquals(0, available(2));

        // The history: 9 rows and 3 more make two pages; scrolling down loads the second.
        synchronized (server.state()) {
            for (int i = 0; i < 3; i++) server.state().addIncome(2, 2, 100);
        }
        shadowOf(screen).clickMenuItem(R.id.detail);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpertIncomeDetailActivity.class.getName(), next.getComponent().getClassName());
        ExpertIncomeDetailActivity history = Host.launch(ExpertIncomeDetailActivity.class, next);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.swipe_list);
        // Twelve rows with a first page of ten give 10 rows plus the footer, or 11 items; the
        // second page adds the last 2, giving 13.
        Host.waitFor("the first page", () -> list.getAdapter().getItemCount() == 11); // and the footer
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("在「即答」的回答被收听", "提现", "-¥12.00")));
        // A large scroll reaches the bottom of the list, which triggers loading the next page.
        list.scrollBy(0, 10000);
        Host.waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        // Scrolling again lays out the newly loaded rows so their text can be read.
        list.scrollBy(0, 10000);
        assertTrue(Host.texts(list).contains("邀请别人成为行家"));
        ExpertCenterTest.assertNoAppCrash();
    }

    private static ExpertIncomeActivity open() {
        ExpertIncomeActivity screen = Host.launch(ExpertIncomeActivity.class, new Intent());
        Host.waitFor("the income", () -> !Host.text(screen, R.id.can_take).isEmpty());
        return screen;
    }

    /**
     * Sums the user's income amounts in cents; for example, 400 matches "¥4.00" on screen.
     */
    private int available(int userId) {
        int sum = 0;
        synchronized (server.state()) {
            for (State.Income i : server.state().income) if (i.userId == userId) sum += i.amount;
        }
        return sum;
    }

}
