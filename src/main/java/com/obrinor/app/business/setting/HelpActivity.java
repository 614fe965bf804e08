/*
 * Shows the help screen layout under a colored toolbar and looks up its seven topic rows by id.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;

/**
 * 使用帮助界面
 */
public class HelpActivity extends BaseToolBarActivity {

    private RelativeLayout rlAccount;
    private RelativeLayout rlPublish;
    private RelativeLayout rlAddFriends;
    private RelativeLayout rlCircle;
    private RelativeLayout rlActivity;
    private RelativeLayout rlTopic;
    private RelativeLayout rlVedio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help);
        // The color is opaque ARGB; the title reads "usage help".
        initToolBar(0xff00bbff, "使用帮助");
        initViews();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; an id
     * missing from it leaves the field null.
     */
    private void initViews() {
        rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
        rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);
        rlAddFriends = (RelativeLayout) findViewById(R.id.rl_add_friends);
        rlCircle = (RelativeLayout) findViewById(R.id.rl_circle);
        rlActivity = (RelativeLayout) findViewById(R.id.rl_activity);
        rlTopic = (RelativeLayout) findViewById(R.id.rl_topic);
        rlVedio = (RelativeLayout) findViewById(R.id.rl_vedio);
    }

    View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
}
