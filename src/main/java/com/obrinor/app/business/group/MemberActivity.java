/*
 * Shows a paged list of the members of a group (type 17) or an activity (type 18) and lets the
 * viewer invite contacts to it. onIntent reads the list kind, parent id, viewer role, optional
 * creator and a flag from the launching intent; onInitViews and onInitToolBar read those fields to
 * pick the endpoint, adapter setup, title and invite button; onLoad then starts the first page
 * fetch. Contacts chosen in the picker opened by the invite button arrive as a
 * ChooseContactOrTopicEvent through EventBus, and onReceiveInviteFriendEvent posts them to the
 * matching invite endpoint.
 */
package com.obrinor.app.business.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.Member;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表 activity
 */
public class MemberActivity extends BaseToolBarActivity {

	/**
	 * Created in onInitViews and loaded in onLoad, so onLoad depends on the view setup having run
	 * first.
	 */
	private PageRecyclerLayout pageListRecyclerLayout;
	/**
	 * 17 群成员列表, 18 活动成员列表
	 */
	private int type;
    /**
     * Group or activity id, defaulting to 0; sent as the page query "id" and again in the invite
     * request body.
     */
    private long id;
	/**
	 * Viewer's role in the list, -1 when the extra is absent; 1 or 2 shows the group invite button
	 * and is passed on to the adapter to enable long-press menus.
	 */
	private int memberType;

	/**
	 * Optional; handed to the adapter only when the intent carries it.
	 */
	private User creator;
	
	public boolean moreInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_member);
		
		// Registering here is what lets onReceiveInviteFriendEvent receive the picker's selection.
		EventBus.getDefault().register(this);
	}
	
	
	@Override
	public void onIntent(Intent intent) {
		super.onIntent(intent);
		
		// Defaults to 17, so an intent without "type" shows a group member list.
		type = intent.getIntExtra("type", 17);
		id = intent.getLongExtra("id", 0);
		memberType = intent.getIntExtra("member_type", -1);
		creator = (User) intent.getSerializableExtra("user");
		moreInfo = intent.getBooleanExtra("view_info", false);
	}

	@Override
	public void onInitViews() {
		super.onInitViews();
		pageListRecyclerLayout = (PageRecyclerLayout) findViewById(R.id.page_content);
		pageListRecyclerLayout.setPageType(Constant.PageType.PAGE_NUM);
		// Tells the layout to parse each fetched page as a list of Member.
		pageListRecyclerLayout.setToken(new TypeToken<List<Member>>() {});
		
		String url = null;
		// Only 17 and 18 select an endpoint; both send the parent id under the same "id" key.
		switch (type) {
		case 17:
			url = "v3/group/members";
			break;
		case 18:
			url="v3/activity/member/list";
			break;
		}
		pageListRecyclerLayout.setUrl(url);
		pageListRecyclerLayout.getMap().put("id", id);
		
		RecyclerView recy = pageListRecyclerLayout.getRecyclerView();
		recy.addItemDecoration(new DividerItemDecoration(activity));
		
		// The adapter gets the same type, role and id so its rows and long-press actions match
		// this list.
		MemberAdapter memberAdapter = new MemberAdapter(activity, recy, type, memberType, id);
		if(creator != null){
			memberAdapter.setCreator(creator);
		}
		pageListRecyclerLayout.setAdapter(memberAdapter);
	}

	@Override
	protected void onInitToolBar(IToolbar iToolbar) {
		super.onInitToolBar(iToolbar);
		
		TextView rightTv = (TextView) iToolbar.getRightView();
		
		switch (type) {
		case 17:
			iToolbar.setMiddleText(R.string.group_member);
			// For groups the invite button is visible only to roles 1 and 2; for activities its
			// visibility is left as the toolbar set it.
			if(memberType == 2 || memberType == 1){
				rightTv.setVisibility(View.VISIBLE);
			}else{
				rightTv.setVisibility(View.INVISIBLE);
			}
			break;
		case 18:
			iToolbar.setMiddleText(R.string.action_member);
			break;
		}
		
		rightTv.setText(R.string.default_invite);
		// Opens the contact picker in multiple-choice mode; the result comes back as a
		// ChooseContactOrTopicEvent.
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//邀请好友
                UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT, Constant.ChooseMode.MULTIPLE,true);
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		pageListRecyclerLayout.initData();

	}

	/**
	 * 接收选择的好友并发送邀请
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onReceiveInviteFriendEvent(ChooseContactOrTopicEvent event) {
		// A null or empty selection sends nothing.
		if (event.getData()!=null && !event.getData().isEmpty()) {
			List<User> data = event.getData();
			// Builds ",5,9" for users 5 and 9, then substring(1) drops the leading comma to give
			// "5,9"; the non-empty check guarantees there is one to drop.
			StringBuffer sb = new StringBuffer();
			for (User user : data) {
				sb.append(",");
				sb.append(user.getId());
			}

			String ids = sb.substring(1);

			RequestImp imp = new RequestImp();
			String apiUrl = "v3/group/invite";

			// The two endpoints name the parent id differently: "id" for activities, "groupId" for
			// groups.
			try {
				if (type == 18) {//活动邀请好友
					imp.setRequestBody(new JSONObject().put("id", id).put("userIds", ids));
					apiUrl = "v3/activity/invite";
				} else if (type == 17) {//群组邀请好友
					apiUrl = "v3/group/invite";
					imp.setRequestBody(new JSONObject().put("groupId", id).put("userIds", ids));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading dialog is shown in onStart and dismissed in onFinish; a failure shows
			// the server's message.
			NetClient.post(apiUrl, imp, String.class, new HttpDataCallback<String>() {
				@Override
				public void onSuccess(String data) {
					showEdnToast("邀请成功");
				}
				@Override
				public void onFailure(int code, String msg) {
					showEdnToast(msg);
				}
				@Override
				public void onStart() {
					showLoadingDialog("");
				}
				@Override
				public void onFinish() {
					dismissLoadingDialog();
				}
			});
		}
	}

}
