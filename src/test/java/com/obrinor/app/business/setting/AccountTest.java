/*
 * Robolectric tests that drive the account screens with taps and typed text, then check both the
 * app's login user and the user record in TestServer's in-memory store. Each test first calls
 * signIn, which fills the user and server fields: the client copy and the server-side record of
 * one fresh account. From there a test walks AccountActivity into AuthenticateAct,
 * EmaiValidateActivity or UpdatePasswordAct. The shared helpers from SettingsTest start each
 * screen the app queues and wait for toasts, since server replies arrive asynchronously.
 * Verification codes are read back from the server with lastCode instead of being typed from a
 * message.
 */
package com.obrinor.app.business.setting;

import static com.obrinor.app.business.setting.SettingsTest.click;
import static com.obrinor.app.business.setting.SettingsTest.confirmDialog;
import static com.obrinor.app.business.setting.SettingsTest.next;
import static com.obrinor.app.business.setting.SettingsTest.open;
import static com.obrinor.app.business.setting.SettingsTest.text;
import static com.obrinor.app.business.setting.SettingsTest.type;
import static com.obrinor.app.business.setting.SettingsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.login.EmaiValidateActivity;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.qq.QQUtils;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.Bound;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;
import com.obrinor.app.utils.StringUtils;
import com.obrinor.server.AccountApi;
import com.obrinor.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Account and password: binding a phone or e-mail, third-party accounts, changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Raised by each phone() call and added to a time-derived offset, so numbers made one after
     * another in a run differ.
     */
    private static int seq;
    /**
     * The client-side login user of the current test; signIn replaces it.
     */
    private LoginUser user;
    /**
     * The server store's record for the same user, which the tests change directly and assert on
     * after each flow.
     */
    private Store.User server;

    /** A signed-in user; with an e-mail address, a password is set as e-mail sign-up leaves it. */
    private void signIn(String email, String passwd) {
        // The nanoTime suffix keeps nicknames apart across tests that share one server store.
        user = TestServer.signIn("账号用户" + System.nanoTime() % 100000);
        server = TestServer.get().store.user(user.getId());
        // With no e-mail, the user stays as TestServer.signIn made it: no e-mail and no password,
        // the shape the third-party tests need.
        if (email == null) return;
        // The store is shared with the server side, so the record is changed under the store's
        // monitor, as every store write in these tests is.
        synchronized (TestServer.get().store) {
            server.email = email;
            server.emailVerified = true;
            // The server keeps the password as get32MD5Caps of the plain text, so assertions later
            // compare against the same digest.
            server.passwd = StringUtils.get32MD5Caps(passwd);
            server.registerType = 1;
        }
        // The client copy is given the same e-mail state so the account screens show it without a
        // round trip.
        user.email = email;
        user.verifiedState = 2;
        user.registerType = 1;
        // Saved under "db_login_user" so code that reads the login user from the local DB sees the
        // e-mail too.
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
    }

    /** A third-party account already bound, on the server and in the signed-in user. */
    private void bound(int type) {
        // Adds a binding on the server with outerId "<type>-<userId>"; for type 5 and user 42 that
        // is "5-42".
        Store.Binding b = new Store.Binding();
        b.userType = type;
        b.outerId = type + "-" + user.getId();
        server.bound.add(b);
        Bound local = new Bound();
        local.userType = type;
        // The client list is replaced, not appended to, so after two calls the client shows only
        // the last type while the server holds both.
        user.bound = new ArrayList<>();
        user.bound.add(local);
    }

    private static String phone() {
        // Builds "1380013" plus a zero-padded counter: seq 1 and a nanoTime remainder of 123 give
        // "13800130124".
        return "1380013" + String.format("%04d", ++seq + System.nanoTime() % 5000);
    }

    /** AccountActivity ignores taps within a second of the last one. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Waits 1100 ms so the tap falls outside the one-second window and is not ignored.
        Thread.sleep(1100);
        click(a, id);
    }

    private static void enterCode(EmaiValidateActivity v, String target, boolean right) throws Exception {
        // Polls until the server has recorded a code for this phone or e-mail, since the request
        // that sends it runs asynchronously.
        TestServer.waitFor(() -> TestServer.get().lastCode(target) != null);
        String code = TestServer.get().lastCode(target);
        // For a wrong code it types "000000", or "111111" when the real code happens to be
        // "000000", so the value typed always differs from the real one.
        type(v, R.id.login_edt_sms, right ? code : code.equals("000000") ? "111111" : "000000");
        click(v, R.id.btn_sms_next);
    }

    @Test
    public void bindAPhoneAfterTheIdentityCheck() throws Exception {
        // An e-mail user with a password, so the identity check has a password to compare against.
        signIn("bind" + System.nanoTime() + "@mail.example", "secret1");
        // Swaps the first three digits of the 11-digit number, leaving 11 digits starting with
        // "177".
        String phone = "177" + phone().substring(3);
        AccountActivity account = open(AccountActivity.class);
        // With no phone bound, the row shows the fill_phone prompt instead of a number.
        assertEquals(account.getString(R.string.fill_phone), text(account, R.id.tv_phone));
        tap(account, R.id.rl_phone);
        // The first AuthenticateAct asks for the current password; only after it passes does a
        // second one open for the phone number.
        AuthenticateAct check = next(AuthenticateAct.class);
        type(check, R.id.et_input, "secret1");
        click(check, R.id.btn_indicate);
        AuthenticateAct input = next(AuthenticateAct.class);
        // This user already has a password, so the new-password fields stay hidden; the e-mail
        // test below shows them for a user without one.
        assertEquals(View.GONE, input.findViewById(R.id.ll_input_pw1).getVisibility());
        type(input, R.id.et_input, phone);
        click(input, R.id.btn_indicate);
        enterCode(next(EmaiValidateActivity.class), phone, true);
        waitToast("验证成功");

        assertEquals(phone, text(next(AccountActivity.class), R.id.tv_phone));
        // The bind is checked on the server record as well as on the screen.
        assertEquals(phone, server.mobile);
        assertEquals(4, server.verifiedState());
    }

    @Test
    public void bindAnEmailSetsThePasswordOfAThirdPartyAccount() throws Exception {
        // A user with no e-mail or password, as an account made through a third party leaves it.
        signIn(null, null);
        String email = "third" + System.nanoTime() + "@mail.example";
        tap(open(AccountActivity.class), R.id.rl_email);
        AuthenticateAct input = next(AuthenticateAct.class);
        // With no password yet, the e-mail step shows the two new-password fields.
        assertEquals(View.VISIBLE, input.findViewById(R.id.ll_input_pw1).getVisibility());
        type(input, R.id.et_input, email);
        type(input, R.id.et_input_pw1, "newpass1");
        type(input, R.id.et_input_pw2, "newpass1");
        click(input, R.id.btn_indicate);
        enterCode(next(EmaiValidateActivity.class), email, true);

        assertEquals(email, text(next(AccountActivity.class), R.id.tv_email));
        assertEquals(email, server.email);
        // The password typed during the e-mail bind becomes the server's password.
        assertEquals(StringUtils.get32MD5Caps("newpass1"), server.passwd);
        // The app's login user is updated too, so later password flows treat it as having one.
        assertTrue(LoginUser.hasPassword(IApplication.getInstance().getLoginUser()));
    }

    @Test
    public void changeThePassword() throws Exception {
        signIn("pw" + System.nanoTime() + "@mail.example", "oldpass1");
        // Kept so the old session token can be checked after the change.
        String oldCode = user.authCode;
        tap(open(AccountActivity.class), R.id.rl_update_password);
        AuthenticateAct check = next(AuthenticateAct.class);
        type(check, R.id.et_input, "oldpass1");
        click(check, R.id.btn_indicate);
        UpdatePasswordAct update = next(UpdatePasswordAct.class);
        type(update, R.id.et_input, "newpass2");
        type(update, R.id.et_input2, "newpass2");
        click(update, R.id.btn_update);
        waitToast("密码修改成功");
        next(AccountActivity.class);

        assertEquals(StringUtils.get32MD5Caps("newpass2"), server.passwd);
        // Changing the password ends the old token on the server.
        assertNull(TestServer.get().store.userByToken(oldCode));
        // The app's login user now holds a new token that resolves to the same server record.
        assertEquals(server, TestServer.get().store.userByToken(IApplication.getInstance().getLoginUser().authCode));
    }

    @Test
    public void thirdPartyBindingWithoutTheirApps() throws Exception {
        // No e-mail, so every third-party row starts unconnected.
        signIn(null, null);
        AccountActivity account = open(AccountActivity.class);
        tap(account, R.id.rl_qq);
        // Launches the screen the tap queued; with no QQ app installed it shows a toast and
        // finishes itself.
        Activity qq = TestServer.start(TestServer.nextStarted());
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());
        tap(account, R.id.rl_sina);
        Activity sina = TestServer.start(TestServer.nextStarted());
        assertEquals("not install weibo client!", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.isFinishing());
        assertEquals("未连接", text(account, R.id.tv_qq));
        // The WeChat SDK's classes load only with the JVM's bytecode verifier relaxed (surefire argLine).
        tap(account, R.id.rl_wx);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接", text(account, R.id.tv_wx));
        // None of the three attempts leaves a binding on the server.
        assertTrue(server.bound.isEmpty());
    }

    /** QQ answers on a phone that has it: the first account bound is kept and shown as connected. */
    @Test
    public void bindQQAsTheFirstThirdPartyAccount() throws Exception {
        signIn(null, null);
        QQToken token = new QQToken();
        token.openid = "QQ-BIND-" + user.getId();
        token.access_token = "qq-token";
        QQUserInfo info = new QQUserInfo();
        info.nickname = "QQ绑定";
        // The token and profile are written through QQUtils before the tap, standing in for what a
        // logged-in QQ app would provide.
        QQUtils.writeTencentToken(token);
        QQUtils.writeQQUser(info);
        AccountActivity account = open(AccountActivity.class);
        tap(account, R.id.rl_qq);
        // The queued QQ screen is taken off the queue but not launched; the answer is delivered
        // below instead.
        TestServer.nextStarted();
        // Calls the shared authorize callback directly, as the QQ SDK would on success.
        ThirdPlatform.authorizeCallback.onComplete(ThirdPlatform.PlatformType.QQ, info);
        waitToast("绑定成功");
        assertEquals("已连接", text(account, R.id.tv_qq));
        // The openid from the token becomes the binding's outerId on the server.
        assertEquals(token.openid, server.bound.get(0).outerId);
    }

    @Test
    public void unbindAThirdPartyAccount() throws Exception {
        // The user also has an e-mail login, so removing QQ leaves a way to sign in and the unbind
        // is allowed.
        signIn("qq" + System.nanoTime() + "@mail.example", "secret1");
        // Type 5 is the binding this screen shows on the QQ row, as the next assertion checks.
        bound(5);
        AccountActivity account = open(AccountActivity.class);
        assertEquals("已连接", text(account, R.id.tv_qq));
        tap(account, R.id.rl_qq);
        confirmDialog();
        // Polls because the row changes only after the server answers the unbind.
        TestServer.waitFor(() -> "未连接".equals(text(account, R.id.tv_qq)));
        assertTrue(server.bound.isEmpty());
    }

    @Test
    public void refusalsOnTheAccountScreens() throws Exception {
        // A user whose only login is the type 6 binding, shown on the WeChat row.
        signIn(null, null);
        bound(6);
        AccountActivity account = open(AccountActivity.class);
        tap(account, R.id.rl_update_password);
        // The password row refuses at once with a toast, since there is no phone or e-mail
        // account.
        assertEquals("请先完善手机或邮箱帐号", ShadowToast.getTextOfLatestToast());
        tap(account, R.id.rl_wx);
        confirmDialog();
        // The unbind is refused because it would remove the only way to sign in, and the row stays
        // connected.
        waitToast("这是唯一的登录方式，请先绑定手机或邮箱");
        assertEquals("已连接", text(account, R.id.tv_wx));

        String taken = phone();
        // A second user holding this number is created under the store's lock, so binding it must
        // fail.
        synchronized (TestServer.get().store) {
            AccountApi.newUser(TestServer.get().store).mobile = taken;
        }
        // Opens the phone-binding input with its password fields directly, without going through
        // the account screen.
        AuthenticateAct input = TestServer.start(new Intent(account, AuthenticateAct.class).putExtra("type", 3));
        type(input, R.id.et_input, taken);
        type(input, R.id.et_input_pw1, "abcdef1");
        type(input, R.id.et_input_pw2, "abcdef2");
        click(input, R.id.btn_indicate);
        // A password mismatch is caught on the screen before any request, so the toast can be read
        // at once.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(input, R.id.et_input_pw2, "abcdef1");
        click(input, R.id.btn_indicate);
        // With matching passwords the request is sent, and the server refuses the taken number.
        waitToast("手机号已被注册");

        String phone = phone();
        // Opens the code screen directly with the extras a phone bind passes it, then enters a
        // wrong code.
        enterCode(TestServer.start(new Intent(account, EmaiValidateActivity.class).putExtra("source", 1)
                .putExtra("type", 1).putExtra("userName", phone).putExtra("pwd", "X")), phone, false);
        waitToast("验证码错误");
        // The wrong code leaves no phone on the server record.
        assertNull(server.mobile);
    }

    @Test
    public void passwordRulesOfTheIdentityCheckAndTheNewPassword() throws Exception {
        signIn("rules" + System.nanoTime() + "@mail.example", "secret1");
        // Opens the password check on its own with type 5, from the application context.
        AuthenticateAct check = TestServer.start(new Intent(IApplication.getInstance(), AuthenticateAct.class).putExtra("type", 5));
        click(check, R.id.btn_indicate);
        // An empty password is rejected on the screen, without a request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(check, R.id.et_input, "wrong12");
        click(check, R.id.btn_indicate);
        waitToast("输入的密码错误");
        // After the server rejects the password, no next screen is queued.
        assertNull(TestServer.nextStarted());

        // The change screen gets the old password as an extra, as the check screen would pass it.
        UpdatePasswordAct update = TestServer.start(new Intent(check, UpdatePasswordAct.class).putExtra("old_passwd", "secret1"));
        type(update, R.id.et_input, "abcdefg");
        type(update, R.id.et_input2, "abcdefh");
        click(update, R.id.btn_update);
        // Both password rules are checked on the screen, so each toast can be read without
        // waiting.
        assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_input, "abc");
        type(update, R.id.et_input2, "abc");
        click(update, R.id.btn_update);
        assertEquals("密码长度在6-16个字符之间", ShadowToast.getTextOfLatestToast());
        // Neither refusal changes the server's password.
        assertEquals(StringUtils.get32MD5Caps("secret1"), server.passwd);
    }
}
