/*
 * Base for search result fragments: it holds the keyword, origin tag, local-search flag and source
 * list, and its static factory picks the result fragment for a search type. Only the keyword, tag
 * and flag are written to the bundle, so sourceData must be set again after recreation.
 */
package com.obrinor.app.business.base;

import android.os.Bundle;

import com.obrinor.app.business.search.MultiSearchResultFrag;
import com.obrinor.app.business.search.SingleSearchResultFag;

import java.util.List;

public abstract class BaseSearchFragment extends BaseFragment {

    /**查询关键词*/
    protected String keyword;
    protected String fromTag;
    protected boolean localSearch;
    protected List sourceData;

    public abstract BaseSearchFragment keyword(String keyword);

    @Override
    public String getPageTitle() {
        // No title is supplied at this level.
        return null;
    }

    /**
     * Type 0 yields a MultiSearchResultFrag; every other value, including negatives, yields a
     * SingleSearchResultFag carrying that type, so type 2 gives setType(2) with the keyword.
     */
    public static BaseSearchFragment getSearchFragment(int type, String keyword){
        BaseSearchFragment fragment = null;
        switch (type){
            case 0:
                fragment = new MultiSearchResultFrag().keyword(keyword);
                break;
            case 1:
            case 2:
            case 3:
                fragment = new SingleSearchResultFag().setType(type).keyword(keyword);
                break;
            default:
                fragment = new SingleSearchResultFag().setType(type).keyword(keyword);
                break;
        }
        return fragment;
    }

    /**
     * Only stores the keyword here.
     */
    public void onSearch(String keyword){
        this.keyword = keyword;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setLocalSearch(boolean localSearch) {
        this.localSearch = localSearch;
    }

    public void setSourceData(List sourceData) {
        this.sourceData = sourceData;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putString("basesearch_keyword", keyword);
        outState.putString("basesearch_fromTag", fromTag);
        outState.putBoolean("basesearch_localSearch", localSearch);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        keyword = savedInstanceState.getString("basesearch_keyword");
        fromTag = savedInstanceState.getString("basesearch_fromTag");
        // A missing flag restores as false.
        localSearch = savedInstanceState.getBoolean("basesearch_localSearch");
    }
}
