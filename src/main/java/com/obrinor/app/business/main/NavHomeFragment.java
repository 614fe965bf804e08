/*
 * Hosts the home screen. A toolbar carries add-friends and search buttons plus a tab layout bound
 * to a pager with two child pages: the feed at index 0 and HomeJingXuanFragment at index 1. Both
 * children are created in onCreate so initToolBar can give them to the pager adapter. When the
 * "jinxuan_show_remind" config property is on and the stored flag "sp_has_show_jinxuan_remind" is
 * not set, a dot badge shows over the index-1 tab. Selecting that page hides the badge and stores
 * the flag. smoothToTopRefresh lets a caller send the feed back to its top and refresh it.
 */
package com.obrinor.app.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.feed.FeedFragment;
import com.obrinor.app.business.friends.AddFriendsOrPageAct;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.widget.HomeToolbar;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.SystemConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 主界面
 * */
public class NavHomeFragment extends BaseFragment {

    private HomeToolbar homeToolbar;
    private ImageView imgAddFriends,imgSearch;
    private ITabLayout navTabLayout;
    private IViewPager vpContainer;

    /**
     * Both pages are created once per fragment instance in onCreate, which runs before
     * onViewCreated adds them to the pager.
     */
    private FeedFragment stateFragment;//动态页
    private HomeJingXuanFragment jingxuanFragment;//精选页

    /**
     * hasJinxuanRemindShow stays null when the remind property is off, and onPageSelected treats
     * null as "no badge to clear". hasAddRemindShow is only written when the add-friends badge is
     * cleared.
     */
    private Boolean hasAddRemindShow,hasJinxuanRemindShow;//是否显示红点

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateFragment = new FeedFragment();
        jingxuanFragment = new HomeJingXuanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        if (SystemConfig.getBooleanPorperty("jinxuan_show_remind")) {
            // A missing stored value comes back as null and is treated below as "not yet shown".
            hasJinxuanRemindShow = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_has_show_jinxuan_remind");
            if (hasJinxuanRemindShow == null) {
                hasJinxuanRemindShow = false;
            }
            if (!hasJinxuanRemindShow) {
                view.findViewById(R.id.num_layout).setVisibility(View.VISIBLE);
                Space jinxuanSpace = (Space) view.findViewById(R.id.jinxuan_num_space);
                // The badge is kept in the Space's tag, so a badge already attached there is
                // reused instead of a second one being stacked on.
                BadgeView badgeView = (BadgeView) jinxuanSpace.getTag();
                if (badgeView == null) {
                    badgeView = new BadgeView(activity);
                    badgeView.setTargetView(jinxuanSpace);
                    badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
                    badgeView.setBadgeMargin(2,16,6,0);
                    jinxuanSpace.setTag(badgeView);
                }
                // Draws a plain dot 6 dp across, converted to pixels.
                badgeView.showPoint(DisplayUtil.dip2px(6.0f));
            }
        }
    }

    private void initToolBar(final View rootView) {
        homeToolbar = (HomeToolbar) rootView.findViewById(R.id.id_toolbar2);
        vpContainer = (IViewPager) rootView.findViewById(R.id.frag_vp_container);
        imgAddFriends = homeToolbar.getImgAddFriends();
        imgSearch = homeToolbar.getImgSearch();
        imgAddFriends.setOnClickListener(navClick);
        imgSearch.setOnClickListener(navClick);

        navTabLayout = homeToolbar.getNavTabLayout();
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(stateFragment);
        fragments.add(jingxuanFragment);
        // List order sets the page indexes: 0 is the feed and 1 is the selected page.
        // onPageSelected and smoothToTopRefresh both depend on this order.
        vpContainer.setAdapter(new IFragmentPagerAdapter(fragManager, fragments));
        navTabLayout.setupWithViewPager(vpContainer, false);
        vpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 1){
                    // The flag turns true after the first hide, so the stored write happens at
                    // most once per fragment instance.
                    if (hasJinxuanRemindShow!= null&&!hasJinxuanRemindShow) {
                        rootView.findViewById(R.id.num_layout).setVisibility(View.GONE);
                        hasJinxuanRemindShow = true;
                        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_show_jinxuan_remind", true);
                    }
                }
                // This logs on every selection of page 1, whether or not a badge was showing.
                if(position == 1){
                    MobclickAgent.onEvent(activity,"index_good_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The framework does not pass onHiddenChanged to child fragments, so it is relayed here.
        // Only the index-1 page gets it; the feed does not.
        if (jingxuanFragment != null)
            jingxuanFragment.onHiddenChanged(hidden);
        if(!hidden){
            MobclickAgent.onEvent(activity,"index_show");
        }
    }

    View.OnClickListener navClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == imgAddFriends) {
                MobclickAgent.onEvent(activity,"index_find_friend_click");
                // The badge is cleared only when the button's tag holds a BadgeView. Setting the
                // tag to null afterwards makes later clicks skip this block and go straight to the
                // add-friends screen.
                if (v.getTag() != null && v.getTag() instanceof BadgeView) {
                    ((BadgeView) v.getTag()).setVisibility(View.GONE);
                    hasAddRemindShow = true;
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP)
                            .put("sp_has_show_home_add_remind", true);
                    v.setTag(null);
                }
                Intent intent = new Intent(getActivity(), AddFriendsOrPageAct.class);
                startActivity(intent);
            } else if (v == imgSearch) {
                MobclickAgent.onEvent(activity,"index_search_click");
                UIHelper.goSearch(activity, 0, null);
            }
        }
    };

    /**
     * Acts only when the pager shows the feed and its list has a layout manager, which is cast to
     * LinearLayoutManager. If the first visible position is 5, the list jumps to 0 and refreshes.
     * At position 0 or 1 nothing happens, so a tap near the top does not trigger a reload.
     */
    public void smoothToTopRefresh() {
        if (vpContainer != null) {
            if (vpContainer.getCurrentItem() == 0) {
                if (stateFragment != null && stateFragment.getRecyclerview() != null && stateFragment.getRecyclerview().getLayoutManager() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) stateFragment.getRecyclerview().getLayoutManager();
                    if (layoutManager.findFirstVisibleItemPosition() > 1) {
                        stateFragment.getRecyclerview().scrollToPosition(0);
                        stateFragment.refresh(true);
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the same "index_show" event as onHiddenChanged does, since either callback can
        // signal that the home screen has become visible.
        if(isVisibleToUser){
            MobclickAgent.onEvent(activity,"index_show");
        }
    }
}
