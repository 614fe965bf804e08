/*
 * Walks the password reset by e-mail. Login's forget link opens ForgetPasswActivity, which takes
 * the address and starts EmaiValidateActivity for a result. The verified result is handed back by
 * hand, and that reveals the new-password fields. A matching pair then leads back to
 * LoginActivity, where only the new password gets through to MainActivity. A second test checks
 * the refusals for an empty account and an unknown account.
 */
package com.obrinor.app.business.login;

import static com.obrinor.app.business.login.AccountSteps.account;
import static com.obrinor.app.business.login.AccountSteps.returnResult;
import static com.obrinor.app.business.login.AccountSteps.started;
import static com.obrinor.app.business.login.AccountSteps.tapForToast;
import static com.obrinor.app.business.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static final String MAIL = "forgetful@example.com";

    static {
        // Calls TestServer.get() once when the class loads, before any test in it runs.
        TestServer.get();
    }

    @Test
    public void resetByTheMailedCodeThenLogInWithTheNewPassword() throws Exception {
        // Creates an account with an e-mail but no mobile, in state 1, with the old password.
        account(null, MAIL, "oldpass1", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_right_forget).performClick();
        Activity forget = TestServer.start(started(ForgetPasswActivity.class));
        type(forget, R.id.forget_edt_username, MAIL);
        forget.findViewById(R.id.forget_btn_next).performClick();

        // The request is kept because returnResult needs it later to route the verify screen's
        // result back to forget.
        Intent request = started(EmaiValidateActivity.class);
        Activity verify = TestServer.start(request);
        // The code is typed only after the server has recorded one for MAIL, so lastCode is not
        // null when it is read.
        TestServer.waitFor(() -> TestServer.get().lastCode(MAIL) != null);
        type(verify, R.id.login_edt_sms, TestServer.get().lastCode(MAIL));
        assertEquals("验证成功", tapForToast(verify, R.id.btn_sms_next));
        // The result is delivered by hand: the verify screen's result code and intent go to
        // forget. Only after that does ll_forget become visible.
        returnResult(forget, request, verify);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_forget).getVisibility());

        type(forget, R.id.forget_edt_passwd1, "newpass1");
        type(forget, R.id.forget_edt_passwd2, "newpass2");
        // Mismatched passwords are refused on the screen, and no login screen is started.
        assertEquals("两次输入的密码不一致", tapForToast(forget, R.id.forget_btn_reset));
        type(forget, R.id.forget_edt_passwd2, "newpass1");
        forget.findViewById(R.id.forget_btn_reset).performClick();

        Activity again = TestServer.start(started(LoginActivity.class));
        type(again, R.id.login_edt_email, MAIL);
        type(again, R.id.login_edt_passwd, "oldpass1");
        // The old password now fails with the server's wrong-password message, which shows the
        // reset took effect.
        assertEquals("密码错误", tapForToast(again, R.id.btn_login_now));
        type(again, R.id.login_edt_passwd, "newpass1");
        again.findViewById(R.id.btn_login_now).performClick();
        started(MainActivity.class);
    }

    @Test
    public void anEmptyOrUnknownAccountIsRefused() throws Exception {
        // Builds the screen directly with a source extra of 3 instead of coming from login.
        Activity forget = Robolectric.buildActivity(ForgetPasswActivity.class, new Intent().putExtra("source", 3)).setup().get();
        assertEquals("输入邮箱或手机号", tapForToast(forget, R.id.forget_btn_next));
        type(forget, R.id.forget_edt_username, "13900000041");
        // A phone number the server holds no account for is refused with its own message.
        assertEquals("请输入注册过的手机号", tapForToast(forget, R.id.forget_btn_next));
    }
}
