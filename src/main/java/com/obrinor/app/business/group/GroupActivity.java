/*
 * Hosts a GroupFragment in a container and hands it the launch options. onIntent reads the toolbar
 * title, a list type (default 3) and an extras bundle. onInitViews then uses type and extraBundle,
 * so it relies on onIntent having run first.
 */
package com.obrinor.app.business.group;

import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;

/**
 * 圈子
 */
public class GroupActivity extends BaseToolBarActivity {

    private String title;
    private int type;// 不填参，默认显示我的圈子
    private Bundle extraBundle;

    private GroupFragment groupFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 3);
        extraBundle = intent.getBundleExtra("extra");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        // After recreation the fragment manager restores the fragment, so reusing it avoids adding
        // a second copy. Arguments are set only on a new instance, while setType is applied every
        // time.
        groupFragment = (GroupFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (groupFragment == null) {
            groupFragment = new GroupFragment();
            groupFragment.setArguments(extraBundle);
            getSupportFragmentManager().beginTransaction().add(R.id.frag_container, groupFragment).commit();
        }
        groupFragment.setType(type);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(title);
    }


}
