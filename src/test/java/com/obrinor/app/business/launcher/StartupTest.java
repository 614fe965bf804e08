package com.obrinor.app.business.launcher;

import static com.obrinor.app.business.Jobs.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.cache.IDataManager;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.AdsBean;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** Start-up: the splash ad (fetched on one launch, shown on the next) and its return after time in the background. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        TestServer.freshProcess();
    }

    @Test
    public void aSignedInUserGetsTheAdFetchedThenShownOnTheNextLaunch() throws Exception {
        TestServer.signIn("晨跑者");
        int shows = counter("screenAds.show.1"), clicks = counter("screenAds.click.1");

        // No ad cached: no ad screen, a wait of 1.5 s, then the main screen; the ad is fetched meanwhile.
        AdsActivity first = TestServer.start(launcher());
        assertNull(first.findViewById(R.id.launcher_drawee_ads));
        idle(1000);
        assertNull(TestServer.nextStarted());
        File adFile = new File(FileUtils.getAdsDir(), "ad_1.png");
        TestServer.waitFor(() -> Boolean.TRUE.equals(sp("sp_has_ads")) && adFile.length() > 0);
        idle(600);
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(first.isFinishing());

        // Next launch: the cached ad with its skip button; the show is counted and remembered.
        ActivityStacks.getInstance().clear(false);
        AdsActivity second = TestServer.start(launcher());
        assertEquals(View.VISIBLE, second.findViewById(R.id.launcher_drawee_ads).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.launcher_tv_ignor).getVisibility());
        TestServer.waitFor(() -> counter("screenAds.show.1") == shows + 1);

        // Tapping it counts a click and follows its link (an event; see LinksTest).
        second.findViewById(R.id.launcher_drawee_ads).performClick();
        TestServer.waitFor(() -> counter("screenAds.click.1") == clicks + 1);
        assertEquals("edooonapp://event?id=1", TestServer.nextStarted().getDataString());
        idle(3000);
        assertTrue(second.isFinishing());
        assertNull(TestServer.nextStarted());
    }

    @Test
    public void theAdComesBackAfterFiveMinutesInTheBackground() throws Exception {
        TestServer.signIn("夜骑者");
        AdsBean ad = new AdsBean();
        ad.setId(1);
        ad.picUrl = TestServer.get().baseUrl() + "files/ad_1.png";
        IDataManager sp = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP);
        sp.put("sp_has_ads", true);
        sp.put("show_ad", 1L);
        sp.put("last_show_ad_time", System.currentTimeMillis() - 3 * 3600 * 1000L);
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_ads", ad);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.nextStarted();   // the first start of the process counts as a return: the ad was due
        main.pause().stop();
        main.restart().resume();
        assertNull(TestServer.nextStarted());   // back after less than five minutes: no ad

        main.pause().stop();
        Field bg = IApplication.class.getDeclaredField("lastBgTime");
        bg.setAccessible(true);
        bg.setLong(IApplication.getInstance(), bg.getLong(IApplication.getInstance()) - 5 * 60 * 1000L);
        main.restart().resume();
        Intent reShow = TestServer.nextStarted();
        assertEquals(AdsActivity.class.getName(), reShow.getComponent().getClassName());
        assertTrue(reShow.getBooleanExtra("re_show", false));

        // The ad shows over the app and closes itself; it is not due again at once.
        AdsActivity shown = TestServer.start(reShow);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.launcher_drawee_ads).getVisibility());
        idle(3000);
        assertTrue(shown.isFinishing());
        assertNull(TestServer.nextStarted());
    }

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    private static int counter(String key) {
        synchronized (STORE) {
            Integer n = STORE.counters.get(key);
            return n == null ? 0 : n;
        }
    }
}
