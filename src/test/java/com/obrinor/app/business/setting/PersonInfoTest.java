/*
 * Tests the personal info screen by editing each field and checking the server record and a
 * freshly opened screen. Text fields go through edit, which starts the ContentEdtActivity a row
 * queues for a result, types and saves. giveBack then hands that editor's result to
 * PersonInfoActivity through Robolectric's receiveResult, since no real activity stack returns it.
 * Sex, birthday and region use dialogs of WheelView pickers, which pick sets directly before
 * tapping "确定". The avatar is fed a PNG written to the cache dir, in place of ChoosePhotoAty's
 * result.
 */
package com.obrinor.app.business.setting;

import static com.obrinor.app.business.setting.SettingsTest.click;
import static com.obrinor.app.business.setting.SettingsTest.open;
import static com.obrinor.app.business.setting.SettingsTest.text;
import static com.obrinor.app.business.setting.SettingsTest.type;
import static com.obrinor.app.business.setting.SettingsTest.views;
import static com.obrinor.app.business.setting.SettingsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.component.aty.ChoosePhotoAty;
import com.obrinor.app.component.aty.ContentEdtActivity;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.server.AccountApi;
import com.obrinor.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

/** Personal info: each field edited on its screen, saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    /** Opens the editor a row starts for a result, types, taps the toolbar's right button and hands the result back. */
    private static ContentEdtActivity edit(PersonInfoActivity info, int row, String text) throws Exception {
        info.findViewById(row).performClick();
        // Launches the editor the row's click queued.
        ContentEdtActivity edit = TestServer.start(TestServer.nextStarted());
        type(edit, R.id.content_edt, text);
        ((IToolbar) edit.findViewById(R.id.i_toolbar)).getRightView().performClick();
        return edit;
    }

    private static void giveBack(PersonInfoActivity info, ContentEdtActivity edit) throws Exception {
        // Waits until the save has finished and the editor has closed itself.
        TestServer.waitFor(edit::isFinishing);
        // getNextStartedActivityForResult returns the request the row made, so the result reaches
        // the matching request code along with the editor's own result code and intent.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Turns the picker's wheels to the given items, then taps "确定". */
    private static void pick(String... items) {
        // views flattens the dialog's tree in pre-order, so the wheels come out in the order they
        // appear in the layout.
        List<View> all = views(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<View> wheels = all.stream().filter(v -> v instanceof WheelView).collect(Collectors.toList());
        // The i-th item goes to the i-th wheel; with no items the loop does nothing, and the call
        // just confirms.
        for (int i = 0; i < items.length; i++) ((WheelView) wheels.get(i)).setSelectedItem(items[i]);
        // Clicks the first view whose text is "确定"; get() throws if the dialog has none.
        all.stream().filter(v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).findFirst().get().performClick();
    }

    @Test
    public void editEachFieldAndSeeItAgain() throws Exception {
        // The nanoTime suffix keeps nicknames apart across tests that share the store.
        LoginUser user = TestServer.signIn("资料用户" + System.nanoTime() % 100000);
        Store.User server = TestServer.get().store.user(user.getId());
        String nick = "跑者" + System.nanoTime() % 1000;
        PersonInfoActivity info = open(PersonInfoActivity.class);
        assertEquals(user.nickname, text(info, R.id.perfecinfo_tv_nikename));
        assertEquals("未填写", text(info, R.id.perfecinfo_tv_jianjie));
        // A user with no photo yet gets the placeholder image.
        assertTrue(((FrescoImgView) info.findViewById(R.id.perfectinfo_head)).getHierarchy().hasPlaceholderImage());

        // Checks that the nickname text sits in the row tapped next, so that tap edits the
        // nickname.
        assertEquals(info.findViewById(R.id.perfecinfo_tv_nikename).getParent(), info.findViewById(R.id.perfectinfo_rela1));
        ContentEdtActivity editNick = edit(info, R.id.perfectinfo_rela1, nick);
        assertEquals("修改昵称", text(editNick, R.id.toolbar_middle_tv_title));
        giveBack(info, editNick);
        assertEquals(nick, text(info, R.id.perfecinfo_tv_nikename));

        giveBack(info, edit(info, R.id.perfectinfo_rela_jianjie, "每天跑五公里"));
        // The introduction is only checked on the server here, and again on the reopened screen at
        // the end.
        TestServer.waitFor(() -> "每天跑五公里".equals(server.briefIntroduction));

        click(info, R.id.perfectinfo_rela_sex);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_woman)).setChecked(true);
        pick();
        // Choosing the woman option shows "美女" on the screen and stores sex 2 on the server.
        TestServer.waitFor(() -> "美女".equals(text(info, R.id.perfecinfo_tv_sex)));

        click(info, R.id.perfectinfo_rela_birth);
        // Three wheels for year, month and day; "1990", "05", "17" are stored as "1990-05-17".
        pick("1990", "05", "17");
        TestServer.waitFor(() -> "1990-05-17".equals(server.birthday));

        click(info, R.id.perfectinfo_rela2);
        // Province and district wheels; the screen joins them with "-" and the server keeps the
        // zone code with its name.
        pick("上海", "浦东新区");
        TestServer.waitFor(() -> "上海-浦东新区".equals(text(info, R.id.perfecinfo_tv_area)));

        File photo = new File(info.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x40 PNG in the cache dir serves as the photo the chooser returns.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.perfectinfo_head);
        Intent choose = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotoAty.class.getName(), choose.getComponent().getClassName());
        // Delivers the chooser's answer by hand, with the file's path under "photo_url".
        shadowOf(info).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("photo_url", photo.getPath()));
        // Waits until the upload is done and the client's login user holds the same photo URL as
        // the server.
        TestServer.waitFor(() -> server.headPhoto != null && server.headPhoto.equals(IApplication.getInstance().getLoginUser().headPhoto));
        assertTrue(server.headPhoto.contains(Store.FILES));

        assertEquals(nick, server.nickname);
        assertEquals(2, server.sex);
        assertEquals("310115", server.zone);
        assertEquals(TestServer.get().store.zoneName("310115"), server.zoneName);

        // A fresh screen shows what was saved, not what the first screen kept in its views.
        PersonInfoActivity again = open(PersonInfoActivity.class);
        assertEquals(nick, text(again, R.id.perfecinfo_tv_nikename));
        assertEquals("美女", text(again, R.id.perfecinfo_tv_sex));
        assertEquals("1990-05-17", text(again, R.id.perfecinfo_tv_birth));
        assertEquals("上海-浦东新区", text(again, R.id.perfecinfo_tv_area));
        assertEquals("每天跑五公里", text(again, R.id.perfecinfo_tv_jianjie));
    }

    @Test
    public void nicknameRulesAndATakenNickname() throws Exception {
        LoginUser user = TestServer.signIn("昵称用户" + System.nanoTime() % 100000);
        // The nanoTime suffix keeps the taken nickname unique in the shared store.
        String taken = "已占用" + System.nanoTime() % 1000;
        // A second user holding the nickname is created under the store's lock.
        synchronized (TestServer.get().store) {
            AccountApi.newUser(TestServer.get().store).nickname = taken;
        }
        PersonInfoActivity info = open(PersonInfoActivity.class);
        ContentEdtActivity edit = edit(info, R.id.perfectinfo_rela1, "a");
        // A one-character nickname is refused on the screen before any request, so the toast can
        // be read at once.
        assertEquals("昵称太短，不能小于2个汉字", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.content_edt, taken);
        ((IToolbar) edit.findViewById(R.id.i_toolbar)).getRightView().performClick();
        waitToast("昵称已被使用");
        // After the server refuses the nickname, the editor stays open for another try.
        assertFalse(edit.isFinishing());
        // The loading dialog shown for the request is closed or never made.
        assertFalse(edit.loadingDialog != null && edit.loadingDialog.isShowing());
        // The refusal leaves the user's nickname unchanged on the server.
        assertEquals(user.nickname, TestServer.get().store.user(user.getId()).nickname);
    }
}
