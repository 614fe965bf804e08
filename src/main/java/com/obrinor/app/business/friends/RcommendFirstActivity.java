/*
 * Fetches recommended friends and shows them in a ListView through SelectFriendsAda. onCreate sets
 * up the layout, toolbar and list, then starts the request, so the list is filled only after the
 * reply arrives. A loading dialog covers the wait, and a failure shows the server's message.
 */
package com.obrinor.app.business.friends;

import android.os.Bundle;
import android.widget.ListView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.login.adapters.SelectFriendsAda;
import com.obrinor.app.model.RecommendFriendsList;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;

public class RcommendFirstActivity extends BaseToolBarActivity {
	
	
	
	private ListView listv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_recommendfirst);
		
		initToolBar(0xff00bbff, "推荐主页");
		
		initViews();
		getRecommendFrends();

	}
	
	private void initViews() {
		listv = ( ListView) findViewById(R.id.frends_recommend_listv);
	}
	
	/**
	 * 获取推荐好友
	 */
	private void getRecommendFrends() {
		// Posts to the same "v3/friend/contact" path as the contacts sync, but with the body from
		// guideSelectFriends and a RecommendFriendsList result.
		RequestImp req = RequestCreator.guideSelectFriends();

		NetClient.post("v3/friend/contact",req, RecommendFriendsList.class, new HttpDataCallback<RecommendFriendsList>() {
			@Override
			public void onSuccess(RecommendFriendsList data) {
				// A null reply leaves the list without an adapter.
				if(data!=null){
					setListViewData(data);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				showEdnToast(msg);
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在获取推荐好友");

			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}
	/**
	 * 列表填充数据
	 */
	private void setListViewData(RecommendFriendsList recommFriends) {
		// A new adapter is built for each reply and replaces any earlier one on the list.
		SelectFriendsAda adaper = new SelectFriendsAda(this,recommFriends.friends);
		listv.setAdapter(adaper);

	
	}

}
