/*
 * Hosts a tabbed search result screen with five SingleSearchResultFag pages in a view pager,
 * linked to a tab layout. The pages are built in onViewCreated with the keyword held at that time,
 * so keyword(...) must be set before then. onSearch lets the base class handle the new keyword and
 * then passes it to each page. Selecting any tab but the first reports an analytics event carrying
 * that tab's text.
 */
package com.obrinor.app.business.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseSearchFragment;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MultiSearchResultFrag extends BaseSearchFragment {

    private ITabLayout searchTabLayout;
    private IViewPager fragVpContainer;
    private FragmentManager manager = null;
    private ArrayList<BaseFragment> lsFragments = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager nests the pager's pages within this fragment's lifecycle.
        manager = getChildFragmentManager();
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public MultiSearchResultFrag keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_search_result, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchTabLayout = (ITabLayout) view.findViewById(R.id.search_tab_layout);
        fragVpContainer = (IViewPager) view.findViewById(R.id.frag_vp_container);
        // The page list is rebuilt each time the view is created, so the pages always carry the
        // current keyword.
        lsFragments = new ArrayList<BaseFragment>();
        // List order is tab order: type 0 first, then three type 7 pages with sub types 3, 1 and
        // 2, and type 1 last.
        lsFragments.add(new SingleSearchResultFag().setType(0).keyword(keyword));

        lsFragments.add(new SingleSearchResultFag().setType(7).setSubType(3).keyword(keyword));
        lsFragments.add(new SingleSearchResultFag().setType(7).setSubType(1).keyword(keyword));
        lsFragments.add(new SingleSearchResultFag().setType(7).setSubType(2).keyword(keyword));

        lsFragments.add(new SingleSearchResultFag().setType(1).keyword(keyword));

        fragVpContainer.setAdapter(new IFragmentPagerAdapter(manager, lsFragments));
        searchTabLayout.setupWithViewPager(fragVpContainer, false);

        fragVpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                if(position > 0) {//第一个页面不统计
                    // The event value is the text of the newly selected tab.
                    MobclickAgent.onEvent(activity, "search_result_post_click", searchTabLayout.getTabAt(position).getText().toString());
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        // lsFragments is only set in onViewCreated, so onSearch needs the view to exist. Each page
        // is cast to BaseSearchFragment to receive the keyword.
        for(BaseFragment fag : lsFragments){
            BaseSearchFragment searchFrag = (BaseSearchFragment) fag;
            searchFrag.onSearch(keyword);
        }
    }
}
