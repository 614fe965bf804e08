/*
 * Drives publishing from MainActivity's "+" popup: photos picked from the Gallery provider, an
 * edited photo with a mention note and a watermark, a shrunk video, a text post with topic, friend
 * and sport, posts from an event, feed edits, drafts and the refusal rules. setUp resets the
 * process state, signs in a new user, builds the main screen and installs Gallery for MediaStore,
 * so each test adds its own photos and videos before opening a picker. Moves between screens use
 * Screens' statically imported helpers, such as pop, next, item, row, find, type and tapRight.
 * Server results are checked in Store, which the test writes under its lock. published waits for
 * the home list's publish row and the new card, then returns the last stored feed.
 */
package com.obrinor.app.business.publish;

import static com.obrinor.app.business.publish.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.leCloud.LePlayVideoActivity;
import com.obrinor.app.component.media.PicAlbumActivity;
import com.obrinor.app.component.media.PicGridActivity;
import com.obrinor.app.component.media.camera.CameraActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PhotoEditView;
import com.obrinor.app.component.widget.FeedCell;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.server.AccountApi;
import com.obrinor.server.FriendApi;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

/** Publishing photos, posts and videos from the "+" of the main screen; editing; @, topics and sport; drafts. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * One sentence repeated four times makes a body long enough to pass the post's minimum-length
     * check, which the short body in the draft test fails.
     */
    private static final String LONG = "今天跑了十公里，配速还不错。今天跑了十公里，配速还不错。今天跑了十公里，配速还不错。今天跑了十公里，配速还不错。";
    private MainActivity main;
    private Store store;
    private long me;

    @Before
    public void setUp() throws Exception {
        // TestServer.freshProcess runs first, ahead of the sign-in and the MainActivity that
        // follow.
        TestServer.freshProcess();
        store = TestServer.get().store;
        me = TestServer.signIn("发布者" + System.nanoTime() % 100000).id;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gallery is installed once the main screen exists; tests add media afterward, and the
        // pickers query it when they open.
        Gallery.install();
    }

    /** "+" on the main screen, then one of its choices. */
    private <T extends Activity> T choose(int id) throws Exception {
        // Each call reopens the "+" popup; pop clicks the choice with this id and returns the
        // screen it opened, typed as the caller expects.
        main.findViewById(R.id.main_add).performClick();
        return pop(id);
    }

    /** The photo picker showing the gallery's n photos. */
    private PicGridActivity grid(int n) throws Exception {
        PicGridActivity grid = choose(R.id.publish_pic_tv);
        // The picker loads the gallery asynchronously, so the wait covers both the adapter's
        // creation and its item count reaching n.
        TestServer.waitFor(() -> list(grid).getAdapter() != null && list(grid).getAdapter().getItemCount() == n);
        return grid;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    private void friend(String nickname) {
        synchronized (store) {
            Store.User u = AccountApi.newUser(store);
            u.nickname = nickname;
            // A pending request from the signed-in user, answered with true by the new user, makes
            // them friends, so the @ choosers list them.
            store.friendRequests.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(u.id);
            FriendApi.answer(store, u.id, me, true);
        }
    }

    /** The publish row on top of the home list says it is done, then the new card shows this text; the saved feed. */
    private Store.Feed published(String text) throws Exception {
        String done = main.getString(R.string.publish_success);
        // publish_state_tv may not exist until the upload row is added, so null is checked before
        // its text.
        TestServer.waitFor(() -> main.findViewById(R.id.publish_state_tv) != null && done.equals(text(main, R.id.publish_state_tv)));
        TestServer.waitFor(() -> row(root(main), text) != null);
        synchronized (store) {
            Store.Feed last = null;
            // Walks every feed and keeps the last one in store.feeds' iteration order as the new
            // feed.
            for (Store.Feed f : store.feeds.values()) last = f;
            return last;
        }
    }

    @Test
    public void publishPhotosFromTwoAlbums() throws Exception {
        // Added at times 1000, 2000 and 3000; Gallery.query sorts newest first, so the WeiXin
        // photo is position 0 and IMG_1 is position 2.
        Gallery.photo("IMG_1.jpg", 0xff0000, 1000);
        Gallery.photo("IMG_2.jpg", 0x00ff00, 2000);
        Gallery.photo("Pictures/WeiXin/WX_1.jpg", 0x0000ff, 3000);
        PicGridActivity grid = grid(3);
        // Position 2 selects IMG_1, the oldest photo.
        item(list(grid), 2).performClick();
        ((IToolbar) grid.findViewById(R.id.i_toolbar)).getLeftView().performClick();
        // The toolbar's left view opens the album list for a result, which the test hands back to
        // the grid with receiveResult.
        ShadowActivity.IntentForResult albums = shadowOf(grid).getNextStartedActivityForResult();
        PicAlbumActivity albumList = TestServer.start(albums.intent);
        View weixin = row(root(albumList), "WeiXin");
        // The WeiXin album shows "(1)" because one photo lies under Pictures/WeiXin.
        assertNotNull(find(weixin, "(1)"));
        weixin.performClick();
        shadowOf(grid).receiveResult(albums.intent, shadowOf(albumList).getResultCode(), shadowOf(albumList).getResultIntent());
        // The grid then shows only that album's single photo, and selecting it gives two
        // selections across albums.
        TestServer.waitFor(() -> list(grid).getChildCount() == 1);
        item(list(grid), 0).performClick();
        assertEquals("2", text(grid, R.id.selected_num_tv));
        grid.findViewById(R.id.preview_tv).performClick();
        Activity preview = next();
        // The preview title reads position over selection size.
        assertEquals("1/2", ((IToolbar) preview.findViewById(R.id.i_toolbar)).getMiddleTv().getText().toString());
        preview.findViewById(R.id.sure_btn).performClick();
        PublishActivity publish = next();
        assertEquals(View.GONE, publish.findViewById(R.id.publish_title_edt).getVisibility());   // only an article has a title
        RecyclerView photos = first(root(publish), RecyclerView.class);
        // The strip's last cell is the add button, drawn from the pub_add_photo resource.
        View add = photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.item_photo);
        assertTrue(String.valueOf(((FrescoImgView) add).getController()).contains("res:///" + R.mipmap.pub_add_photo));
        type(publish, R.id.publish_content_edt, "两张照片");
        tapRight(publish);
        assertEquals("已发布", ShadowToast.getTextOfLatestToast());
        Store.Feed f = published("两张照片");
        assertEquals(2, f.images.size());
        // The second stored image points to a non-empty file the server received.
        assertTrue(store.sizeOfUrl(f.images.get(1).getAsJsonObject().get("url").getAsString()) > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishOnePhotoWithANoteAndAWatermark() throws Exception {
        Gallery.photo("IMG_9.jpg", 0xff8800, 1000);
        friend("小林");
        PicGridActivity grid = grid(1);
        item(list(grid), 0).performClick();
        grid.findViewById(R.id.sure_btn).performClick();
        PhotoEdtActivity edit = next();
        PhotoEditView photo = edit.findViewById(R.id.photo_edt_view);
        ((RadioButton) edit.findViewById(R.id.rb_at_people)).setChecked(true);
        // With the @ people tab checked, a down and an up at (60, 40) on the photo open the friend
        // chooser for a note at that point.
        photo.getPhotoView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 40, 0));
        photo.getPhotoView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
        Activity chooser = next();
        TestServer.waitFor(() -> row(root(chooser), "小林") != null);
        idle(Duration.ofSeconds(1)); // the note appears on the photo meanwhile
        row(root(chooser), "小林").performClick();

        // The last icon ("管理") opens the manager; a watermark fetched there joins the icons before it.
        ((RadioButton) edit.findViewById(R.id.rb_water_mark)).setChecked(true);
        RecyclerView marks = first(root(edit), RecyclerView.class);
        // count includes the trailing manage icon at count - 1; after a watermark is added, that
        // position holds the new mark and the manage icon moves to count.
        int count = marks.getAdapter().getItemCount();
        item(marks, count - 1).performClick();
        Activity manager = next();
        TestServer.waitFor(() -> find(root(manager), "添加水印") != null);
        find(root(manager), "添加水印").performClick();
        TestServer.waitFor(() -> find(root(manager), "移除水印") != null);
        // Adding a watermark grows the list by exactly one.
        assertEquals(count + 1, marks.getAdapter().getItemCount());
        item(marks, count - 1).performClick();
        // Tapping the new mark places a paster on the photo.
        assertNotNull(photo.getCurrentPasterView());

        ((RadioButton) edit.findViewById(R.id.rb_filter)).setChecked(true); // the stand-in draws it unfiltered
        TestServer.waitFor(() -> find(root(edit), "Amaro") != null);
        row(root(edit), "Amaro").performClick();
        tapRight(edit);
        PublishActivity publish = next();
        type(publish, R.id.publish_content_edt, "和小林一起");
        tapRight(publish);
        JsonObject img = published("和小林一起").images.get(0).getAsJsonObject();
        // The mention placed on the photo is saved as the first description of the first image,
        // named "@小林".
        assertEquals("@小林", img.getAsJsonArray("descriptions").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void publishAVideoMadeSmallerAndPlayIt() throws Exception {
        // 800x448, 2 seconds, grainy, so roughly 8 MB by Gallery's estimate of about 4 MB a
        // second.
        File original = Gallery.video("VID_1.mp4", 800, 448, 2, true, 1000);
        LocalVideoActivity videos = choose(R.id.publish_video_tv);
        TestServer.waitFor(() -> list(videos).getChildCount() == 1);
        list(videos).getChildAt(0).performClick();
        videos.findViewById(R.id.real_video_cb).performClick(); // not the original: made smaller
        videos.findViewById(R.id.sure_btn).performClick();
        PublishActivity publish = next();
        type(publish, R.id.publish_content_edt, "训练视频");
        tapRight(publish);
        Store.Feed f = published("训练视频");
        // Type 2 marks the feed as a video.
        assertEquals(2, f.type);
        long sent = store.sizeOfUrl(f.video.url);
        // The upload must exceed 1024 bytes and stay under a quarter of the original: with about 8
        // MB recorded, the sent file must stay under about 2 MB.
        assertTrue(sent > 1024 && sent < original.length() / 4);
        // A cover is uploaded too; Gallery registers a frame at the video's midpoint, 1 second
        // into this 2-second clip.
        assertTrue(store.sizeOfUrl(f.coverUrl) > 0);

        // Under review it plays from the phone: the LeCloud stand-in takes the file, shows its
        // surface and drops the loading spinner.
        row(root(main), "训练视频").findViewById(R.id.feed_video_cover_img).performClick();
        LePlayVideoActivity player = next();
        // is_local true makes the player read the file on the phone.
        assertTrue(player.getIntent().getBooleanExtra("is_local", false));
        // Playback counts as ready once a TextureView exists and the spinner is gone.
        TestServer.waitFor(() -> first(root(player), TextureView.class) != null && first(root(player), ProgressBar.class).getVisibility() == View.GONE);
        player.findViewById(R.id.close_img).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void publishAPostMentioningAFriendOnATopicWithASport() throws Exception {
        friend("小林");
        Bundle topic = new Bundle();
        topic.putString("name", "马拉松");
        // Opens the topic's feed list with the topic bundle; its floating button leads to the "+"
        // choices, and the post choice carries the topic along.
        UIHelper.goFeedAty(main, 6, "#马拉松#", topic);
        first(root(next()), FloatingActionButton.class).performClick();
        PublishActivity publish = pop(R.id.publish_card_tv);
        // The topic shows in the post's topic area before anything is typed.
        assertNotNull(find(publish.findViewById(R.id.publish_topic_layout), "#马拉松#"));

        type(publish, R.id.publish_content_edt, LONG);
        publish.findViewById(R.id.at_img).performClick();
        Activity chooser = next();
        TestServer.waitFor(() -> row(root(chooser), "小林") != null);
        row(root(chooser), "小林").performClick();
        // Choosing a friend appends "@小林 " with a trailing space to the existing content.
        assertEquals(LONG + "@小林 ", text(publish, R.id.publish_content_edt));

        publish.findViewById(R.id.publish_sports_add_img).performClick();
        // popup returns the sports window, whose sports load asynchronously.
        View sports = popup();
        TestServer.waitFor(() -> find(sports, "篮球") != null);
        find(sports, "篮球").performClick();
        TestServer.waitFor(() -> find(publish.findViewById(R.id.publish_sports_recylerview), "篮球") != null);

        // A post, unlike a photo feed, shows the title field.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_title_edt).getVisibility());
        type(publish, R.id.publish_title_edt, "周末约跑");
        tapRight(publish);
        Store.Feed f = published("周末约跑");
        // Type 3 is a post; basketball is saved as sport 2, the same value the edit helper stores
        // and expects checked.
        assertEquals(3, f.type);
        assertEquals(Arrays.asList("马拉松"), f.topics);
        assertEquals(Integer.valueOf(2), f.sportType);
        assertEquals(LONG + "@小林 ", f.content);
    }

    @Test
    public void takeAPhotoFromAnEmptyGallery() throws Exception {
        PicGridActivity grid = choose(R.id.publish_pic_tv);
        TestServer.waitFor(() -> grid.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        grid.findViewById(R.id.take_pic_layout).performClick();
        assertEquals(CameraActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }

    @Test
    public void publishFromAnEvent() throws Exception {
        UIHelper.goEventDetail(main, 1);
        next().findViewById(R.id.publish_btn).performClick();
        PublishActivity publish = pop(R.id.publish_card_tv);
        type(publish, R.id.publish_title_edt, "十公里赛后");
        type(publish, R.id.publish_content_edt, LONG);
        tapRight(publish);
        Store.Feed f = published("十公里赛后");
        // source 4 with sourceId 1 ties the feed to event 1, the one opened above.
        assertEquals(4, f.source);
        assertEquals(1, f.sourceId);
    }

    /** A photo feed of the signed-in user with sport 2, opened from its card's menu "编辑" on the home list (noSports: the sport list not cached yet). */
    private PublishActivity edit(String content, Store.Feed[] feed, boolean noSports) throws Exception {
        synchronized (store) {
            Store.Feed f = new Store.Feed();
            // Type and source are both set to 1.
            f.type = f.source = 1;
            f.creator = me;
            f.content = content;
            f.sportType = 2;
            JsonObject img = new JsonObject();
            // The image points at a 2048-byte file saved in the store and served under baseUrl
            // plus FILES.
            img.addProperty("url", TestServer.get().baseUrl() + Store.FILES + store.saveFile(new byte[2048], "p.jpg", "image/jpeg", me, 4).name);
            f.images.add(img);
            feed[0] = store.addFeed(f);
        }
        // Waiting for the cached sport list first means that when noSports is set, the later
        // delete really removes a cached copy.
        TestServer.waitFor(() -> LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport") != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> row(root(main), content) != null);
        // Deleted only after the main screen has loaded, so the edit screen must fetch the sports
        // itself.
        if (noSports) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_all_sport");
        ((FeedCell) row(root(main), content)).getHeaderView().getOperateView().performClick();
        find(root(ShadowDialog.getLatestDialog()), "编辑").performClick();
        return next();
    }

    @Test
    public void editAFeed() throws Exception {
        Store.Feed[] f = new Store.Feed[1];
        PublishActivity publish = edit("早上的球赛", f, true);
        assertEquals("早上的球赛", text(publish, R.id.publish_content_edt));
        // With the cache gone, the sports arrive from the server, so basketball is awaited before
        // it is checked.
        TestServer.waitFor(() -> find(publish.findViewById(R.id.publish_sports_recylerview), "篮球") != null);
        assertTrue(((CheckBox) find(publish.findViewById(R.id.publish_sports_recylerview), "篮球")).isChecked());
        type(publish, R.id.publish_content_edt, "早上的篮球赛");
        tapRight(publish);
        // A successful edit closes the screen and changes the same Store.Feed object, and the home
        // card shows the new text.
        TestServer.waitFor(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isFinishing());
        assertEquals("早上的篮球赛", f[0].content);
        assertEquals(Integer.valueOf(2), f[0].sportType);
        TestServer.waitFor(() -> row(root(main), "早上的篮球赛") != null);
    }

    @Test
    public void aRefusedOrLeftPostKeepsItsDraft() throws Exception {
        main.findViewById(R.id.main_add).performClick();
        popup().findViewById(R.id.publish_card_tv).performClick();
        // Built with its own controller so the activity can be taken through pause, stop and
        // destroy after the back tap.
        ActivityController<PublishActivity> screen = Robolectric.buildActivity(PublishActivity.class, TestServer.nextStarted()).setup();
        PublishActivity publish = screen.get();
        type(publish, R.id.publish_title_edt, "跑");
        type(publish, R.id.publish_content_edt, LONG);
        tapRight(publish);
        // A one-character title fails the title rule even though the body is long enough.
        assertEquals("标题字数2到50个汉字", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.publish_title_edt, "没写完的帖子");
        type(publish, R.id.publish_content_edt, "开头");
        tapRight(publish);
        // A valid title with a short body fails the content rule; neither refusal closes the
        // screen.
        assertEquals("内容不得小于50个汉字", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        ((IToolbar) publish.findViewById(R.id.i_toolbar)).getLeftView().performClick();
        // The screen is destroyed after leaving, yet reopening the post choice restores the title
        // and content typed last.
        screen.pause().stop().destroy();

        publish = choose(R.id.publish_card_tv);
        assertEquals("没写完的帖子", text(publish, R.id.publish_title_edt));
        assertEquals("开头", text(publish, R.id.publish_content_edt));
    }

    @Test
    public void publishFailuresAndRules() throws Exception {
        // A photo deleted from the phone before it went up: the row offers a retry; cancel drops it.
        File gone = Gallery.photo("IMG_5.jpg", 0x336699, 1000);
        Gallery.photo("IMG_6.jpg", 0x996633, 2000);
        PicGridActivity grid = grid(2);
        item(list(grid), 0).performClick();
        item(list(grid), 1).performClick();
        grid.findViewById(R.id.sure_btn).performClick();
        PublishActivity photos = next();
        // The first photo's file is deleted after it was picked and before publishing, so its
        // upload fails.
        assertTrue(gone.delete());
        int before = store.feeds.size();
        tapRight(photos);
        String retry = main.getString(R.string.publish_failure_retry);
        // The home list then shows the retry text; cancel removes the row and no feed is added.
        TestServer.waitFor(() -> find(root(main), retry) != null);
        main.findViewById(R.id.publish_cancel_img).performClick();
        assertNull(find(root(main), retry));
        assertEquals(before, store.feeds.size());

        // An edit with no change asks first; an edit of a feed deleted meanwhile gets the server's answer.
        Store.Feed[] f = new Store.Feed[1];
        // noSports false keeps the cached sport list in place.
        PublishActivity edit = edit("傍晚的羽毛球", f, false);
        tapRight(edit);
        // Publishing unchanged content asks for confirmation first.
        assertNotNull(find(root(ShadowDialog.getLatestDialog()), "内容没有任何修改，确认发布吗？"));
        synchronized (store) {
            // The feed is marked deleted between the question and the answer, so the server
            // refuses the update and the screen stays open.
            f[0].deleted = true;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
        TestServer.waitFor(() -> "该动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // At most 9 photos, the camera included; one video at a time, however often the choice changes.
        for (int i = 0; i < 8; i++) Gallery.photo("IMG_L" + i + ".jpg", 0x101010 * i, 3000 + i);
        grid = grid(10);
        // Tapping all ten selects nine and toasts on the tenth.
        for (int i = 0; i < 10; i++) item(list(grid), i).performClick();
        assertEquals("最多只可选择9张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("9", text(grid, R.id.selected_num_tv));
        ShadowToast.reset();
        // With nine already chosen, the camera is refused with the same toast and starts nothing.
        grid.findViewById(R.id.take_pic_layout).performClick();
        assertEquals("最多只可选择9张照片", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.nextStarted());
        // Two 1-second 160x120 videos, added at 5000 and 6000, so VID_B lists first.
        Gallery.video("VID_A.mp4", 160, 120, 1, false, 5000);
        Gallery.video("VID_B.mp4", 160, 120, 1, false, 6000);
        ShadowToast.reset();
        LocalVideoActivity videos = choose(R.id.publish_video_tv);
        TestServer.waitFor(() -> list(videos).getChildCount() == 2);
        // Twelve alternating taps on the two videos keep one selected at a time, with no toast and
        // the sure button enabled.
        for (int i = 0; i < 12; i++) list(videos).getChildAt(i % 2).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(videos.findViewById(R.id.sure_btn).isEnabled());
    }
}
