/*
 * Drives the feed screens end to end under Robolectric against the in-process TestServer, whose
 * Store the helpers edit and read directly. Store reads and writes go through sync, which holds
 * the store's lock. Screen helpers start activities, search the view tree depth-first for shown
 * text or view types, tap views and wait on conditions with TestServer.waitFor. Each test signs in
 * a fresh user, seeds the store, opens a screen and acts on it. It then checks both what the
 * screen shows and what the store holds, taking started intents from TestServer.nextStarted and
 * starting them when the flow goes on.
 */
package com.obrinor.app.business.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.ComplaintActivity;
import com.obrinor.app.business.EDBrowser;
import com.obrinor.app.business.Jobs;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.PhotoGalleryAty;
import com.obrinor.app.business.feed.view.FeedTipView;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.share.ShareActivity;
import com.obrinor.app.component.photoview.PhotoDraweeView;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.view.CenteredImageSpan;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.FeedCell;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.server.AccountApi;
import com.obrinor.server.FeedApi;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** Feed lists, detail, praise, comments, forwards, collections, the share sheet, rich text and the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FeedTest {
    static final Store store = TestServer.get().store;
    /**
     * Up to five digits of the clock, fixed once per class load, appended to names and texts that
     * must not match data other tests leave in the shared store.
     */
    static final String tag = "" + System.nanoTime() % 100000;
    private LoginUser me;

    @Before
    public void signIn() {
        // Runs before every test, so each test acts as a newly signed-in user whose nickname
        // carries its own clock suffix.
        me = TestServer.signIn("动态用户" + System.nanoTime() % 100000);
    }

    // ------------------------------------------------------------------ server side

    static <T> T sync(Callable<T> c) throws Exception {
        // Every store access from the test thread takes this lock, so it does not interleave with
        // any other code that locks the same Store object.
        synchronized (store) {
            return c.call();
        }
    }

    static long user(String nickname) throws Exception {
        // Returns only the new user's id; the Store.User object stays in the store.
        return sync(() -> {
            Store.User u = AccountApi.newUser(store);
            u.nickname = nickname;
            u.state = 1;
            return u.id;
        });
    }

    /** A feed as publishing leaves it: with pictures a photo feed (type 1), without a text one (type 3). */
    static Store.Feed feed(long creator, int pictures, String content) throws Exception {
        return sync(() -> {
            Store.Feed f = new Store.Feed();
            f.creator = creator;
            // Any picture count above zero gives type 1; zero gives type 3.
            f.type = pictures > 0 ? 1 : 3;
            f.source = 1;
            f.content = content;
            for (int i = 0; i < pictures; i++) {
                JsonObject img = new JsonObject();
                // Every picture of a seeded feed points at the same file, so only the count of
                // images differs between feeds.
                img.addProperty("url", "files/page_1.png");
                f.images.add(img);
            }
            // The feed returned is the one added to the store, so later edits to its fields inside
            // sync change what the server serves.
            return store.addFeed(f);
        });
    }

    static FeedApi.Comment comment(Store.Feed f, long user, String content) throws Exception {
        FeedApi.Comment c = new FeedApi.Comment();
        c.feedId = f.id;
        c.userId = user;
        c.content = content;
        // The id is drawn from the "comment" sequence under the lock and set on c before the put.
        // The result is c when no comment had that id, and null otherwise.
        return sync(() -> store.feedData.comments.put(c.id = store.nextId("comment", 1), c) == null ? c : null);
    }

    static List<FeedApi.Comment> comments(Store.Feed f) throws Exception {
        return sync(() -> {
            List<FeedApi.Comment> out = new ArrayList<>();
            // Results follow the comments map's iteration order; tests that index the list by
            // position, such as get(1) for the second comment, rely on that order.
            for (FeedApi.Comment c : store.feedData.comments.values()) if (c.feedId == f.id) out.add(c);
            return out;
        });
    }

    static boolean has(Collection<Long> c, long id) throws Exception {
        // The collection may be changed by server-side handling, so the lookup runs under the
        // store lock; the long id is boxed to Long for contains.
        return sync(() -> c.contains(id));
    }

    // ------------------------------------------------------------------ screens

    static Intent intent(Class<?> cls) {
        // Every screen intent targets the Robolectric application context.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(v)) out.add(cls.cast(v));
        // Depth-first and pre-order: a group is added before its children, so the first element is
        // the outermost match in tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
        return out;
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Throws IndexOutOfBoundsException when no view of that class is under v.
        return all(v, cls).get(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static TextView shown(View root, String text) {
        // A match needs isShown (the view and its ancestors visible) and exactly equal text. The
        // result is null when none matches, so callers that dereference it need the text to be on
        // screen.
        return all(root, TextView.class).stream().filter(t -> t.isShown() && text.contentEquals(t.getText())).findFirst().orElse(null);
    }

    static boolean shows(View root, String text) {
        return shown(root, text) != null;
    }

    /** Taps what reads text, or the nearest clickable view around it. */
    static void tap(View root, String text) {
        // Climbs from the text view through its parents until one has a click listener, so a label
        // inside a clickable row or button taps the row or button.
        View v = shown(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps an entry of the latest dialog (a bottom menu, the share sheet). */
    static void menu(String text) throws Exception {
        // The dialog's entries may appear after the tap that opens it, so this waits for the text
        // and then reads the latest dialog again to tap it.
        TestServer.waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The list row (a RecyclerView child) that shows text. */
    static View row(Activity a, String text) {
        // Stops at the view whose parent is the RecyclerView, i.e. the whole item view, so
        // findViewById on the result reaches only that row's children.
        View v = shown(root(a), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static void waitToast(String text) throws Exception {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets more than a second pass: a list ignores a second tap within a second (EdUtils.isFastDoubleClick). */
    static void later() throws InterruptedException {
        // 1100 ms keeps a safe margin over the one-second window.
        Thread.sleep(1100);
    }

    /** A feed list as UIHelper.goFeedAty opens it, once its cells show. */
    static FeedActivity list(int type, Object... extras) throws Exception {
        return shown(TestServer.start(listIntent(type, extras)));
    }

    static Intent listIntent(int type, Object... extras) {
        Bundle extra = new Bundle();
        // Extras are read in key/value pairs and every value is stored as a String. For example
        // ("uname", 42L) puts "uname" -> "42". An odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) extra.putString((String) extras[i], String.valueOf(extras[i + 1]));
        return intent(FeedActivity.class).putExtra("type", type).putExtra("title", "动态").putExtra("extra", extra);
    }

    static FeedActivity shown(FeedActivity a) throws Exception {
        // Waits for at least one FeedCell to exist in the tree, whether or not it is shown yet.
        TestServer.waitFor(() -> !all(root(a), FeedCell.class).isEmpty());
        return a;
    }

    static FeedCell cell(Activity a) {
        // Takes the first shown cell in tree order; throws NoSuchElementException when none is
        // shown.
        return all(root(a), FeedCell.class).stream().filter(View::isShown).findFirst().get();
    }

    /** A feed's detail opened by id, once the feed and its comments show. */
    static FeedDetailActivity detail(Store.Feed f) throws Exception {
        FeedDetailActivity d = TestServer.start(intent(FeedDetailActivity.class).putExtra("id", f.id));
        // The comment fragment is created and filled asynchronously, so the detail counts as ready
        // only once its list holds loaded data.
        TestServer.waitFor(() -> d.commentListFragment != null && d.commentListFragment.getSwipeRefreshLayout().getData() != null);
        return d;
    }

    static void bar(FeedDetailActivity d, int id) {
        // The card in the detail carries the same operate ids, so the lookup is scoped to the
        // bottom bar to click the bar's button rather than the card's.
        d.findViewById(R.id.feed_detail_bottom).findViewById(id).performClick();
    }

    static CommentPopup popup(FeedDetailActivity d) throws Exception {
        // The popup fragment is added after the tap, so it is awaited by its tag before use.
        TestServer.waitFor(() -> d.getSupportFragmentManager().findFragmentByTag("commentPopup") != null);
        return (CommentPopup) d.getSupportFragmentManager().findFragmentByTag("commentPopup");
    }

    static EditText input(CommentPopup p) {
        return (EditText) p.getView().findViewById(R.id.content_edt);
    }

    /** A finger tap at the middle of v, some ms from now. */
    static void tapAt(View v, long later) {
        // Both events use t as down time and the up comes 30 ms after. Passing later as 0 and then
        // 120 puts two taps 120 ms apart, close enough to form a double tap.
        long t = SystemClock.uptimeMillis() + later;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    // ------------------------------------------------------------- user flows

    /** A person's list pages 20 at a time as it is scrolled to the end; pull-to-refresh starts over with the newest. */
    @Test
    public void personListPagesAndRefreshes() throws Exception {
        // Odd i gets one picture and even i none, so the list mixes photo and text feeds; texts
        // run from 第1条 to 第25条.
        for (int i = 1; i <= 25; i++) feed(me.getId(), i % 2, "第" + i + "条");
        FeedActivity a = list(2, "uname", me.getId());
        PageRecyclerLayout<SimpleFeedList> layout = find(root(a), PageRecyclerLayout.class);
        // The first page holds 20 feeds, and the newest (第25条) is among them.
        assertEquals(20, layout.getData().getFeeds().size());
        assertTrue(shows(root(a), "第25条"));
        RecyclerView rows = find(root(a), RecyclerView.class);
        rows.scrollBy(0, 100000);   // onto the footer: the last page loads and the footer goes
        TestServer.waitFor(() -> layout.getData().getFeeds().size() == 25);
        // A next cursor of "-1" marks that no page is left after the 25th feed.
        assertEquals("-1", layout.getNextCursor());
        // A second scroll reaches the bottom again after the last page was appended, bringing the
        // oldest feed into view.
        rows.scrollBy(0, 100000);
        TestServer.waitFor(() -> shows(root(a), "第1条"));

        feed(me.getId(), 0, "新的一条");
        // The refresh is started only after no load is in progress.
        TestServer.waitFor(() -> !layout.getLoading().get());
        rows.scrollToPosition(0);
        layout.load(Constant.LoadType.REFRESH);
        // The refresh replaces the list with a single first page of 20 that now starts with the
        // newly added feed.
        TestServer.waitFor(() -> layout.getData().getFeeds().size() == 20 && shows(root(a), "新的一条"));
    }

    /** Home shows my friends' feeds, not a stranger's, with a tip until it is closed and a recommend row. */
    @Test
    public void homeListWithTipAndRecommendRow() throws Exception {
        long friend = user("好友" + tag), stranger = user("路人" + tag);
        // Friendship is written in both directions in the store's friend map, creating each user's
        // set on first use.
        sync(() -> {
            store.friends.computeIfAbsent(me.getId(), k -> new LinkedHashSet<>()).add(friend);
            return store.friends.computeIfAbsent(friend, k -> new LinkedHashSet<>()).add(me.getId());
        });
        feed(stranger, 0, "路人的动态");
        for (int i = 1; i <= 3; i++) feed(friend, 0, "好友的第" + i + "条");
        // Builds the main activity through the full lifecycle without TestServer.start; its home
        // tab loads the friend feeds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> shows(root(main), "好友的第3条"));
        assertTrue(shows(root(main), "好友的第2条") && shows(root(main), "好友的第1条"));
        // The stranger's feed is absent from home, while the stranger's name appears in the
        // recommend row.
        assertFalse(shows(root(main), "路人的动态"));
        View mayKnow = shown(root(main), "路人" + tag);
        while (mayKnow.findViewById(R.id.user_header_img) == null) mayKnow = (View) mayKnow.getParent();
        assertTrue(((FrescoImgView) mayKnow.findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());
        assertTrue(shows(root(main), "发布第一条动态"));
        // Closing the tip is expected to record guide 4 as done for this user in the store before
        // the tip text goes away.
        find(root(main), FeedTipView.class).findViewById(R.id.iv_delete).performClick();
        TestServer.waitFor(() -> sync(() -> store.feedData.guidesDone.containsKey(me.getId()) && store.feedData.guidesDone.get(me.getId()).contains(4)));
        assertFalse(shows(root(main), "发布第一条动态"));

        // With three top feeds, the recommend row in slot 2 moves the third one down, not out.
        RecyclerView list = all(root(main), RecyclerView.class).stream().filter(r -> r.getAdapter() instanceof FeedAdapter
                && ((FeedAdapter) r.getAdapter()).getDatas() != null && ((FeedAdapter) r.getAdapter()).getDatas().getRecommendUsers() != null).findFirst().get();
        // The adapter's data is edited in place and rows are bound by hand, so the layout is
        // checked without waiting for a reload.
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        SimpleFeedList data = adapter.getDatas();
        // All three loaded feeds become top feeds and the normal list is emptied.
        data.setTopFeeds(new ArrayList<>(data.getFeeds()));
        data.getFeeds().clear();
        List<String> rows = new ArrayList<>();
        // Each position gets a fresh holder of its view type and is bound; a row without a
        // FeedCell is taken to be the recommend row.
        for (int p = 0; p < adapter.getCount(); p++) {
            RecyclerView.ViewHolder h = adapter.onCreateHolder(list, adapter.getViewType(p));
            adapter.onBindHolder(h, p);
            List<FeedCell> cells = all(h.itemView, FeedCell.class);
            rows.add(cells.isEmpty() ? "推荐" : cells.get(0).getContentTv().getText().toString());
        }
        // Expected order: the two newest top feeds, the recommend row at index 2, then the third
        // top feed at index 3.
        assertEquals(java.util.Arrays.asList("好友的第3条", "好友的第2条", "推荐", "好友的第1条"), rows);
    }

    /** Hot, featured photos, a topic, a sport's latest, a group's and a page's lists each show their own feeds. */
    @Test
    public void otherListsShowTheirFeeds() throws Exception {
        long u = user("跑友");
        // One author posts every feed; each text carries the tag so it is found only in its own
        // list.
        Store.Feed hot = feed(u, 1, "最热的照片" + tag), topic = feed(u, 0, "参加 #夜跑" + tag + "# 了");
        Store.Feed swim = feed(u, 0, "冲浪" + tag), inGroup = feed(u, 0, "圈子里的" + tag), onPage = feed(u, 0, "主页发的" + tag);
        sync(() -> {
            // Fifty praises from ids -1 to -50 rank this feed first in the hot and featured lists.
            for (long i = 1; i <= 50; i++) hot.praisedBy.add(-i);
            swim.sportType = 18;
            inGroup.source = 2;
            inGroup.sourceId = 4242;
            onPage.source = 3;
            return onPage.sourceId = 1;
        });
        // Each row lists a list type, the feed its first shown cell must show, then key/value
        // extras for listIntent; for example {7, swim, "sportTypes", 18} opens type 7 with
        // sportTypes = "18".
        Object[][] lists = {{5, hot}, {10, hot, "category", "picture"}, {6, topic, "name", "夜跑" + tag},
                {7, swim, "sportTypes", 18}, {4, inGroup, "groupId", 4242}, {8, onPage, "commonPageId", 1}};
        for (Object[] l : lists) {
            // Elements from index 2 on are passed as the extras, so a row of length 2 opens a list
            // with no extras.
            FeedActivity a = list((Integer) l[0], java.util.Arrays.copyOfRange(l, 2, l.length));
            assertEquals("type " + l[0], ((Store.Feed) l[1]).content, cell(a).getContentTv().getText().toString());
        }
        sync(() -> onPage.deleted = true);   // page 1's home is other tests' too
    }

    /** The detail shows the card and its forward, comment and praise tabs; an article shows its page. */
    @Test
    public void detailWithTabsAndArticlePage() throws Exception {
        long author = user("作者"), fan = user("粉丝" + tag);
        Store.Feed f = feed(author, 2, "比赛照片");
        sync(() -> {
            // One praise from the fan and one forward by the fan (type 4, parent and root both
            // this feed) make the share and praise tabs each read 1.
            f.praisedBy.add(fan);
            Store.Feed fw = new Store.Feed();
            fw.creator = fan;
            fw.type = 4;
            fw.parentFeedId = fw.rootId = f.id;
            return store.addFeed(fw);
        });
        comment(f, fan, "拍得好");
        FeedDetailActivity d = detail(f);
        TestServer.waitFor(() -> shows(root(d), "分享 1") && shows(root(d), "评论 1") && shows(root(d), "赞 1"));
        assertTrue(shows(root(d), "比赛照片") && shows(root(d), "拍得好"));
        // The card is on the screen, under the toolbar, and its photo is tapped where it shows.
        View photo = find(root(d), FeedCell.class).getMultiplePhotoWidget().getChildAt(0);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // The photo's top in window coordinates must lie below the toolbar, so a tap there reaches
        // the card and not the toolbar.
        assertTrue(at[1] >= d.findViewById(R.id.i_toolbar).getBottom());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up are sent to the decor view at window coordinates of the photo's center,
            // so the tap goes through normal touch dispatch.
            root(d).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + photo.getWidth() / 2f, at[1] + photo.getHeight() / 2f, 0));
        }
        // Lets queued jobs run before the started gallery activity is looked for.
        Jobs.idle(100);
        assertNotNull(Jobs.next(PhotoGalleryAty.class));
        ViewPager tabs = (ViewPager) d.findViewById(R.id.vp_container);
        // Visiting the first page and then the third builds the pager's fragments for those pages,
        // so the forward and praise tabs load their lists.
        tabs.setCurrentItem(0);
        tabs.setCurrentItem(2);
        for (FeedOperateListFragment tab : new FeedOperateListFragment[]{d.forwardFag, d.praisedFag}) {
            TestServer.waitFor(() -> tab.getSwipeRefreshLayout() != null && tab.getSwipeRefreshLayout().getData() != null);
            // Both tabs list the fan first, as the forwarder and as the praiser.
            assertEquals("粉丝" + tag, ((List<User>) tab.getSwipeRefreshLayout().getData()).get(0).getName());
        }

        // Content given as HTML and, under the lock, a title make this feed display as an article.
        Store.Feed article = feed(author, 0, "<p>正文</p>");
        sync(() -> article.title = "训练心得");
        WebView web = find(root(detail(article)), WebView.class);
        // The article page loads from the H5 base URL plus "article/" and the feed id.
        assertEquals(NetClient.BASE_H5_URL + "article/" + article.id, shadowOf(web).getLastLoadedUrl());
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            String html = page.useDelimiter("\\A").next();
            assertTrue(html.contains("训练心得") && html.contains("正文"));
        }
        // A link to another site opens in the browser screen, not in the article's page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/plan"));
        assertEquals("http://example.org/plan", TestServer.nextStarted().getStringExtra("web_url"));
    }

    /** Praise in the list, un-praise in the detail; praise a photo in the gallery and a comment: counts stay right. */
    @Test
    public void praiseFeedPhotoAndComment() throws Exception {
        // Two pictures, so the photo list and the gallery later have two entries.
        Store.Feed f = feed(user("跑友"), 2, "晨跑五公里");
        FeedApi.Comment c = comment(f, f.creator, "谢谢");
        FeedActivity a = list(2, "uname", f.creator);
        FeedCell cell = cell(a);
        // Waits out the fast-double-click window counted from the list opening.
        later();
        cell.findViewById(R.id.operate_praise_layout).performClick();
        // The count shows 1 right after the click, before the server is seen to record the praise.
        assertEquals("1", text(cell, R.id.operate_praise_tv));
        TestServer.waitFor(() -> has(f.praisedBy, me.getId()));
        cell.performClick();
        // The cell click started the detail intent, which is then started here.
        FeedDetailActivity d = TestServer.start(TestServer.nextStarted());
        TestServer.waitFor(() -> shows(root(d), "赞 1"));
        bar(d, R.id.operate_praise_layout);
        // Un-praising in the detail also turns the list cell back to its zero label, so both
        // screens share the praise state.
        TestServer.waitFor(() -> !has(f.praisedBy, me.getId()) && "赞".equals(text(cell, R.id.operate_praise_tv)));

        TestServer.waitFor(() -> shows(root(d), "谢谢"));
        // row is looked up again after each change because the list may rebind its rows.
        row(d, "谢谢").findViewById(R.id.user_praise_tv).performClick();
        TestServer.waitFor(() -> has(c.praisedBy, me.getId()) && "1".equals(text(row(d, "谢谢"), R.id.user_praise_tv)));
        row(d, "谢谢").findViewById(R.id.user_praise_tv).performClick();
        TestServer.waitFor(() -> !has(c.praisedBy, me.getId()) && "0".equals(text(row(d, "谢谢"), R.id.user_praise_tv)));

        // The picture category of the author's list shows photos in a grid, one child per picture.
        FeedActivity photos = TestServer.start(listIntent(2, "uname", f.creator, "category", "picture"));
        RecyclerView grid = find(root(photos), RecyclerView.class);
        TestServer.waitFor(() -> grid.getChildCount() >= 2);
        // The second grid item opens the gallery over both pictures of the feed.
        grid.getChildAt(1).performClick();
        PhotoGalleryAty g = TestServer.start(TestServer.nextStarted());
        assertEquals(2, ((ViewPager) g.findViewById(R.id.vp_container)).getAdapter().getCount());
        g.findViewById(R.id.praised_layout).performClick();
        // Praising from the gallery praises the feed itself and shows its count in the gallery.
        TestServer.waitFor(() -> has(f.praisedBy, me.getId()) && "1".equals(text(root(g), R.id.praised_tv)));
    }

    /** Comment, keep an unsent draft, reply, copy, report and delete a comment in the detail. */
    @Test
    public void commentReplyCopyReportDeleteAndDraft() throws Exception {
        long other = user("跑友乙" + tag);
        Store.Feed f = feed(other, 0, "今天的训练");
        FeedApi.Comment theirs = comment(f, other, "一起来");
        FeedDetailActivity d = detail(f);
        bar(d, R.id.operate_comment_layout);
        input(popup(d)).setText("还没写完");
        // Tapping the space outside the input closes the popup without sending.
        popup(d).getView().findViewById(R.id.space).performClick();
        TestServer.waitFor(() -> d.getSupportFragmentManager().findFragmentByTag("commentPopup") == null);
        bar(d, R.id.operate_comment_layout);
        // The unsent text is kept as a draft and is back when the popup reopens.
        assertEquals("还没写完", input(popup(d)).getText().toString());
        input(popup(d)).setText("跑得真快");
        popup(d).getView().findViewById(R.id.send_tv).performClick();
        waitToast("评论成功");
        // Index 1 is the new comment, after the one seeded earlier.
        assertEquals("跑得真快", comments(f).get(1).content);
        TestServer.waitFor(() -> shows(root(d), "评论 2") && shows(root(d), "跑得真快"));

        // The commenter has no avatar, so the header shows its placeholder.
        assertTrue(((FrescoImgView) row(d, "一起来").findViewById(R.id.user_header_img)).getHierarchy().hasPlaceholderImage());
        row(d, "一起来").performClick();
        menu("回复");
        input(popup(d)).setText("好啊");
        popup(d).getView().findViewById(R.id.send_tv).performClick();
        // The reply shows prefixed with the replied-to user's name and is stored with that comment
        // as its parent.
        TestServer.waitFor(() -> comments(f).size() == 3 && shows(root(d), "回复 跑友乙" + tag + "：好啊"));
        assertEquals(theirs.id, comments(f).get(2).parentId);

        row(d, "一起来").performClick();
        menu("复制");
        assertEquals("一起来", ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        row(d, "一起来").performClick();
        menu("举报");
        Intent report = TestServer.nextStarted();
        assertEquals(ComplaintActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(theirs.id, report.getLongExtra("id", 0));
        // A comment report passes the comment id and type 6; a feed report in the collection below
        // uses type 5.
        assertEquals(6, report.getIntExtra("type", 0));

        row(d, "跑得真快").performClick();
        menu("删除");
        waitToast("删除成功");
        // Deleting the new comment leaves the seeded comment and the reply.
        assertEquals(2, comments(f).size());
        TestServer.waitFor(() -> shows(root(d), "评论 2") && !shows(root(d), "跑得真快"));
    }

    /** Forward in the app; collect, report and uncollect from the collections; delete my own feed. */
    @Test
    public void forwardCollectReportDelete() throws Exception {
        Store.Feed f = feed(user("跑友丙"), 1, "山地越野");
        FeedCell cell = cell(list(2, "uname", f.creator));
        // Waits out the one-second fast-click window from opening the list.
        later();
        cell.findViewById(R.id.operate_share_layout).performClick();
        menu("益动");
        ShareActivity share = TestServer.start(TestServer.nextStarted());
        ((EditText) share.findViewById(R.id.ed_shareTxt)).setText("转给大家看看");
        tap(root(share), "发布");
        waitToast("分享成功");
        // The forward made through the in-app share screen is stored as type 4 with the typed
        // text.
        Store.Feed fw = FeedApi.forwards(store, f).get(0);
        assertEquals(4, fw.type);
        assertEquals("转给大家看看", fw.content);

        FeedDetailActivity d = detail(f);
        TestServer.waitFor(() -> shows(root(d), "分享 1"));
        ((IToolbar) d.findViewById(R.id.i_toolbar)).getRightView().performClick();
        menu("收藏");
        waitToast("收藏成功");
        assertTrue(has(f.collectedBy.keySet(), me.getId()));

        // Type 9 lists this user's collections with no extras.
        FeedActivity collections = list(9);
        assertEquals("山地越野", cell(collections).getContentTv().getText().toString());
        cell(collections).getHeaderView().getOperateView().performClick();
        menu("举报");
        Intent report = TestServer.nextStarted();
        assertEquals(ComplaintActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(5, report.getIntExtra("type", 0));
        cell(collections).getHeaderView().getOperateView().performClick();
        menu("取消收藏");
        waitToast("取消收藏成功");
        // After uncollecting, no feed cell is shown in the collections list.
        TestServer.waitFor(() -> all(root(collections), FeedCell.class).stream().noneMatch(View::isShown));
        assertFalse(has(f.collectedBy.keySet(), me.getId()));

        Store.Feed mine = feed(me.getId(), 0, "我的一条");
        FeedActivity my = list(2, "uname", me.getId());
        cell(my).getHeaderView().getOperateView().performClick();
        menu("删除");
        // Deleting a feed asks for confirmation in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
        waitToast("删除成功");
        assertTrue(sync(() -> mine.deleted));
        // My list still shows the forward made earlier in this test, which belongs to me.
        TestServer.waitFor(() -> !shows(root(my), "我的一条") && shows(root(my), "转给大家看看"));
    }

    /** The share sheet on a phone without WeChat, Weibo or QQ: each says so, and no share is counted. */
    @Test
    public void shareSheetWithoutThirdPartyApps() throws Exception {
        Store.Feed f = feed(user("跑友丁"), 1, "分享这条");
        FeedCell cell = cell(list(2, "uname", f.creator));
        String[][] targets = {{"微信", "请先安装微信再分享"}, {"朋友圈", "请先安装微信再分享"}, {"微博", "请先安装微博再分享"},
                {"QQ", "请先安装QQ再分享"}, {"QQ空间", "请先安装QQ再分享"}};
        for (String[] t : targets) {
            // Each round waits out the fast-click window before reopening the share sheet.
            later();
            cell.findViewById(R.id.operate_share_layout).performClick();
            // The toast is reset before choosing a target, so the wait below sees only the toast
            // this target raises.
            ShadowToast.reset();
            menu(t[0]);
            Intent third = TestServer.nextStarted();
            // Any third-party activity started is expected to finish itself at once.
            if (third != null) assertTrue(TestServer.start(third).isFinishing());
            waitToast(t[1]);
        }
        assertTrue(FeedApi.forwards(store, f).isEmpty());
        // The share label keeps its zero-count text.
        assertEquals("分享", text(cell, R.id.operate_share_tv));
    }

    /** #topic#, @name, a link and a QQ face show as such and open the topic, the person and the browser. */
    @Test
    public void richTextOpensTopicPersonAndLink() throws Exception {
        long friend = user("跑友戊" + tag);
        feed(friend, 0, "周末 #长跑" + tag + "# 叫上 @跑友戊" + tag + " 路线 http://example.com/route [微笑]");
        FeedActivity a = list(2, "uname", friend);
        RichTextView content = cell(a).getContentTv();
        Spanned text = (Spanned) content.getText();
        // The URL is replaced in the shown text by a link label.
        assertTrue(text.toString().contains("路线 查看链接"));
        // The bracketed face becomes one image span.
        assertEquals(1, text.getSpans(0, text.length(), CenteredImageSpan.class).length);
        ColorClickedSpan[] spans = text.getSpans(0, text.length(), ColorClickedSpan.class);
        // The topic, the mention and the link become three clickable spans, in that order in the
        // text.
        assertEquals(3, spans.length);

        spans[0].onClick(content);
        Intent topic = TestServer.nextStarted();
        assertEquals("#长跑" + tag + "#", topic.getStringExtra("title"));
        // The topic list opened from the span shows this feed.
        assertTrue(cell(shown(TestServer.start(topic))).getContentTv().getText().toString().startsWith("周末"));
        spans[1].onClick(content);
        // The person page starts after a delay, so its intent is awaited.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent person = TestServer.nextStarted();
        assertEquals(PersonPageActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(friend, person.getLongExtra("id", 0));
        spans[2].onClick(content);
        Intent link = TestServer.nextStarted();
        assertEquals(EDBrowser.class.getName(), link.getComponent().getClassName());
        // The URL is searched in the whole extras bundle's string form, without naming the key it
        // is stored under.
        assertTrue(String.valueOf(link.getExtras()).contains("http://example.com/route"));
    }

    /** A feed's photos open in the gallery, which pages between them and zooms on a double tap. */
    @Test
    public void galleryPagesAndZooms() throws Exception {
        Store.Feed f = feed(user("跑友己"), 3, "组图");
        ViewGroup photos = cell(list(2, "uname", f.creator)).getMultiplePhotoWidget();
        // One photo view per picture, three in all.
        assertEquals(3, photos.getChildCount());
        photos.getChildAt(1).performClick();
        PhotoGalleryAty g = TestServer.start(TestServer.nextStarted());
        ViewPager pager = (ViewPager) g.findViewById(R.id.vp_container);
        assertEquals(3, pager.getAdapter().getCount());
        // The gallery opens at the tapped photo's index.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        TestServer.waitFor(() -> pager.getCurrentItem() == 2);

        // The photo on screen is the one whose left edge equals the pager's scroll offset, i.e.
        // the current page.
        PhotoDraweeView photo = all(pager, PhotoDraweeView.class).stream().filter(v -> v.getLeft() == pager.getScrollX()).findFirst().get();
        tapAt(photo, 0);
        tapAt(photo, 120);
        // The zoom is read from the view's private matrix field by reflection.
        Field m = PhotoDraweeView.class.getDeclaredField("matrix");
        m.setAccessible(true);
        float[] values = new float[9];
        ((Matrix) m.get(photo)).getValues(values);
        // After the double tap the horizontal scale is 2, within 0.01.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
    }

    /** The refusals these flows rest on: a deleted feed refuses praise and forward and its detail closes; empty or too long comments. */
    @Test
    public void refusalsAreShownAndUndone() throws Exception {
        Store.Feed gone = feed(user("跑友庚"), 0, "将被删除");
        FeedActivity a = list(2, "uname", gone.creator);
        // The feed is deleted after the list loaded, so its cell still shows while the server now
        // refuses it.
        sync(() -> gone.deleted = true);
        later();
        cell(a).findViewById(R.id.operate_praise_layout).performClick();
        waitToast("请稍后操作");
        // The refused praise is undone and the cell shows the zero label again.
        TestServer.waitFor(() -> "赞".equals(text(cell(a), R.id.operate_praise_tv)));
        later();
        cell(a).findViewById(R.id.operate_share_layout).performClick();
        menu("益动");
        ShareActivity share = TestServer.start(TestServer.nextStarted());
        tap(root(share), "发布");
        waitToast("该动态不存在");
        // The share screen stays open after the refused publish.
        assertFalse(share.isFinishing());

        FeedDetailActivity d = TestServer.start(intent(FeedDetailActivity.class).putExtra("id", gone.id));
        // The detail of a deleted feed shows a dialog saying it is gone, and confirming it
        // finishes the activity.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该动态不存在"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
        assertTrue(d.isFinishing());

        Store.Feed f = feed(me.getId(), 0, "可以评论");
        FeedDetailActivity detail = detail(f);
        bar(detail, R.id.operate_comment_layout);
        // Sending with an empty input only raises a toast and sends nothing.
        popup(detail).getView().findViewById(R.id.send_tv).performClick();
        waitToast("请输入内容");
        // Builds 201 copies of one character by replacing every NUL of a fresh char array.
        input(popup(detail)).setText(new String(new char[201]).replace('\0', '长'));
        assertEquals("-2", text(popup(detail).getView(), R.id.warn_tv));
        // Over the length limit, the counter shows -2 and send is disabled, so no comment reaches
        // the store.
        assertFalse(popup(detail).getView().findViewById(R.id.send_tv).isEnabled());
        assertTrue(comments(f).isEmpty());
    }
}
