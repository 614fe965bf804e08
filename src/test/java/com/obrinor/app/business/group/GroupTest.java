/*
 * Drives the group screens end to end against the in-process test server. Each test seeds groups,
 * users, members or feeds straight into the shared Store under its lock and starts screens with
 * Robolectric. It then checks what the screens show, the toasts they raise, and the roles and
 * messages the server ends up holding. Screens opened for a result are run through forResult,
 * which starts the recorded intent, applies the given steps and feeds the answer back. Private
 * state that the screens don't expose, such as the sticky header text and the home's group info,
 * is read by reflection.
 */
package com.obrinor.app.business.group;

import static com.obrinor.app.business.group.Steps.root;
import static com.obrinor.app.business.group.Steps.tap;
import static com.obrinor.app.business.group.Steps.text;
import static com.obrinor.app.business.group.Steps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.feed.FeedFragment;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.component.aty.ContentEdtActivity;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.MenuDialog;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.GroupEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.server.GroupApi;
import com.obrinor.server.MessageApi;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Groups: the lists, a group's home (join, apply, quit), creating and editing one, its members. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * The server's shared Store. This class changes it only while holding its monitor.
     */
    private Store store;
    private LoginUser me;

    @Before
    public void setUp() {
        store = Steps.store();
        // The nickname takes a suffix of nanoTime modulo 100000, so each test usually signs in as
        // a user that none of the earlier groups knows.
        me = TestServer.signIn("圈友" + System.nanoTime() % 100000);
    }

    /**
     * Returns the tabs' GroupFragment of a given list type, or null. The test below uses type 3
     * for my groups and type 4 for the discover list.
     */
    private static GroupFragment tab(GroupTabsActivity tabs, int type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupFragment && ((GroupFragment) f).getType() == type) return (GroupFragment) f;
        }
        return null;
    }

    /** The sticky header the list draws above a row. */
    private static String header(RecyclerView rv, int position) throws Exception {
        // getHeaderView is not public, so it is fetched by reflection and made accessible before
        // it is invoked.
        Method m = StickyRecyclerHeadersDecoration.class.getDeclaredMethod("getHeaderView", RecyclerView.class, int.class);
        m.setAccessible(true);
        // Scans the list's item decorations by index until it reaches the sticky-header one, then
        // renders the header for the given row and returns its text, which includes the section
        // count.
        for (int i = 0; ; i++) {
            if (rv.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) {
                return ((TextView) m.invoke(rv.getItemDecorationAt(i), rv, position)).getText().toString();
            }
        }
    }

    @Test
    public void myGroupsInSectionsAndRecommendedGroups() throws Exception {
        Store.User other = TestServer.user("圈主");
        GroupApi.Group mine = Steps.group("我的跑团", me.getId(), 0);
        GroupApi.Group joined = Steps.group("他的跑团", other.id, 0);
        GroupApi.Group open = Steps.group("骑行圈", other.id, 1);
        synchronized (store) {
            GroupApi.addMember(joined, me.getId(), 3);
            store.user(me.getId()).loveSport.add(12L);
        }
        // setup() takes the activity through create, start and resume, so the tab fragments
        // already exist when tab() looks them up.
        GroupTabsActivity tabs = Robolectric.buildActivity(GroupTabsActivity.class).setup().get();
        GroupFragment mineTab = tab(tabs, 3), findTab = tab(tabs, 4);
        RecyclerView list = mineTab.getRecyclerview();
        // Waits for the joined group, which belongs to the second section, so both sections have
        // loaded before the headers are read.
        waitText(list, joined.name);
        assertEquals(mine.name, ((TextView) text(list, "我的跑团")).getText().toString());
        // Row 0 sits under the created-groups header and row 1 under the joined-groups header,
        // each with a count of 1.
        assertEquals("我创建的圈子（1）", header(list, 0));
        assertEquals("我加入的圈子（1）", header(list, 1));

        // The discover tab loads on its own, so the test waits until its data is non-null before
        // reading the group names.
        TestServer.waitFor(() -> findTab.getSwipeRefreshLayout().getData() != null);
        List<String> found = new ArrayList<>();
        for (Object g : (List<?>) findTab.getSwipeRefreshLayout().getData()) found.add(((GroupInfo) g).getName());
        assertTrue(found.contains(open.name));
        assertEquals("山地车爱好者", found.get(0)); // cycling, a sport I love, comes first
        assertFalse(found.contains(mine.name) || found.contains(joined.name));

        // A new group (as the create screen posts it) refreshes the list and its section count.
        GroupApi.Group second = Steps.group("第二个跑团", me.getId(), 0);
        // The group is added to the Store directly. The CREATE event with a null group, as the
        // create screen posts it, makes the list reload, and the count of 2 below proves it.
        EventBus.getDefault().post(new GroupEvent(GroupEvent.GroupOperateType.CREATE, null));
        waitText(list, second.name);
        assertEquals("我创建的圈子（2）", header(list, 0));

        tap(list, joined.name);
        // Tapping the joined row starts the group home, with the group's id under the long extra
        // "id" (0 if the extra were missing).
        Intent home = TestServer.nextStarted();
        assertEquals(GroupHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(joined.id, home.getLongExtra("id", 0));
    }

    private static GroupHomeActivity home(long id) throws Exception {
        GroupHomeActivity home = Robolectric.buildActivity(GroupHomeActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waits until the latest dialog has closed or the screen is finishing, so callers see the
        // home after it has loaded.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || home.isFinishing());
        return home;
    }

    /** Runs the screen a started for a result through steps, and hands its answer back to a. */
    static <T extends Activity> T forResult(Activity a, Steps.Act<T> steps) throws Exception {
        // Takes the intent that a started for a result and starts that screen for real. The steps
        // must set the screen's result, for example by tapping done. Its result code and intent
        // are then delivered back to a.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        T screen = TestServer.start(started.intent);
        steps.run(screen);
        shadowOf(a).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static View tabView(GroupHomeActivity home, Class<?> type) {
        // Returns the root view of the first fragment of the given class on the home, or null if
        // there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    private void menu(Activity a, String item) {
        // Opens the toolbar menu, then taps the item in the dialog it shows.
        Steps.toolbar(a).getRightView().performClick();
        tap(Steps.root(Steps.dialog()), item);
    }

    @Test
    public void joinAnOpenGroupSeeItsTabsAndQuit() throws Exception {
        Store.User owner = TestServer.user("圈主");
        GroupApi.Group g = Steps.group("夜跑圈", owner.id, 0);
        // A type 3 feed with source 2 and sourceId set to the group's id, so the group's feed tab
        // and content tab have an article to show.
        Store.Feed f = new Store.Feed();
        f.creator = owner.id;
        f.type = 3;
        f.source = 2;
        f.sourceId = g.id;
        f.title = "夜跑路线推荐";
        f.content = "沿河五公里";
        synchronized (store) {
            store.addFeed(f);
        }
        GroupHomeActivity home = home(g.id);
        Button join = home.findViewById(R.id.operate_btn);
        assertEquals("加入圈子", join.getText().toString());
        // The group holds only its creator, so the member subtitle starts at 1.
        assertEquals("成员：1", ((TextView) ((CellHeaderView) home.findViewById(R.id.group_header)).getSubTitleView()).getText().toString());
        waitText(tabView(home, FeedFragment.class), "夜跑路线推荐");
        assertEquals(java.util.Arrays.asList("动态", "内容"), TestServer.tabs(home.findViewById(R.id.tab_layout)));
        join.performClick();
        // The button disappears once the join is answered, and the toast and role 3 then confirm
        // it.
        TestServer.waitFor(() -> join.getVisibility() == View.GONE);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, GroupApi.role(g, me.getId()));

        // The content tab shows the group's article; a post made outside the group leaves its count.
        ((ViewPager) home.findViewById(R.id.vp_container)).setCurrentItem(1);
        waitText(tabView(home, GroupContentFragment.class), "夜跑路线推荐");
        // The article count is read from the private groupInfo field before and after the event,
        // to show the event leaves it unchanged.
        Field info = GroupHomeActivity.class.getDeclaredField("groupInfo");
        info.setAccessible(true);
        int articles = ((GroupInfo) info.get(home)).getArticleNum();
        FeedItem elsewhere = new FeedItem();
        elsewhere.setType(3);
        elsewhere.setSource(1);
        EventBus.getDefault().post(new FeedEvent(elsewhere, FeedEvent.FeedOperateType.CREATE));
        assertEquals(articles, ((GroupInfo) info.get(home)).getArticleNum());

        // Quitting goes through a confirm dialog. After confirming, the home finishes and my role
        // drops to 0.
        menu(home, "退出圈子");
        tap(Steps.root(Steps.dialog()), "确定");
        TestServer.waitFor(home::isFinishing);
        assertEquals("成功退出圈子", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GroupApi.role(g, me.getId()));
    }

    @Test
    public void applyToAGroupAndTheCreatorAccepts() throws Exception {
        Store.User owner = TestServer.user("圈主");
        GroupApi.Group g = Steps.group("山地圈", owner.id, 1);
        GroupHomeActivity home = home(g.id);
        Button apply = home.findViewById(R.id.operate_btn);
        // Permission 1 means joining needs an application, so the button offers to apply instead
        // of join.
        assertEquals("申请加入", apply.getText().toString());
        apply.performClick();
        // The editor opened for a result takes the reason and sends it when its toolbar's right
        // view is tapped.
        forResult(home, (ContentEdtActivity edit) -> {
            ((EditText) edit.findViewById(R.id.content_edt)).setText("想一起骑山地车");
            Steps.toolbar(edit).getRightView().performClick();
        });
        // While the application is pending, the button is disabled and my role reads -1.
        TestServer.waitFor(() -> !apply.isEnabled());
        assertEquals("审核中", apply.getText().toString());
        assertEquals(-1, GroupApi.role(g, me.getId()));

        // The creator finds the application among the requests and accepts it.
        MessageApi.Message request = null;
        synchronized (store) {
            // The last type 3 message addressed to the owner is taken as the application.
            for (MessageApi.Message m : store.messageData.messages) if (m.type == 3 && m.toId == owner.id) request = m;
        }
        assertEquals("想一起骑山地车", request.applyReason);
        // The owner accepts through the request-processing endpoint, and code 0 is the success
        // answer checked here.
        assertEquals(0, TestServer.as(owner, "v3/msg/request/process", "{\"id\":" + request.id + ",\"accept\":1}").get("code").getAsInt());
        assertEquals(3, GroupApi.role(g, me.getId()));
        // A fresh home for the same group shows the member's state: no join button and a visible
        // publish button.
        GroupHomeActivity again = home(g.id);
        assertEquals(View.GONE, again.findViewById(R.id.operate_btn).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.publish_btn).getVisibility());
    }

    @Test
    public void aGroupThatIsGoneSaysSoAndCloses() throws Exception {
        GroupHomeActivity home = Robolectric.buildActivity(GroupHomeActivity.class, new Intent().putExtra("id", 987654L)).setup().get();
        // The home shows an alert for the missing group, and confirming it finishes the screen.
        TestServer.waitFor(() -> Steps.text(Steps.root(Steps.dialog()), "该圈子不存在") != null);
        tap(Steps.root(Steps.dialog()), "确定");
        assertTrue(home.isFinishing());
    }

    /** The intro, typed in the text editor the form opens. */
    private static void describe(GroupBasicInfoAty form, String info) throws Exception {
        // The intro row opens the text editor for a result, and forResult carries the typed text
        // back to the form.
        form.findViewById(R.id.info_notice_layout).performClick();
        forResult(form, (ContentEdtActivity edit) -> {
            ((EditText) edit.findViewById(R.id.content_edt)).setText(info);
            Steps.toolbar(edit).getRightView().performClick();
        });
    }

    /** The category, picked in the sports screen the form opens. */
    private static void runningGroup(GroupBasicInfoAty form) throws Exception {
        // The category row opens the sports picker. Tapping the running entry answers it, which
        // the create test later checks as sportType 11.
        form.findViewById(R.id.category_tabrow).performClick();
        forResult(form, (SelectSportstActivity sports) -> {
            waitText(Steps.root(sports), "跑步");
            tap(Steps.root(sports), "跑步");
        });
    }

    /** The join permission, picked on the wheel. */
    private static void openToAll(GroupBasicInfoAty form) {
        // The permission row opens a wheel picker in a dialog. Releasing the wheel on its first
        // row and confirming sets the open-to-all permission.
        form.findViewById(R.id.permisson_tabrow).performClick();
        Steps.spinWheel(Steps.root(Steps.dialog()));
        tap(Steps.root(Steps.dialog()), "确定");
    }

    @Test
    public void createAGroupThenViewAndEditIt() throws Exception {
        GroupBasicInfoAty create = Robolectric.buildActivity(GroupBasicInfoAty.class).setup().get();
        assertEquals("创建圈子", Steps.toolbar(create).getMiddleTv().getText().toString());
        View done = Steps.toolbar(create).getRightView();
        EditText name = create.findViewById(R.id.name_edt);
        // The form is submitted after each step so that each validation toast shows in turn:
        // missing name, a one-character name that is too short, missing intro, then missing
        // category.
        done.performClick();
        assertEquals("圈子名称不合法", ShadowToast.getTextOfLatestToast());
        name.setText("跑");
        done.performClick();
        assertEquals("圈子名称长度2-12个汉字", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix keeps the name apart from groups made in earlier tests. The
        // duplicate-name check at the end relies on this.
        String groupName = "晨跑" + System.nanoTime() % 100000;
        name.setText(groupName);
        done.performClick();
        assertEquals("圈子简介必填", ShadowToast.getTextOfLatestToast());
        describe(create, "每天早上六点");
        done.performClick();
        assertEquals("请选择圈子类别", ShadowToast.getTextOfLatestToast());
        runningGroup(create);
        // The server wants a join permission.
        done.performClick();
        TestServer.waitFor(() -> "请选择加入权限".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        openToAll(create);
        assertEquals("所有人可加入", ((TextView) create.findViewById(R.id.permisson_tv)).getText().toString());
        // A real 60x60 PNG is written to the cache directory and returned as the photo result
        // under photo_url, so the form has a file to upload as the logo.
        File logo = new File(create.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.group_header_img).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("photo_url", logo.getPath()));
        // The latest dialog must close before the form is submitted.
        TestServer.waitFor(() -> !Steps.dialog().isShowing());
        done.performClick();
        TestServer.waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        GroupApi.Group g = null;
        synchronized (store) {
            for (GroupApi.Group x : store.groupData.groups.values()) if (x.name.equals(groupName)) g = x;
        }
        assertEquals(1, GroupApi.role(g, me.getId()));
        assertEquals("每天早上六点", g.info);
        assertEquals(11, g.sportType);
        assertTrue(g.logo.contains("files/"));

        // The creator opens its info from the group's home and edits the name; the home follows.
        GroupHomeActivity home = home(g.id);
        home.findViewById(R.id.group_header_layout).performClick();
        // The info screen for the home's group shows the creator's nickname in the name field and
        // the member count in the category field until editing starts.
        GroupBasicInfoAty info = TestServer.start(TestServer.nextStarted());
        assertEquals(me.nickname, ((TextView) info.findViewById(R.id.name_edt)).getText().toString());
        assertEquals("1 人", ((TextView) info.findViewById(R.id.category_tv)).getText().toString());
        assertTrue(((FrescoImgView) info.findViewById(R.id.creator_img)).getHierarchy().hasPlaceholderImage());
        // The first tap on the right view switches to editing with the group's name in the field.
        // The second tap submits the new name.
        Steps.toolbar(info).getRightView().performClick();
        EditText edit = info.findViewById(R.id.name_edt);
        assertEquals(groupName, edit.getText().toString());
        edit.setText(groupName + "团");
        Steps.toolbar(info).getRightView().performClick();
        TestServer.waitFor(info::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // Both the Store's group and the home's toolbar title carry the new name after the update.
        assertEquals(groupName + "团", g.name);
        assertEquals(groupName + "团", Steps.toolbar(home).getMiddleTv().getText().toString());

        // Another group can't take the same name.
        GroupBasicInfoAty second = Robolectric.buildActivity(GroupBasicInfoAty.class).setup().get();
        ((EditText) second.findViewById(R.id.name_edt)).setText(groupName + "团");
        // This group reuses the renamed group's name, so the server refuses it and the form stays
        // open.
        describe(second, "重名");
        runningGroup(second);
        openToAll(second);
        Steps.toolbar(second).getRightView().performClick();
        TestServer.waitFor(() -> "该圈子名称已被使用".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(second.isFinishing());
    }

    @Test
    public void theCreatorManagesMembers() throws Exception {
        Store.User b = TestServer.user("队员"), c = TestServer.user("队员"), d = TestServer.user("朋友");
        GroupApi.Group g = Steps.group("管理圈", me.getId(), 0);
        synchronized (store) {
            // b and c join as members (role 3), and d stays outside to be invited later.
            GroupApi.addMember(g, b.id, 3);
            GroupApi.addMember(g, c.id, 3);
        }
        GroupHomeActivity home = home(g.id);
        // For the creator, the home header opens the info screen, whose category row opens the
        // member list.
        home.findViewById(R.id.group_header_layout).performClick();
        GroupBasicInfoAty info = TestServer.start(TestServer.nextStarted());
        info.findViewById(R.id.category_tabrow).performClick();
        MemberActivity members = TestServer.start(TestServer.nextStarted());
        View list = Steps.root(members);
        waitText(list, c.nickname);
        assertNotNull(text(list, "圈主"));

        // A long press opens the member's menu. The flag records the menu being dismissed after
        // the action.
        Steps.press(list, b.nickname);
        boolean[] closed = {false};
        ((MenuDialog) Steps.dialog()).setOnDismiss(() -> closed[0] = true);
        tap(Steps.root(Steps.dialog()), "设为管理员");
        TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(closed[0]);
        // b becomes an admin (role 2), and the list shows the admin label.
        assertEquals(2, GroupApi.role(g, b.id));
        assertNotNull(text(list, "管理员"));

        // Removing c needs a confirm. Then c's row leaves the list and c's role becomes 0.
        Steps.press(list, c.nickname);
        tap(Steps.root(Steps.dialog()), "移除该成员");
        tap(Steps.root(Steps.dialog()), "确定");
        TestServer.waitFor(() -> text(list, c.nickname) == null);
        assertEquals(0, GroupApi.role(g, c.id));

        // An admin may not remove another admin.
        Store.User b2 = TestServer.user("队员");
        // b2 joins directly as an admin, and b, now also an admin, calls kick on b2 and gets the
        // refusal message back.
        synchronized (store) {
            GroupApi.addMember(g, b2.id, 2);
        }
        assertEquals("不能移除圈主或管理员", TestServer.as(b, "v3/group/kick", "{\"groupId\":" + g.id + ",\"userIds\":" + b2.id + "}").get("message").getAsString());

        // Inviting: the friend picked in the chooser gets an invitation, and accepting it joins.
        assertEquals("邀请", ((TextView) Steps.toolbar(members).getRightView()).getText().toString());
        // The invite button starts the chooser with type 17. The test skips that screen and posts
        // the choice event it would send, with d built from the server's user view.
        Steps.toolbar(members).getRightView().performClick();
        assertEquals(17, TestServer.nextStarted().getIntExtra("type", 0));
        User friend = new Gson().fromJson(store.userView(d, null, TestServer.get().baseUrl()), User.class);
        EventBus.getDefault().post(new ChooseContactOrTopicEvent(17, Collections.singletonList(friend), null));
        MessageApi.Message[] invitation = new MessageApi.Message[1];
        // Waits for a type 4 message addressed to d. The one-element array carries it out, since
        // the lambda can only read effectively final locals.
        TestServer.waitFor(() -> {
            synchronized (store) {
                for (MessageApi.Message m : store.messageData.messages) if (m.type == 4 && m.toId == d.id) invitation[0] = m;
            }
            return invitation[0] != null;
        });
        assertEquals(g.id, invitation[0].objectId);
        // The invitation points at the group, and d accepting it through the request endpoint
        // makes d a member (role 3).
        TestServer.as(d, "v3/msg/request/process", "{\"id\":" + invitation[0].id + ",\"accept\":1}");
        assertEquals(3, GroupApi.role(g, d.id));
    }
}
