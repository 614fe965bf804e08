package com.obrinor.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrinor.app.R;
import com.obrinor.app.net.response.ConnBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnBackTest {

    @Test
    public void envelopeRules() {
        assertNull(ConnBack.formatResp(null));
        // malformed JSON and a top-level array both end as code 1
        assertEquals(1, ConnBack.formatResp("{oops").getCode());
        assertEquals(1, ConnBack.formatResp("[1,2]").getCode());

        ConnBack ok = ConnBack.formatResp("{\"code\":0,\"result\":{\"id\":7},\"cursor\":\"20\"}");
        assertEquals("{\"id\":7}", ok.getResult());
        assertEquals("20", ok.getCursor());
        assertEquals("abc", ConnBack.formatResp("{\"code\":0,\"result\":\"abc\"}").getResult());

        // a non-zero code always carries a message
        assertEquals("未知错误 !", ConnBack.formatResp("{\"code\":12}").getMsg());
        assertEquals("请登录", ConnBack.formatResp("{\"code\":12,\"message\":\"请登录\"}").getMsg());
    }

    @Test
    public void appResourcesAreLinked() {
        assertEquals("评论 3", RuntimeEnvironment.getApplication().getString(R.string.comment_num_parameter, 3));
    }
}
