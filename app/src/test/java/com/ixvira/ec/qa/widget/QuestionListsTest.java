/*
 * Checks the main screen's two question lists, answered and waiting: paging, the empty view,
 * pull-to-refresh, and which activity a tapped row opens. Before launch, each question with status
 * 0 and type 2 is set to status 2 on the server, so the waiting tab starts empty; the same
 * questions are later set back to 0 and a pull brings them in. The screen is switched between tabs
 * by checking its radio buttons.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.hades.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest extends QaHost {

    @Test
    public void answeredAndWaitingListsPageRefreshShowEmptyAndOpenTheRightScreen() {
        Host.login(server, 1);
        java.util.List<State.Question> waiting = new java.util.ArrayList<>();
        synchronized (server.state()) {
            for (State.Question q : server.state().questions) if (q.status == 0 && q.type == 2) waiting.add(q);
            for (State.Question q : waiting) q.status = 2;
        }
        final MainActivity main = Host.launch(MainActivity.class, new Intent());
        final RecyclerView answered = (RecyclerView) main.findViewById(R.id.swipe_list_0);
        final RecyclerView.Adapter<?> page0 = answered.getAdapter();
        // The adapter counts one item more than the rows, so ten rows read 11; scrolling far down
        // loads the second page, giving 13 + 1.
        waitFor("page 1 of the answered", () -> page0.getItemCount() == 10 + 1);
        answered.scrollBy(0, 100000);
        waitFor("page 2 of the answered", () -> page0.getItemCount() == 13 + 1);
        waitFor("the newest answered row", () -> row(answered, "如何走出失恋的阴影？") != null);
        row(answered, "如何走出失恋的阴影？").performClick();
        // A row in the answered list opens the detail screen with the question id as a long.
        assertEquals(1013L, Host.next(main, QuestionDetailActivity.class).getLongExtra("id", 0));

        ((RadioButton) main.findViewById(R.id.main_bar_switch_1)).setChecked(true);
        // With no waiting questions, the waiting tab shows the empty layout and hides its list.
        final View empty = main.findViewById(R.id.empty_layout);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.swipe_list_1).getVisibility());

        synchronized (server.state()) {
            for (State.Question q : waiting) q.status = 0;
        }
        // Pulling srl_1 reloads the waiting list; the empty view must go once rows arrive.
        pull((SwipeRefreshLayout) main.findViewById(R.id.srl_1));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_list_1);
        waitFor("the waiting rows", () -> row(list, "年轻人有必要买年金险吗？") != null);
        assertEquals(View.GONE, empty.getVisibility());
        assertNotNull(row(list, "备考公务员大概需要多长时间？"));

        row(list, "备考公务员大概需要多长时间？").performClick();
        // Rows in the same list open different screens: 1016 opens ChooseAnswerActivity, and 1024
        // opens the detail screen.
        assertEquals(1016L, Host.next(main, ChooseAnswerActivity.class).getLongExtra("id", 0));
        row(list, "年轻人有必要买年金险吗？").performClick();
        assertEquals(1024L, Host.next(main, QuestionDetailActivity.class).getLongExtra("id", 0));
        // Setting the app's expert with status 1 makes the same 1024 row open ExpertAnswerActivity
        // instead, with no reload of the list.
        ExpertModel expert = new ExpertModel();
        expert.status = 1;
        ECApplication.instance.expert = expert;
        row(list, "年轻人有必要买年金险吗？").performClick();
        assertEquals(1024L, Host.next(main, ExpertAnswerActivity.class).getLongExtra("id", 0));

        ((RadioButton) main.findViewById(R.id.main_bar_switch_0)).setChecked(true);
        // Switching back keeps the answered list's loaded pages: still 13 + 1 items.
        assertEquals(View.VISIBLE, answered.getVisibility());
        assertEquals(13 + 1, page0.getItemCount());
    }
}
