package com.obrinor.app.business.base;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.component.widget.IToolbar;

/**
 * Base for screens whose layout holds an IToolbar with the id i_toolbar. Its left view closes the
 * screen unless a subclass sets another action.
 */
public abstract class BaseToolBarActivity extends BaseActivity {

    protected IToolbar iToolbar;
    protected Toolbar toolbar;

    /**
     * The same order as BaseActivity.setContentView, with the toolbar set up after onInitViews, so
     * onInitToolBar can use the views found there, and before initListeners and onLoad. This does
     * not depend on subclasses calling super.onInitViews().
     */
    @Override
    public void setContentView(int layoutResID) {
        setNoInitContentView(layoutResID);
        iToolbar = (IToolbar) findViewById(R.id.i_toolbar);
        onInitViews();
        if (iToolbar != null) {
            toolbar = iToolbar.getToolbar();
            onInitToolBar(iToolbar);
        }
        initListeners();
        onLoad();
    }

    @Override
    protected void onInitViews() {}

    /**
     * 导航栏初始化,提供子类重写
     */
    protected void onInitToolBar(IToolbar iToolbar) {
        setToolbarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * For screens without onInitToolBar: sets the toolbar colour (ARGB) and the middle title.
     */
    protected void initToolBar(int bgColor, String title) {
        iToolbar.setToolbarBgDrawable(new ColorDrawable(bgColor));
        iToolbar.setMiddleText(title);
    }

    protected void setToolbarBack(View.OnClickListener l) {
        iToolbar.getLeftView().setOnClickListener(l);
    }
}
