/*
 * Application subclass that, only in the app's own main process, starts the image, video player,
 * push, cache, X5 web view and media libraries and installs itself as the crash handler. It holds
 * process-wide state that other code reads through getInstance(): a lazily loaded logged-in user,
 * the push registration id and a free key/value map. A lifecycle callback counts started
 * activities to notice returns from the background, and may then open the ad screen. reLogin and
 * exit tear this state down: the first wipes stored credentials and returns to the launcher, the
 * second releases libraries and kills the process.
 */
package com.obrinor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.launcher.AdsActivity;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.ffmpeg.MediaClient;
import com.obrinor.app.component.service.cache.CacheManager;
import com.obrinor.app.model.AdsBean;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.request.JsonRequestWithAuth;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.FrescoConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class IApplication extends Application implements Thread.UncaughtExceptionHandler{

	/**
	 * Set only in onInit, so it stays null in any other process and getInstance() returns null
	 * there.
	 */
	private static IApplication app;
	private LoginUser loginUser;
	private String pushRegistId;
	private Map<String, Object> appExtra;

	public int inviteType;
	public Uri fromWebUri;
	public String webInAtyName;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Android creates the Application again for every process of the package; comparing the
		// current process name with the package name keeps the libraries from starting in the
		// other processes.
		String processAppName = AppInfo.getAppName(this, android.os.Process.myPid());
		if (TextUtils.equals(processAppName, this.getPackageName()) && AppInfo.isMineApp(getApplicationContext()))
			onInit();
	}

	private void onInit()
	{
		// Assigned first so getInstance() is already non-null for everything initialised below.
		app = this;
		Thread.setDefaultUncaughtExceptionHandler(this);

		Fresco.initialize(this, FrescoConfig.getImagePipelineConfig(this));

		LeCloudPlayerConfig.setHostType(1);
		LeCloudPlayerConfig.init(getApplicationContext());

		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);

		// A cache failure is only logged so the remaining libraries still start.
		try { CacheManager.init(this, true); } catch(Exception e) { e.printStackTrace(); }
		addBgAndForgroundListener();

		QbSdk.initX5Environment(this, QbSdk.WebviewInitType.FIRSTUSE_AND_PRELOAD, null);

		MediaClient.init(this);
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		//让代码和资源支持超过65536的方法数量
		MultiDex.install(this);
	}

	public static IApplication getInstance(){
		return app;
	}

	/**
	 * Loads the user stored under db_login_user on the first call and caches it; while nothing is
	 * stored it returns null and reads storage again on every call. updateLoginUser replaces only
	 * the cached value, never the stored one.
	 */
	public LoginUser getLoginUser() {
		if (loginUser == null)
			loginUser = (LoginUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user", LoginUser.class);
		return loginUser;
	}

	public void updateLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}

	/**
	 * An empty cached id triggers a fresh query, so setPushRegistId(null) makes the next call ask
	 * JPush again.
	 */
	public String getPushRegistId() {
		if (TextUtils.isEmpty(pushRegistId))
			pushRegistId = JPushInterface.getRegistrationID(this);
		return pushRegistId;
	}

	public void setPushRegistId(String pushRegistId) {
		this.pushRegistId = pushRegistId;
	}

	/**
	 * Empty or null keys are ignored; the map is created on first write, and null values may be
	 * stored.
	 */
	public void setAppData(String key, Object data) {
		if (!TextUtils.isEmpty(key)) {
			if (appExtra == null)
				appExtra = new HashMap<>();
			appExtra.put(key, data);
		}
	}

	public Object getAppData(String key) {
		if (TextUtils.isEmpty(key) || appExtra == null)
			return null;
		else
			return appExtra.get(key);
	}

	public void removeAppData(String key) {
		if (!TextUtils.isEmpty(key) && appExtra != null)
			appExtra.remove(key);
	}

	/**
	 * Does nothing when no user is logged in. Otherwise it drops the auth cookie and asks the top
	 * activity to show the dialog; with no activity left the whole process exits, and a top
	 * activity that is not a BaseActivity gets no dialog.
	 */
	public void showUnLoginDialog()
	{
		LoginUser user = getLoginUser();
		if(user != null){
			JsonRequestWithAuth.clearCookie();
			Activity act = ActivityStacks.getInstance().peek();
			if (act == null)
				exit();
			else if (act instanceof BaseActivity)
				((BaseActivity)act).showUnLoginDialog();
		}
	}

	/**
	 * Clears the cached and stored login, the social tokens, the saved auth code and password,
	 * resets the push-init flag and stops push, then closes every activity before opening the
	 * launcher from the given one.
	 */
	public void reLogin(Activity activity)
	{
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).delete("db_login_user");
		updateLoginUser(null);
		setPushRegistId(null);
		AccessTokenKeeper.clear(getApplicationContext());
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_wxtoken");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_wxuser");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_qqtoken");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_qquser");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_sinauser");
		AccessTokenKeeper.clear(this);
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).delete("sp_authcode");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).delete("sp_pwd");
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_push_init", false);
		JPushInterface.stopPush(this);
		if (appExtra != null) { appExtra.clear(); appExtra = null; }
		ActivityStacks.getInstance().clear(true);
		UIHelper.goLauncher(activity);
	}

	/**
	 * Releases image and player resources and reports to analytics before killing the process, so
	 * it does not return.
	 */
	public void exit()
	{
		Fresco.shutDown();
		LeCloudPlayerConfig.destory();
		ActivityStacks.getInstance().clear(true);

		MobclickAgent.onKillProcess(getApplicationContext());
		System.exit(0);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(ex != null)
			FileUtils.writeCrashLog(this, ex);
		exit();
	}

	/**
	 * lastBgTime starts at 0, so the first foreground start after launch counts as a long absence.
	 * splitTime is 2 hours (7,200,000 ms) between repeat showings of the same ad, bgTime is 5
	 * minutes (300,000 ms) of background before an ad is considered, and count is the number of
	 * started but not yet stopped activities.
	 */
	long lastBgTime = 0;
	long splitTime = 120 * 60 * 1000;
	long bgTime = 5 * 60 * 1000;
	int count = 0;
	private void addBgAndForgroundListener(){
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// count 0 means the app is coming back to the foreground; the ad screen itself is
				// excluded so opening it cannot trigger another. Example: restarting 6 minutes
				// after the last stop gives 360,000 ms, which reaches bgTime, so showAD runs.
				if(count==0 && !(activity instanceof AdsActivity)){
					long currentTime = System.currentTimeMillis();
					long totalBgTime = currentTime - lastBgTime;
					if(totalBgTime >= bgTime){
						showAD();
					}
				}
				count++;

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				count--;
				// The last started activity stopping marks the moment the app went to the
				// background.
				if (count == 0) {
					lastBgTime = System.currentTimeMillis();
				}

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	/**
	 * Needs a logged-in user and a cached ad. The ad screen opens when no shown-ad id is saved,
	 * when the saved id differs from the cached ad's id, or when the ids match and at least
	 * splitTime has passed since the saved last showing; matching ids with no saved time show
	 * nothing.
	 */
	private void showAD(){
		LoginUser user = IApplication.getInstance().getLoginUser();
		if(user != null){
			Object object = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("show_ad");
			AdsBean adsBean = (AdsBean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_ads");
			if(adsBean != null){
				if(object == null){
					UIHelper.goADReShowAct(ActivityStacks.getInstance().peek());
				}else{
					long id = (long)object;
					if(adsBean.getId() != id){
						UIHelper.goADReShowAct(ActivityStacks.getInstance().peek());
					}else{
						Object lastShowADTime = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("last_show_ad_time");
						if(lastShowADTime != null){
							long lastTime = (long)lastShowADTime;
							long currentTime = System.currentTimeMillis();
							long leftTime = currentTime - lastTime;
							if(leftTime >= splitTime){
								UIHelper.goADReShowAct(ActivityStacks.getInstance().peek());
							}
						}
					}
				}


			}
		}
	}
}
