/*
 * Gives a list screen the Gson type for parsing its items as a list of Action, and adds no request
 * parameters.
 */
package com.obrinor.app.business.action;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.model.Action;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 活动列表
 *
 */
public class ActionFragment extends BaseListFragment{

    @Override
    protected String setUrl() {
        return null;
    }

    @Override
    protected TypeToken setToken() {
        // The anonymous subclass keeps the full List<Action> type at runtime so Gson can build
        // typed items.
        return new TypeToken<List<Action>>(){};
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {

    }
}
