/*
 * Tests that every way out of a session ends on LauncherActivity with no login user in memory or
 * in the local DB. One path taps the settings exit button and confirms the dialog. Another does
 * the same after an unknown scheme link has opened screens. A third has the server revoke the
 * session, so a save made from the sports screen fails. Each test finishes in landingPage, which
 * waits for the next started screen and checks both stores of the login user.
 */
package com.obrinor.app.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.SchemeControlActivity;
import com.obrinor.app.business.launcher.LauncherActivity;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    static {
        // Calls TestServer.get() when the class loads, so the server exists before the first test
        // runs.
        TestServer.get();
    }

    @Test
    public void loggingOutEndsTheSessionAndShowsTheLandingPage() throws Exception {
        LoginUser me = TestServer.signIn("leaver");
        // setup() takes the settings screen through create, start and resume, so its views can be
        // clicked.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The exit button first asks for confirmation in the app's centre dialog.
        assertEquals("确定退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_center_content)).getText().toString());
        confirm.findViewById(R.id.dialog_center_sure).performClick();

        landingPage();
        assertTrue(settings.isFinishing());
        // Logging out also ends the session token on the server.
        assertNull(TestServer.get().store.userByToken(me.authCode));
    }

    /** An unknown link leaves the home screen marked as the link's; logging out still ends on the landing page. */
    @Test
    public void loggingOutAfterAnUnknownLinkShowsTheLandingPage() throws Exception {
        // Starts from TestServer.freshProcess(), as PickersTest does before each test.
        TestServer.freshProcess();
        TestServer.signIn("linkFollower");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A link with an unknown host is sent to SchemeControlActivity, which marks the home
        // screen as the one the link came from.
        TestServer.start(new Intent(Intent.ACTION_VIEW, Uri.parse("edooonapp://treasure")).setClass(RuntimeEnvironment.getApplication(), SchemeControlActivity.class));
        assertEquals(MainActivity.class.getSimpleName(), IApplication.getInstance().webInAtyName);
        while (TestServer.nextStarted() != null) ;   // the screens the link opened
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();

        landingPage();
    }

    /** The server no longer knows the session (code 12): the app says so, and its one button leads to a fresh login. */
    @Test
    public void aSessionTheServerRefusesLeadsToLoggingInAgain() throws Exception {
        LoginUser me = TestServer.signIn("expired");
        // Revokes the user's tokens, so the next request carrying the saved token is refused.
        TestServer.get().store.revokeTokens(me.getId());
        // "my sports" from the Mine tab, edited and saved
        Activity sports = Robolectric.buildActivity(SelectSportstActivity.class,
                new Intent().putExtra("type", SelectSportstActivity.TYPE_MINE)).setup().get();
        ViewGroup balls = (ViewGroup) sports.findViewById(R.id.sports_ball_contain);
        // The sport list fills from the server asynchronously, so the test waits for at least one
        // entry.
        TestServer.waitFor(() -> balls.getChildCount() > 0);
        // Changes the selection so the save sends a request.
        balls.getChildAt(0).performClick();
        ((IToolbar) sports.findViewById(R.id.i_toolbar)).getRightView().performClick();

        // Polls until the latest dialog has centre text, because the refusal comes back from the
        // server asynchronously.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_content) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("你还没有登录，请先登录", ((TextView) notice.findViewById(R.id.dialog_center_content)).getText().toString());
        // The dialog's one button leads on to the landing page.
        notice.findViewById(R.id.dialog_center_sure).performClick();
        landingPage();
    }

    private static void landingPage() throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = TestServer.nextStarted()) != null);
        // The landing page has to be the first screen started after logout.
        assertEquals(LauncherActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(IApplication.getInstance().getLoginUser());
        assertNull(LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user", LoginUser.class));
    }
}
