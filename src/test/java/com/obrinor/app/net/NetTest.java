/*
 * Checks the rules ConnBack.formatResp applies to a response envelope, the headers
 * JsonRequestWithAuth sends with and without a signed-in user, and that the app's string resources
 * resolve.
 */
package com.obrinor.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.request.JsonRequestWithAuth;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.ConnBack;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Test
    public void envelopeRules() {
        // A null body gives no ConnBack at all, unlike malformed text, which still gives one with
        // code 1.
        assertNull(ConnBack.formatResp(null));
        // malformed JSON and a top-level array both end as code 1
        assertEquals(1, ConnBack.formatResp("{oops").getCode());
        assertEquals(1, ConnBack.formatResp("[1,2]").getCode());

        ConnBack ok = ConnBack.formatResp("{\"code\":0,\"result\":{\"id\":7},\"cursor\":\"20\"}");
        // An object result is handed back as its JSON text, while the string result on the next
        // line comes back without quotes.
        assertEquals("{\"id\":7}", ok.getResult());
        assertEquals("20", ok.getCursor());
        assertEquals("abc", ConnBack.formatResp("{\"code\":0,\"result\":\"abc\"}").getResult());
        // JSON null message and cursor are simply absent
        ConnBack nulls = ConnBack.formatResp("{\"code\":0,\"message\":null,\"cursor\":null,\"result\":{\"id\":7}}");
        assertEquals(0, nulls.getCode());
        assertEquals("{\"id\":7}", nulls.getResult());

        // a non-zero code always carries a message
        assertEquals("未知错误 !", ConnBack.formatResp("{\"code\":12}").getMsg());
        assertEquals("请登录", ConnBack.formatResp("{\"code\":12,\"message\":\"请登录\"}").getMsg());
    }

    @Test
    public void requestsCarryTheCommonHeadersAndTheSignedInUsersAuthCode() throws Exception {
        TestServer.get();
        LoginUser user = TestServer.signIn("header_user");
        RequestImp imp = new RequestImp();
        imp.setRequestBody(new JSONObject().put("id", 1));
        Map<String, String> headers = new JsonRequestWithAuth(NetClient.BASE_URL + "v3/user/basicInfo", null, null, imp, false).getHeaders();
        // App is expected as 24, AppVersion follows the build, and only the length of Mac is
        // checked: 32 characters.
        assertEquals("24", headers.get("App"));
        assertEquals(BuildConfig.VERSION_NAME, headers.get("AppVersion"));
        assertEquals(32, headers.get("Mac").length());
        assertEquals(user.authCode, headers.get("AuthCode"));

        // signed out: no AuthCode goes with the next request
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).delete("db_login_user");
        IApplication.getInstance().updateLoginUser(null);
        headers = new JsonRequestWithAuth(NetClient.BASE_URL + "v3/user/basicInfo", null, null, imp, false).getHeaders();
        assertFalse(headers.containsKey("AuthCode"));
    }

    @Test
    public void appResourcesAreLinked() {
        // The argument 3 fills the resource's placeholder, giving 评论 3.
        assertEquals("评论 3", RuntimeEnvironment.getApplication().getString(R.string.comment_num_parameter, 3));
    }
}
