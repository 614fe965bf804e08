/*
 * Robolectric tests that drive the friends screens against the in-process test server's store.
 * Each test signs in as "我", seeds users, friendships or follows in the store, opens an activity,
 * taps views, and then checks labels, toasts, the intents the app started and the relation the
 * store records. The tests share `store` and `me`, which setUp fills before every test. `picked`
 * is written only by the EventBus subscriber, and only while the picker test has this instance
 * registered.
 */
package com.obrinor.app.business.friends;

import static com.obrinor.app.TestServer.user;
import static com.obrinor.app.business.friends.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.friends.act.SinaFriendsAct;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.publish.ChooseContactOrTopicAty;
import com.obrinor.app.business.publish.view.AlphabeticBar;
import com.obrinor.app.business.search.SearchActivity;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.business.thirdplatform.sinawb.SinaAutherActivity;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.obrinor.server.FriendApi;
import com.obrinor.server.Store;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private Store store;
    private LoginUser me;
    private ChooseContactOrTopicEvent picked;

    @Before
    public void setUp() {
        store = TestServer.get().store;
        me = TestServer.signIn("我");
    }

    /**
     * True when FriendApi reports -3 for the pair, which is what the tests expect once `by` has
     * sent `of` a request. The read locks the store so it cannot interleave with other code that
     * synchronizes on it.
     */
    private boolean asked(long by, long of) {
        synchronized (store) {
            return FriendApi.relation(store, by, of) == -3;
        }
    }

    /** The hub, as the home screen's add icon opens it. */
    private AddFriendsOrPageAct hub() throws Exception {
        return open(AddFriendsOrPageAct.class, new Intent());
    }

    /** Types into the search screen the app just opened and presses the keyboard's search key. */
    private static SearchActivity search(String keyword) throws Exception {
        // Takes the intent the app most recently started, so a tap that opens the search screen
        // must come just before this call.
        SearchActivity search = TestServer.start(TestServer.nextStarted());
        EditText box = search.findViewById(R.id.ed_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void hubShowsRecommendedFriendsAndSendsARequest() throws Exception {
        Store.User other = user("跑友");
        AddFriendsOrPageAct hub = hub();
        assertEquals("操作成功", tapToast(waitCell(hub, other.nickname).getOperateView()));
        assertEquals("等待验证", label(cell(hub, other.nickname).getOperateView()));
        assertTrue(asked(me.getId(), other.id));
    }

    @Test
    public void phoneContactsAreMatchedWithUsersAndInvitedBySms() throws Exception {
        Store.User zhang = user("张");
        // Building the number from the id gives each user a distinct mobile number. For example,
        // id 5 gives "13800000005".
        zhang.mobile = String.valueOf(13800000000L + zhang.id);
        // The contact is stored as "138 00000005", with a space after the first three digits. The
        // match asserted below therefore shows that the app's matching tolerates that formatting.
        PhoneBook.add("张三", zhang.mobile.substring(0, 3) + " " + zhang.mobile.substring(3));
        PhoneBook.add("李四", "13900000002");
        AddressFriendsActivity a = open(AddressFriendsActivity.class, new Intent());
        a.findViewById(R.id.friends_btn_begin).performClick();
        View add = row(a, "张三").findViewById(R.id.frends_recommend_tv_addfriends);
        assertEquals("加好友", label(add));
        tap(add);
        assertEquals("等待验证", label(add));
        // The request reaches the store asynchronously, so the test polls instead of checking
        // once.
        TestServer.waitFor(() -> asked(me.getId(), zhang.id));
        View invite = row(a, "李四").findViewById(R.id.frends_recommend_tv_addfriends);
        assertEquals("邀请", label(invite));
        tap(invite);
        Intent sms = TestServer.nextStarted();
        assertEquals("smsto:13900000002", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(me.nickname));

        // 张三's row, recycled for 李四 (not on the app), opens no one's home when tapped.
        RecyclerView list = (RecyclerView) row(a, "张三").getParent();
        // Rebinds 張三's view holder to 李四's adapter position. The click then exercises the state of
        // a recycled row, not a freshly created one.
        RecyclerView.ViewHolder held = list.getChildViewHolder(row(a, "张三"));
        list.getAdapter().onBindViewHolder(held, list.getChildViewHolder(row(a, "李四")).getAdapterPosition());
        held.itemView.performClick();
        // Runs any work posted to the main looper, so a start queued by the click would have been
        // recorded before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestServer.nextStarted());
    }

    /** A phone without the Weibo, QQ and WeChat apps: each entry says so. */
    @Test
    public void weiboQqAndWeChatOnAPhoneWithoutThoseApps() throws Exception {
        AddFriendsOrPageAct hub = hub();
        hub.findViewById(R.id.search_friends_wb).performClick();
        Intent auth = TestServer.nextStarted();
        // Starting the auth intent is what shows the toast, so the start runs inside toast(...).
        assertEquals("not install weibo client!", toast(() -> TestServer.start(auth)));
        hub.findViewById(R.id.search_friends_qq).performClick();
        Intent qq = TestServer.nextStarted();
        // The QQ share text must carry the signed-in user's nickname.
        assertTrue(((ShareUtil.ShareInfo) qq.getSerializableExtra("data")).desc.contains(me.nickname));
        assertEquals("请先安装QQ再分享", toast(() -> TestServer.start(qq)));
        // The WeChat SDK's classes load only with the JVM's bytecode verifier relaxed (surefire argLine).
        assertEquals("请先安装微信再分享", tapToast(hub.findViewById(R.id.search_friends_wx)));
    }

    @Test
    public void searchPeopleByNameAndAddThem() throws Exception {
        Store.User other = user("长跑者");
        hub().findViewById(R.id.friends_edt_search).performClick();
        SearchActivity search = search(other.nickname);
        View add = row(search, other.nickname).findViewById(R.id.frends_recommend_tv_addfriends);
        assertEquals("加好友", label(add));
        assertEquals("已申请加为好友", tapToast(add));
        assertEquals("等待验证", label(row(search, other.nickname).findViewById(R.id.frends_recommend_tv_addfriends)));
        row(search, other.nickname).performClick();
        assertEquals(other.id, TestServer.nextStarted().getLongExtra("id", 0));
    }

    @Test
    public void findPagesAndFollowOrUnfollowThem() throws Exception {
        AddFriendsOrPageAct hub = hub();
        // Tab index 1 is the pages tab, and the next line checks its title before selecting it.
        TabLayout.Tab pagesTab = ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1);
        assertEquals("主页", pagesTab.getText().toString());
        pagesTab.select();
        waitCell(hub, "城市跑团").performClick();
        // The page shown as 城市跑团 has id 1. The picker test below follows it by that same id.
        assertEquals(1, TestServer.nextStarted().getLongExtra("id", 0));

        // Fragment index 1 belongs to the pages tab, so this search box is that tab's own box, not
        // the friends tab's.
        hub.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.friends_edt_search).performClick();
        SearchActivity search = search("骑行");
        assertEquals("关注", label(waitCell(search, "周末骑行社").getOperateView()));
        // A second tap on the same button undoes the follow, and the label flips between 关注 and
        // 已关注.
        assertEquals("操作成功", tapToast(cell(search, "周末骑行社").getOperateView()));
        assertEquals("已关注", label(cell(search, "周末骑行社").getOperateView()));
        assertEquals("操作成功", tapToast(cell(search, "周末骑行社").getOperateView()));
        assertEquals("关注", label(cell(search, "周末骑行社").getOperateView()));
    }

    @Test
    public void friendListsAndRemovingAFriend() throws Exception {
        Store.User b = user("好友"), c = user("朋友的朋友");
        befriend(me.getId(), b.id);
        befriend(b.id, c.id);
        ObrinorFriendsAty mine = open(ObrinorFriendsAty.class, new Intent());
        assertEquals("我的好友", title(mine));
        waitCell(mine, b.nickname).performClick();
        PersonPageActivity home = TestServer.start(TestServer.nextStarted());
        TestServer.waitFor(() -> b.nickname.equals(text(home, R.id.user_name_tv)));
        // b's count of 2 is made of me and c. Deleting me below drops it to 1.
        assertEquals("好友 2 · 关注 0", text(home, R.id.user_info_tv));

        tab(home, 0).select();
        TestServer.waitFor(() -> textView(home, "好友") != null);
        tap(textView(home, "好友"));
        ObrinorFriendsAty theirs = TestServer.start(TestServer.nextStarted());
        assertEquals("TA的好友", title(theirs));
        View add = waitCell(theirs, c.nickname).getOperateView();
        assertEquals("加好友", label(add));
        // From another user's list, the row offers a request to c, who is not yet my friend.
        assertEquals("已申请加为好友", tapToast(add));
        assertEquals("等待验证", label(cell(theirs, c.nickname).getOperateView()));

        menuButton(home).performClick();
        menu("删除好友");
        // The toast only appears after the confirm dialog is accepted, so confirm() runs inside
        // toast(...).
        assertEquals("已删除好友", toast(() -> { confirm(); return null; }));
        assertEquals("好友 1 · 关注 0", text(home, R.id.user_info_tv));
        assertEquals("加好友", text(home, R.id.add_friend_btn));
    }

    @Subscribe
    public void onPicked(ChooseContactOrTopicEvent e) {
        picked = e;
    }

    private ChooseContactOrTopicAty picker() throws Exception {
        return open(ChooseContactOrTopicAty.class, new Intent().putExtra("type", 21)
                .putExtra("choose_mode", Constant.ChooseMode.SINGLE).putExtra("from_tag", "comment"));
    }

    /** Friends and followed pages under their pinyin letters; the bar jumps to a letter; a tap picks. */
    @Test
    public void friendPickerWithItsLetterBar() throws Exception {
        me.setUname(me.getId());
        Store.User zhang = user("张");
        befriend(me.getId(), zhang.id);
        // Follows page 1, which the picker lists under its pinyin letter C next to friend 張 under
        // Z.
        follow(me.getId(), 1);
        ChooseContactOrTopicAty chooser = picker();
        waitCell(chooser, zhang.nickname);
        assertEquals("C", letter(chooser, "城市跑团"));
        assertEquals("Z", letter(chooser, zhang.nickname));

        RecyclerView list = find(chooser.getWindow().getDecorView(), RecyclerView.class, r -> true);
        list.scrollToPosition(0);
        // The list is laid out again after the scroll, so the layout manager's visible positions
        // reflect it.
        layOut(list, 100);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, lm.findFirstVisibleItemPosition());
        AlphabeticBar bar = chooser.findViewById(R.id.alphabet_bar);
        // The bar gets a 20×280 box. The touch at y=265 lands near its bottom edge, so it selects
        // one of the last letters, and the list then scrolls until item 2 is the last one visible.
        bar.layout(0, 0, 20, 280);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 265, 0));
        layOut(list, 100);
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        assertEquals(2, lm.findLastVisibleItemPosition());

        // Registered only around the click, so the picked event reaches this instance. The
        // assertions read `picked` after it has been unregistered.
        EventBus.getDefault().register(this);
        row(chooser, zhang.nickname).performClick();
        EventBus.getDefault().unregister(this);
        assertTrue(chooser.isFinishing());
        assertEquals("comment", picked.fromTag);
        assertEquals(zhang.id, ((User) picked.getData().get(0)).getId());

        // A friend made since: the kept list is brought up to date.
        Store.User li = user("李");
        befriend(me.getId(), li.id);
        // A picker opened after the new friendship must list 李.
        waitCell(picker(), li.nickname);
    }

    private static String letter(ChooseContactOrTopicAty a, String name) throws Exception {
        return label(row(a, name).findViewById(R.id.tv_quick_letter));
    }

    @Test
    public void emptyPhoneBookStaleWeiboTokenAndStaleRequests() throws Exception {
        AddressFriendsActivity a = open(AddressFriendsActivity.class, new Intent());
        // This test adds no contacts, so starting the match gives the empty-phone-book toast.
        assertEquals("通讯录为空或无法获取通讯录权限，请检查后重试", tapToast(a.findViewById(R.id.friends_btn_begin)));

        // A Weibo token kept from an earlier sign-in: the server can't use it (1039), so the list closes and Weibo is asked again.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken("old-token");
        // The expiry is one hour ahead, so the token passes local checks, and the server's
        // rejection is what closes the list.
        token.setExpiresTime(System.currentTimeMillis() + 3600000);
        AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
        AddFriendsOrPageAct hub = hub();
        hub.findViewById(R.id.search_friends_wb).performClick();
        SinaFriendsAct sina = TestServer.start(TestServer.nextStarted());
        TestServer.waitFor(sina::isFinishing);
        assertEquals(SinaAutherActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());

        // They became friends meanwhile: the server's refusal shows.
        Store.User other = user("老朋友");
        // The cell is fetched before the friendship exists, so its button still offers a request.
        // Tapping it afterwards shows the server's refusal.
        View add = waitCell(hub(), other.nickname).getOperateView();
        befriend(other.id, me.getId());
        assertEquals("你们已经是好友了", tapToast(add));
    }
}
