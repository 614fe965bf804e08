/*
 * Exercises the event screens against the test server's seeded events. It covers the list screens,
 * an event's detail page with its web view and comments, the sign-up form, audit by the creator,
 * payment and the error paths. Each test signs in a new user, opens screens with Robolectric, taps
 * them through the shared Steps helpers, and checks the member records the server keeps through
 * EventApi under the store's lock. Cases that change the shared seeds or a static field restore
 * them in a finally block, because later tests read the same values.
 */
package com.obrinor.app.business.event;

import static com.obrinor.app.business.group.Steps.dialog;
import static com.obrinor.app.business.group.Steps.root;
import static com.obrinor.app.business.group.Steps.tap;
import static com.obrinor.app.business.group.Steps.text;
import static com.obrinor.app.business.group.Steps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.EDBrowser;
import com.obrinor.app.business.event.act.AllEventAct;
import com.obrinor.app.business.event.act.CommitInformationAct;
import com.obrinor.app.business.event.act.EventAct;
import com.obrinor.app.business.event.act.EventDetailAct;
import com.obrinor.app.business.event.fragment.EventFragment;
import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.business.group.MemberActivity;
import com.obrinor.app.business.group.Steps;
import com.obrinor.app.business.homepage.PageBasicInfoFragment;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.pay.PayAct;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.wxapi.WXPayEntryActivity;
import com.obrinor.server.EventApi;
import com.obrinor.server.MessageApi;
import com.obrinor.server.Store;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

