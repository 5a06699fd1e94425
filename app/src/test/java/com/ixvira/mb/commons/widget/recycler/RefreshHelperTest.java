/*
 * Drives RefreshHelper with a real RecyclerView, a SwipeRefreshLayout and an adapter whose
 * loadData only records the requested page, so loadedPages lists every load the helper starts. The
 * test checks that a refresh turns the spinner on and that a second request is ignored until
 * endLoading. It also checks that paging stops at totalPage unless totalPage is 0, and that a
 * refresh resets the page to 1 and replaces the data. Finally, addData(null) on a refresh empties
 * the adapter with one change notice.
 */
package com.ixvira.mb.commons.widget.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshHelperTest {
    /**
     * Each loadData call appends its page here, in call order, and the assertions compare this
     * order.
     */
    private final List<Integer> loadedPages = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RefreshHelper.RecyclerAdapter<String> inner;
    private RefreshHelper helper;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        recyclerView = new RecyclerView(app);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        refreshLayout = new SwipeRefreshLayout(app);
        // simple_list_item_1 has a TextView as its root view, which is why setData can cast
        // itemView.
        inner = new RefreshHelper.RecyclerAdapter<String>(LayoutInflater.from(app), android.R.layout.simple_list_item_1) {
            @Override
            public void loadData() {
                loadedPages.add(page);
            }

            @Override
            public RecyclerHolder<String> getHolder(View view) {
                return new RecyclerHolder<String>(view) {
                    @Override
                    public void setData(String data) {
                        ((TextView) itemView).setText(data);
                    }

                    @Override
                    public void injectViews() {
                    }
                };
            }
        };
        // The refresh layout is passed in so that a refresh request can show and hide its spinner,
        // which the assertions read back.
        helper = new RefreshHelper.Builder(recyclerView, inner)
                .setRefreshLayout(refreshLayout)
                .setHeaderView(new View(app))
                .setFooterView(new View(app))
                .build();
    }

    @Test
    public void pagesLoadOneAtATimeAndStopAtTheLastPage() {
        inner.totalPage = 2;
        // true asks for a refresh, so page 1 is loaded and the spinner turns on.
        helper.loadNextPage(true);
        assertTrue(refreshLayout.isRefreshing());
        // This comes before endLoading, so the helper still counts as loading and loadedPages
        // stays [1].
        helper.loadNextPage(false);
        assertEquals("blocked while loading", Arrays.asList(1), loadedPages);

        inner.addData(Arrays.asList("a", "b"));
        helper.endLoading();
        assertFalse(refreshLayout.isRefreshing());
        // After endLoading, page 2 loads. After the next endLoading, page 3 would pass totalPage
        // 2, so loadedPages stays [1, 2] and page stays 2.
        helper.loadNextPage(false);
        helper.endLoading();
        helper.loadNextPage(false);
        assertEquals("page 3 of 2 is undone", Arrays.asList(1, 2), loadedPages);
        assertEquals(2, inner.page);

        // With totalPage 0 the helper sets no limit, so page 3 loads and loadedPages becomes [1,
        // 2, 3].
        inner.totalPage = 0;
        helper.loadNextPage(false);
        assertEquals("no limit without a page count", Arrays.asList(1, 2, 3), loadedPages);
        helper.endLoading();

        // A refresh sets the page back to 1, and data added on page 1 replaces the earlier "a",
        // "b" instead of being appended.
        helper.loadNextPage(true);
        assertEquals(1, inner.page);
        inner.addData(Arrays.asList("c"));
        assertEquals(Arrays.asList("c"), inner.getData());

        // The count is kept in a one-element array so that the anonymous observer can change it.
        int[] changes = {0};
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // On page 1 a null list is treated as an empty refresh: the data is cleared and onChanged
        // fires once.
        inner.addData(null);
        assertTrue(inner.isEmpty());
        assertEquals("a refresh with no list tells the list it is empty", 1, changes[0]);
    }
}
