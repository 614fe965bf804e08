/*
 * Base screen for the app's activities. onCreate locks portrait, registers the activity in a
 * shared stack, makes the status bar translucent on KitKat and later, and recovers the logged-in
 * user, then calls the onIntent and onRestoreState hooks. setContentView runs onInitViews,
 * initListeners and onLoad in that order, so subclasses find views before wiring listeners and
 * loading data. It also owns a reusable loading dialog, a single not-logged-in dialog and
 * analytics calls in onResume and onPause, and its finish path can bring up the main screen.
 */
package com.obrinor.app.business.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.component.view.LoadingDialog;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.utils.ActivityStacks;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onDestroy and checked before showing the loading dialog, so no dialog is shown once
     * destruction has begun.
     */
    protected boolean isDestory;
    protected LoginUser loginUser;
    protected BaseActivity activity;
    public LoadingDialog loadingDialog = null;

    private Dialog unloginDialog;

    //状态栏是否透明
    protected boolean isTranslucentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStacks.getInstance().add(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
        }
        // The saved bundle wins over the application's current user; the application is asked only
        // when no user was saved.
        if(savedInstanceState != null)
            loginUser = (LoginUser)savedInstanceState.getSerializable("user") ;
        if(loginUser == null)
            loginUser = IApplication.getInstance().getLoginUser();
        // onRestoreState receives the raw bundle, which is null on a first launch, so overrides
        // must handle null.
        onIntent(getIntent());
        onRestoreState(savedInstanceState);
    }

    /**
     * 设置状态栏是否透明
     * @param on
     */
    public void setTranslucentStatus(boolean on) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            isTranslucentStatus = on;
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // OR sets the translucent-status bit; AND with its complement clears only that bit and
            // leaves every other window flag as it was.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * UI初始化
     */
    protected abstract void onInitViews();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The hooks run after inflation, so onInitViews can find views in the new layout.
        onInitViews();
        initListeners();
        onLoad();
    }

    /**
     * Inflates only; onInitViews, initListeners and onLoad are not run.
     */
    public void setNoInitContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void onLoad() {}

    protected void onIntent(Intent intent) {}

    protected void onRestoreState(Bundle bundle) {}

    /**
     * 监听器初始化,提供子类重写
     */
    protected void initListeners(){}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate, which casts it to LoginUser.
        outState.putSerializable("user", loginUser);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityStacks.getInstance().remove(this);
        EventBus.getDefault().unregister(this);
        // Resets the shared static flag whenever any activity is destroyed.
        ItemClickEvent.ONLY_SELECT_ITEM = false;
        isDestory = true;
        super.onDestroy();
    }

    public void showLoadingDialog(String text){
        showLoadingDialog(text, true, null);
    }

    public void showLoadingDialog(String text, boolean outSideCancel,
                                  DialogInterface.OnDismissListener dismissListener) {
        // One dialog is kept and reused; each call overwrites its text, outside-touch setting and
        // dismiss listener, so passing null removes an earlier listener.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(outSideCancel);
        loadingDialog.setTextTitle(text);
        loadingDialog.setOnDismissListener(dismissListener);
        if(!isDestory)
            loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showNormToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void showEdnToast(String text){
        showNormToast(text);
    }

    /**
     * When the application's webInAtyName marker equals this class's simple name, the marker is
     * cleared. If the main screen is then not in the stack, finishing first rebuilds the parent
     * task when NavUtils says the task must be recreated, and otherwise opens the main screen
     * through UIHelper. In every other case it simply finishes.
     */
    @Override
    public void finish() {
        //webInAtyName 标识是否为当前页面
        if(!TextUtils.isEmpty(IApplication.getInstance().webInAtyName)
                && TextUtils.equals(IApplication.getInstance().webInAtyName, getClass().getSimpleName())){
            //清空标识
            IApplication.getInstance().webInAtyName = null;
            //首页已在栈中,直接返回,无需其他操作
            if(ActivityStacks.getInstance().contains(MainActivity.class.getSimpleName())){
                super.finish();
            }else{
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if(upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                    super.finish();
                }else{
                    if(!ActivityStacks.getInstance().contains(MainActivity.class.getSimpleName())){
                        UIHelper.goMainAty(this);
                        super.finish();
                    }else{
                        super.finish();
                    }
                }
            }
        }else{
            super.finish();
        }
    }

    public void showUnLoginDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls never stack dialogs; it cannot be cancelled, and its button asks the
        // application to log in again.
        if(unloginDialog == null || !unloginDialog.isShowing()){
            unloginDialog = UIHelper.showSingleButoonDialog(activity, getResources().getString(R.string.default_no_login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IApplication.getInstance().reLogin(activity);
                }
            }, false);
            unloginDialog.setCancelable(false);
        }
    }

    public boolean isTranslucentStatus() {
        return isTranslucentStatus;
    }

}
