/*
 * Shows the privacy settings screen: onCreate sets the layout and toolbar, then initViews finds
 * the three rows and gives them one shared click listener.
 */
package com.obrinor.app.business.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;

public class PrivateActivity extends BaseToolBarActivity{

	private RelativeLayout rlBasic, rlNews, rlBlack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_private);
		initToolBar(0xff00bbff,"隐私设置");
		initViews();
	}

	private void initViews() {
		rlBasic = (RelativeLayout) findViewById(R.id.rl_basic);
		rlNews = (RelativeLayout) findViewById(R.id.rl_news);
		rlBlack = (RelativeLayout) findViewById(R.id.rl_black);
		rlBasic.setOnClickListener(onclk);
		rlNews.setOnClickListener(onclk);
		rlBlack.setOnClickListener(onclk);
	}

	/**
	 * Rows are told apart by comparing the clicked view with the fields, so initViews must run
	 * before any click. startActivity is reached only when flag is true.
	 */
	View.OnClickListener onclk = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean flag = false;
			Intent intent = null;
			if(v == rlBasic){
			}else if(v == rlNews){
			}else if(v == rlBlack){
			}
			
			if(flag)
				startActivity(intent);
		}
	};
}
