/*
 * Hosts a SinaFriendsFragment inside the fl_content container of the act_sina_friend layout. The
 * toolbar's left view finishes the activity, and "微博好友" is set as its middle title.
 */
package com.obrinor.app.business.friends.act;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.friends.fragment.SinaFriendsFragment;
import com.obrinor.app.component.widget.IToolbar;

/**
 * 新浪微博好友界面；
 */
public class SinaFriendsAct extends BaseToolBarActivity {

    /**
     * Kept after onInitViews so the activity holds a reference to the fragment it placed.
     */
    SinaFriendsFragment friendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sina_friend);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.setMiddleText("微博好友");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        FragmentManager fmm = getSupportFragmentManager();
        FragmentTransaction ft = fmm.beginTransaction();
        friendsFragment = new SinaFriendsFragment();
        // replace swaps out any fragment already in fl_content. The transaction is not added to
        // the back stack, so pressing Back does not undo it.
        ft.replace(R.id.fl_content,friendsFragment).commit();
    }

}
