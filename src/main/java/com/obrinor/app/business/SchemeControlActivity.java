/*
 * Receives a deep-link Uri, splits it into scheme, authority, path and the "id" and "name" query
 * parameters, then routes the user to a matching screen. onCreate parses the Uri into fields and
 * then calls whereGoTo, which reads those fields, so the parsing must finish first. Before
 * starting the destination, whereGoTo records its simple class name in the application's
 * webInAtyName. A user who is not logged in is sent to re-login with the Uri kept on the
 * application object. Sport links are resolved through getSportById against a cached list of
 * sports.
 */
package com.obrinor.app.business;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.event.act.EventDetailAct;
import com.obrinor.app.business.feed.FeedActivity;
import com.obrinor.app.business.feed.FeedDetailActivity;
import com.obrinor.app.business.friends.AddFriendsOrPageAct;
import com.obrinor.app.business.group.GroupHomeActivity;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.sport.SportTabActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.utils.ActivityStacks;

import java.util.List;

public class SchemeControlActivity extends BaseActivity {

	private String scheme, authority, path, name;
	private Long id;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			uri = intent.getData();
			if (uri != null) {
				scheme = uri.getScheme();
				authority = uri.getAuthority();
				path = uri.getPath();
				try {
					// A missing or empty id becomes 0. A non-numeric id such as "id=abc" throws,
					// and authority is cleared so whereGoTo falls through to the home-screen path
					// instead of opening a detail screen.
					id = TextUtils.isEmpty(uri.getQueryParameter("id"))? 0L : Long.valueOf(uri.getQueryParameter("id"));
				} catch (Exception e) {
						e.printStackTrace();
						authority = null;
				}
				name = uri.getQueryParameter("name");
			}
		}
		whereGoTo();
	}

	@Override
	protected void onInitViews() {

	}

	private void whereGoTo() {
		// Any scheme other than the literal "edooonapp", including a null scheme from a missing
		// Uri, just closes this activity.
		if (!TextUtils.equals("edooonapp", scheme)) {
			finish();
		} else {
			// On this branch the activity is not finished here; the Uri is kept on the application
			// object and reLogin is handed this activity.
			if (IApplication.getInstance().getLoginUser() == null) {
				IApplication.getInstance().fromWebUri = uri;
				IApplication.getInstance().reLogin(this);
			} else {
				// An empty authority opens the app's main entry and then returns early, skipping
				// the shared finish below.
				if (TextUtils.isEmpty(authority)) {
					IApplication.getInstance().webInAtyName = MainActivity.class.getSimpleName();
					// With an empty activity stack, the manifest parent's back stack is built so
					// that Back stays inside the app. Otherwise the package's launch intent is
					// started on top of the screens already present.
					if (ActivityStacks.getInstance().isEmpty()) {
						Intent upIntent = NavUtils.getParentActivityIntent(this);
						TaskStackBuilder.create(this)
								.addNextIntentWithParentStack(upIntent)
								.startActivities();
					} else {
						PackageManager pm = getPackageManager();
						Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
						startActivity(launchIntent);
					}
					finish();
					return;
				}
				// Each case records the destination name and then opens it with the parsed id or
				// name. Unknown authorities behave like the empty-authority case.
				switch (authority) {
					case "message":
						if (!TextUtils.isEmpty(path)) {
							switch (path) {
								case "letter":
									break;
								case "notice":
									break;
								case "praise":
									break;
								case "request":
									break;
								default:
									break;
							}
						}
						break;
					case "user":
						IApplication.getInstance().webInAtyName = PersonPageActivity.class.getSimpleName();
						UIHelper.goUserHome(this, id, name);
						break;
					case "page":
						IApplication.getInstance().webInAtyName = PersonPageActivity.class.getSimpleName();
						UIHelper.goPublicPageHome(this, id);
						break;
					case "feed":			//跳至一条Feed
						IApplication.getInstance().webInAtyName = FeedDetailActivity.class.getSimpleName();
						UIHelper.goFeedDetailAty(this, id);
						break;
					case "group":			//跳至一个组
						IApplication.getInstance().webInAtyName = GroupHomeActivity.class.getSimpleName();
						UIHelper.goGroupHome(this, id);
						break;
					case "topic":			//跳至一个话题
						IApplication.getInstance().webInAtyName = FeedActivity.class.getSimpleName();
						Bundle mBundle = new Bundle();
						mBundle.putString("name", name);
						// The topic name is wrapped in '#' and passed with 6; for example, name
						// "run" gives "#run#".
						UIHelper.goFeedAty(activity, 6, "#" + name + "#", mBundle);
						break;
					case "sport":			//跳至一个运动
						IApplication.getInstance().webInAtyName = SportTabActivity.class.getSimpleName();
						// If no cached sport matches the id, nothing is started, but the activity
						// still finishes below.
						SportsItemBean bean = getSportById();
						if (bean != null) {
							UIHelper.goSportTabAty(activity, bean);
						}
						break;
					case "find_friends":	//加好友推荐
						IApplication.getInstance().webInAtyName = AddFriendsOrPageAct.class.getSimpleName();
						UIHelper.goAddFriendOrPageAct(this, 0);
						break;
					case "find_pages":		//推荐页面
						IApplication.getInstance().webInAtyName = AddFriendsOrPageAct.class.getSimpleName();
						UIHelper.goAddFriendOrPageAct(this, 1);
						break;
					case "event":			//活动
						IApplication.getInstance().webInAtyName = EventDetailAct.class.getSimpleName();
						UIHelper.goEventDetail(this, id);
						break;
					default:
						IApplication.getInstance().webInAtyName = MainActivity.class.getSimpleName();
						if (ActivityStacks.getInstance().isEmpty()) {
							Intent upIntent = NavUtils.getParentActivityIntent(this);
							TaskStackBuilder.create(this)
									.addNextIntentWithParentStack(upIntent)
									.startActivities();
						} else {
							PackageManager pm = getPackageManager();
							Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
							startActivity(launchIntent);
						}
						break;
				}
				// Every authority case reaches this point, so this trampoline activity never stays
				// on the stack.
				finish();
			}
		}
	}

	private SportsItemBean getSportById() {
		// Reads the "obj_all_sport" cache entry through a raw List cast and scans it linearly for
		// a matching id.
		List<SportsItemBean> sportsItemBeanList = (List) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport");
		if (sportsItemBeanList != null) {
			for (SportsItemBean bean : sportsItemBeanList) {
				if (bean.getId() == id.longValue()) {
					return bean;
				}
			}
		}
		// Returned when the cache entry is absent or no bean has this id.
		return null;
	}
}
