package com.obrinor.app.business.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrinor.app.TestServer;
import com.obrinor.app.utils.StringUtils;
import com.obrinor.server.AccountApi;
import com.obrinor.server.Store;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the account tests share: accounts on the server, typing and tapping, waiting for toasts and screens. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** A user the server already knows, with a password (as the app sends it: upper-case MD5). */
    static Store.User account(String mobile, String email, String password, int state) {
        Store store = TestServer.get().store;
        synchronized (store) {
            Store.User u = AccountApi.newUser(store);
            u.mobile = mobile;
            u.mobileVerified = mobile != null;
            u.email = email;
            u.passwd = StringUtils.get32MD5Caps(password);
            u.nickname = "user" + u.id;
            u.state = state;
            u.registerType = 1;
            return u;
        }
    }

    /** A code other than the one the server sent. */
    static String wrongCode(String target) {
        return "111111".equals(TestServer.get().lastCode(target)) ? "222222" : "111111";
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Runs the action and waits for the toast it brings; gives the toast's text. */
    static String toast(Callable<?> action) throws Exception {
        int before = ShadowToast.shownToastCount();
        action.call();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    static String tapForToast(Activity a, int id) throws Exception {
        return toast(() -> a.findViewById(id).performClick());
    }

    /** Waits for the next screen the app starts and checks which one it is. */
    static Intent started(Class<? extends Activity> expected) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = TestServer.nextStarted()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
