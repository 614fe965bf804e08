/*
 * Shows a launch splash with a full-screen ad cached by an earlier run, then moves on to the
 * logged-in user's start screen or the launcher. The splash only runs on a re-show request, or on
 * a start that was neither brought to front nor made while another activity is already open;
 * otherwise it closes at once. The displayed ad comes from local storage ("sp_has_ads" flag,
 * "obj_ads" bean, image file in the ads directory), which getMAds refreshes from the server for
 * the next launch. One Handler/Runnable pair drives the timed exit; whereToGo and onDestroy remove
 * it. Ad shows and clicks are counted both to analytics and to the server.
 */
package com.obrinor.app.business.launcher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.ChannelUtil;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.AdsBean;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.Logger;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {

    private Handler handlerJump = new Handler();
    /**
     * When the delay ends this navigates normally, unless the ad was tapped, in which case the
     * link is already open and the splash only closes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!hasClickAd) {
                whereToGo();
            } else {
                finish();
            }

        }
    };
    private FrescoImgView draweebg;
    private TextView tv_ignor;
    /**
     * True when started with the "re_show" extra; such a run skips analytics start-up and ends
     * with finish() instead of navigating.
     */
    private boolean reShow;
    /**
     * Path of the cached ad image, built in onInitViews from the cached bean's picUrl; stays null
     * when no bean is cached.
     */
    private File existAds = null;
    private AdsBean existAdsBean = null;
    private LoginUser loginUser;
    /**
     * Set when the ad image is tapped, so the pending runnable only finishes instead of navigating
     * a second time.
     */
    private boolean hasClickAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        reShow = getIntent().getBooleanExtra("re_show", false);
        // && binds tighter than ||, so a re-show always proceeds, while a normal start proceeds
        // only if not brought to front and no activity is already open.
        if (reShow || ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) && !ActivityStacks.getInstance().isAlreadyOpen()) {
            if (!reShow) {
                MobclickAgent.startWithConfigure(
                        new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(AdsActivity.this)));
            }
            Logger.d("tttt","AdsActivity onCreate");
            loginUser = IApplication.getInstance().getLoginUser();

            // Without the ad flag or a logged-in user no content view is set; the screen just
            // waits 1.5 s and navigates.
            if (hasAds() && loginUser != null) {
                setContentView(R.layout.launcher_ads_act);
                onInitViews();

                // The flag can be true while the file is missing; then nothing is shown or
                // counted, but the timed delay still applies.
                if (existAds != null && existAds.exists()) {
                    tv_ignor.setVisibility(View.VISIBLE);
                    draweebg.setVisibility(View.VISIBLE);
                    draweebg.setImage(FrescoImgView.ImageType.FILE, existAds.getAbsolutePath());
                    countAdShow(existAdsBean.getId());
                    // Records which ad was shown and when, in shared preferences.
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("show_ad", existAdsBean.getId());
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("last_show_ad_time", System.currentTimeMillis());
                }
                // Delay comes from the bean's time in seconds: above 8 it becomes 3, zero or below
                // gives 1500 ms. Examples: 5 gives 5000 ms, 10 gives 3000 ms, 0 gives 1500 ms.
                long time = 1500L;
                if (existAdsBean != null) {
                    if (existAdsBean.time > 8)
                        existAdsBean.time = 3;
                    if (existAdsBean.time <= 0) {
                        time = 1500L;
                    } else {
                        time = existAdsBean.time * 1000;
                    }
                }

                handlerJump.postDelayed(runnable, time);
            } else {
                handlerJump.postDelayed(runnable, 1500L);
            }
            // The ad fetch runs whether or not an ad was shown, so the next launch can use fresh
            // data.
            if (loginUser != null) {
                getMAds();
            }
        } else {
            //如果是重复打开，则退出
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pending jump so it cannot navigate after the activity is gone.
        handlerJump.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Logs an analytics event, then posts the ad id to the show endpoint with a default callback
     * that ignores the reply; if building the JSON throws, the request goes out without that body.
     */
    private void countAdShow(long id) {
        MobclickAgent.onEvent(AdsActivity.this,
                "index_ad_show");
        RequestImp imp = new RequestImp();
        try {
            imp.setRequestBody(new JSONObject().put("id", id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/screenAds/show", imp, new DefHttpDataCallBack());
    }

    /**
     * Same as countAdShow, but with the click event and the click endpoint.
     */
    private void countAdClick(long id) {
        MobclickAgent.onEvent(AdsActivity.this,
                "index_ad");
        RequestImp imp = new RequestImp();
        try {
            imp.setRequestBody(new JSONObject().put("id", id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/screenAds/click", imp, new DefHttpDataCallBack());
    }

    /**
     * Tapping the image does nothing when the link is empty; otherwise it counts the click and
     * opens the link, falling back to normal navigation if openLink reports failure. The skip text
     * counts a skip event and navigates at once.
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == draweebg) {
                if (!TextUtils.isEmpty(existAdsBean.link)) {
                    countAdClick(existAdsBean.getId());
                    hasClickAd = true;
                    boolean success = UIHelper.openLink(AdsActivity.this,
                            existAdsBean.link, true);
                    if (!success) {
                        whereToGo();
                    }
                }
            } else if (v == tv_ignor) {
                MobclickAgent.onEvent(AdsActivity.this,
                        "index_ad_skip");
                whereToGo();
            }
        }
    };


    /**
     * Binds both views to the shared click listener and loads the cached ad. The file name is
     * derived from picUrl exactly as getMAds derives it when saving, so the two must stay in step.
     */
    public void onInitViews() {
        draweebg = (FrescoImgView) findViewById(R.id.launcher_drawee_ads);
        tv_ignor = (TextView) findViewById(R.id.launcher_tv_ignor);
        draweebg.setOnClickListener(onclk);
        tv_ignor.setOnClickListener(onclk);

        existAdsBean = (AdsBean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_ads");

        if (existAdsBean != null) {
            String fileName = StringUtils.getFileNameInPath(existAdsBean.picUrl, null);
            existAds = new File(FileUtils.getAdsDir() + File.separator + fileName);
        }
    }

    /**
     * Removes the runnable first, so a skip tap followed by the timer cannot navigate twice.
     */
    private void whereToGo() {
        handlerJump.removeCallbacks(runnable);

        if (reShow) {
            finish();
        } else {
            if (loginUser != null) {
                UIHelper.loginGoTo(AdsActivity.this, loginUser);
            } else {
                UIHelper.goLauncher(AdsActivity.this);
            }
            finish();
        }
    }

    /**
     * A missing flag counts as no ad.
     */
    private boolean hasAds() {
        Boolean is = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_has_ads");
        return is == null ? false : is.booleanValue();
    }

    /**
     * Requests ads for the current screen size and uses only the first entry; an empty or null
     * list clears the flag and the cached bean.
     */
    private void getMAds() {
        RequestImp imp = RequestCreator.getAds(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight());
        TypeToken<List<AdsBean>> typeToken = new TypeToken<List<AdsBean>>() {
        };
        NetClient.post4List("v3/screenAds/info", imp, null, typeToken, new DefHttpDataCallBack<List<AdsBean>>() {
            @Override
            public void onSuccess(List<AdsBean> data) {
                if (data != null && data.size() > 0) {
                    final AdsBean adsBean = data.get(0);
                    String fileName = StringUtils.getFileNameInPath(adsBean.picUrl, null);
                    final File file = new File(FileUtils.getAdsDir() + File.separator + fileName);
                    // Creates the target file up front; the bitmap is written into it after the
                    // image loads.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // On load the flag and bean are stored right away, while the bitmap is written
                    // on a separate thread to keep disk work off the callback.
                    FileUtils.loadImg(adsBean.picUrl, new FileUtils.LoadImgListener() {
                        @Override
                        public void onSuccess(final Bitmap bitmap, String url) {

                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_ads", true);
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_ads", adsBean);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.saveBitmap(bitmap, file.getAbsolutePath());
                                }
                            }).start();
                        }

                        @Override
                        public void onFaile(String url) {
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_ads", false);
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_ads");
                        }
                    });
                } else {
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_ads", false);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_ads");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.e("http", msg);
            }
        }, 1);
    }
}
