/*
 * Shows two GroupFragment tabs in a pager: type 3 first, and type 4 second with the fag_find_group
 * layout passed as its "layout_id" argument. onLoad builds the tabs with the fragment manager and
 * views that onInitViews stores, so it depends on that method having run. The navigation icon
 * closes the screen, and the add icon starts GroupBasicInfoAty with no extras. Selecting the
 * second tab and tapping add are logged as analytics events.
 */
package com.obrinor.app.business.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupTabsActivity extends BaseActivity implements View.OnClickListener {
    private IViewPager viewPager;
    private ITabLayout tabLayout;
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_group_tabs);
    }

    @Override
    protected void onInitViews() {
        // Stored for onLoad, which hands it to the pager adapter.
        manager = getSupportFragmentManager();
        tabLayout = (ITabLayout) findViewById(R.id.tab_container);
        viewPager = (IViewPager) findViewById(R.id.vp_container);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        List<BaseFragment> fragments = new ArrayList<>();
        GroupFragment mineFag = new GroupFragment();
        mineFag.setType(3);
        fragments.add(mineFag);

        GroupFragment findFag = new GroupFragment();
        findFag.setType(4);
        Bundle bundle = new Bundle();
        // Only the second tab gets a "layout_id" argument; the first is created without arguments.
        bundle.putInt("layout_id", R.layout.fag_find_group);
        findFag.setArguments(bundle);
        fragments.add(findFag);

        viewPager.setAdapter(new IFragmentPagerAdapter(manager, fragments));
        tabLayout.setupWithViewPager(viewPager, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selecting the second, type-4 tab is logged.
                if (position == 1) {
                    MobclickAgent.onEvent(activity, "explore_group_find_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.toolbar_imgv_nav).setOnClickListener(this);
        findViewById(R.id.add_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_imgv_nav:
                finish();
                break;
            case R.id.add_img:
                MobclickAgent.onEvent(activity, "group_create_click");
                startActivity(new Intent(activity, GroupBasicInfoAty.class));
                break;
        }
    }
}
