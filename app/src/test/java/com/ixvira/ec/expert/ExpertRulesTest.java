/*
 * Tests two pieces of expert logic without the shared server fixture. In the first, hand-built
 * page responses go straight into an ExpertObserver that drives a RefreshHelper and a stub
 * adapter, and the test records whether the observer asks for the empty view or the list. In the
 * second, ProFavorClickListener is given an ExpertService built as a dynamic proxy that records
 * the id it is sent and answers success. The test then shows three cases: a logged-out click asks
 * for login, a click on one's own row sends nothing, and a click on another expert's row reaches
 * the service and marks that expert followed. A test server is started only so that login works,
 * and it is stopped in finally.
 */
package com.ixvira.ec.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.hades.HadesServer;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** The rules the expert jobs rest on: the list observer's pages, following one's own row. */
@RunWith(RobolectricTestRunner.class)
public class ExpertRulesTest {

    /**
     * Only id and userId are set; the observer and the follow listener need nothing else here.
     */
    private static ExpertModel expert(long id, int userId) {
        ExpertModel e = new ExpertModel();
        e.id = id;
        e.userId = userId;
        return e;
    }

    /**
     * Builds a successful page with count experts whose id and userId both start at from; for
     * example page(13, 2, 11, 3) yields experts 11, 12 and 13 of a 13-row, two-page total.
     */
    private static FFResponse<PageResponse<ExpertModel>> page(int total, int totalPage, int from, int count) {
        FFResponse<PageResponse<ExpertModel>> r = new FFResponse<>();
        r.status = "success";
        r.data = new PageResponse<>();
        r.data.total = total;
        r.data.totalPage = totalPage;
        r.data.result = new ArrayList<>();
        for (int i = 0; i < count; i++) r.data.result.add(expert(from + i, from + i));
        return r;
    }

    @Test
    public void observerShowsTheEmptyViewForAnEmptyPageAndAppendsFullPages() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // A one-element array lets the anonymous adapter count how many times loadData runs.
        final int[] loads = {0};
        RefreshHelper.RecyclerAdapter<ExpertModel> adapter =
                new RefreshHelper.RecyclerAdapter<ExpertModel>(LayoutInflater.from(app), R.layout.expert_item) {
                    @Override
                    public void loadData() {
                        loads[0]++;
                    }

                    @Override
                    public RecyclerHolder<ExpertModel> getHolder(View view) {
                        return null;
                    }
                };
        RefreshHelper helper = new RefreshHelper.Builder(list, adapter).build();
        final List<String> views = new ArrayList<>();
        // The two overrides log "empty" or "list" in call order instead of touching real views.
        ExpertObserver observer = new ExpertObserver(helper, adapter) {
            @Override
            protected void hideEmptyView() {
                views.add("list");
            }

            @Override
            public void showEmptyView() {
                views.add("empty");
            }
        };

        // A refresh load followed by an empty page with totalPage 0 must show the empty view; the
        // adapter still reports one total page.
        helper.loadNextPage(true);
        observer.onNext(page(0, 0, 0, 0));
        observer.onCompleted();
        assertEquals("[empty]", views.toString());
        assertEquals(0, adapter.getItemCount());
        assertEquals(1, adapter.totalPage);

        helper.loadNextPage(true);
        // A first page of 10 rows, then a further page of 3 appended with refresh false, gives 13
        // rows. The onError arriving after the last onNext keeps those rows, and each non-empty
        // page logs "list".
        observer.onNext(page(13, 2, 1, 10));
        observer.onCompleted();
        helper.loadNextPage(false);
        observer.onNext(page(13, 2, 11, 3));
        observer.onError(new RuntimeException("closed"));
        assertEquals("[empty, list, list]", views.toString());
        assertEquals(13, adapter.getItemCount());
        assertEquals(2, adapter.totalPage);
        assertEquals(13, adapter.getItem(12).userId);
        // a refresh starts again from page 1, replacing the rows
        helper.loadNextPage(true);
        // Each of the four loadNextPage calls ran loadData once, hence 4; the refresh leaves the
        // 10 new rows rather than 23.
        observer.onNext(page(13, 2, 1, 10));
        assertEquals(4, loads[0]);
        assertEquals(10, adapter.getItemCount());
    }

    @Test
    public void followingOnesOwnRowSendsNothingAndOthersRowsGoToTheServer() {
        HadesServer server = Host.startServer();
        try {
            final List<Long> requests = new ArrayList<>();
            // Every service method goes through this one handler, which records args[0] as a Long
            // and returns a success response. Any call the listener makes must therefore take a
            // Long id first.
            ExpertService service = (ExpertService) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ExpertService.class}, (proxy, method, args) -> {
                        requests.add((Long) args[0]);
                        FFResponse<String> ok = new FFResponse<>();
                        ok.status = "success";
                        return Observable.just(ok);
                    });
            final List<String> calls = new ArrayList<>();
            // The two mipmaps are the icons for the followed and not-followed states.
            ProFavorClickListener listener = new ProFavorClickListener(ECApplication.instance,
                    R.mipmap.followed, R.mipmap.follow, service) {
                @Override
                public void afterAddFavor(boolean isAdd) {
                    calls.add("after " + isAdd);
                }

                @Override
                public void noLoginAdd() {
                    calls.add("login");
                }
            };
            ImageView button = new ImageView(RuntimeEnvironment.getApplication());
            button.setOnClickListener(listener);

            ExpertModel own = expert(101, 2);
            button.setTag(R.string.tag_object, own);
            // No one is logged in yet, so the click only calls noLoginAdd.
            button.performClick();
            assertEquals("[login]", calls.toString());

            // After logging in as user 2, the tagged expert's userId matches the current user, so
            // the click must send no request, call no afterAddFavor and leave followed false.
            Host.login(server, 2);
            button.performClick();
            assertEquals("[]", requests.toString());
            assertEquals("[login]", calls.toString());
            assertFalse(own.followed);
            // no answer comes to end the button's pulse on one's own row; stop it to idle the looper
            button.clearAnimation();
            ExpertModel other = expert(102, 3);
            button.setTag(R.string.tag_object, other);
            // Expert 102 belongs to user 3, so this click goes to the service with id 102.
            button.performClick();
            // The proxy's answer is delivered asynchronously, so followed is polled;
            // afterAddFavor(true) is called once it arrives.
            Host.waitFor("the follow", () -> other.followed);
            assertEquals("[102]", requests.toString());
            assertEquals("[login, after true]", calls.toString());
        } finally {
            // Runs even when an assertion fails, so the port is freed for the next test.
            server.stop();
        }
    }
}
