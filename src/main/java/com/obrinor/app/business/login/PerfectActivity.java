/*
 * Collects the profile fields that sign-up needs (sex, region and birthday, plus an optional
 * avatar) and posts them to "v3/user/perfectUser". It starts from the application's current
 * LoginUser: initDefault prefills the form, and initParms downloads any third-party avatar URL and
 * uploads it. The region and date pickers set both the visible text and the values that are
 * submitted (regionId, birthDay). Both avatar sources, the user's own photo and the downloaded
 * one, upload to "v3/upload/single" and store the returned server path in uploadFilePath. A photo
 * the user picks wins over the downloaded one. On success the LoginUser is updated in memory and
 * in the DB and UIHelper.loginGoTo routes onward. Back and the toolbar's left button call reLogin
 * instead.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.whilepicker.picker.DatePicker;
import com.obrinor.app.component.whilepicker.picker.RegionPicker;
import com.obrinor.app.component.whilepicker.util.ConvertUtils;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PerfectUserInfoBean;
import com.obrinor.app.model.Privince;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * * 完善个人资料
 */
public class PerfectActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_perfectinfo);
    }

    @Override
    protected void onInitToolBar(IToolbar toolbar) {
        super.onInitToolBar(toolbar);
        toolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the form abandons the profile step and calls reLogin instead of going
                // forward.
                IApplication.getInstance().reLogin(activity);
                PerfectActivity.this.finish();
            }
        });
        toolbar.setMiddleText("完善个人资料");
    }

    private FrescoImgView headImage;//头像
    private Button btnNext;
    private TextView tv_area;
    private TextView tv_birthday;
    private RelativeLayout rela2, rela3;
    private RadioGroup radioGroup;
    private RadioButton rbMan, rbWoman;
    private long birthDayLong;
    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    @Override
    public void onInitViews() {
        super.onInitViews();
        // Views must be bound first, because initDefault and the avatar upload started by
        // initParms write into them.
        initViews();
        initParms();
    }
    /**
     * Local path of a photo the user picked; once set, the downloaded third-party avatar must no
     * longer replace it or its upload.
     */
    private String localHeadIcon;
    private void initViews() {
        headImage = (FrescoImgView) findViewById(R.id.perfectinfo_head);
        btnNext = (Button) findViewById(R.id.perfectinfo_btn_next);
        tv_area = (TextView) findViewById(R.id.perfecinfo_tv_area);
        tv_birthday = (TextView) findViewById(R.id.perfecinfo_tv_birth);
        rela2 = (RelativeLayout) findViewById(R.id.perfectinfo_rela2);
        rela3 = (RelativeLayout) findViewById(R.id.perfectinfo_rela3);
        radioGroup = (RadioGroup) findViewById(R.id.checksex);
        rbMan = (RadioButton) findViewById(R.id.radio_man);
        rbWoman = (RadioButton) findViewById(R.id.radio_woman);

        headImage.setOnClickListener(onclk);
        btnNext.setOnClickListener(onclk);
        rela2.setOnClickListener(onclk);
        rela3.setOnClickListener(onclk);
        // Runs after every view is bound, since it checks radio buttons and fills the text views.
        initDefault();
    }

    private LoginUser loginUser;
    private void initParms() {
        // Needs a logged-in user, because headPhoto is read without a null check.
        loginUser = IApplication.getInstance().getLoginUser();
        if (!TextUtils.isEmpty(loginUser.headPhoto)) {
            uploadThirdHeadicon(loginUser.getHeadPhoto());
            // The URL is cleared once the download starts; a successful submit later sets
            // headPhoto from the server response.
            loginUser.headPhoto = "";
        }
    }

    /**
     * Server path from the last accepted upload; it stays "" when no avatar was uploaded, and that
     * empty value is what gets submitted.
     */
    private String uploadFilePath = "";
    private String uploadHeadPath = "";
    private View.OnClickListener onclk = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Submits only after isValidate finds sex, region and birthday all set.
            if (view == btnNext) {
                if (isValidate()) {
                    uploadUserInfo();
                }
            }
            // Preselects the picker from the current text: "P-C" or "P C" splits into province P
            // and city C. A single word splits into one part, so it falls back to the default
            // region.
            if (view == rela2) {
                String area = tv_area.getText().toString();
                if (!TextUtils.isEmpty(area)) {
                    String[] temp = null;
                    if (area.contains("-")) {
                        temp = area.split("-");
                    } else {
                        temp = area.split(" ");
                    }
                    if (temp != null && temp.length > 1) {
                        showRegion(temp[0], temp[1]);
                    } else {
                        showRegion("北京", "东城区");
                    }
                } else {
                    showRegion("北京", "东城区");
                }
            }

            if (view == rela3) {
                // Parses the shown birthday back into numbers: "1990-5-20" gives 1990, 5 and 20.
                // Text with no dash or space leaves temp null, and fewer than three parts, also
                // fall back to 1985-1-1. A non-numeric part makes Integer.valueOf throw.
                String privinceCityDistrict = (String) tv_birthday.getText();
                if (!TextUtils.isEmpty(privinceCityDistrict)) {
                    String[] temp = null;
                    if (privinceCityDistrict.contains("-")) {
                        temp = privinceCityDistrict.split("-");
                    } else if (privinceCityDistrict.contains(" ")) {
                        temp = privinceCityDistrict.split(" ");
                    }
                    if (temp != null && temp.length >= 3) {
                        onYearMonthDayPicker(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]), Integer.valueOf(temp[2]));
                    } else {
                        onYearMonthDayPicker(1985, 1, 1);
                    }
                } else {
                    onYearMonthDayPicker(1985, 1, 1);
                }
            }
            if (view == headImage) {
                // The chosen photo comes back through onActivityResult.
                UIHelper.choosePhoto(activity);
            }
        }
    };

    private void onYearMonthDayPicker(int year, int month, int day) {
        final DatePicker picker = new DatePicker(this);
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Years run from 1900 to the current year.
        picker.setRange(1900, nowYear);//年份范围
        picker.setSelectedItem(year, month, day);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Written as year-month-day, the same dash form the birthday row splits when it
                // opens the picker again.
                birthDay = year + "-" + month + "-" + day;
                tv_birthday.setText(birthDay);
                Calendar ca = Calendar.getInstance();
                ca.set(Calendar.YEAR, Integer.parseInt(year));
                ca.set(Calendar.MONTH, Integer.parseInt(month));
                ca.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                birthDayLong = ca.getTime().getTime();
            }
        });
        picker.show();
    }

    private String regionId = "";//地区ID
    private void showRegion(String privince, String city) {
        // The region list is read from a raw resource and parsed again with Gson each time the
        // picker opens.
        InputStream instream = getResources().openRawResource(R.raw.region_u8);
        String regionJson = ConvertUtils.toString(instream);
        final Gson gson = new Gson();
        List<Privince> lsPrivince = gson.fromJson(regionJson, new TypeToken<List<Privince>>() {
        }.getType());
        final RegionPicker picker = new RegionPicker(this, lsPrivince);
        picker.setOnRegionChangeListener(new RegionPicker.OnRegionChangeListener() {
            @Override
            public void onRegionPicked(String privince, String city, String region_id) {
                // regionId is what gets submitted and later parsed to an int; the text is for
                // display only.
                regionId = region_id;
                tv_area.setText(privince+" "+city);
            }
        });
        picker.setSelect(privince,city);
        picker.show();
    }

    private String personSexStr = "";
    private String birthDay = "";

    private boolean isValidate() {
        // Man maps to "1" and woman to "2". With neither checked, personSexStr keeps its earlier
        // value, which starts as "".
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_man:
                personSexStr = "1";
                break;
            case R.id.radio_woman:
                personSexStr = "2";
                break;
        }
        boolean isVali = false;
        // Checks run in the order sex, region, birthday, and only the first missing field gets a
        // toast.
        if (TextUtils.isEmpty(personSexStr)) {
            showEdnToast("请选择性别");
        } else if (TextUtils.isEmpty(regionId)) {
            showEdnToast("请选择地区");
        } else if (TextUtils.isEmpty(birthDay)) {
            showEdnToast("请选择出生日期");
        } else {
            isVali = true;
        }
        return isVali;
    }

    private void uploadUserInfo() {
        // The other request fields are sent as zeros and nulls; uploadFilePath may be "".
        RequestImp requestImp = RequestCreator.guidePerfectInfo(personSexStr
                , uploadFilePath
                , birthDay
                , regionId
                , 0.0
                , 0.0
                , null
                , null
                , null);
        NetClient.post("v3/user/perfectUser"
                , requestImp
                , PerfectUserInfoBean.class
                , new HttpDataCallback<PerfectUserInfoBean>() {
                    @Override
                    public void onSuccess(PerfectUserInfoBean data) {
                        // A null body leaves the page open with no message.
                        if (data != null) {
                            LoginUser loginUser = IApplication.getInstance().getLoginUser();
                            // Short.decode("1") gives 1. regionId always comes from the picker or
                            // from areaid, so parseInt gets digits there.
                            loginUser.sex = Short.decode(personSexStr);
                            loginUser.birthday = birthDay;
                            loginUser.areaid = Integer.parseInt(regionId);
                            // The server's avatar path replaces the local value; the same user
                            // object is then saved under "db_login_user".
                            loginUser.headPhoto = data.headPhoto;
                            loginUser.state = data.state;
                            loginUser.setZoneName(tv_area.getText().toString());
                            IApplication.getInstance().updateLoginUser(loginUser);
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user",loginUser);
                            UIHelper.loginGoTo(PerfectActivity.this,loginUser);
                            PerfectActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        showEdnToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog("正在修改您的信息");
                    }
                });
    }

    /**
     * 上传头像文件
     */
    private void upLoadHeadIcon(String uploadUrl, String filePath, HttpDataCallback<UploadResult> callback) {
        Map<String, String> params = new HashMap<>();
        // Every upload from this page sends useType "1".
        params.put("useType", "1");
        NetClient.uploadSingleFile(uploadUrl, filePath, params, null, callback);
    }

    /**
     * 上传图片结果回调
     */
    HttpDataCallback<UploadResult> upFileCallBack = new HttpDataCallback<UploadResult>() {
        @Override
        public void onFinish() {
            dismissLoadingDialog();
        }

        @Override
        public void onStart() {
            showLoadingDialog("上传中...");
        }

        @Override
        public void onFailure(int statuscode, String msg) {
            showEdnToast(msg);
        }

        @Override
        public void onSuccess(UploadResult obj) {
            if (obj != null) {
                // A null result keeps the previous path, so an earlier successful upload is still
                // submitted.
                uploadFilePath = obj.getPath();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // On request code 20, "photo_url" holds the local path of the chosen photo.
                // localHeadIcon is set before the upload starts, so the third-party upload's
                // result is ignored from then on.
                case 20:
                    String path;
                    path = data.getStringExtra("photo_url");
                    headImage.setImageAuto(path);
                    localHeadIcon = path;
                    upLoadHeadIcon("v3/upload/single", path, upFileCallBack);
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does the same as the toolbar's left button; returning true consumes the key.
            IApplication.getInstance().reLogin(activity);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //上传第三方头像
    private void uploadThirdHeadicon(String url) {
        // An empty URL skips the download, so no avatar is uploaded for it.
        if (!TextUtils.isEmpty(url)) {
            //加载网络图片
            FileUtils.loadImg(url, new FileUtils.LoadImgListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    if (bitmap != null) {
                        // The bitmap is saved under the disk picture directory with a
                        // millisecond-timestamp name, and that file is what gets uploaded.
                        String path = FileUtils.getDiskPicDir().getAbsolutePath()
                                + File.separator + System.currentTimeMillis() + ".jpg";
                        FileUtils.saveBitmap(bitmap, path);
                        // If the user already picked a photo, the downloaded one is neither shown
                        // nor uploaded.
                        if (TextUtils.isEmpty(localHeadIcon)) {
                            // Posted to the UI thread because it sets the headImage view before
                            // uploading.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headImage.setImage(FrescoImgView.ImageType.FILE, path);
                                    // This wrapper reuses upFileCallBack for the dialog and
                                    // toasts, but only passes the result on when no photo has been
                                    // picked.
                                    upLoadHeadIcon("v3/upload/single", path, new HttpDataCallback<UploadResult>() {
                                        @Override
                                        public void onFinish() {
                                            upFileCallBack.onFinish();
                                        }

                                        @Override
                                        public void onStart() {
                                            upFileCallBack.onStart();
                                        }

                                        @Override
                                        public void onFailure(int statuscode, String msg) {
                                            upFileCallBack.onFailure(statuscode, msg);
                                        }

                                        @Override
                                        public void onSuccess(UploadResult obj) {
                                            // The user's own photo takes precedence over this one.
                                            if (TextUtils.isEmpty(localHeadIcon)) {
                                                upFileCallBack.onSuccess(obj);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                // A failed download is ignored; the form stays without an avatar and the user can
                // still pick one.
                @Override
                public void onFaile(String failureUrl) {
                }
            });
        }
    }

    //初始化默认的性别、生日和地区
    private void initDefault() {
        // Sex codes 1 and 2 match those built in isValidate; any other value leaves both buttons
        // unchecked.
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser != null){
            if (loginUser.sex == 1){
                rbMan.setChecked(true);
            }else if (loginUser.sex == 2){
                rbWoman.setChecked(true);
            }

            if (!TextUtils.isEmpty(loginUser.birthday)){
                tv_birthday.setText(loginUser.birthday);
                birthDay = loginUser.birthday;
            }

            if (!TextUtils.isEmpty(loginUser.getZoneName())){
                tv_area.setText(loginUser.getZoneName());
                // Taking regionId from areaid lets validation pass without opening the region
                // picker again.
                regionId = loginUser.areaid+"";
            }
        }
    }
}
