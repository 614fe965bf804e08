/*
 * Robolectric tests that run SearchActivity and the pickers' searches against TestServer's store.
 * Each test starts a fresh process and signs in a user, then seeds feeds or pages in the store. It
 * drives the screens the way a user would, typing into the search box and tapping rows found by
 * their text. It then checks the Intents started, the toasts, the views shown and the history kept
 * by HistoryUtils. Changes a test makes to shared store data are undone before it ends.
 */
package com.obrinor.app.business.search;

import static android.os.Looper.getMainLooper;
import static com.obrinor.app.TestServer.as;
import static com.obrinor.app.business.message.MessageTest.root;
import static com.obrinor.app.business.message.MessageTest.row;
import static com.obrinor.app.business.message.MessageTest.text;
import static com.obrinor.app.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.message.ChatActivity;
import com.obrinor.app.business.message.MessageActivity;
import com.obrinor.app.business.publish.ChooseContactOrTopicAty;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.obrinor.server.PageApi;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search: history, hot words, suggestions and the result tabs; the searches the pickers open. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The remainder modulo 100000 leaves at most five digits, and they are appended to names and
     * content so each run searches for its own text.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);
    private Store store;
    private LoginUser me;

    @Before
    public void setUp() throws Exception {
        // The process is reset before the store is read and the user signs in, so the store and
        // the session both come from the new process.
        TestServer.freshProcess();
        store = TestServer.get().store;
        me = TestServer.signIn("搜索者" + tag);
    }

    /**
     * The "type" extra picks the search kind, and the tests use 0 for the general search; setup()
     * takes the activity through create, start and resume.
     */
    private static SearchActivity search(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    /** Types into the search box; with search, presses the keyboard's search key. */
    private static void type(Activity s, String text, boolean search) {
        EditText box = (EditText) s.findViewById(R.id.ed_search);
        box.setText(text);
        // onEditorAction with the search action acts like the keyboard's search key; without it,
        // only the typed-text handling runs.
        if (search) box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Work the text change or search posts to the main looper runs here, so callers can read
        // the views right after.
        shadowOf(getMainLooper()).idle();
    }

    /** A name in the users and pages results (not a feed's author). */
    private static TextView named(View v, String name) {
        TextView t = text(v, name);
        // A match counts only if it is the name view of a users or pages row; any other match
        // sends the search into each child, so the name can still be found in a later child.
        if (t == null || t.getId() == R.id.recommend_tv_username) return t;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView n = named(((ViewGroup) v).getChildAt(i), name);
                if (n != null) return n;
            }
        }
        return null;
    }

    private Store.Feed feed(Store.User by, String content, String... topics) {
        Store.Feed f = new Store.Feed();
        f.creator = by.id;
        f.type = 1;
        f.content = content;
        f.topics.addAll(Arrays.asList(topics));
        // Every write this class makes to the store holds the store's lock.
        synchronized (store) {
            return store.addFeed(f);
        }
    }

    @Test
    public void generalSearchKeepsHistoryShowsHotWordsSuggestsAndOpensResults() throws Exception {
        Store.User runner = user("跑团长");
        feed(runner, "跑团周末集合，一起晨跑" + tag);
        // A different user searches the keyword through the API, so the keyword can appear among
        // the hot words in the empty box.
        as(user("路人"), "v3/search", "{\"classify\":0,\"keyword\":\"跑团\",\"pageNum\":1,\"pageSize\":20}");

        // The empty box: the hot words others searched.
        SearchActivity s = search(0);
        // waitFor polls until the condition holds, because results arrive from the server
        // asynchronously.
        TestServer.waitFor(() -> text(root(s), "跑团") != null);

        // Typing: suggested words, users and pages; a user opens their home.
        type(s, "跑团", false);
        TestServer.waitFor(() -> text(root(s), runner.nickname) != null && text(root(s), "城市跑团") != null);
        // row() climbs from the matched text to its tappable row, and nextStarted() returns the
        // Intent that the tap started.
        row(text(root(s), runner.nickname)).performClick();
        Intent home = TestServer.nextStarted();
        assertEquals(PersonPageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(runner.id, home.getLongExtra("id", 0));

        // Searching: all (pages, a strip of users, feeds), then the users tab; both open what is tapped.
        type(s, "跑团", true);
        TestServer.waitFor(() -> text(root(s), "一起晨跑" + tag) != null);
        assertNotNull(text(root(s), "位用户"));
        row(text(root(s), "城市跑团")).performClick();
        Intent page = TestServer.nextStarted();
        // The page shown under this name is the store's page with id 1, and it is opened as a page
        // rather than as a person.
        assertEquals(1L, page.getLongExtra("id", 0));
        assertTrue(page.getBooleanExtra("is_page", false));
        assertEquals(Arrays.asList("综合", "帖子", "图片", "视频", "用户"), TestServer.tabs(s.findViewById(R.id.search_tab_layout)));
        ((ViewPager) s.findViewById(R.id.frag_vp_container)).setCurrentItem(4);
        TestServer.waitFor(() -> named(root(s), runner.nickname) != null);
        assertTrue(((FrescoImgView) row(named(root(s), runner.nickname)).findViewById(R.id.frends_recommend_head)).getHierarchy().hasPlaceholderImage());
        row(named(root(s), runner.nickname)).performClick();
        // The click's posted work has to run before the started Intent can be read.
        shadowOf(getMainLooper()).idle();
        assertEquals(runner.id, TestServer.nextStarted().getLongExtra("id", 0));
        row(named(root(s), "城市跑团")).findViewById(R.id.frends_recommend_tv_addfriends).performClick();
        // The row's button text changes only after the follow request succeeds, shown by the
        // toast, and the looper has run.
        TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(getMainLooper()).idle();
        assertEquals("已关注", ((TextView) row(named(root(s), "城市跑团")).findViewById(R.id.frends_recommend_tv_addfriends)).getText().toString());
        synchronized (store) {
            // Removing the follow restores the fans of page 1 for the tests that follow.
            store.pageFans.get(1L).remove(me.getId());
        }
        // The submitted keyword is now first in the search history.
        assertEquals("跑团", HistoryUtils.getSearchHistory().get(0).getName());

        // History: shown first in the empty box, and deleted there.
        SearchActivity again = search(0);
        TestServer.waitFor(() -> text(root(again), "跑团") != null);
        // The clear icon in the history row deletes the entry at once, leaving the history empty.
        row(text(root(again), "跑团")).findViewById(R.id.img_his_clear).performClick();
        assertTrue(HistoryUtils.getSearchHistory().isEmpty());
    }

    @Test
    public void anEmptySearchIsIgnoredAndNoMatchSaysSo() throws Exception {
        SearchActivity s = search(0);
        // An empty search shows no results count and saves nothing to history.
        type(s, "", true);
        assertNull(text(root(s), "位用户"));
        assertTrue(HistoryUtils.getSearchHistory().isEmpty());
        type(s, "无此人" + tag, true);
        TestServer.waitFor(() -> text(root(s), "没有找到相关结果") != null);
    }

    @Test
    public void aTopicPickerSearchesTopicsAndKeepsThePick() throws Exception {
        feed(user("话题主"), "天天打卡", "晨跑" + tag);
        // Type 18 with the publish-topic mode and a limit of 10 opens the topic picker.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseContactOrTopicAty.class).putExtra("type", 18)
                .putExtra("choose_mode", Constant.ChooseMode.PUBLISH_TOPIC).putExtra("limit_num", 10);
        ChooseContactOrTopicAty chooser = Robolectric.buildActivity(ChooseContactOrTopicAty.class, i).setup().get();
        chooser.findViewById(R.id.search_tv).performClick();
        Activity s = TestServer.start(TestServer.nextStarted());
        type(s, "跑", true);
        // A one-character keyword is refused with a minimum-length toast and is not searched.
        assertEquals("最少2个字（4个字符）", ShadowToast.getTextOfLatestToast());
        type(s, "#晨跑" + tag + "#", true);
        // The hashes around a topic are removed from the box, leaving just the topic text.
        assertEquals("晨跑" + tag, ((EditText) s.findViewById(R.id.ed_search)).getText().toString());
        // The search is limited to the results container so the text in the box itself does not
        // match.
        TestServer.waitFor(() -> text(s.findViewById(R.id.search_container), "晨跑" + tag) != null);
        row(text(s.findViewById(R.id.search_container), "晨跑" + tag)).performClick();
        shadowOf(getMainLooper()).idle();
        // Picking a topic closes the search screen and shows the pick in the chooser.
        assertTrue(s.isFinishing());
        assertNotNull(text(root(chooser), "晨跑" + tag));
    }

    @Test
    public void aPageWritesToAFanFoundThroughThePickersSearch() throws Exception {
        Store.User fan = user("粉丝");
        JsonObject seeded = store.seedById("pages", 3);
        PublicPage mine;
        synchronized (store) {
            // Making the signed-in user creator of seeded page 3 lets the inbox act as that page;
            // the change is made under the lock and removed in the finally block.
            seeded.addProperty("creatorUname", me.getId());
            mine = new Gson().fromJson(PageApi.pageView(store, seeded, null, TestServer.get().baseUrl()), PublicPage.class);
        }
        try {
            Activity inbox = TestServer.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                    .putExtra("type", 2).putExtra("public_page", mine));
            TestServer.waitFor(() -> text(root(inbox), "写私信") != null);
            ((View) text(root(inbox), "写私信").getParent()).performClick();
            Intent pick = TestServer.nextStarted();
            // The inbox opens the contact picker with type 20.
            assertEquals(20, pick.getIntExtra("type", 0));
            Activity chooser = TestServer.start(pick);
            chooser.findViewById(R.id.search_tv).performClick();
            Activity s = TestServer.start(TestServer.nextStarted());
            type(s, fan.nickname, true);
            TestServer.waitFor(() -> named(root(s), fan.nickname) != null);
            row(named(root(s), fan.nickname)).performClick();
            shadowOf(getMainLooper()).idle();
            // Picking the fan closes both the search and the picker, then opens the chat.
            assertTrue(s.isFinishing() && chooser.isFinishing());
            Intent chat = TestServer.nextStarted();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(fan.id, ((User) chat.getSerializableExtra("user")).getId());
            // The chat carries the fan as the user and page 3 as the page that sends the message.
            assertEquals(3, ((PublicPage) chat.getSerializableExtra("src_page")).getId());
        } finally {
            synchronized (store) {
                seeded.remove("creatorUname");
            }
        }
    }
}
