/*
 * Covers a person's home, a public page's home, the public page lists, and pages or users that
 * cannot be found. Each screen is driven with the SocialSteps helpers against the in-process
 * server. People and follows are seeded into the Store under its lock. Public pages are seeded
 * records looked up by id. Two tests make me the creator of one and undo that in a finally block
 * so later tests see the seed as it was. The cover check reads the top-left pixel of each
 * placeholder image and compares it with the name's text colour by WCAG contrast.
 */
package com.obrinor.app.business.homepage;

import static com.obrinor.app.TestServer.user;
import static com.obrinor.app.business.friends.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.component.aty.ContentEdtActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private Store store;
    private LoginUser me;

    @Before
    public void setUp() {
        store = TestServer.get().store;
        me = TestServer.signIn("我");
    }

    /** A person's home (goUserHome) or a page's (goPublicPageHome). */
    private static PersonPageActivity home(long id, boolean page) throws Exception {
        // The same screen serves both kinds of home, and is_page picks the page home.
        return open(PersonPageActivity.class, new Intent().putExtra("id", id).putExtra("is_page", page));
    }

    private void setCreator(long page, Long user) {
        // A null user removes creatorUname from the page's seed record, undoing an earlier set.
        // Otherwise the user's id is stored there, which the creator tests rely on.
        synchronized (store) {
            if (user == null) store.seedById("pages", page).remove("creatorUname");
            else store.seedById("pages", page).addProperty("creatorUname", user);
        }
    }

    @Test
    public void aPersonsHomePage() throws Exception {
        // b gets an intro and loved sport 12, and follows page 2, so b's counts read 0 friends and
        // 1 follow.
        Store.User b = user("跑友");
        b.briefIntroduction = "爱跑步";
        b.loveSport.add(12L);
        follow(b.id, 2);
        PersonPageActivity page = home(b.id, false);
        // The screen fills in after loading, so the name is awaited before any other field is
        // read.
        TestServer.waitFor(() -> b.nickname.equals(text(page, R.id.user_name_tv)));
        assertEquals("好友 0 · 关注 1", text(page, R.id.user_info_tv));
        assertEquals("动态", tab(page, 1).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.publish_btn).getVisibility());
        // Without photos: placeholders for the avatar and the cover under the white name.
        assertTrue(((FrescoImgView) page.findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());
        assertTrue(((FrescoImgView) page.findViewById(R.id.user_bg_img)).getHierarchy().hasPlaceholderImage());
        tab(page, 2).select();
        tab(page, 0).select();
        // After selecting tab 2 and then tab 0, the test waits for tab 0 to show the intro and the
        // loved sport.
        TestServer.waitFor(() -> textView(page, "爱跑步") != null && textView(page, "骑行") != null);

        tap(textView(page, "更多资料"));
        MoreInfoActivity more = TestServer.start(TestServer.nextStarted());
        // More info opens MoreInfoActivity, which repeats the name and intro. Tapping the follow
        // count opens the followed pages, where page 2's cell offers a follow button.
        assertTrue(textView(more, b.nickname) != null && textView(more, "爱跑步") != null);
        tap(textView(page, "关注"));
        PublicPageActivity follows = TestServer.start(TestServer.nextStarted());
        assertEquals("关注", title(follows));
        assertEquals("关注", label(waitCell(follows, "周末骑行社").getOperateView()));

        page.findViewById(R.id.add_friend_layout).performClick();
        // Adding b sends a request. The button waits for verification and is disabled, and the
        // friend count stays at 0 until b answers.
        TestServer.waitFor(() -> "等待验证".equals(text(page, R.id.add_friend_btn)));
        assertFalse(page.findViewById(R.id.add_friend_layout).isEnabled());
        assertEquals("好友 0 · 关注 1", text(page, R.id.user_info_tv));
    }

    private static int colour(Activity a, int image) {
        // Decodes the image resource and reads its top-left pixel as an ARGB int.
        return BitmapFactory.decodeResource(a.getResources(), image).getPixel(0, 0);
    }

    /** The contrast ratio of two colours, as WCAG counts it. */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // For example, white (1.0) against black (0.0) gives 1.05 / 0.05 = 21, the highest ratio
        // possible. The test asks for at least 4.5.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        double[] weight = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            // Red, green and blue are taken from bits 16, 8 and 0 and scaled to 0..1. Each is
            // linearised (divided by 12.92 when small, otherwise raised to 2.4) and weighted, and
            // alpha is ignored. For example, white sums to 0.2126 + 0.7152 + 0.0722 = 1.0.
            double c = (colour >> (16 - 8 * i) & 255) / 255.0;
            l += weight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** Taps the section header drawn (so placed) above a row of a sticky-header list. */
    private static void tapHeaderAbove(RecyclerView list, View row) {
        // Draws the list once onto a full-screen bitmap so its decorations draw the sticky headers
        // before the touch.
        list.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at x 10, two pixels above the row's top, land on the header
            // drawn just above that row.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, row.getTop() - 2, 0));
        }
    }

    @Test
    public void aPublicPagesHomeFollowAndFans() throws Exception {
        Store.User fan = user("粉丝");
        follow(fan.id, 1);
        int before;
        synchronized (store) {
            // The fan count is read after fan follows, so before already includes fan and anyone
            // the seed holds.
            before = store.pageFans.get(1L).size();
        }
        PersonPageActivity page = home(1, true);
        TestServer.waitFor(() -> "城市跑团".equals(text(page, R.id.user_name_tv)));
        // The cover shown until its photo loads: dark under the white name, and not a person page's.
        int cover = colour(page, R.mipmap.m_public_bg);
        // The placeholder cover must give the name at least 4.5 contrast and must differ from a
        // person page's placeholder.
        assertTrue(contrast(cover, ((TextView) page.findViewById(R.id.user_name_tv)).getCurrentTextColor()) >= 4.5);
        assertNotEquals(colour(page, R.mipmap.m_person_bg), cover);
        assertEquals(before + " 人关注", text(page, R.id.user_info_tv));
        assertEquals("关注", text(page, R.id.add_friend_btn));
        assertEquals("相册", tab(page, 2).getText().toString());
        // Following raises the toast, adds one to the count and hides the follow control.
        assertEquals("关注成功", tapToast(page.findViewById(R.id.add_friend_layout)));
        assertEquals((before + 1) + " 人关注", text(page, R.id.user_info_tv));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.add_friend_layout).getVisibility());

        tab(page, 0).select();
        // Tab 0's fragment view is the info list. It is laid out until its last child is a nested
        // list, whose header is then tapped to open the fans screen.
        RecyclerView info = (RecyclerView) page.getSupportFragmentManager().getFragments().get(0).getView();
        TestServer.waitFor(() -> {
            layOut(info, 1920);
            return info.getChildAt(info.getChildCount() - 1) instanceof RecyclerView;
        });
        tapHeaderAbove(info, info.getChildAt(info.getChildCount() - 1));
        FansListActivity fans = TestServer.start(TestServer.nextStarted());
        // My own row has no add-friend control, while fan's row offers one.
        assertEquals(View.INVISIBLE, row(fans, me.nickname).findViewById(R.id.frends_recommend_addfriends_layout).getVisibility());
        assertEquals("加好友", label(row(fans, fan.nickname).findViewById(R.id.frends_recommend_tv_addfriends)));

        menuButton(page).performClick();
        menu("取消关注");
        // Unfollowing from the menu brings the count back to before.
        TestServer.waitFor(() -> (before + " 人关注").equals(text(page, R.id.user_info_tv)));
        assertEquals("关注", text(page, R.id.add_friend_btn));
    }

    @Test
    public void theCreatorEditsThePagesInfo() throws Exception {
        // Makes me creator of page 3. The finally block undoes this and restores the intro that
        // the test changes.
        setCreator(3, me.getId());
        try {
            PersonPageActivity page = home(3, true);
            TestServer.waitFor(() -> "游泳教练张".equals(text(page, R.id.user_name_tv)));
            // The creator's page has a messages tab, and selecting it shows the publish button.
            assertEquals("消息", tab(page, 2).getText().toString());
            tab(page, 2).select();
            assertEquals(View.VISIBLE, page.findViewById(R.id.publish_btn).getVisibility());
            tab(page, 0).select();
            TestServer.waitFor(() -> textView(page, "更多资料") != null);
            tap(textView(page, "更多资料"));
            MoreInfoActivity more = TestServer.start(TestServer.nextStarted());
            assertEquals("编辑", label(menuButton(more)));
            menuButton(more).performClick();
            // A page whose contact came without a value (null, not "").
            Intent editing = TestServer.nextStarted();
            PublicPage noContact = (PublicPage) editing.getSerializableExtra("public_page");
            noContact.setContact(null);
            MoreInfoActivity edit = TestServer.start(editing.putExtra("public_page", noContact));
            // Tapping the intro opens the text editor. Its result is delivered back by hand, then
            // saving raises the toast and finishes both info screens.
            tap(textView(edit, "游泳教学。"));
            Intent asked = TestServer.nextStarted();
            ContentEdtActivity content = TestServer.start(asked);
            ((EditText) content.findViewById(R.id.content_edt)).setText("成人和少儿游泳教学。");
            menuButton(content).performClick();
            shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(content).getResultIntent());
            assertEquals("修改成功", tapToast(menuButton(edit)));
            assertTrue(edit.isFinishing() && more.isFinishing());
            synchronized (store) {
                // The new intro reached page 3's seed record.
                assertEquals("成人和少儿游泳教学。", store.seedById("pages", 3).get("briefIntroduction").getAsString());
            }
        } finally {
            setCreator(3, null);
            synchronized (store) {
                store.seedById("pages", 3).addProperty("briefIntroduction", "游泳教学。");
            }
        }
    }

    /** Recommended pages (type 1), the pages I follow (2), my pages to choose one from (3, as sharing opens it). */
    @Test
    public void publicPageLists() throws Exception {
        PublicPageActivity recommended = open(PublicPageActivity.class, new Intent().putExtra("type", 1));
        assertEquals("推荐主页", title(recommended));
        // Following page 1 from its cell turns the button into the followed label.
        assertEquals("操作成功", tapToast(waitCell(recommended, "城市跑团").getOperateView()));
        assertEquals("已关注", label(cell(recommended, "城市跑团").getOperateView()));

        PublicPageActivity followed = open(PublicPageActivity.class, new Intent().putExtra("type", 2));
        assertEquals("我的关注", title(followed));
        waitCell(followed, "城市跑团");
        // The followed list holds page 1, now followed, but not page 2.
        assertEquals(null, cell(followed, "周末骑行社"));

        setCreator(2, me.getId());
        try {
            // With me as creator of page 2 and ONLY_SELECT_ITEM set, tapping my page finishes the
            // chooser without starting another screen.
            ItemClickEvent.ONLY_SELECT_ITEM = true;
            PublicPageActivity mine = open(PublicPageActivity.class, new Intent().putExtra("type", 3));
            assertEquals("我的主页", title(mine));
            waitCell(mine, "周末骑行社").performClick();
            assertTrue(mine.isFinishing() && TestServer.nextStarted() == null);
        } finally {
            setCreator(2, null);
        }
    }

    @Test
    public void missingPagesAndUsersAndAStaleFollow() throws Exception {
        PersonPageActivity none = home(999, true);
        // Page 999 has no record, so the screen shows an alert, and confirming it finishes the
        // screen.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该主页不存在") != null);
        confirm();
        assertTrue(none.isFinishing());
        // A missing user is reported by a toast raised while its home starts, not by an alert.
        assertEquals("该用户不存在", toast(() -> home(999999, false)));

        follow(me.getId(), 2);
        PersonPageActivity page = home(2, true);
        TestServer.waitFor(() -> "周末骑行社".equals(text(page, R.id.user_name_tv)));
        synchronized (store) {
            // Removing me from page 2's fans behind the screen's back makes the unfollow get the
            // server's not-following answer.
            store.pageFans.get(2L).remove(me.getId());
        }
        menuButton(page).performClick();
        assertEquals("还没有关注该主页", toast(() -> { menu("取消关注"); return null; }));
    }
}
