/*
 * Backs a pinned-section list of LocalContact items, where each item's type picks one of three row
 * layouts. Type 0 is a name-only header, and only that type is pinned. Type 1 is a row built from
 * the contact's own photo URI and name, with an invite button. Type 2 is a row built from the
 * linked Friends record, with an add-friend button. getView creates or reuses a row and its holder
 * for that type, then binds it. The click listeners write their "sent" flags back into the same
 * LocalContact objects, so a later rebind shows the same button state. Only the add-friend click
 * posts to the server.
 */
package com.obrinor.app.business.friends.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PinnedSectionListView;
import com.obrinor.app.model.friends.Friends;
import com.obrinor.app.model.friends.LocalContact;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;

import java.util.List;

/**
 * 通讯录好友adapter
 */
@Deprecated
public class AddressFriendsAda extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;
	private List<LocalContact> lsdata;
	private LayoutInflater inflator;

	/**
	 * Icon drawn left of the add-friend button. Its bounds are set once in the constructor because
	 * setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private   Drawable leftDrawable = null;

	public AddressFriendsAda(Context context, List<LocalContact> lsdata) {
		this.context = context;
		this.lsdata = lsdata;
		inflator =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		leftDrawable = context.getResources().getDrawable(R.mipmap.login_recommend_add);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
	}

	@Override
	public int getCount() {
		return lsdata.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderSession vholderSesstion = null;
		ViewHolderItemJoin vholderItemJoin = null;
		ViewHolderItemNoJoin vholderItemNoJoin =null;
		// type must be 0, 1 or 2, matching getViewTypeCount and the value getItemViewType reports
		// for this position.
		final int type = lsdata.get(position).type;
		if (convertView == null) {
			switch (type) {
			case 0:
				vholderSesstion = new ViewHolderSession();
				convertView = inflator.inflate(R.layout.friends_address_ada_session, null);
				vholderSesstion.tv_name = (TextView) convertView.findViewById(R.id.friends_ada_name);
				convertView.setTag(vholderSesstion);
				break;
			case 1:
				vholderItemNoJoin = new ViewHolderItemNoJoin();
				convertView = inflator.inflate(R.layout.friends_address_ada_item_nojoin, null);
				vholderItemNoJoin.tv_guanzhu = (TextView) convertView.findViewById(R.id.frends_recommend_tv_addfriends);
				vholderItemNoJoin.drawView = (FrescoImgView) convertView.findViewById(R.id.frends_recommend_head);
				vholderItemNoJoin.tv_name = (TextView) convertView.findViewById(R.id.recommend_tv_username);
				convertView.setTag(vholderItemNoJoin);
				break;
			case 2:
				vholderItemJoin = new ViewHolderItemJoin();
				convertView = inflator.inflate(R.layout.friends_address_ada_item_join, null);
				vholderItemJoin.tv_guanzhu = (TextView) convertView.findViewById(R.id.frends_recommend_tv_addfriends);
				vholderItemJoin.drawView = (FrescoImgView) convertView.findViewById(R.id.frends_recommend_head);
				vholderItemJoin.tv_name = (TextView) convertView.findViewById(R.id.recommend_tv_username);
				vholderItemJoin.tv_jieshao = (TextView) convertView.findViewById(R.id.recommend_tv_user_jieshao);
				convertView.setTag(vholderItemJoin);
				break;
			default:
				break;
			}

		}else{
			// The list recycles views per view type, so a reused convertView was built for this
			// same type, and its tag casts to that type's holder.
			switch (type) {
			case 0:
				vholderSesstion =  (ViewHolderSession) convertView.getTag();
				break;
			case 1:
				vholderItemNoJoin =  (ViewHolderItemNoJoin) convertView.getTag();
				break;
			case 2:
				vholderItemJoin =  (ViewHolderItemJoin) convertView.getTag();
				break;
			}

		}

		final LocalContact contactItem = lsdata.get(position);
		switch (type) {
		case 0:
			vholderSesstion.tv_name.setText(contactItem.contactName);
			break;
		case 1:
			// A null or empty photo URI skips setImage.
			if (contactItem.contactPhotoUri != null && !"".equals(contactItem.contactPhotoUri)) {
				vholderItemNoJoin.drawView.setImage(Uri.parse(contactItem.contactPhotoUri));
			}
			vholderItemNoJoin.tv_name.setText(contactItem.contactName);
			// Listeners are reassigned on every bind so that a recycled row never keeps the
			// previous item's click target. After an invite the button is deselected, unclickable
			// and shows the sent label. Otherwise it is selected and tied to this position.
			if (contactItem.isSendAddYaoQinRequest) {
				vholderItemNoJoin.tv_guanzhu.setSelected(false);
				vholderItemNoJoin.tv_guanzhu.setOnClickListener(null);
				vholderItemNoJoin.tv_guanzhu.setText(" 已发送 ");
			} else {
				vholderItemNoJoin.tv_guanzhu.setSelected(true);
				vholderItemNoJoin.tv_guanzhu.setOnClickListener(new YaoQinFriendsClk(position));
				vholderItemNoJoin.tv_guanzhu.setText("  邀请   ");
			}
			break;
		case 2:
			// 设置数据
			if (contactItem.mFriends != null) {
				vholderItemJoin.drawView.setImageAuto(contactItem.mFriends.headPhoto);
				vholderItemJoin.tv_name.setText(contactItem.mFriends.nickname);
				vholderItemJoin.tv_jieshao.setText(contactItem.mFriends.zone);
				vholderItemJoin.drawView.setOnClickListener(new HeadClick(contactItem.mFriends,context));
				// 是否已发送好友申请
				if (contactItem.isSendAddFriendRequest()) {
					vholderItemJoin.tv_guanzhu.setSelected(false);
					vholderItemJoin.tv_guanzhu.setOnClickListener(null);
					vholderItemJoin.tv_guanzhu.setCompoundDrawables(null,null,null,null);
					vholderItemJoin.tv_guanzhu.setText("等待验证");
				} else {
					vholderItemJoin.tv_guanzhu.setSelected(true);
					vholderItemJoin.tv_guanzhu.setOnClickListener(new OnAddFriendClk(contactItem));
					vholderItemJoin.tv_guanzhu.setCompoundDrawables(leftDrawable,null,null,null);
					vholderItemJoin.tv_guanzhu.setText("加好友");
				}
			}
			break;
		}

		return convertView;
	}

	/**
	 * Opens PersonPageActivity with the Friends record under the "friend" extra. putExtra accepts
	 * it only because Friends is Parcelable or Serializable.
	 */
	class HeadClick implements View.OnClickListener {
		Friends mFriend;
		Context mcontext;

		HeadClick(Friends mFriend, Context context) {
			this.mFriend = mFriend;
			mcontext = context;
		}

		@Override
		public void onClick(View v) {
			Intent mintent = new Intent(mcontext,PersonPageActivity.class);
			mintent.putExtra("friend", mFriend);
			mcontext.startActivity(mintent);
		}
	}

	/**
	 * Changes only local state: it updates the button in place and marks the item at the captured
	 * position as invited. No request is sent.
	 */
	class YaoQinFriendsClk implements View.OnClickListener {
		private int postion;

		YaoQinFriendsClk(int postion) {
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			// The cast holds because this listener is only attached to the tv_guanzhu TextView.
			TextView tvitem = (TextView)v;
			tvitem.setSelected(false);
			tvitem.setCompoundDrawables(null,null,null,null);
			tvitem.setText(" 已发送 ");
			lsdata.get(postion).isSendAddYaoQinRequest = true;
		}
	}

	class OnAddFriendClk implements View.OnClickListener {
		private LocalContact contact;
		OnAddFriendClk(LocalContact contact) {
			this.contact = contact;
		}

		/**
		 * The button and the contact's flag switch to the pending state before the request is
		 * posted, without waiting for the reply, so a second tap is ignored after the next rebind.
		 */
		@Override
		public void onClick(View v) {
			TextView tvitem = (TextView)v;
			tvitem.setSelected(false);
			tvitem.setCompoundDrawables(null,null,null,null);
			tvitem.setText("等待验证");
			contact.setIsSendAddFriendRequest(true);
			//申请加好友；
			requestApplyFriends(contact);

		}
	}

	/**
	 * Builds the request body from the linked user's uname and posts it to v3/friend/apply with no
	 * response class. Only onSuccess is overridden, to show a toast; every other callback keeps
	 * the DefHttpDataCallBack behaviour.
	 */
	private void requestApplyFriends(final LocalContact contact) {
		RequestImp imp = RequestCreator.applyFriend(contact.mFriends.getUname());
		NetClient.post("v3/friend/apply", imp, null, new DefHttpDataCallBack<String>() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				UIHelper.showNormToast("已发送");
			}
		});
	}

	final class ViewHolderSession {
		public TextView tv_name;//姓名
	}
	final class ViewHolderItemJoin {
		public TextView tv_guanzhu;//关注
		public TextView tv_name;//姓名
		public FrescoImgView drawView;//头像
		public TextView tv_jieshao;//介绍
	}

	final class ViewHolderItemNoJoin {
		public TextView tv_guanzhu;//关注
		public TextView tv_name;//姓名
		public FrescoImgView drawView;//头像
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section headers (type 0) stay pinned at the top while scrolling.
		return viewType == 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return lsdata.get(position).type;
	}
}
