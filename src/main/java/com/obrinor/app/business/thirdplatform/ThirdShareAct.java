/*
 * Hosts one share operation. The platform comes from the "share_op" extra and the content from
 * "data". onCreate checks that the needed client is installed, shows a loading dialog and calls
 * ShareUtil.toShare. Results return on several paths. QQ and Qzone report through the listener
 * given to toShare, with onActivityResult passing data to the Tencent SDK. Weibo reports through
 * onNewIntent and onResponse, and any platform can be closed by an EventBus Intent carrying
 * share_status 2. The back field records whether a result arrived, so onResume can close the
 * activity when the user returns without one.
 */
package com.obrinor.app.business.thirdplatform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.component.view.LoadingDialog;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.utils.Logger;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 执行分享中介类
 *
 */
public class ThirdShareAct extends Activity implements IWeiboHandler.Response
{
    private LoadingDialog loadingDialog;
    /**
     * Set in onDestroy so that showLoadingDialog never shows a dialog on a destroyed activity.
     */
    private boolean isDestory;

    ShareUtil.SharePlatfor op;
    ShareUtil.ShareInfo shareInfo;

    /** 0 创建 ，1 onresume 2 设置回调 */
    int back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Registered before any early finish, so the unregister in onDestroy always has a matching
        // registration.
        EventBus.getDefault().register(this);
        // the platform has to be known before the install check
        if (getIntent() != null)
        {
            op = (ShareUtil.SharePlatfor) getIntent().getSerializableExtra("share_op");
        }
        // When the client is missing, checkInstall has already shown a toast, and the activity
        // finishes without sharing.
        if (!checkInstall())
        {
            finish();
        }
        else if (savedInstanceState == null && getIntent() != null)
        {

            op = (ShareUtil.SharePlatfor) getIntent().getSerializableExtra("share_op");
            if (op == null)
            {
                finish();
            }
            // Reached only on a fresh creation with the client installed, so a recreated activity
            // does not call toShare a second time. The dialog can be cancelled by touching outside
            // it.
            showLoadingDialog("正在分享...");
            shareInfo = (ShareUtil.ShareInfo) getIntent().getSerializableExtra("data");
            if (op == ShareUtil.SharePlatfor.QQ)
            {
                /**
                 * qq分享 设置回复监听*/
                ShareUtil.getInstanse(this).toShare(this, shareInfo,
                        ShareUtil.SharePlatfor.QQ, new ShareUtil.OnShareComplete() {
                            @Override
                            public void onShareSuccess(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                // Setting back to 2 records that QQ answered, so onResume does not
                                // treat the return from QQ as an abandoned share.
                                back = 2;
                                finish();
                            }

                            @Override
                            public void onShareFail(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                back = 2;
                                finish();
                            }

                            @Override
                            public void onShareCancle(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                back = 2;
                                finish();
                            }
                        });

            }
            else if (op == ShareUtil.SharePlatfor.Qzone)
            {
                // Qzone is handled like QQ: every outcome sets back to 2 and closes the activity.
                ShareUtil.getInstanse(this).toShare(this, shareInfo,
                        ShareUtil.SharePlatfor.Qzone, new ShareUtil.OnShareComplete() {
                            @Override
                            public void onShareSuccess(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                back = 2;
                                finish();
                            }

                            @Override
                            public void onShareFail(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                back = 2;
                                finish();
                            }

                            @Override
                            public void onShareCancle(ShareUtil.SharePlatfor op, ShareUtil.ShareInfo info) {
                                back = 2;
                                finish();
                            }
                        });

            }
            else if (op == ShareUtil.SharePlatfor.WEIBO)
            {
                /** 微博分享
                 * intent 里面的数据为分享的内容
                 * */
                ShareUtil.getInstanse(this).toShare(this, shareInfo,
                        ShareUtil.SharePlatfor.WEIBO, null);

            }
            else if (op == ShareUtil.SharePlatfor.WCircle)
            {
                // 微信朋友圈
                ShareUtil.getInstanse(this).toShare(this, shareInfo,
                        ShareUtil.SharePlatfor.WCircle, null);
            }
            else if (op == ShareUtil.SharePlatfor.WFriend)
            {
                // 微信好友
                ShareUtil.getInstanse(this).toShare(this, shareInfo,
                        ShareUtil.SharePlatfor.WFriend, null);
            }

        }

    }

    /**
     * 微博分享回调
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Set first, so once Weibo has answered, a later onResume never finishes the activity on
        // its own.
        back = 2;
        if (baseResp != null) {
            // Codes 0, 1 and 2 get success, cancel and failure handling. Any other code shows
            // nothing and leaves the activity open.
            switch (baseResp.errCode) {
                case 0:
                    // A nonzero inviteType on the application marks the share as an invitation.
                    // The invitation toast is shown and inviteType is reset to 0, so the next
                    // share reports as an ordinary one. Only an ordinary successful share posts
                    // ThirdShareEvent for SINA.
                    if (IApplication.getInstance().inviteType != 0) {
                        UIHelper.showNormToast("邀请成功");
                        IApplication.getInstance().inviteType = 0;
                    }else {
                        UIHelper.showNormToast("分享成功");
                        EventBus.getDefault().post(
                                new ThirdShareEvent(ThirdPlatform.PlatformType.SINA, true));
                    }
                    finish();
                    break;
                case 1:
                    // A cancelled ordinary share closes without a toast; only a cancelled
                    // invitation shows one.
                    if (IApplication.getInstance().inviteType != 0) {
                        UIHelper.showNormToast("取消邀请");
                        IApplication.getInstance().inviteType = 0;
                    }
                    finish();
                    break;
                case 2:
                    if (IApplication.getInstance().inviteType != 0) {
                        UIHelper.showNormToast("取消失败");
                        IApplication.getInstance().inviteType = 0;
                    }else {
                        UIHelper.showNormToast("分享失败");
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // handleWeiboResponse reads the Weibo result from the re-delivered intent and calls
        // onResponse on this activity, which is passed as the handler.
        ShareUtil.getInstanse(this).getiWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android calls onActivityResult before onResume, so any result handling triggered here
        // runs before onResume checks back.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtil.getInstanse(this).getQqResponse());
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.d("wyl", "onResume");
        // A QQ trace: the first onResume after onCreate moves back from 0 to 1. When the user
        // returns from QQ, back is still 1 unless a result set it to 2, so the activity finishes.
        // WeChat operations are never finished here and rely on onEvent instead.
        if (back == 0)
            back = 1;
        else
        {
            if (back == 2)
            {

            }
            else
            {
                if (op == ShareUtil.SharePlatfor.WEIBO || op == ShareUtil.SharePlatfor.QQ
                        || op == ShareUtil.SharePlatfor.Qzone)
                {
                    finish();
                }
            }
        }
    }

    private boolean checkInstall()
    {

        // Only QQ and the two WeChat operations are checked. Weibo, Qzone and a null op all return
        // true.
        if (op == ShareUtil.SharePlatfor.QQ)
        {
            if (!ShareUtil.getInstanse(this).isQQClientAvailable(this))
            {
                UIHelper.showNormToast("请先安装QQ再分享");
                return false;
            }
        }
        else if (op == ShareUtil.SharePlatfor.WCircle || op == ShareUtil.SharePlatfor.WFriend)
        {
            if (!ShareUtil.getInstanse(this).isWeixinAvilible(this))
            {
                UIHelper.showNormToast("请安装微信再分享");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Logger.d("wyl", "onRestart");

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isDestory = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop()
    {
        // The loading dialog is dismissed whenever the activity stops, for example when the share
        // client comes to the front.
        dismissLoadingDialog();
        super.onStop();
    }

    @Subscribe
    public void onEvent(Intent event)
    {
        // Only status 2 is acted on; a missing extra reads as -1 and is ignored. Such an Intent
        // posted to the default EventBus closes this activity whatever platform is in progress.
        if (event != null && event.getIntExtra("share_status", -1) == 2)
        {
            finish();
        }
    }

    public void showLoadingDialog(String msg)
    {
        showLoadingDialog(msg, true, null);
    }

    public void showLoadingDialog(String msg, boolean cancelable, DialogInterface.OnDismissListener listener)
    {
        // The dialog is created once and reused. Each call replaces its title, its outside-touch
        // cancel setting and its dismiss listener.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setTextTitle(msg);
        loadingDialog.setOnDismissListener(listener);
        if (!isDestory)
        {
            loadingDialog.show();
        }

    }

    public void dismissLoadingDialog()
    {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
}
