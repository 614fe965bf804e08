/*
 * Shows one sport's content as four swipeable tabs under a toolbar titled with the sport's name.
 * The SportsItemBean passed as the "sport" intent extra drives the whole screen. Its typeName
 * titles the toolbar, and its id, as a string, filters every tab. onLoad builds a new-feed
 * fragment, a hot-feed fragment, a public-page fragment and an event fragment in that order. The
 * page-change listener reports analytics events keyed to those same positions.
 */
package com.obrinor.app.business.sport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.event.fragment.EventFragment;
import com.obrinor.app.business.feed.FeedFragment;
import com.obrinor.app.business.homepage.PublicPageFragment;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.model.SportsItemBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SportTabActivity extends BaseToolBarActivity {

    private FragmentManager manager;
    /**
     * Read from the intent in onIntent, then dereferenced in onInitToolBar and onLoad, so the
     * launching intent must carry a serializable "sport" extra.
     */
    private SportsItemBean sport;

    private IViewPager viewPager;
    private ITabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_vp_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        manager = getSupportFragmentManager();
        sport = (SportsItemBean) intent.getSerializableExtra("sport");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        viewPager = (IViewPager) findViewById(R.id.vp_container);
        tabLayout = (ITabLayout) findViewById(R.id.tab_container);
    }

    @Override
    protected void onInitToolBar(IToolbar toolBar) {
        super.onInitToolBar(toolBar);
        toolBar.setMiddleText(sport.typeName);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The sport id as a string: an id of 12 gives "12". The same value goes to all four tabs.
        String sportTypes = "" + sport.getId();
        List<BaseFragment> fragmentList = new ArrayList<>();
        /**
         * adding new
         */
        FeedFragment newFeedFag = new FeedFragment();
        // The type numbers 7, 5, 1 and 0 are handed to the fragments as they are. The order in
        // which fragments are added here fixes the positions 0 to 3 that the listener in
        // initListeners switches on.
        newFeedFag.setType(7);
        Bundle newBundle = new Bundle();
        newBundle.putString("sportTypes", sportTypes);
        newFeedFag.setExtraBundle(newBundle);
        fragmentList.add(newFeedFag);
        /**
         * adding hot
         */
        FeedFragment hotFeedFag = new FeedFragment();
        hotFeedFag.setType(5);
        Bundle hotBundle = new Bundle();
        hotBundle.putString("sportTypes", sportTypes);
        hotFeedFag.setExtraBundle(hotBundle);
        fragmentList.add(hotFeedFag);

        /**
         * public pages
         */
        PublicPageFragment pageFragment = new PublicPageFragment();
        pageFragment.setType(1);
        pageFragment.setSportTypes(sportTypes);
        fragmentList.add(pageFragment);

        /**
         * adding Event
         */
        EventFragment eventFragment = new EventFragment();
        eventFragment.setType(0);
        Bundle eventBundle = new Bundle();
        // The event tab gets the filter under the key "sport" through setArguments. The two feed
        // tabs get it under "sportTypes" through setExtraBundle.
        eventBundle.putString("sport", sportTypes);
        eventFragment.setArguments(eventBundle);
        fragmentList.add(eventFragment);

        // Uses the fragment manager stored in onIntent. The tab layout is bound only after the
        // pager has this adapter.
        viewPager.setAdapter(new IFragmentPagerAdapter(manager, fragmentList));
        tabLayout.setupWithViewPager(viewPager, false);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order in onLoad: 0 is the new feed, 2 public pages, 3
                // events. Position 1 (hot) and any other position leave eventId null, so
                // TextUtils.isEmpty skips the report.
                String eventId = null;
                switch (position) {
                    case 0:
                        eventId = "sports_new_click";
                        break;
                    case 1:
                        // hot
                        break;
                    case 2:
                        eventId = "sports_page_click";
                        break;
                    case 3:
                        eventId = "sports_event_click";
                        break;
                }
                if (!TextUtils.isEmpty(eventId)) {
                    MobclickAgent.onEvent(activity, eventId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
