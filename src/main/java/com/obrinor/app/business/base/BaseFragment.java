package com.obrinor.app.business.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obrinor.app.IApplication;
import com.obrinor.app.model.LoginUser;

import de.greenrobot.event.EventBus;

/**
 * Base for app fragments. It holds the host activity and the login user, hands saved state to
 * onSaveState/onRestoreState, and calls onLoad once the view and the host activity exist.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity activity;
    protected LoginUser loginUser;
    /**
     * Manager for the fragments nested in this one.
     */
    protected FragmentManager fragManager;
    /**
     * True from onCreate until the first onLoad has run, so visibility hooks can leave the first
     * load to onLoad.
     */
    protected boolean created;

    /**
     * 页面标题
     */
    public abstract String getPageTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        loginUser = IApplication.getInstance().getLoginUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        fragManager = getChildFragmentManager();
        // The overrides read the bundle without a null check.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    /**
     * Runs after onViewCreated, so subclasses have set up their views before onLoad.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onLoad();
        created = false;
    }

    /**
     * 加载数据
     */
    public void onLoad() {}

    protected void onSaveState(Bundle outState) {}

    protected void onRestoreState(Bundle savedInstanceState) {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
