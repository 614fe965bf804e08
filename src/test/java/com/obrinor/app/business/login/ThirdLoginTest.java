/*
 * Drives the third-party sign-in flows for WeChat, QQ and Weibo under Robolectric against the
 * in-process TestServer, which the static block starts when the class loads. Tests click the login
 * screen's icons, then use AccountSteps.started to take the intent each click recorded and
 * TestServer.start to run it, asserting the toast and that the screen finishes. WeChat answers are
 * fed straight into WXEntryActivity.onResp. QQ success is played by writing a token and user
 * through QQUtils and invoking the shared static ThirdPlatform.authorizeCallback. The last two
 * tests follow a new account with state 5 into RegistThirdActivity and check the nickname rules
 * against the server's Store.
 */
package com.obrinor.app.business.login;

import static com.obrinor.app.business.login.AccountSteps.started;
import static com.obrinor.app.business.login.AccountSteps.tapForToast;
import static com.obrinor.app.business.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.qq.QQCallbackActivity;
import com.obrinor.app.business.thirdplatform.qq.QQUtils;
import com.obrinor.app.business.thirdplatform.sinawb.SinaAutherActivity;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.QQToken;
import com.obrinor.app.model.QQUserInfo;
import com.obrinor.app.wxapi.WXEntryActivity;
import com.obrinor.server.Store;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    static {
        // Calling TestServer.get() here runs its setup when the class loads, before any test
        // method builds an activity.
        TestServer.get();
    }

    /** This phone has none of the three apps: each platform says so and the sign-in screen closes. */
    @Test
    public void withoutTheAppsEachPlatformRefusesAndTheScreenCloses() throws Exception {
        // setup() takes the activity through create, start and resume, so its icons are laid out
        // and can be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.imgv_weixin).performClick();
        // The click only records an intent; started returns the one for LoginThirdActivity, and
        // TestServer.start runs it so its platform check can toast and finish.
        Activity wx = TestServer.start(started(LoginThirdActivity.class));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        login.findViewById(R.id.imgv_qq).performClick();
        Activity qq = TestServer.start(started(LoginThirdActivity.class));
        // QQ and Weibo go on to a second screen, and it is that screen's toast that is asserted;
        // the first screen must still be finishing afterward.
        TestServer.start(started(QQCallbackActivity.class));
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());

        login.findViewById(R.id.imgv_weibo).performClick();
        Activity wb = TestServer.start(started(LoginThirdActivity.class));
        TestServer.start(started(SinaAutherActivity.class));
        assertEquals("not install weibo client!", ShadowToast.getTextOfLatestToast());
        assertTrue(wb.isFinishing());
    }

    /** WeChat answers a sign-in with a cancel, then a share with a failed send: each closes its screen and the caller hears a cancel. */
    @Test
    public void weChatCancelAndFailedSendReachTheCaller() throws Exception {
        List<ThirdPlatform.PlatformType> cancels = new ArrayList<>();
        // Both codes go through the same loop: a user cancel and a failed send must each reach
        // onCancel, so the list ends with two entries.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int code : codes) {
            // authorizeCallback is a static field shared by all flows, so each pass replaces it
            // with a listener that records into this test's list after the base onCancel has run.
            ThirdPlatform.authorizeCallback = new ThirdPlatform.AuthorizeCallback() {
                @Override
                public void onCancel(ThirdPlatform.PlatformType type, String info) {
                    super.onCancel(type, info);
                    cancels.add(type);
                }
            };
            ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class).setup();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = code;
            // onResp is called directly with a hand-built SendAuth.Resp, so no WeChat SDK intent
            // handling is involved.
            wx.get().onResp(resp);
            assertTrue("code " + code, wx.get().isFinishing());
            // Taking the controller through pause, stop and destroy before the next pass leaves no
            // WXEntryActivity from the previous code alive.
            wx.pause().stop().destroy();
        }
        assertEquals(2, cancels.size());
        // The count of two shows that both codes arrived; only the first entry's platform is
        // checked.
        assertEquals(ThirdPlatform.PlatformType.WECHAT, cancels.get(0));
    }

    /** A QQ account new to the server: state 5, then a nickname activates it and onboarding begins. */
    @Test
    public void aNewQQAccountIsActivatedWithANickname() throws Exception {
        // What QQCallbackActivity keeps when QQ answers on a phone that has it.
        QQToken token = new QQToken();
        token.openid = "QQ-OPEN-1";
        token.access_token = "qq-token";
        QQUserInfo info = new QQUserInfo();
        info.nickname = "QQ跑友";
        // Both are written before LoginThirdActivity is built; the server later records openid
        // QQ-OPEN-1 as the bound outer id asserted at the end.
        QQUtils.writeTencentToken(token);
        QQUtils.writeQQUser(info);

        Intent intent = new Intent().putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_QQ).putExtra("type", 1);
        Robolectric.buildActivity(LoginThirdActivity.class, intent).setup();
        // QQCallbackActivity is only taken from the started intents and never run; the test plays
        // its answer by calling onComplete with the user info itself.
        started(QQCallbackActivity.class);
        ThirdPlatform.authorizeCallback.onComplete(ThirdPlatform.PlatformType.QQ, info);

        Intent next = started(RegistThirdActivity.class);
        // A first QQ sign-in comes back with state 5 and leads to RegistThirdActivity, carrying
        // the LoginUser in the "data" extra.
        assertEquals(5, ((LoginUser) next.getSerializableExtra("data")).state);
        Activity regist = TestServer.start(next);
        // The nickname field is prefilled from the QQ user info.
        assertEquals("QQ跑友", ((EditText) regist.findViewById(R.id.registthird_edt_name)).getText().toString());
        assertEquals("注册成功", tapForToast(regist, R.id.login_btn_regist_now));
        started(PerfectActivity.class);
        Store.User u = TestServer.get().store.userByNickname("QQ跑友");
        // Activation sets the server-side state to 2, and the first bound account holds userType 5
        // with the QQ openid.
        assertEquals(2, u.state);
        assertEquals(5, u.bound.get(0).userType);
        assertEquals("QQ-OPEN-1", u.bound.get(0).outerId);
    }

    @Test
    public void anEmptyOrTakenNicknameIsRefused() throws Exception {
        // This first user owns the nickname that is later typed as already taken.
        TestServer.signIn("已有昵称");
        LoginUser user = TestServer.signIn("placeholder");
        // The second user's state is set to 5 on the server so RegistThirdActivity handles it as
        // an account still awaiting a nickname.
        TestServer.get().store.user(user.getId()).state = 5;
        Activity regist = Robolectric.buildActivity(RegistThirdActivity.class, new Intent().putExtra("data", user)).setup().get();
        // The empty name is refused first; the taken name belongs to the first user signed in
        // above.
        type(regist, R.id.registthird_edt_name, "");
        assertEquals("昵称不能为空", tapForToast(regist, R.id.login_btn_regist_now));
        type(regist, R.id.registthird_edt_name, "已有昵称");
        assertEquals("昵称已被使用", tapForToast(regist, R.id.login_btn_regist_now));
    }
}
