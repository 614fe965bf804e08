/*
 * Drives the report screen against the test server. A feed is seeded and the screen is opened the
 * way a feed's menu opens it. The test works the checkboxes and text field, then reads the stored
 * report back from the shared store. The second case marks the feed deleted before submitting and
 * checks that the refusal leaves the screen open.
 */
package com.obrinor.app.business;

import static com.obrinor.app.business.Jobs.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.model.LoginUser;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Complaint or report of a feed, a user or a comment (ComplaintActivity, v3/report/save); all take the same path. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app to a fresh process before each case, so no sign-in or cached data carries
        // over between cases.
        TestServer.freshProcess();
    }

    @Test
    public void aFeedIsReportedWithOneReason() throws Exception {
        LoginUser me = TestServer.signIn("举报人");
        long feed = feed(1, author("发布者").id, "今天的晨跑").id;
        ComplaintActivity screen = open(feed);

        // Submitting with no reason ticked is refused at once with a toast.
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rubbish_ad).performClick();
        screen.findViewById(R.id.other).performClick();   // one reason at a time: spam is cleared
        assertFalse(((CheckBox) screen.findViewById(R.id.rubbish_ad)).isChecked());
        screen.findViewById(R.id.submit_btn).performClick();
        // With a reason ticked but the text field empty, the screen refuses again, so the text is
        // required even for this reason.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.content_edt)).setText("盗用他人照片");
        screen.findViewById(R.id.submit_btn).performClick();
        // The success toast only appears after the server answers, so the test polls for it
        // instead of asserting at once.
        TestServer.waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        JsonObject r;
        // The store is locked while reading, as every store access in these tests is.
        synchronized (STORE) {
            r = STORE.reports.get(STORE.reports.size() - 1);
        }
        assertEquals(me.getId(), r.get("reporter").getAsLong());
        // These are the values the server stored for this report: the last-ticked reason gives
        // type 99, and a feed gives source type 5 with the feed's id.
        assertEquals(99, r.get("type").getAsInt());
        assertEquals("盗用他人照片", r.get("content").getAsString());
        assertEquals(5, r.get("sourceType").getAsInt());
        assertEquals(feed, r.get("sourceId").getAsLong());
    }

    @Test
    public void aFeedDeletedMeanwhileIsRefusedAndTheScreenStays() throws Exception {
        TestServer.signIn("较真的人");
        long gone = feed(1, author("删帖者").id, "已删除").id;
        synchronized (STORE) {
            // The feed is marked deleted before the screen opens and submits, so the server sees a
            // missing target.
            STORE.feeds.get(gone).deleted = true;
        }
        ComplaintActivity screen = open(gone);
        screen.findViewById(R.id.falsity_info).performClick();
        screen.findViewById(R.id.submit_btn).performClick();
        TestServer.waitFor(() -> "投诉的对象不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After this refusal the screen is not finished, unlike after a success.
        assertFalse(screen.isFinishing());
    }

    /** The report screen as a feed's menu opens it. */
    private static ComplaintActivity open(long feed) throws Exception {
        // A main screen is built only as the context that the helper starts the report intent
        // from; next then skips any other queued intents to reach the report screen's.
        UIHelper.complaint(Robolectric.buildActivity(MainActivity.class).setup().get(), feed);
        return TestServer.start(next(ComplaintActivity.class));
    }
}
