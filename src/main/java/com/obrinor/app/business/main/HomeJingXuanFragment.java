/*
 * The home screen's featured tab: it shows a banner carousel, a grid of hot topics, five hot
 * sports, a list of hot activities and links to feed, photo, video, article and recommended-page
 * screens. onViewCreated looks up the views and wires click handlers, then onLoad starts four
 * independent asynchronous POST requests whose callbacks fill those views, and adds red-dot badges
 * to configured entries. onClick routes every tap to a screen and then clears any badge attached
 * to the tapped view, saving a flag so it stays hidden. Visibility callbacks start and stop the
 * shared CarouselTools instance, and reBack reloads the banner and activities once the time stored
 * under "in_jingxuan_time" is older than Constant.REFRESH_DURATION.
 */
package com.obrinor.app.business.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.event.act.EventAct;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.business.view.FlexibleSizeTextView;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.cache.LocalDataFactory.LocalDataType;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.TopBannerView;
import com.obrinor.app.model.Action;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.TopBanner;
import com.obrinor.app.model.Topic;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.CarouselTools;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.EdUtils;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.ImageTools;
import com.obrinor.app.utils.SystemConfig;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页精选
 */
public class HomeJingXuanFragment extends BaseFragment implements OnClickListener{
	
	private TopBannerView bannerView;
	private ViewGroup hotTopicLayout;
	private TextView tvAllAction;

	/**
	 * These entries open feed or list screens in onClick; hotSportLayout's first five children are
	 * expected to be TextViews whose text loadHotSports may replace.
	 */
	private TextView allSportTv, hotFeedTv, hotarticletv, hotvideotv, hotpictv, recommendPageTv;
	
	private LinearLayout hotSportLayout;
	private LinearLayout hotActionLayout;
	
	/**
	 * Tracks whether the tab is currently shown to the user, so onResume restarts the carousel
	 * only when it is.
	 */
	private boolean isVisible;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The view is not attached here because the fragment manager adds the returned view to
		 // the container itself.
		 View view = inflater.inflate(R.layout.home_fragment_jingxuan, container, false);
		 return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		bannerView = (TopBannerView) view.findViewById(R.id.top_banner_view);
		hotTopicLayout = (ViewGroup) view.findViewById(R.id.hot_topic_layout);
		hotActionLayout = (LinearLayout) view.findViewById(R.id.hot_action_layout);
		allSportTv = (TextView) view.findViewById(R.id.all_sport_tv);
		hotSportLayout = (LinearLayout) view.findViewById(R.id.hot_sport_layout);
		hotFeedTv = (TextView) view.findViewById(R.id.hot_news_tv);
		hotarticletv = (TextView) view.findViewById(R.id.hot_article_tv);
		hotvideotv = (TextView) view.findViewById(R.id.hot_video_tv);
		hotpictv = (TextView) view.findViewById(R.id.hot_pic_tv);
		recommendPageTv = (TextView) view.findViewById(R.id.recommend_homepage_tv);
		tvAllAction= (TextView) view.findViewById(R.id.tv_all_action);
		// This listener is set here and not in initListener; onClick handles both paths the same
		// way.
		tvAllAction.setOnClickListener(this);
		
