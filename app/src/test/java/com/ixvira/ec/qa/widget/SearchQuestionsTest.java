/*
 * Drives the search screen: words are submitted through the keyboard's search action, results fill
 * a question list or an expert list according to the chosen type, and each search is kept in a
 * history per type, which UserUtils.getSearch returns newest first. The history drop-down narrows
 * as the user types, and its entries can be deleted one at a time or all at once. Deleting the
 * whole history leaves getSearch returning null.
 */
package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.widget.SearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchQuestionsTest extends QaHost {

    /**
     * setText alone only filters the history; the search starts from onEditorAction with
     * IME_ACTION_SEARCH.
     */
    private static void search(EditText input, String words) {
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesQuestionsKeepsFiltersAndClearsHistoryThenSearchesExperts() {
        final SearchActivity screen = Host.launch(SearchActivity.class, new Intent());
        EditText input = (EditText) screen.findViewById(R.id.search_b_input);
        final ListView history = (ListView) screen.findViewById(R.id.auto_listview);
        // Before any search the no-history view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.auto_listview_nosearch).getVisibility());

        search(input, "工资");
        final RecyclerView questions = (RecyclerView) screen.findViewById(R.id.swipe_list);
        waitFor("the questions found", () -> row(questions, "每月工资八千，怎么开始理财？") != null);
        // Two questions match, plus one extra adapter item.
        assertEquals(2 + 1, questions.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.auto_listview_lay).getVisibility());
        row(questions, "每月工资八千，怎么开始理财？").performClick();
        assertEquals(1005L, Host.next(screen, QuestionDetailActivity.class).getLongExtra("id", 0));
        search(input, "失眠");
        waitFor("the second search", () -> row(questions, "最近总是失眠焦虑，该怎么调整？") != null);
        // Type 0's history now holds both words, the newest first.
        assertEquals(Arrays.asList("失眠", "工资"), UserUtils.getSearch(0));

        // An empty input shows both history entries; a one-character prefix leaves the one entry
        // that starts with it, and tapping that entry fills the input and searches again.
        input.setText("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.auto_listview_lay).getVisibility());
        assertEquals(2, history.getAdapter().getCount());
        input.setText("工");
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("工资", input.getText().toString());
        waitFor("the history's search", () -> row(questions, "公司拖欠工资三个月，我该怎么维权？") != null);

        input.setText("失"); // deleting from a filtered drop-down keeps the entries it hides
        // Idling lays out the filtered drop-down, so child 0 is the one matching entry and its
        // delete button can be tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        history.getChildAt(0).findViewById(R.id.delete_this).performClick();
        assertEquals(Arrays.asList("工资"), UserUtils.getSearch(0));
        input.setText("");
        assertEquals(1, history.getAdapter().getCount());
        // Clear-all makes getSearch give null rather than an empty list, and empties the adapter.
        screen.findViewById(R.id.auto_clearhis).performClick();
        assertNull(UserUtils.getSearch(0));
        assertEquals(0, history.getAdapter().getCount());

        // The type chooser is a popup window; its expert option sends the next search to the
        // expert list and to history type 1.
        screen.findViewById(R.id.spinner_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.type_expert).performClick();
        search(input, "律师");
        final RecyclerView experts = (RecyclerView) screen.findViewById(R.id.swipe_list1);
        waitFor("the expert found", () -> row(experts, "王芳") != null);
        row(experts, "王芳").performClick();
        // Expert rows open the detail screen with an int id; type 1's history gets the word while
        // type 0 stays cleared.
        assertEquals(2, Host.next(screen, ExpertDetailActivity.class).getIntExtra("id", 0));
        assertEquals(Arrays.asList("律师"), UserUtils.getSearch(1));
        assertNull(UserUtils.getSearch(0));
    }
}
