/*
 * Tests scheme links and the in-app web pages. Links must be routed by the link screen to the
 * right screens, and a link opened while logged out must be replayed after login. The in-app
 * browser and the event page must load the server's H5 pages with the expected headers and
 * bridges. Because the web view runs no script, the tests fetch the loaded URL over HTTP to check
 * its markup and call the JavaScript interfaces themselves. Several tests drain the started-intent
 * queue first, so that only the intents they trigger remain to be read.
 */
package com.obrinor.app.business;

import static com.obrinor.app.business.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.event.act.EventDetailAct;
import com.obrinor.app.business.feed.FeedActivity;
import com.obrinor.app.business.feed.FeedDetailActivity;
import com.obrinor.app.business.friends.AddFriendsOrPageAct;
import com.obrinor.app.business.group.GroupHomeActivity;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.launcher.AdsActivity;
import com.obrinor.app.business.launcher.LauncherActivity;
import com.obrinor.app.business.setting.SettingActivity;
import com.obrinor.app.business.sport.SportTabActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IWebView;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.NetConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * Scheme links, and the in-app browser and web view bridges on the server's H5 pages (the host's web view runs no
 * script: the tests read the page loaded and call the bridges as its script does).
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.freshProcess();
    }

    @Test
    public void eachHostOpensItsScreen() throws Exception {
        LoginUser me = TestServer.signIn("链接用户");
        Robolectric.buildActivity(MainActivity.class).setup();   // caches the sports that sport links are found in
        // Sport links look the sport up in this cache, so the test waits until the main screen has
        // filled it, then empties the intent queue so each link below reads only what it started.
        TestServer.waitFor(() -> LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport") != null);
        while (TestServer.nextStarted() != null) ;

        // Each row is checked by the loop below: the link after the scheme, the screen it must
        // start, and one extra with its expected value. The user link carries the nickname
        // URL-encoded, and it must arrive decoded.
        Object[][] links = {   // link, screen, extra, value
                {"user?id=" + me.getId() + "&name=%E9%93%BE%E6%8E%A5%E7%94%A8%E6%88%B7", PersonPageActivity.class, "nickname", "链接用户"},
                {"page?id=2", PersonPageActivity.class, "is_page", true}, {"feed?id=1001", FeedDetailActivity.class, "id", 1001L},
                {"group?id=3", GroupHomeActivity.class, "id", 3L}, {"find_friends", AddFriendsOrPageAct.class, "show_type", 0},
                {"find_pages", AddFriendsOrPageAct.class, "show_type", 1}, {"event?id=2", EventDetailAct.class, "event_id", 2L}};
        for (Object[] l : links) assertEquals(l[3], open("edooonapp://" + l[0], (Class<?>) l[1]).getExtras().get((String) l[2]));
        // A topic link passes its name inside a bundle extra, not as a top-level extra.
        assertEquals("跑步", open("edooonapp://topic?name=%E8%B7%91%E6%AD%A5", FeedActivity.class).getBundleExtra("extra").getString("name"));
        // The sport link resolves id 12 to the cached sport object, whose type name is then
        // checked.
        assertEquals("骑行", ((SportsItemBean) open("edooonapp://sport?id=12", SportTabActivity.class).getSerializableExtra("sport")).typeName);
        assertEquals(SportTabActivity.class.getSimpleName(), IApplication.getInstance().webInAtyName);   // its close returns to the app
        open("edooonapp://", AdsActivity.class);   // no host, or one the app doesn't know: the app is brought forward
        open("edooonapp://unknown?id=1", AdsActivity.class);
    }

    @Test
    public void aLinkOpenedWhileLoggedOutWaitsForTheLogin() throws Exception {
        // In a fresh process no one is signed in, so the link leads to the launcher instead of the
        // event.
        open("edooonapp://event?id=1", LauncherActivity.class);
        LoginUser me = TestServer.signIn("后登录者");
        // Logging in through the launcher replays the pending link as the next started intent,
        // with the same data string.
        UIHelper.loginGoTo(Robolectric.buildActivity(LauncherActivity.class).setup().get(), me);
        Intent replay = TestServer.nextStarted();
        assertEquals("edooonapp://event?id=1", replay.getDataString());
        // The replayed link goes back through the link screen, which now opens the event with id
        // 1.
        assertEquals(1L, open(replay.getDataString(), EventDetailAct.class).getLongExtra("event_id", 0));
    }

    /** Opens a link as Android does (by the intent filters); returns what it started, checked to be target. */
    private static Intent open(String link, Class<?> target) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolves the handler as the system would, by the manifest's intent filters, and pins it
        // on the intent so that start builds that screen.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        assertEquals(SchemeControlActivity.class.getName(), view.getComponent().getClassName());
        // The link screen only routes, so it must already be finishing once started.
        assertTrue(TestServer.start(view).isFinishing());
        Intent started = TestServer.nextStarted();
        // Only the first intent after the link screen is checked, so a link must start its target
        // directly.
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void helpOpensInTheBrowserForTheSignedInUser() throws Exception {
        LoginUser me = TestServer.signIn("求助者");
        Robolectric.buildActivity(MainActivity.class).setup();   // Mine -> Settings, once the app has spoken as this user
        // Waits until the app's common headers carry this user's auth code, so the browser's page
        // load below sends it.
        TestServer.waitFor(() -> me.authCode.equals(NetConstant.getCommonHeader().get("AuthCode")));
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_help).performClick();
        // next skips any other intents the settings screen queued and returns the browser's.
        EDBrowser browser = TestServer.start(next(EDBrowser.class));
        assertEquals("使用帮助", toolbar(browser).getMiddleTv().getText().toString());

        ShadowWebView web = shadowOf(webView(browser.findViewById(R.id.webview)));
        // These are the headers sent with the page load; the same ones are reused to fetch the
        // page, so the server renders it for this user.
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals(NetClient.BASE_H5_URL + "obrinor/help", web.getLastLoadedUrl());
        assertEquals(me.authCode, headers.get("AuthCode"));
        String page = get(web.getLastLoadedUrl(), headers);
        // Here SHARE is null, unlike on the article page, where it holds the share info.
        assertTrue(page.contains("当前账号：求助者") && page.contains("如何投诉不良内容？") && page.contains("var SHARE = null;"));
    }

    @Test
    public void anArticleLinkOpensInTheBrowserAndIsSharedWithThePageInfo() throws Exception {
        LoginUser me = TestServer.signIn("写手");
        // The content holds an @ mention, a #topic# and a "<3", so the page's linking and escaping
        // can be checked.
        long id = feed(3, me.getId(), "先慢后快。\n和 @写手 一起参加 #跑步# 训练 <3").id;
        synchronized (STORE) {
            STORE.feeds.get(id).title = "十公里配速心得";
        }
        String url = NetClient.BASE_H5_URL + "article/" + id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openLink must report the link as handled, which it does here by starting the browser.
        assertTrue(UIHelper.openLink(main, url));
        EDBrowser browser = TestServer.start(next(EDBrowser.class));
        ShadowWebView web = shadowOf(webView(browser.findViewById(R.id.webview)));
        assertEquals(url, web.getLastLoadedUrl());

        String page = get(url, Collections.emptyMap());
        // The "<" in the content comes back escaped as "&lt;".
        assertTrue(page.contains("<title>十公里配速心得</title>") && page.contains("训练 &lt;3"));
        // Topics and mentions become calls on the AppObj bridge, with their quotes escaped as
        // &quot; inside the markup.
        assertTrue(page.contains("AppObj.APP_topic(&quot;跑步&quot;)") && page.contains("AppObj.APP_atUser(&quot;写手&quot;)"));
        // The non-greedy group takes the object literal up to the first "};", and that text is
        // what readShareInfo receives below.
        Matcher share = Pattern.compile("var SHARE = (\\{.*?\\});").matcher(page);
        assertTrue(share.find());

        // The page says it may be shared and what to share; the toolbar's share button opens the share sheet.
        web.getWebViewClient().onPageFinished(null, url);
        // onPageFinished is called first, as the platform would call it after loading, and only
        // then the bridge calls.
        grab(web).isShare("1");
        grab(web).readShareInfo(share.group(1));
        // Runs the main-thread tasks already queued, so the toolbar reflects the bridge calls
        // before it is checked.
        idle(0);
        assertEquals(View.VISIBLE, toolbar(browser).getRightView().getVisibility());
        toolbar(browser).getRightView().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share's result goes back to the page's callback.
        EventBus.getDefault().post(new ThirdShareEvent(null, true));
        idle(0);
        // The result reaches the page as a javascript: URL loaded into the web view, with 1 for
        // the successful share.
        assertEquals("javascript:window.APP_shareDone(1);", web.getLastLoadedUrl());
    }

    @Test
    public void theEventPageLinksCallTheAppBridge() throws Exception {
        TestServer.signIn("报名者");
        EventDetailAct detail = Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("event_id", 1L)).setup().get();
        while (TestServer.nextStarted() != null) ;
        ShadowWebView web = shadowOf(webView(detail.findViewById(R.id.iwebview)));
        assertEquals(NetClient.BASE_H5_URL + "event/1", web.getLastLoadedUrl());
        String page = get(web.getLastLoadedUrl(), Collections.emptyMap());
        assertTrue(page.contains("周末城市十公里") && page.contains("北京 滨河公园南门") && page.contains("免费") && page.contains("人，限100人"));
        // The page's link is wired to the AppObj bridge, which the test then calls directly with
        // the same link.
        assertTrue(page.contains("AppObj.APP_link(&quot;edooonapp://page?id=1&quot;)"));

        IWebView.JavascriptInterface app = (IWebView.JavascriptInterface) web.getJavascriptInterface("AppObj");
        app.APP_link("edooonapp://page?id=1");
        // The queue was drained after the detail screen opened, so the next intent is the one
        // APP_link started, and it carries the link itself.
        assertEquals("edooonapp://page?id=1", TestServer.nextStarted().getDataString());
        app.APP_topic("跑步");
        // APP_topic opens the topic feed with the name in the bundle extra, just as a topic link
        // does.
        assertEquals("跑步", next(FeedActivity.class).getBundleExtra("extra").getString("name"));
    }

    /** The platform web view inside the X5 stand-in. */
    private static WebView webView(View x5) {
        // The first child of the web view container is the platform web view that Robolectric
        // shadows.
        return (WebView) ((ViewGroup) x5).getChildAt(0);
    }

    private static IToolbar toolbar(EDBrowser browser) {
        return (IToolbar) browser.findViewById(R.id.i_toolbar);
    }

    /** What the page's script sends through the "grab_obj" bridge. */
    private static IWebView.IGrabMessageFromWebView grab(ShadowWebView web) {
        // The interface registered under "grab_obj" is cast and called the way the page's script
        // would call it.
        return (IWebView.IGrabMessageFromWebView) web.getJavascriptInterface("grab_obj");
    }
}
