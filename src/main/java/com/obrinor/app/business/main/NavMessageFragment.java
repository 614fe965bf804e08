package com.obrinor.app.business.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.message.MessageListFragment;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 消息列表页
 */
public class NavMessageFragment extends BaseFragment {
	
	private FragmentManager manager = null;

	private TextView tvTitle;
	private ITabLayout searchTabLayout;
	private IViewPager fragVpContainer;
	List<BaseFragment> fragments;
	private int showType;
	private Space noticeSpace,praisedSpace,requestSpace,letterSpace;
	private MainActivity mainActivity;
	private boolean isVisble;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getChildFragmentManager();
		mainActivity = (MainActivity) activity;
		if (getArguments() != null)		// 获取参数
			showType = getArguments().getInt("show_type");
	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_message, container, false);
		if (AppInfo.needAddStatusBaeHeight()){
			view.findViewById(R.id.id_toolbar).setPadding(0,DisplayUtil.getStatusHeight(activity),0,0);
		}
		initToolBar(view);
		initViews(view);
		initParams();
		return view;
	}

	private void initToolBar(View rootView) {
		tvTitle = (TextView) rootView.findViewById(R.id.main_nav_tv_title);
		tvTitle.setText("消息");
	}

	private void initViews(View view) {
		searchTabLayout = (ITabLayout) view.findViewById(R.id.search_tab_layout);
		fragVpContainer = (IViewPager) view.findViewById(R.id.frag_vp_container);
		noticeSpace = (Space)view.findViewById(R.id.notice_num_space);
		praisedSpace = (Space)view.findViewById(R.id.praised_num_space);
		requestSpace = (Space)view.findViewById(R.id.request_num_space);
		letterSpace = (Space)view.findViewById(R.id.letter_num_space);
	}

	private void initParams() {
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new MessageListFragment().setType(3));
		fragments.add(new MessageListFragment().setType(1));
		fragments.add(new MessageListFragment().setType(4));
		fragments.add(new MessageListFragment().setType(2));
		IFragmentPagerAdapter adapter = new IFragmentPagerAdapter(manager, fragments);
		fragVpContainer.setAdapter(adapter);
		searchTabLayout.setupWithViewPager(fragVpContainer, false);
		fragVpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				String event = "inbox_notification";
				int type = 3;
				switch (position){
					case 0:
						event = "inbox_notification";
						type = 3;
						break;
					case 1:
						event = "inbox_good";
						type = 1;
						break;
					case 2:
						event = "inbox_request";
						type = 4;
						break;
					case 3:
						event = "inbox_message";
						type = 2;
						break;
				}
				MobclickAgent.onEvent(activity,event);
				EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.DELETE,type));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		int currentItem = getIndex();
		if (currentItem > 0) {
			fragVpContainer.setCurrentItem(currentItem);
		}else {
			EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.DELETE,3));
		}
	}

	public void onNewIntent(int showType){
		if(this.showType != showType){
			this.showType = showType;
			fragVpContainer.setCurrentItem(getIndex());
		}
	}

	private int getIndex() {
		int currentItem = 0;
		switch (showType) {
            case 6:
                currentItem = 1;
                break;
            case 7:
                currentItem = 0;
                break;
            case 8:
                currentItem = 2;
                break;
            case 9:
                currentItem = 3;
                break;
            default:
                break;
		}
		return currentItem;
	}

	@Override
	public void onLoad() {
		super.onLoad();
        	if (mainActivity.msgNum != null) {
				createNumView(noticeSpace,mainActivity.msgNum.notice);
				createNumView(praisedSpace,mainActivity.msgNum.praise);
				createNumView(requestSpace,mainActivity.msgNum.request);
				createNumView(letterSpace,mainActivity.msgNum.letter);
			}
	}

    private void createNumView(View targView, int num) {
        BadgeView badgeView = (BadgeView) targView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(activity);
            badgeView.setTargetView(targView);
            badgeView.setBadgeMargin(0, 5, 12, 0);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            targView.setTag(badgeView);
        }
		if(num > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(num);
		}else {
            badgeView.setVisibility(View.GONE);
		}
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(fragments!=null){
			for(BaseFragment fragment:fragments){
				if(fragment.isVisible()) {
					fragment.onHiddenChanged(hidden);
					break;
				}
			}
		}
	}
}
