/*
 * Builds the static about screen: the layout is set, then initViews binds the rows and sends each
 * tap to one shared listener, onclk. That listener picks an action from the tapped view's id: it
 * opens a URL in the browser through UIHelper, copies the shown WeChat account name to the
 * clipboard, or opens an email app chooser. The version label is filled from AppInfo. getVersion
 * gives a second way to read the version name, straight from the PackageManager.
 */
package com.obrinor.app.business.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.StringUtils;

public class AboutUsActivity extends BaseToolBarActivity {
    private RelativeLayout rlObrinorNet;
    private RelativeLayout rlFollowWx;
    private RelativeLayout rlFollowWb;
    private RelativeLayout rlEmail;
    private TextView tvWX;
    private RelativeLayout rlJoinUs;
    private RelativeLayout rlHelp;
    /**
     * Whatever text this view shows is exactly what the WeChat row copies to the clipboard.
     */
    private TextView tvFollowName;
    private TextView tvVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there searches this
        // content view and would return null without it.
        setContentView(R.layout.setting_aboutus);
        initViews();
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.setMiddleText("关于益动");
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One listener serves all rows and switches on the clicked view's id. An id with no case, such
     * as the help row's, falls to default and does nothing.
     */
    View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_obrinor_net://益动网
                    UIHelper.openBrowser(activity, getResources().getString(R.string.ed_url),"益动网");
                    break;

                case R.id.rl_follow_wx: //关注微信
                    // This copies the label's current text rather than a fixed string, so changing
                    // the layout text changes what gets copied.
                    StringUtils.copyText(AboutUsActivity.this,tvFollowName.getText().toString());
                    showNormToast("复制完成");
                    break;

                case R.id.rl_follow_wb: //关注微博
                    UIHelper.openBrowser(activity, getResources().getString(R.string.ed_sina),"益动");
                    break;

                case R.id.rl_email://邮箱
                    // EXTRA_EMAIL takes a String array, so the single address from resources is
                    // wrapped in a one-element array. The subject and body are left empty.
                    // createChooser asks the user to pick a mail app each time instead of using a
                    // remembered default.
                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.ed_mail)});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    email.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
                    break;

                case R.id.rl_join://加入我们
                    UIHelper.openBrowser(activity, "http://maker.example/app/joinus","益动");
                    break;

                default:
                    break;
            }
        }
    };

    private void initViews() {
        rlObrinorNet = (RelativeLayout) findViewById(R.id.rl_obrinor_net);
        rlFollowWx = (RelativeLayout) findViewById(R.id.rl_follow_wx);
        rlFollowWb = (RelativeLayout) findViewById(R.id.rl_follow_wb);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);

        rlObrinorNet.setOnClickListener(onclk);
        rlFollowWb.setOnClickListener(onclk);
        rlObrinorNet.setOnClickListener(onclk);
        rlEmail.setOnClickListener(onclk);
        rlFollowWx.setOnClickListener(onclk);

        tvWX = (TextView) findViewById(R.id.tv_wx);
        tvFollowName = (TextView) findViewById(R.id.tv_follow_name);

        rlJoinUs = (RelativeLayout) findViewById(R.id.rl_join);
        rlJoinUs.setOnClickListener(onclk);

        rlHelp = (RelativeLayout) findViewById(R.id.rl_help);
        rlHelp.setOnClickListener(onclk);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        // The label is only overwritten when AppInfo returns a non-empty name; otherwise the
        // layout's own text stays. For example, a name of "2.3" is formatted into the
        // obrinor_version string.
        String version = AppInfo.getVersionName();
        if (!TextUtils.isEmpty(version)) {
            tvVersion.setText(getString(R.string.obrinor_version, version));
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion(Context context) {
        // The default of "" is what gets returned when the lookup of the app's own package throws
        // NameNotFoundException. The stack trace is printed and no null is returned.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
