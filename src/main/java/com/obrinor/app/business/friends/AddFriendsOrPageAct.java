/*
 * Hosts two tabs in a view pager, SearchFriendsFragment first and SearchPagesFragment second, and
 * picks the opening tab from the "show_type" extra. The launching intent's extras go to the first
 * fragment, and later intents delivered to this activity are forwarded to it too. Selecting the
 * second tab can also hide a reminder view and store "sp_has_show_add_page_remind" in the
 * shared-preferences store.
 */
package com.obrinor.app.business.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Space;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友或者俱乐部主页 Activity
 */
public class AddFriendsOrPageAct extends BaseToolBarActivity {

    private IViewPager vpcontainer;
    private ITabLayout tablayout;
    private SearchFriendsFragment searchFriendsFragment;
    private SearchPagesFragment searchPagesFragment;
    private View remindLayout;
    private Space pageTargetView;

    /**
     * Filled from the "show_type" extra and 0 when that extra is absent. onLoad maps 0 to the
     * first tab and 1 to the second.
     */
    private int showType;

    /**
     * A null value makes the page listener skip the reminder branch entirely. False lets that
     * branch run once, after which the value holds true.
     */
    private Boolean hasPageRemindShow ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_friends_page);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        showType = intent.getIntExtra("show_type", 0);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        vpcontainer = (IViewPager) findViewById(R.id.vp_container);
        tablayout = (ITabLayout) findViewById(R.id.tab_layout);

        List<BaseFragment> fragments = new ArrayList<>();
        searchFriendsFragment = new SearchFriendsFragment();
        // The friends fragment gets arguments only when the intent carries extras; otherwise none
        // are set on it.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            searchFriendsFragment.setArguments(getIntent().getExtras());
        }
        fragments.add(searchFriendsFragment);
        searchPagesFragment = new SearchPagesFragment();
        fragments.add(searchPagesFragment);
        // List order fixes the tab positions: index 0 is friends and index 1 is pages, which
        // onPageSelected and onLoad rely on.
        vpcontainer.setAdapter(new IFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        tablayout.setupWithViewPager(vpcontainer,false);

        vpcontainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs only for position 1, and only while the flag is non-null and false. Setting
                // it true right afterwards keeps later swipes from writing the preference again.
                if(position ==1 && hasPageRemindShow != null && !hasPageRemindShow){
                    if(remindLayout!=null){
                        remindLayout.setVisibility(View.GONE);
                    }
                    if(pageTargetView!=null){
                        pageTargetView.setTag(null);
                    }
                    hasPageRemindShow = true;
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_show_add_page_remind",hasPageRemindShow);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(R.string.default_add);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The null check covers an intent that arrives before onInitViews has created the
        // fragment.
        if(searchFriendsFragment!=null){
            searchFriendsFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // Values other than 0 and 1 leave the pager on whatever item it already shows.
        switch (showType){
            case 0:
                vpcontainer.setCurrentItem(0);
                break;
            case 1:
                vpcontainer.setCurrentItem(1);
                break;
        }
    }
}
