/*
 * Serves as the settings hub, where each row either opens a sub-screen or runs an action. One
 * shared listener decides which by comparing the clicked view with the stored row fields. The
 * cache size is measured on a worker thread when the screen is created and posted back to the UI
 * thread for display. Clearing the cache and logging out both ask for confirmation first. Clearing
 * works on a worker thread and then resets the label, while logout posts to the server and hands
 * over to the application's re-login on success.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.CacheUtil;

public class SettingActivity extends BaseToolBarActivity {

    /**
     * onclk compares these row fields by reference, so each must be assigned in onInitViews before
     * any row can react to a click.
     */
    private RelativeLayout layPersion;
    private RelativeLayout layAcount;
    private RelativeLayout layPrivate;
    private RelativeLayout layPush;
    private RelativeLayout layClear;
    private RelativeLayout laySuggest;
    private RelativeLayout layHelp;
    private RelativeLayout layAbout;
    private RelativeLayout layExit;
    private TextView tvCacheSize;
    private TextView tvVersion;
    private RelativeLayout layPlayVideo;
    private RelativeLayout layUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Only starts the background size count; the label changes later, once the result is
        // posted back to the UI thread.
        caculateCacheSize();
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("设置");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        // Every row found here is given the same onclk listener, which tells the rows apart by
        // identity.
        layPersion = (RelativeLayout) findViewById(R.id.setting_perinfo);
        layAcount = (RelativeLayout) findViewById(R.id.setting_account);

        layPrivate = (RelativeLayout) findViewById(R.id.setting_private);
        layPush = (RelativeLayout) findViewById(R.id.setting_pushing);
        layClear = (RelativeLayout) findViewById(R.id.setting_clear);
        laySuggest = (RelativeLayout) findViewById(R.id.setting_suggest);
        layHelp = (RelativeLayout) findViewById(R.id.setting_help);
        layUpdate = (RelativeLayout) findViewById(R.id.setting_update);
        layAbout = (RelativeLayout) findViewById(R.id.setting_about);
        layExit = (RelativeLayout) findViewById(R.id.setting_exit);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        layPlayVideo = (RelativeLayout) findViewById(R.id.rl_setting_play_video);

        layPersion.setOnClickListener(onclk);
        layAcount.setOnClickListener(onclk);
        layPrivate.setOnClickListener(onclk);
        layPush.setOnClickListener(onclk);
        layClear.setOnClickListener(onclk);
        laySuggest.setOnClickListener(onclk);
        layHelp.setOnClickListener(onclk);
        layAbout.setOnClickListener(onclk);
        layExit.setOnClickListener(onclk);
        layPlayVideo.setOnClickListener(onclk);
        layUpdate.setOnClickListener(onclk);
    }

    /**
     * The branch is chosen by reference equality with the row fields. A view that matches none of
     * them, such as a null field, falls through and does nothing.
     */
    View.OnClickListener onclk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == layPersion) {
                Intent intent = new Intent(SettingActivity.this, PersonInfoActivity.class);
                startActivity(intent);
            } else if (v == layAcount) {
                Intent intent = new Intent(SettingActivity.this, AccountActivity.class);
                startActivity(intent);

            } else if (v == layPrivate) {
                Intent intent = new Intent(SettingActivity.this, PrivateActivity.class);
                startActivity(intent);

            } else if (v == layPush) {
                Intent intent = new Intent(SettingActivity.this, PushSettingActivity.class);
                startActivity(intent);
            } else if (v == layClear) {
                // Only the confirm button acts, by calling deleteCache; the cancel listener is
                // empty.
                UIHelper.showCenterDialogWithCancleCallback(SettingActivity.this, "确定清理缓存吗？", "确定", true, "取消", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCache();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, true);
            } else if (v == laySuggest) {
                UIHelper.goFeedbackAty(activity);
            } else if (v == layHelp) {
                // The help page URL is built by appending a fixed path to NetClient.BASE_H5_URL.
                UIHelper.openBrowser(activity, NetClient.BASE_H5_URL + "obrinor/help", "使用帮助");
            } else if (v == layAbout) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);

            } else if (v == layExit) {
                // Confirming calls loginOut. No other callback is passed.
                UIHelper.showCenterDialogWithCancleCallback(activity, "确定退出登录吗？", null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginOut();
                    }
                }, null, true);
            } else if (v == layPlayVideo) {
                UIHelper.goVideoSetting(SettingActivity.this);
            } else if (v == layUpdate) {
                AppInfo.update(activity, false);
            }
        }
    };

    /**
     * Sends the logout request with no body. Success passes control to IApplication.reLogin, and
     * failure shows the server message, or 退出失败 when that message is empty.
     */
    private void loginOut() {

        NetClient.post("v3/user/logout", null, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                IApplication.getInstance().reLogin(SettingActivity.this.activity);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(TextUtils.isEmpty(msg) ? "退出失败" : msg);
            }
        });
    }

    /**
     * CacheUtil runs off the main thread, and views can only be changed on the UI thread, so the
     * result is posted back with runOnUiThread. An exception or an empty result leaves the label
     * as it was laid out.
     */
    private void caculateCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String sizeStr = CacheUtil.getTotalCacheSize(SettingActivity.this);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(sizeStr)) {
                                tvCacheSize.setText(sizeStr);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * After clearing, the label is set to the fixed text 0KB instead of measuring the size again,
     * and then a completion toast is shown.
     */
    private void deleteCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtil.clearAllCache(SettingActivity.this);
                SettingActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvCacheSize.setText("0KB");
                        showNormToast("缓存清除完成");
                    }
                });
            }
        }).start();
    }
}
