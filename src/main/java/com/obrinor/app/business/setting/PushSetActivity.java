/*
 * Shows the push settings screen: onCreate sets the layout and the toolbar title, then initViews
 * looks up each setting's RelativeLayout row and its paired CheckBox by id.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;

public class PushSetActivity extends BaseToolBarActivity{

	/**
	 * Each rl row pairs with the ck check box of the same suffix; rlPushSet is the only row with
	 * no check box.
	 */
	private RelativeLayout rlPushSet, rlContent, rlWhoAtMe, rlWhoConmentMe;
	private RelativeLayout rlDisturb;
	private RelativeLayout rlWhoLetterMe, rlWhoThumbMe, rlWhoAddMe, rlWhoInvateMe;
	private CheckBox ckContent, ckWhoAtMe, ckWhoConmentMe;
	private CheckBox ckWhoLetterMe, ckWhoThumbMe, ckWhoAddMe, ckWhoInvateMe;
	private CheckBox ckDisturb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pushing);
		
		initToolBar(0xff00bbff,"推送设置");
		initViews();
	}

	/**
	 * The lookups need the layout from setContentView, so this must run after it, as onCreate
	 * does. Each cast assumes the view with that id in setting_pushing is a RelativeLayout or a
	 * CheckBox.
	 */
	private void initViews() {
		rlPushSet = (RelativeLayout) findViewById(R.id.rl_push_set);
		rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		ckContent = (CheckBox) findViewById(R.id.ck_content);
		rlWhoAtMe = (RelativeLayout) findViewById(R.id.rl_whoAtMe);
		ckWhoAtMe = (CheckBox) findViewById(R.id.ck_whoAtMe);
		rlWhoConmentMe = (RelativeLayout) findViewById(R.id.rl_whoConmentMe);
		ckWhoConmentMe = (CheckBox) findViewById(R.id.ck_whoConmentMe);
		rlWhoLetterMe = (RelativeLayout) findViewById(R.id.rl_whoLetterMe);
		ckWhoLetterMe = (CheckBox) findViewById(R.id.ck_whoLetterMe);
		rlWhoThumbMe = (RelativeLayout) findViewById(R.id.rl_whoThumbMe);
		ckWhoThumbMe = (CheckBox) findViewById(R.id.ck_whoThumbMe);
		rlWhoAddMe = (RelativeLayout) findViewById(R.id.rl_whoAddMe);
		ckWhoAddMe = (CheckBox) findViewById(R.id.ck_whoAddMe);
		rlWhoInvateMe = (RelativeLayout) findViewById(R.id.rl_whoInvateMe);
		ckWhoInvateMe = (CheckBox) findViewById(R.id.ck_whoInvateMe);
		rlDisturb = (RelativeLayout) findViewById(R.id.rl_disturb);
		ckDisturb = (CheckBox) findViewById(R.id.ck_disturb);
	}
	/**
	 * startActivity runs only when flag is true. flag starts false and intent null, so a click
	 * reaches startActivity only through a branch that sets both.
	 */
	View.OnClickListener onclk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean flag = false;
			Intent intent = null;
			if(false){
			}
			
			if(flag)
				startActivity(intent);
		}
	};

}
