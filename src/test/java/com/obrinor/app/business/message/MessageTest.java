/*
 * Exercises messaging end to end: inbox counts and lists on MainActivity's messages tab, friend
 * requests, one-to-one chat, and a public page's own inbox. setUp signs in a fresh recipient whose
 * nickname gets a suffix from System.nanoTime. Other users then act through TestServer.as against
 * the shared Store, and the screens are checked with the view-tree helpers text, row, root and
 * badge. Most direct reads and writes of Store here hold the store's monitor. Results are awaited
 * with TestServer.waitFor because the app's requests finish asynchronously, and unread reads the
 * server's counts to confirm what the screens cleared.
 */
package com.obrinor.app.business.message;

import static com.obrinor.app.TestServer.as;
import static com.obrinor.app.TestServer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import com.google.gson.JsonObject;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.feed.FeedDetailActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;
import com.obrinor.server.FriendApi;
import com.obrinor.server.PageApi;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Messages: the inbox lists and their unread counts, requests, chat, a page's inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private Store store;
    private LoginUser me;

    @Before
    public void setUp() {
        store = TestServer.get().store;
        // The remainder keeps the suffix below 100000, for example 123456789 % 100000 = 56789, so
        // each test's recipient gets its own nickname.
        me = TestServer.signIn("收信人" + System.nanoTime() % 100000);
    }

    /** The TextView showing text that contains this, or null. */
    public static TextView text(View v, String part) {
        // Depth-first search in which a view counts only if it is shown, so text inside a gone or
        // invisible parent reads as absent; the "== null" waits rely on this.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        // Groups are descended only when shown themselves, children are searched in index order,
        // and the first match wins.
        if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list row (a child of a RecyclerView) holding this view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        // Precondition: v sits inside a RecyclerView row; the loop climbs until the direct parent
        // is the list and returns that child.
        return v;
    }

    public static View root(Activity a) {
        // The decor view covers the whole window, so searches from it also reach the toolbar and
        // title, not only the content view.
        return a.getWindow().getDecorView();
    }

    /** The badge text on a row of the messages tab, or null when no badge shows. */
    static String badge(View row) {
        // The badge TextView is reached through the row's tag, the same convention used on
        // msg_num_tv; a missing tag and a badge that is not VISIBLE both read as null.
        TextView b = (TextView) row.getTag();
        return b == null || b.getVisibility() != View.VISIBLE ? null : b.getText().toString();
    }

    private int unread(String kind) throws Exception {
        // Asks the server, as the recipient, for unread counts with userType 1 and reads one named
        // count from "result", such as "praise", "notice" or "letter".
        return as(meIn(store, me), "v3/msg/unReadCount", "{\"userType\":1}").getAsJsonObject("result").get(kind).getAsInt();
    }

    @Test
    public void theInboxListsShowWhatOthersDidAndReadingClearsTheirCounts() throws Exception {
        Store.User fan = user("跑友");
        Store.Feed feed = new Store.Feed();
        feed.creator = me.getId();
        feed.type = 1;
        feed.content = "今天跑了十公里";
        // addFeed gives the feed the id that the praise and comment requests below refer to.
        synchronized (store) {
            store.addFeed(feed);
        }
        // One praise, plus one comment that also mentions the recipient by nickname, gives one
        // praise and two notices: three in all on the tab.
        as(fan, "v3/feed/praise", "{\"id\":" + feed.id + "}");
        as(fan, "v3/feed/comment/save", "{\"feedId\":" + feed.id + ",\"content\":\"厉害 @" + me.nickname + " 下次一起\"}");

        // The main screen: a count on the messages tab; on the tab, a count on each row and the system letters.
        MainActivity main = mainOnMessagesTab();
        // The tab's count TextView is likewise kept in msg_num_tv's tag.
        assertEquals("3", ((TextView) main.findViewById(R.id.msg_num_tv).getTag()).getText().toString());
        View praised = main.findViewById(R.id.msg_praised_tv), notices = main.findViewById(R.id.msg_notice_tv);
        assertEquals("1", badge(praised));
        assertEquals("2", badge(notices));
        // The welcome system letter loads after the tab opens, so it is awaited before its row's
        // avatar is checked for a placeholder.
        TestServer.waitFor(() -> text(root(main), "欢迎来到城市跑团") != null);
        assertTrue(((FrescoImgView) row(text(root(main), "欢迎来到城市跑团")).findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());

        // Praises: the row, and the count cleared on the tab and on the server.
        praised.performClick();
        // nextStarted returns the intent the click recorded; the row badge clears and the tab
        // total drops from 3 to 2 at the click, before the list opens.
        Intent open = TestServer.nextStarted();
        assertEquals(1, open.getIntExtra("type", 0));
        assertNull(badge(praised));
        assertEquals("2", ((TextView) main.findViewById(R.id.msg_num_tv).getTag()).getText().toString());
        Activity praises = TestServer.start(open);
        TestServer.waitFor(() -> text(root(praises), fan.nickname) != null);
        assertTrue(text(root(praises), fan.nickname).getText().toString().contains("赞了你的照片"));
        // Once the praises list has loaded, the server's praise count is zero.
        assertEquals(0, unread("praise"));

        // Notices: the comment and the mention; a row opens the feed.
        notices.performClick();
        Activity list = TestServer.start(TestServer.nextStarted());
        TestServer.waitFor(() -> text(root(list), "在评论中提到我") != null);
        assertNotNull(text(root(list), "评论你的照片"));
        // A notice row opens FeedDetailActivity with the feed's id in the "id" extra.
        row(text(root(list), "评论你的照片")).performClick();
        Intent detail = TestServer.nextStarted();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(feed.id, detail.getLongExtra("id", 0));
        assertEquals(0, unread("notice"));
    }

    private static Store.User meIn(Store store, LoginUser me) {
        // Read under the store's monitor, like the other direct Store accesses in this class.
        synchronized (store) {
            return store.user(me.getId());
        }
    }

    private MainActivity mainOnMessagesTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is opened only after msgNum is set, so the badges asserted afterward have counts
        // behind them.
        TestServer.waitFor(() -> main.msgNum != null);
        main.findViewById(R.id.main_message).performClick();
        // Idling the main looper runs the tab switch and anything it posted before the caller
        // inspects views.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void aFriendRequestIsAcceptedOrIgnoredFromTheMessagesTab() throws Exception {
        Store.User asker = user("请求者"), stranger = user("陌生人"), late = user("迟到者");
        // Each of the three users sends the recipient a friend request with op 4 and funame set to
        // the recipient's id.
        for (Store.User u : new Store.User[]{asker, stranger, late}) as(u, "v3/friend/request/op", "{\"op\":4,\"funame\":" + me.getId() + "}");
        MainActivity main = mainOnMessagesTab();
        // The test waits for the last asker's row to appear before checking the first asker's row.
        TestServer.waitFor(() -> text(root(main), late.nickname) != null);
        assertTrue(text(root(main), asker.nickname).getText().toString().contains("请求加你为好友"));
        assertTrue(((FrescoImgView) row(text(root(main), asker.nickname)).findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());

        row(text(root(main), asker.nickname)).findViewById(R.id.agree_tv).performClick();
        // The wait covers both the toast and the asker's row leaving the list, so the accept has
        // been answered and applied.
        TestServer.waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()) && text(root(main), asker.nickname) == null);
        row(text(root(main), stranger.nickname)).findViewById(R.id.ignore_tv).performClick();
        TestServer.waitFor(() -> text(root(main), stranger.nickname) == null);
        synchronized (store) {
            // Accepting makes friends, while ignoring removes the stranger's pending request
            // without making friends.
            assertTrue(FriendApi.areFriends(store, me.getId(), asker.id));
            assertFalse(FriendApi.areFriends(store, me.getId(), stranger.id));
            assertFalse(store.friendRequests.get(me.getId()).contains(stranger.id));
        }
        // The asker hears of it.
        assertTrue(as(asker, "v3/msg/notice/list", "{}").toString().contains("\"type\":6"));

        // A request that is gone meanwhile (they became friends another way): the server's answer shows.
        as(meIn(store, me), "v3/friend/request/op", "{\"op\":4,\"funame\":" + late.id + "}");
        row(text(root(main), late.nickname)).findViewById(R.id.agree_tv).performClick();
        TestServer.waitFor(() -> "请求不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A chat screen, once its letters have loaded. */
    private ChatActivity chat(Intent extras) throws Exception {
        // The application context builds the explicit intent, and the caller's extras choose which
        // user or page the chat is with.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(extras);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerview);
        // The adapter's data stays null until the first letter list arrives, so the returned chat
        // already shows its loaded state.
        TestServer.waitFor(() -> ((BaseRecyclerViewAdapter) list.getAdapter()).getDatas() != null);
        return chat;
    }

    private static com.obrinor.app.model.User model(Store.User u) {
        Store store = TestServer.get().store;
        synchronized (store) {
            // userView renders the server's JSON for the user, and Gson turns it into the app's
            // model so it can travel in the "user" extra.
            return new Gson().fromJson(store.userView(u, null, TestServer.get().baseUrl()), com.obrinor.app.model.User.class);
        }
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.content_edt)).setText(text);
        chat.findViewById(R.id.send_tv).performClick();
    }

    /** Presses a view for a second (a long press) and lets go. */
    private static void longPress(View v) {
        // Down at time 0, a one-second idle so the long-press timeout fires, then up at 1000 ms on
        // the same point so the touch does not count as a move.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps "确定" in the center dialog. */
    private static void confirm() {
        // Precondition: a center dialog has just been opened, since this clicks the sure button of
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
    }

    private static void chooseInList(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private int letters(Store.User u, int receiveType, long receiveId) throws Exception {
        // Counts the letters the server lists for u's conversation with receiveId, a user when
        // receiveType is 1 and a page when it is 2; with pageSize 20, any count above 20 reads as
        // 20.
        return as(u, "v3/msg/letter/chat/list", "{\"sendType\":1,\"sendId\":" + u.id + ",\"receiveType\":" + receiveType
                + ",\"receiveId\":" + receiveId + ",\"pageSize\":20}").getAsJsonArray("result").size();
    }

    @Test
    public void chatSendsLettersShowsThemInOrderAndDeletesThem() throws Exception {
        Store.User friend = user("聊友");
        Intent withFriend = new Intent().putExtra("user", model(friend));
        ChatActivity chat = chat(withFriend);
        send(chat, "第一封信");
        // The server has the letter once the friend's side of the conversation lists one.
        TestServer.waitFor(() -> letters(friend, 1, me.getId()) == 1);
        // Shown at once, marked as sending until the server has it.
        TestServer.waitFor(() -> text(root(chat), "第一封信") != null
                && row(text(root(chat), "第一封信")).findViewById(R.id.send_state_layout).getVisibility() == View.GONE);
        // The friend replies through the server, so the reply shows only in the chat opened next.
        as(friend, "v3/msg/letter/save", "{\"sendType\":1,\"sendId\":" + friend.id + ",\"receiveType\":1,\"receiveId\":" + me.getId() + ",\"content\":\"收到了\"}");

        // Opened again: both letters, the older above.
        ChatActivity again = chat(withFriend);
        TestServer.waitFor(() -> text(root(again), "收到了") != null);
        RecyclerView list = (RecyclerView) again.findViewById(R.id.recyclerview);
        // Adapter positions, not child indices, are compared: the older letter has the lower
        // position.
        assertTrue(list.getChildAdapterPosition(row(text(root(again), "第一封信"))) < list.getChildAdapterPosition(row(text(root(again), "收到了"))));
        for (String letter : new String[]{"第一封信", "收到了"}) {   // neither of us has a photo
            assertTrue(((FrescoImgView) row(text(root(again), letter)).findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());
        }

        // One letter deleted (only from my side), then the whole conversation.
        longPress(text(root(again), "第一封信"));
        // Item 1 of the long-press menu deletes the single letter, and the confirm dialog then
        // sends the delete.
        chooseInList(1);
        confirm();
        TestServer.waitFor(() -> text(root(again), "第一封信") == null);
        // The deletion is one-sided: the recipient sees one letter, while the friend still sees
        // both.
        assertEquals(1, letters(meIn(store, me), 1, friend.id));
        assertEquals(2, letters(friend, 1, me.getId()));
        // Clearing empties the recipient's side and closes the chat; the friend's side keeps both
        // letters.
        text(root(again), "清空").performClick();
        confirm();
        TestServer.waitFor(again::isFinishing);
        assertEquals(0, letters(meIn(store, me), 1, friend.id));
        assertEquals(2, letters(friend, 1, me.getId()));
    }

    @Test
    public void anEmptyLetterIsNotSentAndAFailedOneIsMarked() throws Exception {
        Store.User gone = user("已注销");
        com.obrinor.app.model.User model = model(gone);
        synchronized (store) {
            // The user is removed from the store after its model was built, leaving a chat partner
            // the server no longer knows, so sending fails.
            store.users.remove(gone.id);
        }
        ChatActivity chat = chat(new Intent().putExtra("user", model));
        send(chat, "");
        shadowOf(getMainLooper()).idle();
        // An empty text adds no row at all; the idle first runs anything the click posted.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recyclerview)).getChildCount());
        send(chat, "还在吗");
        // A failed letter keeps its row and shows send_state_img.
        TestServer.waitFor(() -> text(root(chat), "还在吗") != null && row(text(root(chat), "还在吗")).findViewById(R.id.send_state_img).isShown());
    }

    /** The unread letters of my page 3 as "my pages" get it. */
    private int pageLetters() throws Exception {
        // Looks up page 3 in the pages listed by selfList and returns its letter count, or -1 when
        // that page is not listed.
        for (JsonElement p : as(meIn(store, me), "v3/common_page/selfList", "{}").getAsJsonArray("result")) {
            if (p.getAsJsonObject().get("id").getAsLong() == 3) return p.getAsJsonObject().get("letter").getAsInt();
        }
        return -1;
    }

    @Test
    public void lettersCountUntilReadAndAPageHasItsOwnInbox() throws Exception {
        Store.User writer = user("写信人");
        as(writer, "v3/msg/letter/save", "{\"sendType\":1,\"sendId\":" + writer.id + ",\"receiveType\":1,\"receiveId\":" + me.getId() + ",\"content\":\"周六一起跑吗\"}");
        // Page 3 comes from the seed data; making the recipient its creator opens its inbox to
        // them, and the finally block removes the property again.
        JsonObject page = store.seedById("pages", 3);
        synchronized (store) {
            page.addProperty("creatorUname", me.getId());
        }
        try {
            // receiveType 2 addresses the page, so this letter counts for the page, not for the
            // recipient.
            as(writer, "v3/msg/letter/save", "{\"sendType\":1,\"sendId\":" + writer.id + ",\"receiveType\":2,\"receiveId\":3,\"content\":\"想报名游泳课\"}");

            // Opened on the messages tab (as a link to it does): the letter counts on the tab and on the letters row
            // (the page's letter does not); reading it clears them.
            Intent toMessages = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("show_type", 2);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMessages).setup().get();
            TestServer.waitFor(() -> "1".equals(badge(main.findViewById(R.id.msg_letter_tv))));
            assertEquals("1", ((TextView) main.findViewById(R.id.msg_num_tv).getTag()).getText().toString());
            main.findViewById(R.id.msg_letter_tv).performClick();
            assertNull(badge(main.findViewById(R.id.msg_letter_tv)));
            Activity letters = TestServer.start(TestServer.nextStarted());
            TestServer.waitFor(() -> text(root(letters), "周六一起跑吗") != null);
            // The page's letter stays out of the recipient's personal letters list.
            assertNull(text(root(letters), "想报名游泳课"));
            row(text(root(letters), writer.nickname)).performClick();
            TestServer.start(TestServer.nextStarted());
            // Opening the conversation marks it read on the server; the wait is needed because
            // that request is asynchronous.
            TestServer.waitFor(() -> unread("letter") == 0);

            // Deleting the conversation from the list.
            longPress(row(text(root(letters), writer.nickname)));
            // Item 0 of a conversation's long-press menu deletes the whole conversation, after
            // which the server lists none of the recipient's letters with the writer.
            chooseInList(0);
            confirm();
            TestServer.waitFor(() -> text(root(letters), writer.nickname) == null);
            assertEquals(0, letters(meIn(store, me), 1, writer.id));

            // The page's inbox (its unread letter shows on my pages), and a reply as the page.
            assertEquals(1, pageLetters());
            PublicPage mine;
            synchronized (store) {
                // pageView renders the page as the server sends it, and Gson builds the PublicPage
                // the inbox screen takes in "public_page".
                mine = new Gson().fromJson(PageApi.pageView(store, page, null, TestServer.get().baseUrl()), PublicPage.class);
            }
            Activity inbox = TestServer.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("type", 2).putExtra("public_page", mine));
            TestServer.waitFor(() -> text(root(inbox), "想报名游泳课") != null);
            row(text(root(inbox), writer.nickname)).performClick();
            Intent reply = TestServer.nextStarted();
            // A reply from the page's inbox carries the page as "src_page", so the chat sends as
            // page 3.
            assertEquals(3, ((PublicPage) reply.getSerializableExtra("src_page")).getId());
            ChatActivity asPage = TestServer.start(reply);
            send(asPage, "欢迎报名");
            // The writer then sees two letters with page 3, and the page's unread count drops to
            // 0.
            TestServer.waitFor(() -> letters(writer, 2, 3) == 2);
            assertEquals(0, pageLetters());
        } finally {
            synchronized (store) {
                // Runs even when an assertion fails, so the seeded page loses the creator set
                // above.
                page.remove("creatorUname");
            }
        }
    }
}