/** Events: the lists, an event's detail, signing up (with the form), paying, and the members. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private Store store;
    private LoginUser me;

    @Before
    public void setUp() {
        // The store the server uses, which the helpers below lock.
        store = Steps.store();
        // A nanoTime suffix gives each test's user a separate nickname, which later steps look up
        // as text on screen.
        me = TestServer.signIn("活动迷" + System.nanoTime() % 100000);
    }

    private static EventDetailAct detail(long id) throws Exception {
        EventDetailAct detail = Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("event_id", id)).setup().get();
        // Returns once the status is filled in or the screen is closing, so a missing event does
        // not stall the wait until it times out.
        TestServer.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_status)).length() > 0 || detail.isFinishing());
        return detail;
    }

    private static String shown(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitToast(String text) throws Exception {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An event's creator other than its page's (so no page is changed for other tests). */
    private void creator(long eventId, long userId) {
        synchronized (store) {
            // Writes the user's id into the seed's creatorUname, which makes that user the event's
            // creator for the rest of the run.
            store.seedById("events", eventId).addProperty("creatorUname", userId);
        }
    }

    /** How many are signed up (not waiting for audit). */
    private int joined(long eventId) {
        synchronized (store) {
            int n = 0;
            // Only members with status 1 are counted; status 2 is a sign-up still waiting for
            // audit, as the audit test shows.
            for (EventApi.Member m : EventApi.members(store, eventId).values()) if (m.status == 1) n++;
            return n;
        }
    }

    private EventApi.Member member(long eventId, long userId) {
        synchronized (store) {
            // Returns null when the user is not a member, which the quit test relies on.
            return EventApi.members(store, eventId).get(userId);
        }
    }

    @Test
    public void eventListsRecentAGroupsAPagesAndMine() throws Exception {
        EventAct recent = Robolectric.buildActivity(EventAct.class).setup().get();
        assertEquals("近期活动", shown(recent, R.id.tv_title));
        waitText(root(recent), "周末城市十公里");
        assertNotNull(text(root(recent), "圈内周三夜跑"));
        // The member count is shown as joined over the limit, here a limit of 100.
        assertNotNull(text(root(recent), "/100"));
        tap(root(recent), "周末城市十公里");
        // Tapping the event's row starts its detail with event id 1.
        assertEquals(1, TestServer.nextStarted().getLongExtra("event_id", 0));

        // A group's events, as the group's content tab opens them.
        Intent group = new Intent().putExtra("source", 2).putExtra("id", 1L).putExtra("type", 4);
        // Source 2 with group id 1, as the group's content tab sends them, so only that group's
        // event is listed.
        AllEventAct groupEvents = Robolectric.buildActivity(AllEventAct.class, group).setup().get();
        waitText(root(groupEvents), "圈内周三夜跑");
        assertNull(text(root(groupEvents), "周末城市十公里"));

        // A page's events, from the "活动" section of its home page.
        PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class,
                new Intent().putExtra("id", 1L).putExtra("is_page", true)).setup().get();
        // The page's info fragment loads its events section asynchronously.
        TestServer.waitFor(() -> info(page) != null && text(info(page).getView(), "周末城市十公里") != null);
        // The header click listener is private, so it is read by reflection and called with the
        // header id that opens the events section here.
        Field f = PageBasicInfoFragment.class.getDeclaredField("onHeaderClickListener");
        f.setAccessible(true);
        ((com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersTouchListener.OnHeaderClickListener) f.get(info(page)))
                .onHeaderClick(null, 0, 22);
        // The started intent opens the page's own event list, which leaves out another page's
        // event.
        AllEventAct pageEvents = TestServer.start(TestServer.nextStarted());
        waitText(root(pageEvents), "周末城市十公里");
        assertNull(text(root(pageEvents), "环湖骑行"));

        // Mine: the events I signed up for.
        TestServer.as(store.user(me.getId()), "v3/activity/join", "{\"id\":4}");
        // Event 4 was joined directly through the server, and type 4 with no source lists the
        // signed-in user's own events.
        AllEventAct mine = Robolectric.buildActivity(AllEventAct.class, new Intent().putExtra("type", 4)).setup().get();
        waitText(root(mine), "圈内周三夜跑");
        assertNull(text(root(mine), "周末城市十公里"));
    }

    @Test
    public void theTitleBarPicksAListingAndARecreateKeepsOneList() throws Exception {
        ActivityController<EventAct> c = Robolectric.buildActivity(EventAct.class).setup();
        waitText(root(c.get()), "周末城市十公里");
        c.get().findViewById(R.id.rl_title).performClick();
        // Clicking the title opens a dialog listing the event listings to pick from.
        assertNotNull("no picker", dialog());
        tap(root(dialog()), "热门活动");
        assertEquals("热门活动", shown(c.get(), R.id.tv_title));
        // The hot listing leaves out the recent listing's first event.
        TestServer.waitFor(() -> text(root(c.get()), "周末城市十公里") == null);

        // After recreate, the restored fragment must not be joined by a newly added one, so
        // exactly one list remains.
        c.recreate();
        int lists = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof EventFragment) lists++;
        assertEquals(1, lists);
        // The recreated screen shows the event that the hot listing had left out.
        waitText(root(c.get()), "周末城市十公里");
    }

    private static PageBasicInfoFragment info(PersonPageActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof PageBasicInfoFragment) return (PageBasicInfoFragment) f;
        return null;
    }

    @Test
    public void anEventsDetailItsPageFeesAndComments() throws Exception {
        EventDetailAct detail = detail(2);
        assertEquals("环湖骑行", shown(detail, R.id.tv_title));
        assertEquals("正在报名", shown(detail, R.id.tv_status));
        assertEquals("0/30", shown(detail, R.id.tv_member_num));
        assertEquals("上海 湖滨驿站", shown(detail, R.id.tv_where));
        // The sign-up deadline shows as month and day.
        assertEquals("06-08", shown(detail, R.id.tv_sign_up));
        // The fee shows the lowest and highest group prices as a range.
        assertEquals("40.00元 ~ 50.00元", shown(detail, R.id.tv_event_money));
        // Each value beside its label: the sign-up deadline isn't read as a date of the event.
        int[] values = {R.id.tv_time, R.id.tv_phone, R.id.tv_where, R.id.tv_member_num, R.id.tv_event_money, R.id.tv_sign_up};
        String[] labels = {"时间：", "电话：", "地点：", "人数：", "费用：", "报名截止："};
        // Each value's parent view must hold its label, so a value cannot sit beside the wrong
        // label.
        for (int i = 0; i < values.length; i++) assertNotNull(labels[i], text((View) detail.findViewById(values[i]).getParent(), labels[i]));
        // The fee row opens a dialog that lists the groups with their prices.
        detail.findViewById(R.id.rl_money).performClick();
        assertNotNull(text(root(dialog()), "山地车组"));
        assertNotNull(text(root(dialog()), "40.00元"));
        dialog().dismiss();

        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.iwebview)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view loads the event's page from the test server.
        assertEquals(TestServer.get().baseUrl() + "app/event/2", url);
        HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
        // A Scanner with the \A delimiter reads the whole response as one token.
        assertTrue(new Scanner(h.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("六十公里环湖骑行"));
        // A link to another site opens in the browser screen; one to the app's own pages stays in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/route"));
        // True means the web view does not load the outside link itself; the browser screen is
        // started instead, and the page stays as it was.
        Intent browser = TestServer.nextStarted();
        assertEquals(EDBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // An app event page is loaded in the same web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestServer.get().baseUrl() + "app/event/1");
        assertEquals(TestServer.get().baseUrl() + "app/event/1", shadowOf(web).getLastLoadedUrl());

        detail.findViewById(R.id.rl_write_comment).performClick();
        // Runs the main looper so the comment dialog is shown before its fields are used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.content_edt)).setText("我带两个朋友一起");
        dialog().findViewById(R.id.send_tv).performClick();
        // Posting shows a success toast, and the comment then appears in the list.
        waitToast("评论成功");
        waitText(detail.findViewById(R.id.fl_feed_list), "我带两个朋友一起");

        // Another phone's comment shows once this event's comments change, not another event's.
        TestServer.as(TestServer.user("车友"), "v3/activity/comment/save", "{\"activityId\":2,\"parentId\":0,\"content\":\"路上有补给点吗\"}");
        // A comment event for event 1 must not refresh event 2's list.
        EventBus.getDefault().post(new CommentEvent(true, 1, 0, 4));
        // About one second of looper time and real time, enough for a refresh to land had one been
        // started.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNull(text(detail.findViewById(R.id.fl_feed_list), "路上有补给点吗"));
        // The same event for event 2 reloads the list and shows the other user's comment.
        EventBus.getDefault().post(new CommentEvent(true, 2, 0, 4));
        waitText(detail.findViewById(R.id.fl_feed_list), "路上有补给点吗");
    }

    /** A multiple-choice question: a tapped option shows ticked, a second tap unticks it, and the ticked one is sent. */
    @Test
    @SuppressWarnings("unchecked")
    public void aMultipleChoiceShowsWhatIsTicked() throws Exception {
        EventDetailAct detail = detail(1);
        detail.findViewById(R.id.btn_sign_up).performClick();
        Intent started = TestServer.nextStarted();
        // The form's questions come from the detail screen's intent extras.
        ArrayList<EventBaseInfo> clauses = (ArrayList<EventBaseInfo>) started.getSerializableExtra("clause_data");
        // The second question is changed to type 2 before the form is built, so it renders as a
        // multiple choice.
        clauses.get(1).type = 2;
        CommitInformationAct form = Robolectric.buildActivity(CommitInformationAct.class, started.putExtra("clause_data", clauses)).setup().get();
        ViewGroup fields = form.findViewById(R.id.ll_content);
        ((EditText) Steps.find(fields, EditText.class)).setText("13800000000");
        tap(fields, "M");
        tap(fields, "L");
        // The second tap on L unticks it, so only M stays ticked.
        tap(fields, "L");
        ImageView m = (ImageView) ((ViewGroup) text(fields, "M").getParent()).getChildAt(0);
        ImageView l = (ImageView) ((ViewGroup) text(fields, "L").getParent()).getChildAt(0);
        // Ticked and unticked boxes are told apart by the drawable resource each box was created
        // from.
        assertEquals(R.mipmap.icon_mulit_s, shadowOf(m.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_mulit_u, shadowOf(l.getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.btn_commit).performClick();
        TestServer.waitFor(form::isFinishing);
        // The answers the server stored contain M only.
        String answers = member(1, me.getId()).answers.toString();
        assertTrue(answers, answers.contains("\"M\"") && !answers.contains("\"L\""));
    }

    @Test
    public void signUpWithTheFormThenQuit() throws Exception {
        EventDetailAct detail = detail(1);
        TextView signUp = detail.findViewById(R.id.btn_sign_up);
        assertEquals("我要报名", signUp.getText().toString());
        signUp.performClick();
        ActivityController<CommitInformationAct> form = Robolectric.buildActivity(CommitInformationAct.class, TestServer.nextStarted()).setup();
        View commit = form.get().findViewById(R.id.btn_commit);
        commit.performClick();
        // Submitting with the fields empty is refused with a toast.
        assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
        ViewGroup fields = form.get().findViewById(R.id.ll_content);
        ((EditText) Steps.find(fields, EditText.class)).setText("13800000000");
        tap(fields, "L");
        commit.performClick();
        TestServer.waitFor(form.get()::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // The form is taken through its remaining lifecycle steps before the detail screen is
        // checked.
        form.pause().stop().destroy();
        EventApi.Member m = member(1, me.getId());
        assertEquals(1, m.status);
        // gid stays 0 because no fee group was chosen in this sign-up.
        assertEquals(0, m.gid);
        assertTrue(m.answers.toString().contains("13800000000") && m.answers.toString().contains("\"L\""));
        // After sign-up the button hides, and the count shows the server's joined members over the
        // limit of 100.
        TestServer.waitFor(() -> signUp.getVisibility() == View.GONE);
        assertEquals(joined(1) + "/100", shown(detail, R.id.tv_member_num));

        // The toolbar's right button opens the menu that holds the quit option.
        Steps.toolbar(detail).getRightView().performClick();
        tap(root(dialog()), "退出活动");
        waitToast("取消报名成功");
        assertNull(member(1, me.getId()));
        // Quitting deletes the member record, and the button offers sign-up again.
        TestServer.waitFor(() -> signUp.getVisibility() == View.VISIBLE && "我要报名".contentEquals(signUp.getText()));
    }

    @Test
    public void aSignUpWaitsForTheCreatorsAuditAndTheCreatorSeesTheAnswers() throws Exception {
        EventDetailAct detail = detail(4);
        detail.findViewById(R.id.btn_sign_up).performClick();
        // Signing up for event 4 shows a dialog saying the sign-up awaits audit.
        TestServer.waitFor(() -> text(root(dialog()), "已提交，等待审核") != null);
        tap(root(dialog()), "确定");
        TestServer.waitFor(() -> "等待审核".contentEquals(((TextView) detail.findViewById(R.id.btn_sign_up)).getText()));
        // Status 2 is the waiting state, so the member does not count as joined.
        assertEquals(2, member(4, me.getId()).status);
        // Joins event 1 through the server with two answers, so the creator can read them later.
        TestServer.as(store.user(me.getId()), "v3/activity/join",
                "{\"id\":\"1\",\"clauses\":[{\"clauseId\":\"1\",\"answer\":\"13900000000\"},{\"clauseId\":\"2\",\"answerId\":\"3\",\"answer\":\"XL\"}]}");

        // The creator, on their phone: the members of the event, approve, and a member's answers.
        long applicant = me.getId();
        String name = me.nickname;
        // Signing in again makes the creator the app's current user, which is why the applicant's
        // id and name were saved first.
        LoginUser boss = TestServer.signIn("发起人" + System.nanoTime() % 100000);
        creator(4, boss.getId());
        creator(1, boss.getId());
        EventDetailAct own = detail(4);
        // The creator sees no sign-up button on their own event.
        assertEquals(View.GONE, own.findViewById(R.id.btn_sign_up).getVisibility());
        own.findViewById(R.id.rl_avatar_list).performClick();
        MemberActivity members = TestServer.start(TestServer.nextStarted());
        waitText(root(members), "等待审核");
        // Pressing the applicant's row opens a dialog with the approve option.
        Steps.press(root(members), name);
        tap(root(dialog()), "通过");
        waitToast("操作成功");
        assertEquals(1, member(4, applicant).status);
        assertNotNull(text(root(members), "报名成功"));
        synchronized (store) {
            boolean told = false;
            // Approval also leaves a message of type 44 addressed to the applicant about event 4.
            for (MessageApi.Message msg : store.messageData.messages) told |= msg.type == 44 && msg.toId == applicant && msg.objectId == 4;
            assertTrue(told);
        }

        detail(1).findViewById(R.id.rl_avatar_list).performClick();
        MemberActivity answers = TestServer.start(TestServer.nextStarted());
        waitText(root(answers), name);
        // Tapping a member of event 1 shows their answers together with the question text.
        tap(root(answers), name);
        waitText(root(answers), "13900000000");
        assertNotNull(text(root(answers), "T恤尺码"));
        assertNotNull(text(root(answers), "XL"));
    }

    @Test
    public void payTheFeeAlipayAnswersUnpaidAndWeChatIsNotInstalled() throws Exception {
        EventDetailAct detail = detail(2);
        detail.findViewById(R.id.btn_sign_up).performClick();
        // Pressing next with no group picked is refused.
        dialog().findViewById(R.id.tv_next).performClick();
        assertEquals("请选择一个项目", ShadowToast.getTextOfLatestToast());
        tap(root(dialog()), "公路车组");
        dialog().findViewById(R.id.tv_next).performClick();
        Intent[] started = new Intent[1];
        // The pay screen's intent is only started after a server call, so the test polls until one
        // is queued.
        TestServer.waitFor(() -> (started[0] = TestServer.nextStarted()) != null);
        Intent payIntent = started[0];
        assertEquals(PayAct.class.getName(), payIntent.getComponent().getClassName());
        // The member is stored with group 1 and payStatus 0 before any payment.
        assertEquals(1, member(2, me.getId()).gid);
        assertEquals(0, member(2, me.getId()).payStatus);

        PayAct pay = Robolectric.buildActivity(PayAct.class, payIntent).setup().get();
        // The amount shown is group 1's price of 50.00.
        assertTrue(shown(pay, R.id.tv_pay_num).contains("50.00"));
        pay.findViewById(R.id.ll_ali_pay).performClick();
        // With PayTask's result left as it is, the Alipay path reports failure and the pay screen
        // stays open.
        waitToast("支付宝支付失败");
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.ll_wx_pay).performClick();
        // Without the WeChat app installed, the pay screen only shows a toast.
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Back on the detail the sign-up waits for the creator's audit before payment.
        detail = detail(2);
        assertEquals("等待审核", shown(detail, R.id.btn_sign_up));
    }

    @Test
    public void thePaidPathsCloseThePayScreen() throws Exception {
        // Joins event 2 in group 2 through the server first, so the pay screen has a membership to
        // pay for.
        TestServer.as(store.user(me.getId()), "v3/activity/join", "{\"id\":2,\"gid\":2}");
        // The intent carries what the pay screen reads: the event, the group and the amount.
        Intent payIntent = new Intent().putExtra("id", 2L).putExtra("group_id", 2L).putExtra("pay_money", 40f);
        // PayTask's static resultStatus decides what the pay call reports, so it is set by
        // reflection and restored in finally for other tests.
        Field status = PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        Object unpaid = status.get(null);
        try {
            // With this value the pay call reports success, and the pay screen closes.
            status.set(null, "9000");
            PayAct pay = Robolectric.buildActivity(PayAct.class, payIntent).setup().get();
            pay.findViewById(R.id.ll_ali_pay).performClick();
            waitToast("支付宝支付成功");
            assertTrue(pay.isFinishing());
        } finally {
            status.set(null, unpaid);
        }

        // WeChat's answer to a pay request comes back through its pay entry screen.
        PayAct pay = Robolectric.buildActivity(PayAct.class, payIntent).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // Calling onResp with errCode 0 on the WeChat entry screen closes the pay screen that is
        // still open.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void errorsTheServerAndTheScreensGive() throws Exception {
        // For an unknown id, the detail screen shows a dialog saying the event does not exist.
        Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("event_id", 999999L)).setup();
        waitText(root(dialog()), "该活动不存在");

        EventDetailAct ended = detail(3);
        // Event 3 has ended, so its sign-up button is hidden.
        assertEquals("已结束", shown(ended, R.id.tv_status));
        assertEquals(View.GONE, ended.findViewById(R.id.btn_sign_up).getVisibility());

        // The last place goes to someone else while the form is open.
        EventDetailAct detail = detail(1);
        detail.findViewById(R.id.btn_sign_up).performClick();
        CommitInformationAct form = TestServer.start(TestServer.nextStarted());
        synchronized (store) {
            // The limit becomes the joined count plus one, which leaves exactly one place.
            store.seedById("events", 1).addProperty("maxNum", joined(1) + 1);
        }
        try {
            // Another user takes that last place through the server while this form is open.
            TestServer.as(TestServer.user("抢先"), "v3/activity/join", "{\"id\":1,\"clauses\":[{\"clauseId\":1,\"answer\":\"1\"},{\"clauseId\":2,\"answerId\":\"1\",\"answer\":\"M\"}]}");
            ViewGroup fields = form.findViewById(R.id.ll_content);
            ((EditText) Steps.find(fields, EditText.class)).setText("13700000000");
            tap(fields, "M");
            form.findViewById(R.id.btn_commit).performClick();
            waitToast("报名人数已满");
            // The form stays open after the refusal.
            assertFalse(form.isFinishing());
        } finally {
            synchronized (store) {
                // Restores the limit of 100 that the other tests' counts rely on.
                store.seedById("events", 1).addProperty("maxNum", 100);
            }
        }
    }
}
