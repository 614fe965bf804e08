/*
 * Drives the main screen against the test server with a signed-in user. Each tab is clicked in
 * turn and its fragment's views are checked against the server's seeds, and clicks are followed to
 * the intents they start. The picks page is forced to reload by backdating its last-entry time. A
 * second case checks that opening the main screen resumes push, that the device is bound once per
 * sign-in, and that a new user rebinds it. Fragments are found by visibility and type, and most
 * checks poll with waitFor because server answers arrive asynchronously.
 */
package com.obrinor.app.business;

import static com.obrinor.app.business.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.feed.FeedActivity;
import com.obrinor.app.business.group.GroupTabsActivity;
import com.obrinor.app.business.main.HomeJingXuanFragment;
import com.obrinor.app.business.message.MessageActivity;
import com.obrinor.app.business.publish.PublishActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.LoginUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;


/** The main screen: its four tabs, the centre button's publish choices, and push. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by the first test and read by the tab helpers; the push test uses its own local variable
     * instead.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.freshProcess();
    }

    @Test
    public void theFourTabsShowWhatTheServerHasAndTheCentreButtonOffersThePublishChoices() throws Exception {
        LoginUser me = TestServer.signIn("跑团团长");
        synchronized (STORE) {
            // One liked sport, which the Mine tab later shows as a count of "1".
            STORE.user(me.getId()).loveSport.add(11L);
        }
        feed(1, me.getId(), "#晨跑# 打卡", "晨跑");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Home: the feed page and the picks page: banners (place 1), hot topics and events.
        View picks = picks().getView();
        assertEquals(Arrays.asList("动态", "精选"), TestServer.tabs(main.findViewById(R.id.home_nav_tablayout)));
        // Hot sports: each default sport in the layout has its own icon.
        View layout = LayoutInflater.from(main).inflate(R.layout.home_fragment_jingxuan, null);
        // A fresh copy of the picks layout gives the names and icons the slots have before the
        // server's list arrives.
        List<String> names = sportNames(layout);
        List<Drawable.ConstantState> icons = sportIcons(layout);
        // Five distinct icon states mean each default slot has its own icon.
        assertEquals(5, new HashSet<>(icons).size());
        // The picks page is ready once two banners (those for place 1), at least one event and a
        // topic cell are shown.
        TestServer.waitFor(() -> banners(picks) == 2 && ((LinearLayout) picks.findViewById(R.id.hot_action_layout)).getChildCount() > 0
                && picks.findViewById(R.id.hot_topic_layout).findViewById(R.id.name_tv) != null);
        // The server's hot list: a slot that keeps its sport keeps its icon, the others get the downloaded one.
        TestServer.waitFor(() -> {
            // Example: if slot 0 still shows its default name, its icon state must be the same
            // object as before, and a slot whose name changed must have a different one. At least
            // one name must differ, and all five icons must stay distinct.
            List<String> shown = sportNames(picks);
            List<Drawable.ConstantState> now = sportIcons(picks);
            // Icons are compared by the identity of their constant states, so an equal state means
            // the same drawable source is still shown.
            for (int i = 0; i < 5; i++) if (shown.get(i).equals(names.get(i)) != (now.get(i) == icons.get(i))) return false;
            return !shown.equals(names) && new HashSet<>(now).size() == 5;
        });
        // Asks the server directly for its hot topics and takes the first one.
        JsonObject topic = first("v3/topic/hotTopics", "{\"pageSize\":6}");
        TextView topicCell = (TextView) picks.findViewById(R.id.hot_topic_layout).findViewById(R.id.name_tv);
        // The cell shows the topic's whole name, but the feed screen it opens is given the plain
        // name.
        assertEquals(topic.get("wholeName").getAsString(), topicCell.getText().toString());
        ((View) topicCell.getParent()).performClick();
        assertEquals(topic.get("name").getAsString(), next(FeedActivity.class).getBundleExtra("extra").getString("name"));
        ((ViewGroup) ((ViewGroup) picks.findViewById(R.id.top_banner_view)).getChildAt(0)).getChildAt(0).performClick();
        // The first banner's clickable view sits two levels inside the banner container, and the
        // seeded banner carries an event link.
        assertEquals("edooonapp://event?id=1", TestServer.nextStarted().getDataString());

        tab(R.id.main_message);
        assertEquals("消息", title());
        main.findViewById(R.id.msg_notice_tv).performClick();
        // The notice entry opens the message screen with type 3.
        assertEquals(3, next(MessageActivity.class).getIntExtra("type", 0));

        // Find: its own banner (place 2) and circles.
        tab(R.id.main_find);
        assertEquals("发现", title());
        View find = shown().getView();
        // The Find tab shows one banner, a separate set from the Home page's two.
        TestServer.waitFor(() -> banners(find) == 1);
        find.findViewById(R.id.rl_circle).performClick();
        assertEquals(GroupTabsActivity.class.getName(), next());

        // Mine: the profile and the counts the server keeps (one liked sport).
        tab(R.id.main_mine);
        assertEquals("我的", title());
        View mine = shown().getView();
        assertEquals("跑团团长", ((TextView) mine.findViewById(R.id.mine_tv_name)).getText().toString());
        assertTrue(((FrescoImgView) mine.findViewById(R.id.head_draweeview)).getHierarchy().hasPlaceholderImage());
        TestServer.waitFor(() -> "1".equals(((TextView) mine.findViewById(R.id.tv_sports)).getText().toString()));

        // The centre button: photo, video or post.
        main.findViewById(R.id.main_add).performClick();
        // The publish choices appear in a popup window, found as the latest one the application
        // shadow saw.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.publish_card_tv).performClick();
        // Picking a choice closes the popup, and the publish screen is started.
        assertFalse(pop.isShowing());
        assertEquals(PublishActivity.class.getName(), next());

        // Home again more than five minutes later: the picks page reloads (a new banner), its events are not doubled.
        int events = ((LinearLayout) picks.findViewById(R.id.hot_action_layout)).getChildCount();
        // The event count is taken before the reload; this third banner for place 1 makes a reload
        // show up as a count of 3.
        JsonObject banner = JsonParser.parseString("{\"id\":90,\"imgUrl\":\"files/banner_1.png\",\"showPlace\":1}").getAsJsonObject();
        synchronized (STORE) {
            STORE.seed("banners").add(banner);
        }
        try {
            // Backdates the picks page's last-entry time by six minutes, past the five-minute
            // limit, so returning to Home reloads it.
            IApplication.getInstance().setAppData("in_jingxuan_time", System.currentTimeMillis() - 6 * 60 * 1000L);
            tab(R.id.main_home);
            TestServer.waitFor(() -> banners(picks) == 3);
            // One more second of looper time lets any second load finish before the event count is
            // compared, which would catch doubled events.
            idle(1000);
            assertEquals(events, ((LinearLayout) picks.findViewById(R.id.hot_action_layout)).getChildCount());
        } finally {
            synchronized (STORE) {
                // The banner is removed again, so the shared seeds are left as other tests expect.
                STORE.seed("banners").remove(banner);
            }
        }
    }

    private Fragment picks() throws Exception {
        // A one-element array holds the result, because the lambda can only write through an
        // effectively final reference.
        Fragment[] found = new Fragment[1];
        TestServer.waitFor(() -> {
            // The picks page is a child fragment of the Home tab's fragment, and it counts only
            // once its view exists.
            for (Fragment f : shown().getChildFragmentManager().getFragments()) {
                if (f instanceof HomeJingXuanFragment && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Fragment shown() {
        // The first visible top-level fragment is the current tab's.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        throw new AssertionError("no tab shown");
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // Idling 100 ms lets the work queued by the tab click run before the tab's views are read.
        idle(100);
    }

    private String title() {
        return ((TextView) shown().getView().findViewById(R.id.main_nav_tv_title)).getText().toString();
    }

    /** The hot sport slots' names. */
    private static List<String> sportNames(View picks) {
        ViewGroup hot = picks.findViewById(R.id.hot_sport_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < hot.getChildCount(); i++) names.add(((TextView) hot.getChildAt(i)).getText().toString());
        return names;
    }

    /** The icon above each hot sport slot's name. */
    private static List<Drawable.ConstantState> sportIcons(View picks) {
        ViewGroup hot = picks.findViewById(R.id.hot_sport_layout);
        List<Drawable.ConstantState> icons = new ArrayList<>();
        // Index 1 of the compound drawables is the top one, the icon above the name.
        for (int i = 0; i < hot.getChildCount(); i++) icons.add(((TextView) hot.getChildAt(i)).getCompoundDrawables()[1].getConstantState());
        return icons;
    }

    private static int banners(View page) {
        ViewPager pager = (ViewPager) ((ViewGroup) page.findViewById(R.id.top_banner_view)).getChildAt(0);
        // Returns zero while the pager has no adapter, which is the case before any banners have
        // loaded.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static JsonObject first(String path, String json) throws Exception {
        // Returns the first element of the raw answer's "result" array, and fails if that array is
        // empty.
        return JsonParser.parseString(post(path, json)).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void theMainScreenResumesPushAndBindsTheDeviceOncePerSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String regId = JPushInterface.getRegistrationID(app);
        // The push library must already have a registration id, because the server's device record
        // is matched on it.
        assertFalse(regId.isEmpty());
        LoginUser first = TestServer.signIn("推送一号");
        // Push is stopped before the main screen opens, so the assertion below shows that the
        // screen resumes it.
        JPushInterface.stopPush(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(JPushInterface.isPushStopped(app));
        // Both the device record and the local flag must show that the binding finished.
        TestServer.waitFor(() -> device(regId) != null && Boolean.TRUE.equals(sp("sp_has_push_init")));
        assertEquals(first.getId(), device(regId).get("userId").getAsLong());

        // Bound once: the main screen opened again sends nothing.
        synchronized (STORE) {
            // The record is removed, so a second binding would re-create it and fail the check
            // below.
            STORE.devices.values().remove(device(regId));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2000);
        // Idling only advances the looper, so the real-time sleep gives any request made off the
        // main thread time to reach the server.
        Thread.sleep(500);
        assertNull(device(regId));

        // Logging out stops push and forgets the binding; the next user's main screen binds the device to them.
        IApplication.getInstance().reLogin(main);
        assertTrue(JPushInterface.isPushStopped(app));
        LoginUser second = TestServer.signIn("推送二号");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(JPushInterface.isPushStopped(app));
        // The record comes back with the second user's id, so a binding after a new sign-in is not
        // skipped.
        TestServer.waitFor(() -> device(regId) != null && device(regId).get("userId").getAsLong() == second.getId());
    }

    private static JsonObject device(String regId) {
        synchronized (STORE) {
            // Scans all devices for the registration id while holding the store lock, and returns
            // null if none matches.
            for (JsonObject d : STORE.devices.values()) if (regId.equals(d.get("registrationId").getAsString())) return d;
            return null;
        }
    }
}
