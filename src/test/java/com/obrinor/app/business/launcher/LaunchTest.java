/*
 * Checks the first launch with nobody signed in. The package's launch intent must open
 * AdsActivity, and AdsActivity must then start LauncherActivity. On that landing screen, the login
 * button must open LoginActivity and the register button must open RegistActivity.
 */
package com.obrinor.app.business.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.login.LoginActivity;
import com.obrinor.app.business.login.RegistActivity;
import com.obrinor.app.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withNoUserTheLauncherLeadsToLoginAndRegister() throws Exception {
        TestServer.get();
        TestServer.freshProcess();
        // Confirms that the Robolectric application passes AppInfo.isMineApp and is the same
        // object IApplication.getInstance() returns. Later app code that goes through IApplication
        // therefore works on this application.
        assertTrue(AppInfo.isMineApp(RuntimeEnvironment.getApplication()));
        assertEquals(RuntimeEnvironment.getApplication(), IApplication.getInstance());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The launcher entry is AdsActivity, not LauncherActivity. The landing screen is reached
        // only through the intent AdsActivity starts.
        assertEquals(AdsActivity.class.getName(), launch.getComponent().getClassName());
        TestServer.start(launch);
        Intent[] next = new Intent[1];
        // Polls until nextStarted yields an intent. The one-element array lets the lambda hand
        // that intent out, because a lambda cannot assign a local variable.
        TestServer.waitFor(() -> (next[0] = TestServer.nextStarted()) != null);
        Activity landing = TestServer.start(next[0]);
        assertEquals(LauncherActivity.class, landing.getClass());

        landing.findViewById(R.id.btn_login).performClick();
        // Each click is checked right after it, so nextStarted gives the intent from that click
        // alone.
        assertEquals(LoginActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        landing.findViewById(R.id.btn_regist).performClick();
        assertEquals(RegistActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }
}
