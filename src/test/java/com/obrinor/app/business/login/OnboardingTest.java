/*
 * Drives a new user through onboarding after login. The account starts in state 2, so login opens
 * PerfectActivity. There the avatar is picked and uploaded, sex is chosen, and area and birthday
 * are set through pickers. Next comes SelectSportstActivity, which moves the server-side user to
 * state 3. After that, SelectInterestPageAty returns the user to state 1 and finally leads to
 * MainActivity. The test reads the server Store.User directly to see each step's effect.
 */
package com.obrinor.app.business.login;

import static com.obrinor.app.business.login.AccountSteps.account;
import static com.obrinor.app.business.login.AccountSteps.started;
import static com.obrinor.app.business.login.AccountSteps.tapForToast;
import static com.obrinor.app.business.login.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    static {
        TestServer.get();
    }

    /** A new account (state 2) logs in: profile, then favourite sports (state 3), then suggested pages, then the main screen. */
    @Test
    public void aNewUserCompletesTheProfileChoosesSportsFollowsPagesAndArrives() throws Exception {
        // State 2 is what sends this login to PerfectActivity instead of MainActivity. The test
        // keeps u so it can read the server's copy later.
        Store.User u = account("13900000031", null, "secret1", 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edt_email, "13900000031");
        type(login, R.id.login_edt_passwd, "secret1");
        login.findViewById(R.id.btn_login_now).performClick();
        Activity perfect = TestServer.start(started(PerfectActivity.class));

        // The avatar: a placeholder to tap; the photo picker answers with a picture, which is uploaded.
        assertTrue(((FrescoImgView) perfect.findViewById(R.id.perfectinfo_head)).getHierarchy().hasPlaceholderImage());
        perfect.findViewById(R.id.perfectinfo_head).performClick();
        // The avatar tap starts a picker; its intent is kept so the result can be answered against
        // it.
        Intent pick = TestServer.nextStarted();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a small file for the app to upload as the chosen photo.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Answers the picker with RESULT_OK and the file path in the photo_url extra, which starts
        // the upload.
        shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_url", photo.getPath()));
        // Waits for the loading dialog to close, so the upload has finished before the form is
        // checked.
        TestServer.waitFor(() -> !((BaseActivity) perfect).loadingDialog.isShowing());

        // Validation runs in order: sex is refused first, and area only after sex is set.
        assertEquals("请选择性别", tapForToast(perfect, R.id.perfectinfo_btn_next));
        perfect.findViewById(R.id.radio_man).performClick();
        assertEquals("请选择地区", tapForToast(perfect, R.id.perfectinfo_btn_next));
        // Each row opens a picker, and confirmPicker accepts its preselected value without
        // changing it.
        perfect.findViewById(R.id.perfectinfo_rela2).performClick();
        confirmPicker();
        perfect.findViewById(R.id.perfectinfo_rela3).performClick();
        confirmPicker();
        // Both values come from the pickers' defaults, since neither was scrolled.
        assertEquals("北京 东城区", ((TextView) perfect.findViewById(R.id.perfecinfo_tv_area)).getText().toString());
        assertEquals("1985-01-01", ((TextView) perfect.findViewById(R.id.perfecinfo_tv_birth)).getText().toString());
        perfect.findViewById(R.id.perfectinfo_btn_next).performClick();

        Activity sports = TestServer.start(started(SelectSportstActivity.class));
        // The profile submit moves the server user to state 3 and stores sex 1 for radio_man, the
        // picked zone and birthday, and an avatar URL under the server's files path.
        assertEquals(3, u.state);
        assertEquals(1, u.sex);
        assertEquals("东城区", u.zoneName);
        assertEquals("1985-01-01", u.birthday);
        assertTrue(u.headPhoto.startsWith(TestServer.get().baseUrl() + Store.FILES));

        ViewGroup balls = (ViewGroup) sports.findViewById(R.id.sports_ball_contain);
        // Tapping next with nothing chosen is refused, even before the choices have loaded.
        assertEquals("请至少设置一个喜欢的运动", tapForToast(sports, R.id.select_sports_btn_next));
        // The sport balls arrive from the server, so the test waits for at least one before
        // tapping.
        TestServer.waitFor(() -> balls.getChildCount() > 0);
        balls.getChildAt(0).performClick();
        assertEquals("设置成功", tapForToast(sports, R.id.select_sports_btn_next));
        Activity pages = TestServer.start(started(SelectInterestPageAty.class));
        // Saving sports moves the state back to 1, and the first ball maps to sport id 1.
        assertEquals(1, u.state);
        assertEquals(1L, (long) u.loveSport.get(0));

        BaseRecyclerViewAdapter<?> list = ((PageRecyclerLayout<?>) pages.findViewById(R.id.page_content)).getAdapter();
        // Waits until the adapter holds a non-empty list of suggested pages before following them.
        TestServer.waitFor(() -> list.getDatas() != null && !((List<?>) list.getDatas()).isEmpty());
        assertEquals("关注成功", tapForToast(pages, R.id.frends_recommend_btn_next));
        started(MainActivity.class);
    }

    /** Taps "确定" on the picker that is showing. */
    private static void confirmPicker() {
        // The picker is taken to be the most recent dialog Robolectric saw.
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view whose text matches; the assertion then requires the dialog to be
        // dismissed.
        found.get(0).performClick();
        assertTrue(!picker.isShowing());
    }
}
