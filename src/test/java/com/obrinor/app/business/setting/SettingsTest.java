/*
 * Tests the settings screen and the screens its rows open, and provides the static helpers
 * AccountTest and PersonInfoTest import. The helpers start screens from the application context,
 * read and type into views by id, click the centre dialog's confirm button, and wait on TestServer
 * for toasts or for the next queued screen. Each test signs in a fresh user in signIn before it
 * runs. Server-side checks read the store record through serverUser, and data seeded into the
 * store is removed in a finally block so later tests do not see it.
 */
package com.obrinor.app.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.EDBrowser;
import com.obrinor.app.component.service.cache.CacheCleaner;
import com.obrinor.app.component.service.cache.DefaultSeparatorCacheStrategy;
import com.obrinor.app.component.service.cache.DeleteCacheFileStrategy;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.SystemConfig;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings screen and its rows (log out: LogoutTest), push and video settings, cache, feedback, help, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LoginUser user;

    @Before
    public void signIn() {
        // The nanoTime suffix keeps nicknames apart across tests that share the store.
        user = TestServer.signIn("设置用户" + System.nanoTime() % 100000);
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Starts the screen from the application context, with no activity behind it.
        return TestServer.start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) throws Exception {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The "确定" button of the app's centre dialog. */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
    }

    static String started(View row) {
        // The row must start a screen as part of the click; if nextStarted returns null,
        // getComponent throws.
        row.performClick();
        return TestServer.nextStarted().getComponent().getClassName();
    }

    /** Waits for the next screen the app opens and opens it. */
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // Polls because the app may start the screen only after a server reply.
        TestServer.waitFor(() -> (next[0] = TestServer.nextStarted()) != null);
        // Fails at once if the app opened a different screen.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return TestServer.start(next[0]);
    }

    /** The view and all views under it. */
    static List<View> views(View v) {
        // Pre-order: a group with two leaf children gives [group, child1, child2].
        List<View> all = new ArrayList<>(Collections.singletonList(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    private Store.User serverUser() {
        // Looks the record up again on each call, so the store's current values are read.
        return TestServer.get().store.user(user.getId());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        SettingActivity s = open(SettingActivity.class);
        assertEquals(PersonInfoActivity.class.getName(), started(s.findViewById(R.id.setting_perinfo)));
        assertEquals(AccountActivity.class.getName(), started(s.findViewById(R.id.setting_account)));
        click(s, R.id.setting_private);
        // The privacy screen is checked by its title, not by its class name.
        assertEquals("隐私设置", text(TestServer.start(TestServer.nextStarted()), R.id.toolbar_middle_tv_title));
        assertEquals(PushSettingActivity.class.getName(), started(s.findViewById(R.id.setting_pushing)));
        assertEquals(FeedbackActivity.class.getName(), started(s.findViewById(R.id.setting_suggest)));
        assertEquals(AboutUsActivity.class.getName(), started(s.findViewById(R.id.setting_about)));
        assertEquals(VideoSettingAct.class.getName(), started(s.findViewById(R.id.rl_setting_play_video)));
        click(s, R.id.setting_update);
        // With no newer version seeded on the server, the update check says the app is current.
        waitToast("当前已是最新版本");

        click(s, R.id.setting_help);
        Intent help = TestServer.nextStarted();
        // The help row opens the app browser on the help page under BASE_H5_URL.
        assertEquals(NetClient.BASE_H5_URL + "obrinor/help", help.getStringExtra("web_url"));
        EDBrowser browser = TestServer.start(help);
        assertEquals("使用帮助", text(browser, R.id.toolbar_middle_tv_title));
        // The browser's WebView really loads that URL, not only receives it as an extra.
        assertEquals(NetClient.BASE_H5_URL + "obrinor/help",
                shadowOf((WebView) views(browser.getWindow().getDecorView()).stream()
                        .filter(v -> v instanceof WebView).findFirst().get()).getLastLoadedUrl());
    }

    /** 检查更新 asks the server: a newer version there is offered by name, and taking it opens its APK in the app's browser. */
    @Test
    public void aNewerVersionOnTheServerIsOfferedAndOpened() throws Exception {
        JsonObject newer = new JsonObject();
        // One above the installed version code, so the server's entry counts as newer.
        newer.addProperty("versionCode", AppInfo.getVersionCode() + 1);
        newer.addProperty("versionName", "9.9.9");
        newer.addProperty("notes", "更快的动态");
        newer.addProperty("apkUrl", "files/obrinor-9.9.9.apk");
        Store store = TestServer.get().store;
        synchronized (store) {
            // Added to the store's "versions" seed under its lock.
            store.seed("versions").add(newer);
        }
        try {
            click(open(SettingActivity.class), R.id.setting_update);
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_content)).getText().toString();
            // The offer names the version and its notes; the message is printed if the check
            // fails.
            assertTrue(offer, offer.contains("9.9.9") && offer.contains("更快的动态"));
            confirmDialog();
            Intent browser = TestServer.nextStarted();
            assertEquals(EDBrowser.class.getName(), browser.getComponent().getClassName());
            // The relative apkUrl is joined to the test server's base URL.
            assertEquals(TestServer.get().baseUrl() + "files/obrinor-9.9.9.apk", browser.getStringExtra("web_url"));
        } finally {
            // The seed is removed even if an assertion fails, so later update checks find no newer
            // version.
            synchronized (store) {
                store.seed("versions").remove(newer);
            }
        }
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes, so the cache is not empty when the screen opens.
            out.write(new byte[4096]);
        }
        SettingActivity s = open(SettingActivity.class);
        // The size is computed asynchronously; the test waits until the text ends in its unit.
        TestServer.waitFor(() -> text(s, R.id.tv_cache_size).endsWith("B"));
        assertNotEquals("0KB", text(s, R.id.tv_cache_size));

        click(s, R.id.setting_clear);
        confirmDialog();
        waitToast("缓存清除完成");
        assertEquals("0KB", text(s, R.id.tv_cache_size));
        // Clearing deletes the file itself, not only the size shown.
        assertFalse(cached.exists());
    }

    @Test
    public void videoCacheKeepsOnlyTheNewestFilesOverTheLimit() throws Exception {
        // CacheManager's video cleaner (SystemConfig: over 20 files, the newest 10 stay).
        SystemConfig.init(RuntimeEnvironment.getApplication());
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
        dir.mkdirs();
        CacheCleaner cleaner = new CacheCleaner(new DefaultSeparatorCacheStrategy(), new DeleteCacheFileStrategy(), dir.getPath());
        // File i gets mtime 1,000,000·(i+1) ms, so a higher number is always newer.
        for (int i = 0; i < 25; i++) {
            new File(dir, i + ".mp4").createNewFile();
            new File(dir, i + ".mp4").setLastModified(1000000L * (i + 1));
            // At i == 19 there are 20 files, not over the limit, so this clear removes nothing and
            // all 25 remain.
            if (i == 19) cleaner.clearCache();
        }
        assertEquals(25, dir.list().length);
        cleaner.clearCache();
        // With 25 files, only the newest 10 stay: 15.mp4 to 24.mp4.
        assertEquals(10, dir.list().length);
        assertTrue(new File(dir, "15.mp4").exists() && !new File(dir, "14.mp4").exists());
    }

    /**
     * The eight switch rows on the push screen, each holding one sw_status switch.
     */
    private static final int[] PUSH_ROWS = {R.id.rl_push_add_friend, R.id.rl_push_praise, R.id.rl_push_mail,
            R.id.rl_push_comment, R.id.rl_push_invite, R.id.rl_not_trouble, R.id.rl_push_at, R.id.rl_push_content};

    private static SwitchCompat pushSwitch(Activity a, int row) {
        return a.findViewById(row).findViewById(R.id.sw_status);
    }

    @Test
    public void pushSwitchesAreSavedAndReadBack() throws Exception {
        PushSettingActivity p = open(PushSettingActivity.class);
        // The switch states are loaded from the server, so the test waits for the status line.
        TestServer.waitFor(() -> "已开启".equals(text(p, R.id.tv_push_status)));
        for (int row : PUSH_ROWS) {
            assertTrue(pushSwitch(p, row).isChecked());
            // All eight start on and are each turned off.
            pushSwitch(p, row).performClick();
        }
        // The master row turns push off as a whole.
        click(p, R.id.rl_open_push);
        assertEquals("未开启", text(p, R.id.tv_push_status));
        // Waits until the server's push map holds no value of 0.
        TestServer.waitFor(() -> !serverUser().push.containsValue(0));

        PushSettingActivity again = open(PushSettingActivity.class);
        TestServer.waitFor(() -> "未开启".equals(text(again, R.id.tv_push_status)));
        // A fresh screen reads back all eight switches as off.
        for (int row : PUSH_ROWS) assertFalse(pushSwitch(again, row).isChecked());
        pushSwitch(again, R.id.rl_push_praise).performClick();
        TestServer.waitFor(() -> serverUser().push.get(2) == 0);
        // After the praise switch is turned back on, the server's key 2 reads 0 while key 1 stays
        // -1.
        assertEquals(-1, (int) serverUser().push.get(1));
    }

    @Test
    public void videoSettingIsKept() throws Exception {
        VideoSettingAct v = open(VideoSettingAct.class);
        SwitchCompat sw = v.findViewById(R.id.sw_status);
        // The video switch starts on.
        assertTrue(sw.isChecked());
        sw.performClick();
        // A fresh screen shows it off, so the setting is kept beyond the screen that changed it.
        assertFalse(((SwitchCompat) open(VideoSettingAct.class).findViewById(R.id.sw_status)).isChecked());
    }

    @Test
    public void feedbackMessagesAreKeptAndShown() throws Exception {
        FeedbackActivity f = open(FeedbackActivity.class);
        type(f, R.id.content_edt, "视频播放不了");
        click(f, R.id.send_tv);
        // Sending clears the field; the second tap, on an empty field, adds nothing.
        assertEquals("", text(f, R.id.content_edt));
        click(f, R.id.send_tv);

        FeedbackActivity again = open(FeedbackActivity.class);
        RecyclerView list = again.findViewById(R.id.recyclerview);
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows, so the first
        // view holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Exactly one message is kept, the one sent with text.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("视频播放不了", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndCopiesTheWeChatName() throws Exception {
        AboutUsActivity a = open(AboutUsActivity.class);
        assertEquals("版本 1.1.0", text(a, R.id.tv_version));
        click(a, R.id.rl_follow_wx);
        assertEquals("复制完成", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the row copies the name shown on screen to the clipboard.
        assertEquals(text(a, R.id.tv_follow_name), clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(a, R.id.rl_obrinor_net);
        // The website row opens the URL held in the ed_url string.
        assertEquals(a.getString(R.string.ed_url), TestServer.nextStarted().getStringExtra("web_url"));
    }
}
