/*
 * Covers registration and contact verification. By phone, RegistActivity starts
 * SmsValidateActivity for a result, and registration finishes only when that result comes back. By
 * e-mail, the account registers at once, and EmaiValidateActivity verifies the address afterwards.
 * Other tests check the refusals from the screens and from the server, and binding a phone to a
 * signed-in user. Codes are read from the server with lastCode, which is why tests wait for one to
 * exist before typing.
 */
package com.obrinor.app.business.login;

import static com.obrinor.app.business.login.AccountSteps.account;
import static com.obrinor.app.business.login.AccountSteps.returnResult;
import static com.obrinor.app.business.login.AccountSteps.started;
import static com.obrinor.app.business.login.AccountSteps.tapForToast;
import static com.obrinor.app.business.login.AccountSteps.toast;
import static com.obrinor.app.business.login.AccountSteps.type;
import static com.obrinor.app.business.login.AccountSteps.wrongCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.setting.AccountActivity;
import com.obrinor.app.model.LoginUser;
import com.obrinor.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static {
        TestServer.get();
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        // The account field holds a phone number, so the register tap goes to SMS validation
        // instead of registering at once.
        RegistActivity regist = fill("13900000011", "phoneRunner");
        EditText passwd = regist.findViewById(R.id.login_edt_passwd);   // tall enough for a whole line
        // The password field must be at least one text line tall plus its compound padding.
        assertTrue(passwd.getHeight() >= passwd.getLineHeight() + passwd.getCompoundPaddingTop() + passwd.getCompoundPaddingBottom());
        regist.findViewById(R.id.login_btn_regist_now).performClick();
        // The request is kept for returnResult, which sends the SMS screen's result back to
        // regist.
        Intent smsRequest = started(SmsValidateActivity.class);
        Activity sms = TestServer.start(smsRequest);
        // Waits for the screen's send-success toast, so the code exists on the server before
        // lastCode is read.
        TestServer.waitFor(() -> "短信发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(sms, R.id.login_edt_sms, TestServer.get().lastCode("13900000011"));
        assertEquals("验证成功", tapForToast(sms, R.id.btn_sms_next));

        // The registration toast only appears when regist receives the SMS result, so delivering
        // that result is the action that toast waits on.
        assertEquals("注册成功", toast(() -> {
            returnResult(regist, smsRequest, sms);
            return null;
        }));
        started(PerfectActivity.class);
        Store.User u = TestServer.get().store.userByAccount("13900000011");
        assertEquals("phoneRunner", u.nickname);
        // A fresh registration leaves the server user in state 2, which is why PerfectActivity
        // follows. The verified phone sets the local verifiedState to 1.
        assertEquals(2, u.state);
        assertEquals(1, IApplication.getInstance().getLoginUser().verifiedState);
    }

    /** E-mail registers at once; the address is then verified with the mailed code (EmaiValidateActivity). */
    @Test
    public void registerByEmailThenVerifyTheAddress() throws Exception {
        RegistActivity regist = fill("new.runner@example.com", "mailRunner");
        // An e-mail account is registered by the first tap, with no code screen in between.
        assertEquals("注册成功", tapForToast(regist, R.id.login_btn_regist_now));
        started(PerfectActivity.class);
        // verifiedState is 0 until the address is confirmed.
        assertEquals(0, IApplication.getInstance().getLoginUser().verifiedState);

        UIHelper.goEmailValidate(regist, "new.runner@example.com", 1, 4, "secret1");
        Activity verify = TestServer.start(started(EmaiValidateActivity.class));
        TestServer.waitFor(() -> TestServer.get().lastCode("new.runner@example.com") != null);
        type(verify, R.id.login_edt_sms, TestServer.get().lastCode("new.runner@example.com"));
        assertEquals("验证成功", tapForToast(verify, R.id.btn_sms_next));
        // After a successful check, EmaiValidateActivity continues to AccountActivity.
        started(AccountActivity.class);
        assertTrue(TestServer.get().store.userByAccount("new.runner@example.com").emailVerified);
        // Confirming the e-mail sets emailVerified on the server and verifiedState 2 locally.
        assertEquals(2, IApplication.getInstance().getLoginUser().verifiedState);
    }

    @Test
    public void emptyFieldsTakenAccountsAndWrongCodesAreRefused() throws Exception {
        RegistActivity regist = fill("", "someone");
        // An empty account field is refused before anything reaches the server.
        assertEquals("请输入用户名昵称和密码", tapForToast(regist, R.id.login_btn_regist_now));
        account("13900000012", null, "secret1", 1);
        type(regist, R.id.login_edt_email, "13900000012");
        // A phone number that already has an account is refused with the server's taken-number
        // message.
        assertEquals("该手机号已注册", tapForToast(regist, R.id.login_btn_regist_now));

        // The SMS screen is opened directly, with the number in the userName extra.
        Intent intent = new Intent().putExtra("userName", "13900000013");
        Activity sms = Robolectric.buildActivity(SmsValidateActivity.class, intent).setup().get();
        // the code is sent on open: wait for the screen to say so, so that toast is not taken for the next one
        TestServer.waitFor(() -> "短信发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(sms, R.id.login_edt_sms, "123");
        // A three-character code gets the malformed-code message, which differs from the message
        // for a wrong code of the right form.
        assertEquals("输入的验证码不合法", tapForToast(sms, R.id.btn_sms_next));
        // wrongCode returns "111111" unless that is the code the server sent, in which case it
        // returns "222222", so the value never matches.
        type(sms, R.id.login_edt_sms, wrongCode("13900000013"));
        assertEquals("验证失败请重试", tapForToast(sms, R.id.btn_sms_next));
    }

    /** Verify (bind) a phone number, type 1 = SMS: the code is sent on open, then checked. */
    @Test
    public void aSignedInUserBindsAPhoneNumber() throws Exception {
        // signIn returns the local LoginUser, whose id is used to find the server's record.
        LoginUser me = TestServer.signIn("phoneBinder");
        Activity verify = openVerify("13900000021");
        type(verify, R.id.login_edt_sms, TestServer.get().lastCode("13900000021"));
        assertEquals("验证成功", tapForToast(verify, R.id.btn_sms_next));
        started(AccountActivity.class);

        Store.User u = TestServer.get().store.user(me.getId());
        // Binding writes the number to the server user and marks it verified. The app's own
        // LoginUser also gets the mobile and verifiedState 1.
        assertEquals("13900000021", u.mobile);
        assertTrue(u.mobileVerified);
        assertEquals(1, IApplication.getInstance().getLoginUser().verifiedState);
        assertEquals("13900000021", IApplication.getInstance().getLoginUser().mobile);
    }

    @Test
    public void aWrongCodeOrANumberInUseIsRefusedWithTheServersMessage() throws Exception {
        TestServer.signIn("phoneBinder2");
        Activity verify = openVerify("13900000022");
        type(verify, R.id.login_edt_sms, wrongCode("13900000022"));
        // A wrong code on the bind path is refused with the server's message, not the screen's.
        assertEquals("验证码错误", tapForToast(verify, R.id.btn_sms_next));

        // The number is first given to another account, so binding it must fail even with the
        // right code.
        AccountSteps.account("13900000023", null, "secret1", 1);
        verify = openVerify("13900000023");
        type(verify, R.id.login_edt_sms, TestServer.get().lastCode("13900000023"));
        assertEquals("该手机号已被其他账号使用", tapForToast(verify, R.id.btn_sms_next));
    }

    /**
     * Starts the verify screen from a bare Activity, using the same UIHelper.goEmailValidate
     * arguments the account screen passes. It then waits until the server has a code for the
     * phone, so callers can type lastCode at once.
     */
    private static Activity openVerify(String phone) throws Exception {
        // as the account screen (AuthenticateAct) calls it
        UIHelper.goEmailValidate(Robolectric.buildActivity(Activity.class).setup().get(), phone, 1, 1, "secret1");
        Activity verify = TestServer.start(started(EmaiValidateActivity.class));
        TestServer.waitFor(() -> TestServer.get().lastCode(phone) != null);
        return verify;
    }

    /**
     * Opens a fresh RegistActivity and fills account, nickname and the fixed password "secret1"
     * without tapping; each test decides what to tap.
     */
    private static RegistActivity fill(String account, String nickname) {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.login_edt_email, account);
        type(regist, R.id.login_edt_nickname, nickname);
        type(regist, R.id.login_edt_passwd, "secret1");
        return regist;
    }
}
