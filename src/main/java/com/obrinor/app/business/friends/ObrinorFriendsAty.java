/*
 * Shows a friend list for either the logged-in user or another user, chosen by the "id" extra, by
 * hosting one ObrinorFriendsFragment. onIntent decides isMine and builds the fragment from the
 * intent extras plus "is_mine". onInitViews attaches the fragment, and the toolbar title follows
 * isMine.
 */
package com.obrinor.app.business.friends;

import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;

/**
 * 好友列表
 */
public class ObrinorFriendsAty extends BaseToolBarActivity {

    private ObrinorFriendsFragment fragment;
    Long userId;

    private boolean isMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);

        userId = intent.getLongExtra("id", 0L);
        // A missing id reads as 0, so no id or any value below 1 counts as the user's own list, as
        // does an id equal to the logged-in user's.
        isMine = userId == null || userId < 1 || userId == loginUser.getId();

        Bundle data = intent.getExtras();
        if (data == null) {
            data = new Bundle();
        }
        data.putBoolean("is_mine",isMine);

        fragment = new ObrinorFriendsFragment();
        fragment.setArguments(data);

    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment stays and the one just built in onIntent is not attached.
        if (getSupportFragmentManager().findFragmentById(R.id.frag_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frag_container, fragment).commit();
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(isMine?R.string.mine_friends:R.string.other_friends);
    }
}
