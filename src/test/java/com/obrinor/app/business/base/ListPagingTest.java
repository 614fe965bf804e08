/*
 * Checks cursor paging in the base list fragment against a server route the test registers. A
 * minimal fragment subclass supplies the route and an adapter, and the route pages a fixed list of
 * 45 ids while recording each cursor it is asked for. The test loads, loads more twice to reach
 * the end, then refreshes. At each step it checks the item count, the next cursor and the
 * load-more flag.
 */
package com.obrinor.app.business.base;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.launcher.LauncherActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

    /** A list fragment as the app's own are written: token, URL, params, adapter. */
    public static class NumbersFragment extends BaseListFragment {
        /**
         * Created lazily and kept, so the test can read the list's data through it.
         */
        BaseRecyclerViewAdapter<List<IdBean>> adapter;

        @Override
        protected TypeToken setToken() {
            // Each item in the response is parsed into an IdBean.
            return new TypeToken<List<IdBean>>() {};
        }

        @Override
        protected String setUrl() {
            return "test/numbers";
        }

        @Override
        protected void onBindParamMap(HashMap<String, Object> params) {
        }

        @Override
        public RecyclerView.Adapter getAdapter() {
            // Built on the first call, after which the same adapter is returned. Its holders are
            // empty views, since only its data is checked.
            if (adapter == null) adapter = new BaseRecyclerViewAdapter<List<IdBean>>(activity, recyclerview) {
                @Override
                public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
                }

                @Override
                public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
                }
            };
            return adapter;
        }
    }

    @Test
    public void cursorPagingLoadsOnToTheEndAndRefreshStartsOver() throws Exception {
        List<JsonObject> all = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i);
            all.add(o);
        }
        List<String> cursors = new ArrayList<>();
        // The handler records each cursor the app sends, then returns one page of the 45 items
        // through the call's paging helper.
        TestServer.get().register("test/numbers", false, c -> {
            cursors.add(c.str("cursor"));
            return c.page(all);
        });
        LauncherActivity host = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NumbersFragment list = new NumbersFragment();
        // commitNow attaches the fragment synchronously, so its fields are set before the lines
        // below read them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        PageRecyclerLayout layout = list.swipeRefreshLayout;

        TestServer.waitFor(() -> list.adapter.getDatas() != null);
        // Example: the first request at cursor "0" returns 20 items, and the next cursor becomes
        // "20".
        assertEquals(20, list.adapter.getDatas().size());
        assertEquals("20", layout.getNextCursor());
        assertEquals(true, list.adapter.canLoadingMore());

        layout.load(Constant.LoadType.LOADMORE);
        TestServer.waitFor(() -> list.adapter.getDatas().size() == 40);
        // Waits for the loading flag to clear, so the second load-more goes out as a request of
        // its own.
        TestServer.waitFor(() -> !layout.getLoading().get());
        layout.load(Constant.LoadType.LOADMORE);
        TestServer.waitFor(() -> list.adapter.getDatas().size() == 45);
        // Cursor "40" returns the last 5 items, and "-1" marks that nothing is left, so load-more
        // turns off.
        assertEquals("-1", layout.getNextCursor());
        assertEquals(false, list.adapter.canLoadingMore());
        assertEquals(45L, list.adapter.getDatas().get(44).getId());

        TestServer.waitFor(() -> !layout.getLoading().get());
        list.refresh();
        TestServer.waitFor(() -> list.adapter.getDatas().size() == 20);
        // Refresh asks at cursor "0" again, and the list drops back to one page of 20.
        assertEquals(java.util.Arrays.asList("0", "20", "40", "0"), cursors);
    }
}
