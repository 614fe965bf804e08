/*
 * A list fragment whose hooks give no response type, no URL and no request parameters: setToken
 * and setUrl return null and onBindParamMap adds nothing.
 */
package com.obrinor.app.business.event.fragment;

import com.obrinor.app.business.base.BaseListFragment;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class EventDetailFragment extends BaseListFragment{



    @Override
    protected TypeToken setToken() {
        return null;
    }

    @Override
    protected String setUrl() {
        return null;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {

    }
}
