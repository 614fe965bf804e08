package com.obrinor.app.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;

import cn.jpush.android.api.JPushInterface;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.main.HomeMessageFragment;
import com.obrinor.app.business.main.NavFindFragment;
import com.obrinor.app.business.main.NavHomeFragment;
import com.obrinor.app.business.main.NavMineFragment;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.model.MessageNum;
import com.obrinor.app.model.PublishFeedBean;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four bottom tabs as fragments inside one container; showType picks which tab, or which
 * message screen, is opened.
 */
public class MainActivity extends BaseActivity {

	private RadioButton homeTabBtn;
	private RadioGroup bottomTabRg;
	private Space msgNumSpace,homeNumSpace;
	public MessageNum msgNum;
	/**
	 * 1 means the home tab, and it is the fallback whenever no "show_type" is supplied.
	 */
	private int showType = 1;
	private int homeNm;
	private FragmentManager fragmentManager;
	private NavHomeFragment navHomeFragment;
	private HomeMessageFragment navMesaageFragment;
	private NavFindFragment navFindFragment;
	private NavMineFragment navMineFragment;
	/**
	 * Set by switchFragment so that the click that comes with a tab change is not taken as a
	 * repeated tap on the home tab.
	 */
	private boolean checkChange;
	private long firstClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkLogin();
		setContentView(R.layout.aty_main);
		EventBus.getDefault().register(this);
		initUmengFeedBack();
		resumeJPush();
		initLocalData();
	}

	/**
	 * Runs off the main thread. It only fetches the sport list when the "obj_all_sport" cache
	 * entry is missing or empty. SchemeControlActivity reads the same key to resolve sport links.
	 */
	private void initLocalData() {
		//<editor-fold desc="本地化所有运动项">
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<SportsItemBean> sportsItemBeanList = (List) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport");
				if (sportsItemBeanList == null || sportsItemBeanList.isEmpty()) {
					RequestImp imp = new RequestImp();
					final TypeToken<List<SportsItemBean>> typeToken = new TypeToken<List<SportsItemBean>>() {};
					NetClient.post4List("v3/sport_type/all", imp, null, typeToken, new DefHttpDataCallBack<List<SportsItemBean>>() {
						@Override
						public void onSuccess(List<SportsItemBean> data) {
							// A null response leaves the cache untouched, so the next launch tries
							// again.
							if (data != null) {
								LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_all_sport", data);
							}
						}
					}, 3);
				}
			}
		}).start();
		//</editor-fold>
	}

	private void resumeJPush() {
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		// Binds the push registration id on every creation, after push has been resumed if it was
		// stopped.
		NetClient.bindPush(IApplication.getInstance().getPushRegistId());
	}

	private void initUmengFeedBack() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
 		// Saved so that a recreated activity reopens the same tab.
 		outState.putInt("show_type", showType);
	}

	@Override
	protected void onRestoreState(Bundle bundle) {
		super.onRestoreState(bundle);
		if (bundle != null) {
			showType = bundle.getInt("show_type", 1);
		}
		// Reattaches fragments that survived recreation. The tags must match those used in
		// switchFragment, otherwise a second copy would be added. fragmentManager must already be
		// assigned at this point.
		navHomeFragment = (NavHomeFragment) fragmentManager
				.findFragmentByTag("fag_home");
		navMesaageFragment = (HomeMessageFragment) fragmentManager
				.findFragmentByTag("fag_msg");
		navFindFragment = (NavFindFragment) fragmentManager
				.findFragmentByTag("fag_find");
		navMineFragment = (NavMineFragment) fragmentManager
				.findFragmentByTag("fag_mine");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (navMineFragment != null) {
			navMineFragment.onRestart();
		}
	}

	@Override
	protected void onIntent(Intent intent) {
		super.onIntent(intent);
		// Assigned here, before any fragment lookup or transaction uses it.
		fragmentManager = getSupportFragmentManager();
		showType = intent.getIntExtra("show_type", 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkLogin();
		showType = intent.getIntExtra("show_type", 1);
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		// -1 means the selected tab stays as it is. Types 6, 7 and 9 open the message screen on
		// top instead of switching tabs.
		int showId = -1;
		switch (showType) {
		case 1:
		case 5:
			showId = R.id.main_home;
			break;
		case 2:
		case 8:
		case 10:
			// Passed on only if the message fragment already exists. A new one receives showType
			// through its arguments instead.
			if (navMesaageFragment != null) {
				navMesaageFragment.onNewIntent(showType);
			}
			showId = R.id.main_message;
			break;
		case 3:
			showId = R.id.main_find;
			break;
		case 4:
			showId = R.id.main_mine;
			break;
		case 6:
			UIHelper.goMessageAty(this, 1);
			break;
		case 7:
			UIHelper.goMessageAty(this, 3);
			break;
		case 9:
			UIHelper.goMessageAty(this, 2);
			break;
		default:
			showId = R.id.main_home;
			break;
		}
		// The RadioGroup is null until the views are initialised. Checking a tab fires the
		// checked-change listener, which switches the fragment.
		if (bottomTabRg != null) {
			if (showId > 0) {
				bottomTabRg.check(showId);
			}
		}
	}

	@Override
	public void onInitViews() {
		bottomTabRg = (RadioGroup) findViewById(R.id.main_bottom_rg);
		msgNumSpace = (Space) findViewById(R.id.msg_num_tv);
		homeNumSpace = (Space) findViewById(R.id.home_num_tv);
		homeTabBtn = (RadioButton) findViewById(R.id.main_home);
		// Unknown types fall back to home. Here 6, 7 and 9 select the message tab, and 10 falls
		// back to home.
		int showId = R.id.main_home;
		switch (showType) {
		case 1:
		case 5:
			showId = R.id.main_home;
			break;
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
			showId = R.id.main_message;
			break;
		case 3:
			showId = R.id.main_find;
			break;
		case 4:
			showId = R.id.main_mine;
			break;
		}
		bottomTabRg.check(showId);
		switchFragment(showId);
		// Cleared after the initial switch, so the very first home tap is handled as a repeated
		// tap.
		checkChange = false;
	}

	@Override
	public void initListeners() {
		bottomTabRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switchFragment(checkedId);
					}
				});
		homeTabBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// a click caused by a tab change is ignored; a repeated click on the home tab scrolls to top
				if (checkChange) {
					checkChange = false;
				} else if (navHomeFragment != null
						&& bottomTabRg.getCheckedRadioButtonId() == R.id.main_home) {
					navHomeFragment.smoothToTopRefresh();
				}
			}
		});
	}

	/**
	 * Fragments are created lazily, added once with a tag, and then only hidden or shown, so each
	 * keeps its state. showType is copied into the arguments only at creation. An unknown id
	 * leaves every fragment hidden.
	 */
	private void switchFragment(int id) {
		checkChange = true;
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		hideAllFragment(transaction);
		if (id == R.id.main_home) {
			if (navHomeFragment == null) {
				navHomeFragment = new NavHomeFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("show_type", showType);
				navHomeFragment.setArguments(bundle);
				transaction.add(R.id.frag_container, navHomeFragment,
						"fag_home");
			}
			transaction.show(navHomeFragment);
		} else if (id == R.id.main_message) {
			if (navMesaageFragment == null) {
				navMesaageFragment = new HomeMessageFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("show_type", showType);
				navMesaageFragment.setArguments(bundle);
				transaction.add(R.id.frag_container, navMesaageFragment,
						"fag_msg");
			}
			transaction.show(navMesaageFragment);
		} else if (id == R.id.main_find) {
			MobclickAgent.onEvent(activity, "explore_click");
			if (navFindFragment == null) {
				navFindFragment = new NavFindFragment();
				transaction.add(R.id.frag_container, navFindFragment,
						"fag_find");
			}
			transaction.show(navFindFragment);
		} else if (id == R.id.main_mine) {
			MobclickAgent.onEvent(activity, "my_click");
			if (navMineFragment == null) {
				navMineFragment = new NavMineFragment();
				transaction.add(R.id.frag_container, navMineFragment,
						"fag_mine");
			}
			transaction.show(navMineFragment);
		}
		transaction.commit();
	}

	private void hideAllFragment(FragmentTransaction transaction) {
		if (navHomeFragment != null) {
			transaction.hide(navHomeFragment);
		}
		if (navMesaageFragment != null) {
			transaction.hide(navMesaageFragment);
		}
		if (navFindFragment != null) {
			transaction.hide(navFindFragment);
		}
		if (navMineFragment != null) {
			transaction.hide(navMineFragment);
		}
	}

	public void publishClick(View view) {
		UIHelper.showPublishPop(this, view, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background instead of finishing, which keeps the tabs and
			// their state.
			moveTaskToBack(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		loadMsgNum();
		AppInfo.update(activity, true);
	}

	private void loadMsgNum() {
		RequestImp requestImp = new RequestImp();
		try {
			// If building the body fails, the request is sent without a body.
			requestImp.setRequestBody(new JSONObject().put("userType", 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetClient.post("v3/msg/unReadCount", requestImp, MessageNum.class,
				new DefHttpDataCallBack<MessageNum>() {
					@Override
					public void onSuccess(MessageNum data) {
						super.onSuccess(data);
						msgNum = data;
						refreshMsgNum();
						if (navMesaageFragment != null) {
							navMesaageFragment.loadMsgNum();
						}
					}
				});
	}

	/**
	 * Delivered on the main thread because it updates the badge views. Events for public pages are
	 * ignored. REFRESH replaces the counts. ADD and DELETE start from empty counts when none are
	 * loaded yet.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onReceiveMsgNumEvent(MessageNumEvent event) {
		if (!event.isPublicPage) {
			switch (event.numType) {
			case REFRESH:
				msgNum = event.messageNum;
				break;
			case ADD:
				if (msgNum == null) {
					msgNum = new MessageNum();
				}
				msgNum.addMsgNum(event.messageNum);
				break;
			case DELETE:
				if (msgNum == null) {
					msgNum = new MessageNum();
				}
				msgNum.delete(event.msgType);
				break;
			default:
				break;
			}
			refreshMsgNum();
			if (navMesaageFragment != null) {
				navMesaageFragment.loadMsgNum();
			}
		}
	}

	private void refreshMsgNum() {
		if (msgNum != null) {
			// The badge is stored in the Space's tag, so it is created only once and reused.
			BadgeView badgeView = (BadgeView) msgNumSpace.getTag();
			if (badgeView == null) {
				badgeView = new BadgeView(activity);
				badgeView.setTargetView(msgNumSpace);
				badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				badgeView.setBadgeMargin(2, 0, 12, 0);
				msgNumSpace.setTag(badgeView);
			}
			// A zero or negative total hides the badge instead of showing 0.
			if (msgNum.getAllMsgNum() > 0) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(msgNum.getAllMsgNum());
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}
	}

	private void checkLogin() {
		// Sends the user to login when no user is logged in. It is called on creation and on every
		// new intent.
		if (IApplication.getInstance() == null || IApplication.getInstance().getLoginUser() == null) {
			IApplication.getInstance().reLogin(MainActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		UIHelper.clearPublish();
		super.onDestroy();
	}

	@Subscribe
	public void onReceiveEvent(final PublishFeedBean event) {
		if (event != null) {
			publishClick(findViewById(R.id.main_add));
		}
	}
}
