/*
 * Seeds two feeds from a second user, one for sport 1 and one for sport 2, then opens the main
 * screen, taps its basketball shortcut and follows the started intent into SportTabActivity. The
 * tab must list only the sport 2 feed, show four pages titled 最新, 热门, 主页 and 活动, and list the same
 * feed again on the hot page.
 */
package com.obrinor.app.business.sport;

import static com.obrinor.app.business.publish.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.server.AccountApi;
import com.obrinor.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportTabTest {

    @Test
    public void aSportTabListsThatSportsFeeds() throws Exception {
        TestServer.freshProcess();
        Store store = TestServer.get().store;
        // The nanoTime remainder gives the name one of 100000 suffixes, so repeated runs rarely
        // sign in under the same name.
        TestServer.signIn("球迷" + System.nanoTime() % 100000);
        String tag;
        // The user and both feeds are created while holding the store's lock, so other code that
        // locks the same store sees either none or all of them.
        synchronized (store) {
            Store.User other = AccountApi.newUser(store);
            // Ending each title with the other user's id, as in 运动2的帖子 followed by that id, keeps
            // the row lookups from matching feeds made elsewhere.
            tag = "的帖子" + other.id;
            for (int sport = 1; sport <= 2; sport++) {
                Store.Feed f = new Store.Feed();
                f.type = 3;
                f.source = 1;
                f.creator = other.id;
                f.title = f.content = "运动" + sport + tag;
                f.sportType = sport;
                store.addFeed(f);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The featured tab's hot-sport shortcut 篮球 (sport 2) opens once the app knows the sport list.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> {
            View basketball = find(root(main), "篮球");
            if (basketball != null) basketball.performClick();
            return (next[0] = TestServer.nextStarted()) != null;
        });
        SportTabActivity tab = TestServer.start(next[0]);
        TestServer.waitFor(() -> row(root(tab), "运动2" + tag) != null);
        assertNull(row(root(tab), "运动1" + tag));
        ViewPager pager = tab.findViewById(R.id.vp_container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(java.util.Arrays.asList("最新", "热门", "主页", "活动"), TestServer.tabs(tab.findViewById(R.id.tab_container)));
        pager.setCurrentItem(1); // hot
        TestServer.waitFor(() -> row(pager.getChildAt(1), "运动2" + tag) != null);
    }
}
