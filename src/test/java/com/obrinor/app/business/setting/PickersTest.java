/*
 * Tests the pickers reached from the personal info screen by turning wheels as a finger would and
 * by walking the gallery and crop flow for the avatar. setUp starts a fresh process, signs in a
 * user, keeps that user's server record and opens PersonInfoActivity as the Mine tab does. Wheels
 * are scrolled and released by spinAndConfirm, and the value they land on is read back from the
 * screen and the server record. The photo test passes results by hand along the chain
 * PersonInfoActivity → ChoosePhotoAty → gallery → crop and back.
 */
package com.obrinor.app.business.setting;

import static com.obrinor.app.business.publish.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.publish.Gallery;
import com.obrinor.app.component.aty.ChoosePhotoAty;
import com.obrinor.app.component.aty.ContentEdtActivity;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;
import com.obrinor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The wheel pickers, the one-text editor and the one-photo chooser, from the personal info screen. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * The signed-in user's record in the server store, read in setUp.
     */
    private Store.User user;
    /**
     * The personal info screen opened fresh for each test.
     */
    private PersonInfoActivity info;

    @Before
    public void setUp() throws Exception {
        TestServer.freshProcess();
        Store store = TestServer.get().store;
        // Signs in and keeps only the id, to look up the server record below.
        long id = TestServer.signIn("资料" + System.nanoTime() % 100000).id;
        synchronized (store) {
            // The record is read under the store's lock, as other store access in these tests is.
            user = store.user(id);
        }
        // Gallery.install() runs before the screen opens, so the photo test has its gallery set
        // up.
        Gallery.install();
        // As the Mine tab opens it (UIHelper.goPersonInfoAct(context, -1)).
        info = TestServer.start(new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("op", -1));
    }

    private static View dialog() {
        // The view tree of the dialog shown most recently.
        return root(ShadowDialog.getLatestDialog());
    }

    /** Turns the dialog's first wheel by some rows and lets go, as a finger does; then confirms. */
    private static void spinAndConfirm(int rows) {
        // The dialog's first wheel is the year wheel for a birthday and the province wheel for a
        // region.
        WheelView wheel = first(dialog(), WheelView.class);
        // Idles first, so the wheel's rows are laid out and have a height to scroll by.
        idle(Duration.ZERO);
        // Scrolls by rows times the height of one item: with 40-pixel items, 5 rows is 200 pixels.
        wheel.scrollTo(0, wheel.getScrollY() + rows * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        // An ACTION_UP lets go of the wheel so it settles on an item instead of staying between
        // two.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Gives the settling 500 ms before confirming, so the value confirmed is the one it landed
        // on.
        idle(Duration.ofMillis(500));
        find(dialog(), "确定").performClick();
    }

    @Test
    public void sexBirthdayAndRegionWheels() throws Exception {
        info.findViewById(R.id.perfectinfo_rela_sex).performClick();
        // Taps the woman option, then confirms.
        find(dialog(), "美女").performClick();
        find(dialog(), "确定").performClick();
        TestServer.waitFor(() -> "美女".equals(text(info, R.id.perfecinfo_tv_sex)));
        // The woman choice is stored as sex 2.
        assertEquals(2, user.sex);

        info.findViewById(R.id.perfectinfo_rela_birth).performClick(); // opens on 1985-01-01
        // Five rows down from 1985 on the year wheel gives 1990.
        spinAndConfirm(5);
        TestServer.waitFor(() -> text(info, R.id.perfecinfo_tv_birth).startsWith("1990-"));
        // The server keeps the same date the screen shows.
        assertEquals(user.birthday, text(info, R.id.perfecinfo_tv_birth));

        info.findViewById(R.id.perfectinfo_rela2).performClick(); // opens on 北京-东城区
        // One row down on the province wheel moves off 北京, whichever district follows.
        spinAndConfirm(1);
        TestServer.waitFor(() -> user.zone != null && text(info, R.id.perfecinfo_tv_area).contains("-"));
        // Only the province is checked, since which district follows depends on the region list.
        assertNotEquals("北京", text(info, R.id.perfecinfo_tv_area).split("-")[0]);
    }

    @Test
    public void editTheNicknameAndPickAndCropAPhoto() throws Exception {
        info.findViewById(R.id.perfectinfo_rela1).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ContentEdtActivity edit = TestServer.start(editIntent);
        // One character is too short, and the screen refuses it before any request.
        type(edit, R.id.content_edt, "阿");
        tapRight(edit);
        assertEquals("昵称太短，不能小于2个汉字", ShadowToast.getTextOfLatestToast());
        // A nickname built from the user's id, unique to this user in the shared store.
        String nickname = "跑者" + user.id % 1000;
        type(edit, R.id.content_edt, nickname);
        tapRight(edit);
        TestServer.waitFor(edit::isFinishing);
        // The server is updated before the result is handed back to the info screen.
        assertEquals(nickname, user.nickname);
        // Hands the editor's result to the info screen by hand, which then shows the new nickname.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(nickname, text(info, R.id.perfecinfo_tv_nikename));

        // The avatar: the phone's gallery app hands back a photo, its crop app crops it.
        Uri[] picked = new Uri[1];
        // Makes a photo file and puts its content Uri in picked[0], for the gallery's answer
        // below.
        File photo = Gallery.photo("IMG_4.jpg", 0x44aa44, 1000, picked);
        info.findViewById(R.id.perfectinfo_head).performClick();
        Intent chooseIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChoosePhotoAty choose = TestServer.start(chooseIntent);
        // The chooser shows a dialog; "从相册选择" asks a gallery app for content.
        find(dialog(), "从相册选择").performClick();
        Intent gallery = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery's answer carries the picked Uri as its data.
        shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked[0]));
        Intent crop = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request points at the same file the gallery picked.
        assertEquals(photo.getAbsolutePath(), crop.getData().getPath());
        // Plays the crop app's part by writing the image to the Uri the chooser passed as
        // "output".
        Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
        shadowOf(choose).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // A successful crop finishes the chooser with its result set.
        assertTrue(choose.isFinishing());
        shadowOf(info).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Waits for the upload to set the head photo on the server record.
        TestServer.waitFor(() -> user.headPhoto != null && !user.headPhoto.isEmpty());
    }
}
