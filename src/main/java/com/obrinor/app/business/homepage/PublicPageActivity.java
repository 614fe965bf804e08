/*
 * Hosts a single PublicPageFragment that lists public pages; the "type" intent extra (default 1)
 * picks which list. The intent's "extra" bundle becomes the fragment's arguments, and the same
 * type decides the toolbar title.
 */
package com.obrinor.app.business.homepage;

import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;

/**
 *
 *    公共常画面列表Activity
 *    type:
 *      1:推荐主页
 *      2:我的关注
 */
public class PublicPageActivity extends BaseToolBarActivity {

    private int type;
    private PublicPageFragment fragment;
    private Bundle extra;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type = intent.getIntExtra("type", 1);
        // May be null; it is passed to the fragment as its arguments and also checked when titling
        // type 2.
        extra = intent.getBundleExtra("extra");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        fragment = (PublicPageFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
        // Reuses a fragment already attached to the container, such as after recreation, so only
        // one is ever added; the type is applied in either case.
        if (fragment == null) {
            fragment = new PublicPageFragment();
            fragment.setArguments(extra);
            getSupportFragmentManager().beginTransaction().add(R.id.frag_container,fragment).commit();
        }
        // The type is set before the fragment's view is created so its URL and adapter are built
        // for it.
        fragment.setType(type);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        String title = "";
        switch (type){
            case 1:
                title = "推荐主页";
                break;
            case 2:
                // Type 2 with a positive "unmae" value gets the shorter title. Any type other than
                // 1, 2 or 3 keeps the empty title.
                if(extra != null && extra.getLong("unmae",0) > 0){
                    title = "关注";
                }else{
                    title = "我的关注";
                }

                break;
            case 3:
                title = "我的主页";
                break;
        }
        iToolbar.setMiddleText(title);
    }
}
