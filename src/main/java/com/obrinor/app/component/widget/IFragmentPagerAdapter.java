package com.obrinor.app.component.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrinor.app.business.base.BaseFragment;

import java.util.List;

/**
 * Pages through a fixed list of fragments; each page's title, shown by ITabLayout on a tab the
 * layout leaves unnamed, is its fragment's getPageTitle().
 */
public class IFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public IFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getPageTitle();
    }
}
