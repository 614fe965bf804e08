/*
 * Checks login by password against the test server. A correct mobile and password must open
 * MainActivity. They must also persist the LoginUser in the DB store, and that same user must be
 * held by IApplication. The second test taps login repeatedly while filling the fields one at a
 * time. Each tap expects the next refusal, first from the screen and then from the server.
 */
package com.obrinor.app.business.login;

import static com.obrinor.app.business.login.AccountSteps.account;
import static com.obrinor.app.business.login.AccountSteps.started;
import static com.obrinor.app.business.login.AccountSteps.tapForToast;
import static com.obrinor.app.business.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static {
        TestServer.get();
    }

    @Test
    public void theRightPasswordLogsInAndOpensTheMainScreen() throws Exception {
        // The account is keyed by mobile only, with no e-mail, and is in state 1.
        account("13900000001", null, "secret1", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edt_email, "13900000001");
        type(login, R.id.login_edt_passwd, "secret1");
        login.findViewById(R.id.btn_login_now).performClick();

        started(MainActivity.class);
        // The logged-in user is read back from the DB store under "db_login_user", as the app
        // saved it.
        LoginUser stored = (LoginUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB)
                .find("db_login_user", LoginUser.class);
        assertEquals("13900000001", stored.mobile);
        // The in-memory user and the stored one must carry the same authCode.
        assertEquals(stored.authCode, IApplication.getInstance().getLoginUser().authCode);
    }

    @Test
    public void emptyFieldsShortPasswordsAndWrongPasswordsAreRefused() throws Exception {
        account(null, "runner@example.com", "secret1", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Client-side checks come in a fixed order: empty username first, then empty password,
        // then password length.
        assertEquals("请输入用户名", tapForToast(login, R.id.btn_login_now));
        type(login, R.id.login_edt_email, "runner@example.com");
        assertEquals("请输入密码", tapForToast(login, R.id.btn_login_now));
        type(login, R.id.login_edt_passwd, "12345");
        // "12345" has five characters, one short of the six the message asks for.
        assertEquals("请输入6-16位密码", tapForToast(login, R.id.btn_login_now));
        // the server's own messages
        type(login, R.id.login_edt_passwd, "secret2");
        // A password of valid length that does not match reaches the server and comes back with
        // its wrong-password text.
        assertEquals("密码错误", tapForToast(login, R.id.btn_login_now));
        type(login, R.id.login_edt_email, "nobody@example.com");
        // An address with no account gets the server's account-not-found message instead.
        assertEquals("账号不存在", tapForToast(login, R.id.btn_login_now));
    }
}