		// Must run after every findViewById above, since initListener dereferences those fields.
		initListener();
	}

	@Override
	public void onLoad() {
		super.onLoad();
		
		// Records when the tab was loaded; reBack compares the current time against this value to
		// decide whether a refresh is due.
		IApplication.getInstance().setAppData("in_jingxuan_time", System.currentTimeMillis());
		loadBanner();
		loadHotTopic();
		loadHotSports();
		loadHotAction();

		// The remind ids come from configuration as resource-id names; each id gets a dot only
		// until its SharedPreferences flag is true, which onClick writes on the first tap.
		if (SystemConfig.getBooleanPorperty("jinxuan_show_remind")) {//需要显示精选界面的提示点
			List<String> idStrs = SystemConfig.getPorpertiesForList("jinxuan_show_remindId");
			// The loop is the last step of onLoad, so this early return skips nothing else.
			if (idStrs == null || idStrs.isEmpty()) return;
			int size = DisplayUtil.dip2px(6);
			for (String idStr: idStrs) {
				String key = "sp_has_show_jinxuan_remind_" + idStr;
				Boolean hasShow = (Boolean) LocalDataFactory.getManager(LocalDataType.SP).find(key);
				if (hasShow != null && hasShow) continue;
				// The string is resolved to a numeric R.id at run time; if no matching view
				// exists, findViewById returns null and no badge is added.
				int viewId = EdUtils.getResourceId(R.id.class, idStr);
				View view = getView().findViewById(viewId);
				if (view != null) {
					BadgeView badgeView = new BadgeView(activity);
					badgeView.setTargetView(view);
					badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
					badgeView.setBadgeMargin(118, 0, 0, 0);//黑点在右边
					badgeView.showPoint(size);
					
					// The key is kept on the badge and the badge on the target view, so onClick
					// can find both from the tapped view alone.
					badgeView.setTag(key);
					view.setTag(badgeView);
				}
			}			
		}
	}

    private void initListener(){
		allSportTv.setOnClickListener(this);
		// The sport children are bound at creation time, so their listeners survive loadHotSports
		// replacing only their text and icons.
		for(int i=0;i<hotSportLayout.getChildCount();i++){
			hotSportLayout.getChildAt(i).setOnClickListener(this);
		}
		hotFeedTv.setOnClickListener(this);
		hotpictv.setOnClickListener(this);
		hotvideotv.setOnClickListener(this);
		hotarticletv.setOnClickListener(this);
		recommendPageTv.setOnClickListener(this);
		bannerView.setOnItemClickListener(new TopBannerView.onItemClickListener() {
			@Override
			public void onItemClick(View view, TopBanner topBanner) {
				MobclickAgent.onEvent(activity, "choiceness_slide_click");
				UIHelper.openLink(activity, topBanner.getUrl(), false);
			}
		});
	}

    private void loadBanner(){
		// Banner data replaces whatever the carousel held; a null list is passed straight to
		// setDatas.
		RequestImp requestImp = RequestCreator.recommentAd(1);

		TypeToken<List<TopBanner>> type =  new TypeToken<List<TopBanner>>(){};
		NetClient.post4List("v3/ad/recommend", requestImp, null, type, new DefHttpDataCallBack<List<TopBanner>>() {
			@Override
			public void onSuccess(List<TopBanner> data) {
				super.onSuccess(data);
				bannerView.setDatas(data);
			}
		}, 1);
	}

	private void loadHotTopic(){
		TypeToken<List<Topic>> type =  new TypeToken<List<Topic>>(){};
		RequestImp imp = new RequestImp();
		Map<String, Object> map = new HashMap<String, Object>();
		// Six topics fill the two-column grid built by displayHotTopcs in three rows.
		map.put("pageSize", 6);
		imp.setRequestBody(new JSONObject(map));
		NetClient.post4List("v3/topic/hotTopics", imp, null, type, new DefHttpDataCallBack<List<Topic>>() {
			@Override
			public void onSuccess(List<Topic> data) {
				super.onSuccess(data);
				// A null result leaves the topic area untouched; an empty list still reaches
				// displayHotTopcs, which then adds an empty container.
				if (data == null) return;
				displayHotTopcs(data);
			}
		}, 1);
	}

	private void loadHotAction(){
		TypeToken<List<Action>> type =  new TypeToken<List<Action>>(){};
		RequestImp imp = new RequestImp();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNum", 1);
		map.put("pageSize", 5);//取5个热门活动
		imp.setRequestBody(new JSONObject(map));
		NetClient.post4List("v3/activity/hot", imp, null, type, new DefHttpDataCallBack<List<Action>>() {
			@Override
			public void onSuccess(List<Action> data) {
				super.onSuccess(data);
				// Null and empty results are passed on, because displayHotAction hides the whole
				// section in those cases.
				displayHotAction(data);
			}
		}, 1);
	}
	
	private void displayHotAction(List<Action> actions) {
		// With no activities the entire section, header included, is hidden rather than shown
		// empty.
		if (actions == null || actions.isEmpty()) {
			getView().findViewById(R.id.hot_action_root_layout).setVisibility(View.GONE);
			return;
		}
		getView().findViewById(R.id.hot_action_root_layout).setVisibility(View.VISIBLE);
		// Old rows are removed first so a refresh from reBack rebuilds the list instead of
		// appending to it.
		hotActionLayout.removeAllViews();
		
		int pad_left = DisplayUtil.dip2px(10);
		int pad_top = DisplayUtil.dip2px(5);
		for (int i=0;i<actions.size();i++) {
			final Action action = actions.get(i);
			CellHeaderView headerView = new CellHeaderView(activity);
			headerView.setHeaderImg(action.getImgUrl());
			headerView.setTitle(action.getTitle());
			headerView.getTitleView().setSingleLine(false);
			headerView.getTitleView().setMaxLines(2);
			// The start and end times are formatted into the str_to_str resource to form a single
			// range line.
			headerView.setSubTitle(activity.getString(R.string.str_to_str, action.getStartTime(), action.getEndTime()));
			headerView.setType(CellHeaderView.IN_ACTION);
			
			TextView tv = (TextView) headerView.getOperateView();
			// The right-hand label shows joined over maximum members, for example 12/30.
			tv.setText(action.getMemberNum() + "/" + action.getMaxNum());
			tv.setTextColor(getResources().getColor(R.color.text_yellow));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.default_text_size));
			
			headerView.setBackgroundResource(R.drawable.dark_press_bg);
			headerView.setClickable(true);
			headerView.setPadding(pad_left, pad_top, pad_left, pad_top);
			
			// Each activity row is followed by a 0.5dp full-width divider, so n activities add 2n
			// children to hotActionLayout.
			hotActionLayout.addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			View verLineView = new View(activity);
			verLineView.setBackgroundResource(R.color.linenorm);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
			hotActionLayout.addView(verLineView, vlp);

			headerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.goEventDetail(activity, action.getId());
				}
			});
		}
	}
	
	/**
	 * Topics are laid out two per row, and each row is followed by a horizontal divider. Each call
	 * adds a new container to hotTopicLayout.
	 */
	private void displayHotTopcs(List<Topic> topics) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		int realSize = topics.size();
		// An odd count is rounded up to even so the last row still has two cells, for example 5
		// topics give size 6 and three rows.
		int size = realSize;
		if (size % 2 != 0) {
			size += 1;
		}
		for (int j = 0;j < size / 2; j++) {
			LinearLayout childLayout = new LinearLayout(activity);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int m = j;m < j + 2; m++) {
				// Because m runs from j to j+1, index equals 2j and 2j+1, so row 2 reads topics 4
				// and 5.
				int index = j + m;
				View view = inflater.inflate(R.layout.item_topic, null);
				view.findViewById(R.id.check_cb).setVisibility(View.GONE);
				FlexibleSizeTextView topicTv = (FlexibleSizeTextView) view.findViewById(R.id.name_tv);
				topicTv.setFitSize(true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				childLayout.addView(view, lp);
				// The vertical divider is added only after the first cell, so it sits between the
				// two columns.
				if (m == j) {//添加竖线
					View verLineView = new View(activity);
					verLineView.setBackgroundResource(R.color.linenorm);
					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(0.5f), LayoutParams.MATCH_PARENT);
					childLayout.addView(verLineView, vlp);
				}
				
				// A padding cell past the real count, such as index 5 of 5 topics, keeps its
				// layout text and gets no click listener.
				if (index < realSize) {
					Topic topic = topics.get(index);
					topicTv.setText(topic.getWholeName());
					view.setOnClickListener(new TopicClickListener(topic));
				}
			}
			layout.addView(childLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			View verLineView = new View(activity);
			verLineView.setBackgroundResource(R.color.linenorm);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
			layout.addView(verLineView, vlp);
		}
		
		hotTopicLayout.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	private void loadHotSports(){
		TypeToken<List<SportsItemBean>> type =  new TypeToken<List<SportsItemBean>>(){};
		RequestImp imp = new RequestImp();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNum", 1);
		map.put("pageSize", 5);//取5个热门运动
		imp.setRequestBody(new JSONObject(map));
		NetClient.post4List("v3/sport_type/hot", imp, null, type, new DefHttpDataCallBack<List<SportsItemBean>>() {
			@Override
			public void onSuccess(List<SportsItemBean> data) {
				super.onSuccess(data);
				// The layout has exactly five sport slots, and the update runs only when the
				// server returns exactly five items; any other count keeps the existing labels and
				// icons.
				if (data == null || data.size() != 5) return;
				
				for (int i=0;i<5;i++) {
					final TextView tv = (TextView) hotSportLayout.getChildAt(i);
					final SportsItemBean itemBean = data.get(i);
					// A slot whose name already matches is skipped, so its icon is not downloaded
					// again.
					if (TextUtils.equals(itemBean.typeName, tv.getText().toString())) {//相同则不修改
						continue;
					}
					
					tv.setText(itemBean.typeName);
					// The image arrives on a callback thread; the view update is posted to the UI
					// thread, and a failed load leaves the old icon in place.
					FileUtils.loadImg(itemBean.imgUrl, new FileUtils.LoadImgListener() {
						@Override
						public void onSuccess(final Bitmap bitmap, String uri) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// DENSITY_NONE stops the drawable from being rescaled for
									// screen density, so the icon keeps its pixel size.
									bitmap.setDensity(Bitmap.DENSITY_NONE);
									Drawable drawable = ImageTools.bitmapToDrawable(bitmap);
									tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
								}
							});
						}

						@Override
						public void onFaile(String uri) {
							
						}
					});
				}
			}
			
		}, 3);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_news_tv:
			UIHelper.goFeedAty(activity, 5, getString(R.string.hot_news), null);
			MobclickAgent.onEvent(activity, "index_good_hot_feed");
			break;
		case R.id.hot_pic_tv:
		{
			Bundle bundle = new Bundle();
			bundle.putString("category", "picture");
			UIHelper.goFeedAty(activity, 10, getString(R.string.hot_photos), bundle);
			MobclickAgent.onEvent(activity, "index_good_hot_photo");
			break;
		}
		case R.id.hot_video_tv:
		{
			Bundle bundle = new Bundle();
			bundle.putString("category", "video");
			UIHelper.goFeedAty(activity, 10, getString(R.string.hot_videos), bundle);
			MobclickAgent.onEvent(activity, "index_good_hot_video");
			break;
		}
		case R.id.hot_article_tv:
		{
			Bundle bundle = new Bundle();
			bundle.putString("category", "article");
			UIHelper.goFeedAty(activity, 10, getString(R.string.hot_articles), bundle);
			MobclickAgent.onEvent(activity, "index_good_hot_post");
			break;
		}
		case R.id.recommend_homepage_tv:
			UIHelper.goPublicPageAty(activity, 1, null);
			MobclickAgent.onEvent(activity, "index_good_rec_page");
			break;
		case R.id.all_sport_tv:
			UIHelper.goSportsAty(activity,SelectSportstActivity.TYPE_ALL,null);
			break;
		case R.id.sport_run:
		case R.id.sport_ride:
		case R.id.sport_fitness:
		case R.id.sport_basket:
		case R.id.sport_tennis:
		{
			// The label text may have been replaced by loadHotSports, so the sport is found by its
			// current name, not by the view id.
			String name = ((TextView)v).getText().toString();
			MobclickAgent.onEvent(activity, "choiceness_sports_click", name);
			
			SportsItemBean itemBean = getSportByName(name);
			// If the name is not in the cached full sport list, the tap is logged but opens
			// nothing.
			if (itemBean != null) {
				UIHelper.goSportTabAty(activity, itemBean);
			}
			break;
		}
		case R.id.tv_all_action:
			Intent mIntent = new Intent(getActivity(),EventAct.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
		
		// This runs after every case, so any tapped view carrying a badge from onLoad loses it,
		// whichever screen was opened.
		if (v.getTag() != null && v.getTag() instanceof BadgeView) {
			BadgeView badgeView = (BadgeView) v.getTag();
			badgeView.setVisibility(View.GONE);
			if (badgeView.getTag() != null && badgeView.getTag() instanceof String) {
				String key = (String) badgeView.getTag();
				// Persisting true under the badge's key makes onLoad skip this id on later loads;
				// clearing both tags keeps the flag from being written again.
				LocalDataFactory.getManager(LocalDataType.SP).put(key, true);
				badgeView.setTag(null);
			}

			v.setTag(null);
		}
	}

	/**
	 * Keeps the topic each grid cell was built with and, on a tap, logs an analytics event and
	 * opens that topic's feed with its name and id.
	 */
	private class TopicClickListener implements OnClickListener {

		private Topic topic;

		public TopicClickListener(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(activity, "choiceness_topic_click");
			Bundle bundle = new Bundle();
			bundle.putString("name", topic.getName());
			bundle.putLong("id", topic.getId());
			UIHelper.goFeedAty(activity, 6, topic.getWholeName(), bundle);
		}
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility state is recorded before reBack runs, so a later onResume knows whether
		// to restart the carousel.
		this.isVisible = isVisibleToUser;
		if (isVisibleToUser) {//显示
			reBack();
		} else {
			CarouselTools.getInstance().stop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// CarouselTools is a shared singleton, so destroying the fragment also tears down its
		// carousel state.
		CarouselTools.getInstance().destroy();
		}

    @Override
    public void onPause() {
        super.onPause();
        CarouselTools.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
		// A resume while another tab is shown leaves the carousel stopped.
		if (isVisible) {
        	reBack();
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden and shown through a transaction is treated the same as the user-visible hint,
		// keeping isVisible consistent for onResume.
		this.isVisible = !hidden;
		if (hidden) {
			CarouselTools.getInstance().stop();
		} else {
			reBack();
		}
	}

    private void reBack(){
        // The carousel starts on every return; the reload below depends on the timestamp written
        // by onLoad, so before the first load nothing is refetched.
        CarouselTools.getInstance().start(bannerView);
        if (IApplication.getInstance().getAppData("in_jingxuan_time") != null) {
            Long inTime = (Long) IApplication.getInstance().getAppData("in_jingxuan_time");
            // Only the banner and activities are refreshed; the hot topics and sports keep the
            // data from onLoad. The timestamp is reset first, so the next refresh again waits a
            // full REFRESH_DURATION.
            if (System.currentTimeMillis() - inTime > Constant.REFRESH_DURATION) {
                IApplication.getInstance().setAppData("in_jingxuan_time", System.currentTimeMillis());
                loadBanner();
                loadHotAction();
            }
        }
    }

	private SportsItemBean getSportByName(String name){
		// Reads the full sport list cached under "obj_all_sport"; if that cache is empty or no
		// name matches, null is returned.
		List<SportsItemBean> sportsItemBeanList = (List<SportsItemBean>) LocalDataFactory.getManager(LocalDataType.CACHE).find("obj_all_sport");
		if(sportsItemBeanList !=  null){
			for (SportsItemBean itemBean: sportsItemBeanList) {
				if(TextUtils.equals(name, itemBean.typeName))
					return itemBean;
			}
		}
		return null;
	}
}
