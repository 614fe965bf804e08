/*
 * Shows the logged-in user's profile (nickname, head photo, region, sex, birthday, introduction)
 * and lets each field be edited through a picker or an editor screen. onLoad takes the user from
 * IApplication and fills the views. Picker callbacks and onActivityResult build a RequestImp with
 * RequestCreator.guidePerfectInfo, setting just the edited field and leaving the rest null.
 * updateUserInfo posts it; on success it writes the value into the view and the shared loginUser,
 * and upddateUser then saves to the application and the local DB. The head photo takes two
 * requests: a file upload, then a user update carrying the returned path.
 */
package com.obrinor.app.business.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.setting.modle.UpdateResult;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.whilepicker.picker.DatePicker;
import com.obrinor.app.component.whilepicker.picker.RegionPicker;
import com.obrinor.app.component.whilepicker.picker.SexPicker;
import com.obrinor.app.component.whilepicker.util.ConvertUtils;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.Privince;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInfoActivity extends BaseToolBarActivity implements View.OnClickListener {

    //选取个人头像
    private final int REQ_IMAGE = 1433;
    //裁剪个人头像
    private final int REQ_IMAGE_CROP = 1435;
    private FrescoImgView headDrawee;
    private TextView tv_nickname, tv_area, tv_sex, tv_birthday, tv_jianjie;
    private RelativeLayout rela1, relaLocation, relaSex, relaBirth;
    private LoginUser loginUser;
    private RadioGroup radioGroup;
    /**
     * Launch mode read from the "op" extra; onLoad checks it for 1 and onDestroy for 10.
     */
    private int op;
    /**
     * birthDay and regionId hold the last picked values, and regionId is later parsed into
     * loginUser.areaid once a region update succeeds. uploadHeadPath holds the server path
     * returned by the photo upload, for uploadUserInfo to send.
     */
    private String birthDay = "", regionId = "", uploadHeadPath = "", personSexStr = "0";
    /**
     * Each picker is built on first use and then reused, so its listener is registered only once.
     */
    private RegionPicker regionPicker = null;
    private DatePicker datePicker = null;
    private SexPicker sexPicker = null;
    /**
     * Type codes given to updateUserInfo; they choose which view and which loginUser field its
     * success callback writes.
     */
    private final int LOCAL_NICK = 1;
    private final int LOCAL_INTRO = 2;
    private final int LOCAL_BIRTHDAY = 3;
    private final int LOCAL_SEX = 4;
    private final int LOCAL_REGION = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_personinfo);
    }

    @Override
    protected void onInitToolBar(IToolbar toolbar) {
        super.onInitToolBar(toolbar);
        toolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setMiddleText("个人资料");
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // -1 when the caller sets no "op" extra, which matches neither value the class checks.
        op = intent.getIntExtra("op", -1);
    }

    @Override
    public void onInitViews() {
        headDrawee = (FrescoImgView) findViewById(R.id.perfectinfo_head);
        tv_nickname = (TextView) findViewById(R.id.perfecinfo_tv_nikename);
        tv_area = (TextView) findViewById(R.id.perfecinfo_tv_area);
        tv_sex = (TextView) findViewById(R.id.perfecinfo_tv_sex);
        tv_birthday = (TextView) findViewById(R.id.perfecinfo_tv_birth);
        tv_jianjie = (TextView) findViewById(R.id.perfecinfo_tv_jianjie);

        rela1 = (RelativeLayout) findViewById(R.id.perfectinfo_rela1);
        rela1.setOnClickListener(this);
        relaLocation = (RelativeLayout) findViewById(R.id.perfectinfo_rela2);
        relaSex = (RelativeLayout) findViewById(R.id.perfectinfo_rela_sex);
        relaBirth = (RelativeLayout) findViewById((R.id.perfectinfo_rela_birth));
        findViewById(R.id.perfectinfo_rela_jianjie).setOnClickListener(this);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Every success callback changes this object in place, so the views, the application and
        // the DB copy all follow the same instance.
        loginUser = IApplication.getInstance().getLoginUser();
        setViewData(loginUser);

        // With op 1 the photo chooser opens as soon as the screen loads; a returned "photo_url" is
        // handled by case 20 in onActivityResult.
        if (op == 1) {
            UIHelper.choosePhoto(activity);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        relaLocation.setOnClickListener(this);
        relaSex.setOnClickListener(this);
        relaBirth.setOnClickListener(this);
        headDrawee.setOnClickListener(this);
    }


    /**
     * Opens the birthday picker on the given date. The 1900 to current-year range is set only when
     * the picker is first built, so later calls change just the selection.
     */
    private void onYearMonthDayPicker(int currentYear, int currentMonth, int currentDay) {
        if (datePicker == null) {
            datePicker = new DatePicker(this);
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            datePicker.setRange(1900, curYear);
            datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    // If the picker passes "1990", "5", "7" the value is "1990-5-7". It is sent
                    // only when it differs from the shown birthday text, so picking the shown date
                    // again sends nothing.
                    birthDay = year + "-" + month + "-" + day;
                    if (!birthDay.equals(tv_birthday.getText().toString())) {
                        TimeUtil.parseTime(birthDay);
                        RequestImp requestImp = RequestCreator.guidePerfectInfo(null, null, birthDay, null, 0.0, 0.0, null, null, null);
                        showLoadingDialog("正在修改");
                        // Type 3 shows the birthday and stores it on loginUser only after the
                        // server accepts it.
                        updateUserInfo(requestImp, LOCAL_BIRTHDAY, birthDay);
                    }
                }
            });
        }
        datePicker.setSelectedItem(currentYear, currentMonth, currentDay);
        datePicker.show();
    }

    /**
     * The region JSON is read and parsed on each call, but the list reaches the picker only when
     * the picker is first built; later calls reuse it and only move its selection to preName and
     * cityName.
     */
    private void showRegion(String preName, String cityName) {
        InputStream instream = getResources().openRawResource(R.raw.region_u8);
        String strRegions = ConvertUtils.toString(instream);
        Gson gson = new Gson();
        List<Privince> lsPrivince = gson.fromJson(strRegions, new TypeToken<List<Privince>>() {
        }.getType());
        if (regionPicker == null) {
            regionPicker = new RegionPicker(this, lsPrivince);
            regionPicker.setOnRegionChangeListener(new RegionPicker.OnRegionChangeListener() {
                @Override
                public void onRegionPicked(String province, String zone, String regonId) {
                    // Compared with the shown "province-zone" text, so picking the region already
                    // displayed sends nothing. regionId is stored first because the success
                    // callback parses it into loginUser.areaid.
                    if (!(province + "-" + zone).equals(tv_area.getText().toString())) {
                        regionId = regonId;
                        RequestImp requestImp = RequestCreator.guidePerfectInfo(null, null, null, regionId, 0.0, 0.0, null, null, null);
                        updateUserInfo(requestImp, LOCAL_REGION, province + "-" + zone);
                    }

                }
            });
        }
        regionPicker.setSelect(preName, cityName);
        regionPicker.show();
    }


    /**
     * 选择性别
     */
    private void showSelectSex() {
        if (sexPicker == null) {
            sexPicker = new SexPicker(this);
            sexPicker.setOnSexSelecter(new SexPicker.OnSexSelecterListner() {
                @Override
                public void onSexSelected(String select) {
                    String sex = "";
                    // Maps the picker code to the shown label: "0" gives an empty label, and "1"
                    // and "2" give the two labels that toSex also uses. The raw code, not the
                    // label, goes into the request.
                    if ("0".equals(select)) {
                        sex = "";
                    } else if ("1".equals(select)) {
                        sex = "帅哥";
                    } else if ("2".equals(select)) {
                        sex = "美女";
                    }
                    // The label is compared with the shown text and passed as the value;
                    // updateUserInfo turns it back into the numeric sex.
                    if (!sex.equals(tv_sex.getText().toString())) {
                        RequestImp requestImp = RequestCreator.guidePerfectInfo(select, null, null, null, 0.0, 0.0, null, null, null);
                        updateUserInfo(requestImp, LOCAL_SEX, sex);
                    }
                }
            });
        }
        sexPicker.show();
        sexPicker.setLable("帅哥", "美女");
        // Preselection is applied after show(). Empty shown text leaves the picker's own
        // selection, and any non-empty text other than the first label selects 2.
        String sexStr = tv_sex.getText().toString();
        if (!TextUtils.isEmpty(sexStr)) {
            if (sexStr.equals("帅哥"))
                sexPicker.setSelect(1);
            else {
                sexPicker.setSelect(2);
            }
        }
    }


    /**
     * Returns false with a toast when no region or no birthday has been picked on this screen.
     * Otherwise it sets personSexStr from the checked radio button: "1", "2", or "0" when neither
     * is checked.
     */
    private boolean isValidate() {
        boolean b = false;
        if (TextUtils.isEmpty(regionId)) {
            UIHelper.showEdnToast("请选择地区");
            return b;
        } else if (TextUtils.isEmpty(birthDay)) {
            UIHelper.showEdnToast("请选择出生日期");
            return b;
        }
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_man:
                personSexStr = "1";
                break;
            case R.id.radio_woman:
                personSexStr = "2";
                break;
            default:
                personSexStr = "0";
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.perfectinfo_head:
                UIHelper.choosePhoto(activity);
                break;
            case R.id.perfectinfo_rela2:
                // The shown area is split on "-", or on a space when it has no dash. Anything that
                // does not give two parts falls back to the default region. For example, the
                // single space setViewData shows for an empty zone splits into zero parts.
                String area = tv_area.getText().toString();
                if (!TextUtils.isEmpty(area)) {
                    String[] areaArray = null;
                    if (area.contains("-")) {
                        areaArray = area.split("-");
                    } else {
                        areaArray = area.split(" ");
                    }
                    if (null != areaArray && areaArray.length > 1)
                        showRegion(areaArray[0], areaArray[1]);
                    else {
                        showRegion("北京", "东城区");
                    }
                } else {
                    showRegion("北京", "东城区");
                }

                break;
            case R.id.perfectinfo_rela1:
                // Request code 23 sends the edited nickname back to onActivityResult.
                UIHelper.goContentEdtAtyWithCode(this, tv_nickname.getText().toString(), 23);
                break;
            case R.id.perfectinfo_rela_sex:
                //选择性别
                showSelectSex();
                break;
            case R.id.perfectinfo_rela_birth:
                // Expects "y-m-d" with numeric parts. With fewer than three parts, or empty text,
                // the picker opens at 1985-1-1; a non-numeric part makes Integer.valueOf throw.
                String birthdayStr = (String) tv_birthday.getText();
                if (!TextUtils.isEmpty(birthdayStr)) {
                    String[] birthArray = birthdayStr.split("-");
                    if (null != birthArray && birthArray.length >= 3)
                        onYearMonthDayPicker(Integer.valueOf(birthArray[0]), Integer.valueOf(birthArray[1]), Integer.valueOf(birthArray[2]));
                    else {
                        onYearMonthDayPicker(1985, 1, 1);
                    }
                } else {
                    onYearMonthDayPicker(1985, 1, 1);
                }
                break;
            case R.id.perfectinfo_rela_jianjie:
                //修改简介
                if (tv_jianjie.isSelected()) {
                    UIHelper.goContentEdtAtyWithCode(this, "", 21);
                } else {
                    UIHelper.goContentEdtAtyWithCode(this, tv_jianjie.getText().toString(), 21);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled editor or chooser changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 23:
                    // The nickname is applied locally and saved to the application and the DB
                    // without a server request; an empty result is ignored.
                    String ediedNickName = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(ediedNickName)) {
                        loginUser.nickname = ediedNickName;
                        tv_nickname.setText(ediedNickName);
                        upddateUser();
                    }
                    break;
                case 21:
                    String editedIntroduce = data.getStringExtra("content");
                    // An empty introduction is still sent, which clears it. The upddateUser call
                    // here saves loginUser before the request completes; the new text reaches
                    // loginUser only in the success callback, which saves again.
                    RequestImp requestImp = RequestCreator.guidePerfectInfo(null, null, null, null, 0.0, 0.0, null, editedIntroduce, null);
                    showLoadingDialog("正在修改");
                    updateUserInfo(requestImp, LOCAL_INTRO, editedIntroduce);
                    upddateUser();
                    break;
                case 20:
                    // The chosen photo is shown at once from its local path. loginUser's head
                    // photo changes only after both the upload and the user update succeed.
                    String path = data.getStringExtra("photo_url");
                    headDrawee.setImageAuto(path);
                    upLoadHeadIcon("v3/upload/single", path);
                    break;

            }
        }
    }

    /**
     * Uploads the file at path with useType "1". onFinish is empty, so the loading dialog from
     * onStart stays up through the second request; it is closed by onFailure here or by
     * uploadUserInfo's onFinish.
     */
    private void upLoadHeadIcon(String url, String path) {
        Map<String, String> params = new HashMap<>();
        params.put("useType", "1");
        NetClient.uploadSingleFile(url, path, params, null, new HttpDataCallback<UploadResult>() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onSuccess(UploadResult data) {
                if (data != null) {
                    uploadHeadPath = data.getPath();
                    uploadUserInfo();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissLoadingDialog();
                showEdnToast(msg);
            }

            @Override
            public void onFinish() {
            }

        });
    }

    /**
     * Sends uploadHeadPath as the head photo field. It copies the head photo the server returns
     * into loginUser, then saves to the application and the DB as upddateUser does.
     */
    private void uploadUserInfo() {
        RequestImp requestImp = RequestCreator.guidePerfectInfo(null, uploadHeadPath, null, null, 0.0, 0.0, null, null, null);
        NetClient.post("v3/user/userUpdate", requestImp, LoginUser.class, new HttpDataCallback<LoginUser>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(LoginUser data) {
                if (data != null) {
                    loginUser.setHeadPhoto(data.getHeadPhoto());
                    IApplication.getInstance().updateLoginUser(loginUser);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user", loginUser);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

        });
    }

    /**
     * The returned LoginUser only signals success and is not read. The value passed in is written
     * to the view and to loginUser according to type, and upddateUser then saves it. On failure
     * only a toast is shown and nothing local changes.
     */
    private void updateUserInfo(RequestImp requestImp, final int type, final String value) {
        NetClient.post("v3/user/userUpdate", requestImp, LoginUser.class, new HttpDataCallback<LoginUser>() {
            @Override
            public void onStart() {
                showLoadingDialog("正在修改");
            }

            @Override
            public void onSuccess(LoginUser data) {
                //nickName 1 introduce 2 birth3 sex 4 area 5
                if (type == LOCAL_INTRO) {
                    loginUser.setBriefIntroduction(value);
                    if (TextUtils.isEmpty(value)) {
                        tv_jianjie.setSelected(true);
                        tv_jianjie.setText("未填写");
                    } else {
                        tv_jianjie.setText(value);
                        tv_jianjie.setSelected(false);
                    }
                } else if (type == LOCAL_NICK) {
                    loginUser.nickname = value;
                    tv_nickname.setText(value);
                } else if (type == LOCAL_BIRTHDAY) {
                    tv_birthday.setText(value);
                    loginUser.birthday = value;
                } else if (type == LOCAL_REGION) {
                    tv_area.setText(value);
                    loginUser.setZoneName(value);
                    // regionId is the id stored when the region was picked; Integer.valueOf throws
                    // if it is not numeric.
                    loginUser.areaid = Integer.valueOf(regionId);
                } else if (type == LOCAL_SEX) {
                    tv_sex.setText(value);
                    // An empty label sets loginUser.sex to 0.
                    if ("美女".equals(value)) {
                        loginUser.sex = 2;
                    } else if ("帅哥".equals(value)) {
                        loginUser.sex = 1;
                    } else {
                        loginUser.sex = 0;
                    }
                }
                upddateUser();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });

    }


    /**
     * A null user leaves every view unchanged. An empty zone is shown as a single space, which the
     * region click handler then treats as having no region.
     */
    private void setViewData(LoginUser loginUser) {
        if (loginUser != null) {
            tv_nickname.setText(loginUser.nickname);
            tv_sex.setText(toSex(loginUser.getSex()));
            if (TextUtils.isEmpty(loginUser.getZoneName())) {
                tv_area.setText(" ");
            } else {
                tv_area.setText(loginUser.getZoneName());
            }
            tv_birthday.setText(loginUser.birthday);
            if (TextUtils.isEmpty(loginUser.getBriefIntroduction())) {
                // The selected state marks the placeholder, so an intro click opens an empty
                // editor.
                tv_jianjie.setSelected(true);
                tv_jianjie.setText("未填写");
            } else {
                tv_jianjie.setText(loginUser.getBriefIntroduction());
            }
            headDrawee.setImageAuto(loginUser.headPhoto);
        }
    }

    /**
     * Any code other than 1 and 2, including 0, gives an empty label.
     */
    private String toSex(int key) {
        if (key == 1) return "帅哥";
        if (key == 2) return "美女";

        return "";
    }

    /**
     * Gives loginUser to the application twice, once through getInstance() and once through
     * getApplication(), then updates the "db_login_user" record in the local DB.
     */
    private void upddateUser() {
        IApplication.getInstance().updateLoginUser(loginUser);
        IApplication app = (IApplication) this.getApplication();
        app.updateLoginUser(loginUser);
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user", loginUser);
    }

    @Override
    protected void onDestroy() {
        // With op 10, an UpdateResult built with true is posted on the default EventBus before
        // super.onDestroy runs.
        if (op == 10) {
            UpdateResult ur = new UpdateResult(true);
            EventBus.getDefault().post(ur);
        }

        super.onDestroy();
    }
}
