/*
 * Event carrying a chosen search result object and the search activity it came from; the sender
 * tag may be null.
 */
package com.obrinor.app.event;

import android.support.annotation.Nullable;

import com.obrinor.app.business.base.BaseActivity;

public class SearchResultItemEvent extends BaseEvent {
    public Object object;
    public BaseActivity searchActivity;

    public SearchResultItemEvent(BaseActivity searchActivity, Object obj, @Nullable String fromTag) {
        this.fromTag = fromTag;
        this.searchActivity = searchActivity;
        this.object = obj;
    }

}
