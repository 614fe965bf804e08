/*
 * Feeds a ListView with rows for a list of recommended friends, each showing avatar, nickname,
 * zone and an add button. Row views are reused through a holder stored in the view's tag, and the
 * button's look follows each item's isSendRequest flag. A click sets that flag and switches the
 * row to the waiting state at once.
 */
package com.obrinor.app.business.friends.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.model.friends.RecommendFriends;
import com.facebook.drawee.view.DraweeView;

import java.util.List;

/**
 * 推荐好友的adapter
 */
public class FriendsSearchRecommendAda  extends BaseAdapter {

	/**
	 * The caller's list, kept by reference; getCount and getView read it directly, and clicks
	 * write isSendRequest back into its items.
	 */
	private List<RecommendFriends> lsdata;
	private LayoutInflater inflator;
	private Context context;
	/**
	 * Fetched once and set as the button's left icon on each row not yet requested.
	 */
	private Drawable leftDrawable = null;
	
	
	public FriendsSearchRecommendAda(Context context, List<RecommendFriends> lsdata) {
		this.context = context;
		this.lsdata = lsdata;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		leftDrawable = context.getResources().getDrawable(R.mipmap.login_recommend_add);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		// A new row is inflated and its views are looked up once, then the holder is kept in the
		// tag; a recycled convertView hands that holder back, so no lookups repeat.
		if (convertView == null) {
			vholder = new ViewHolder();
			convertView = inflator.inflate(R.layout.friends_search_recommend_item, null);
			vholder.tv_guanzhu = (TextView) convertView.findViewById(R.id.frends_recommend_tv_addfriends);
			vholder.drawView = (DraweeView) convertView.findViewById(R.id.frends_recommend_head);
			vholder.tv_name = (TextView) convertView.findViewById(R.id.recommend_tv_username);
			vholder.tv_jieshao= (TextView) convertView.findViewById(R.id.recommend_tv_user_jieshao);
			vholder.guanzhuLayout = convertView.findViewById(R.id.frends_recommend_addfriends_layout);
			convertView.setTag(vholder);
		}else {
			vholder = (ViewHolder) convertView.getTag();
		}
		RecommendFriends friend = lsdata.get(position);
		vholder.drawView.setImageURI(Uri.parse(friend.headPhoto));
		vholder.tv_name.setText(friend.nickname);
		vholder.tv_jieshao.setText(friend.zone);
		// Both branches set selection, listener, icon and text because the holder may have shown
		// another item; a pending request clears the listener so the bound button does nothing.
		if(friend.isSendRequest){
			vholder.guanzhuLayout.setSelected(false);
			vholder.tv_guanzhu.setSelected(false);
			vholder.tv_guanzhu.setOnClickListener(null);
			vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			vholder.tv_guanzhu.setText("等待验证");
		}else{
			vholder.guanzhuLayout.setSelected(true);
			vholder.tv_guanzhu.setSelected(true);
			vholder.tv_guanzhu.setOnClickListener(new OnSendClk(position,vholder));
			vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			vholder.tv_guanzhu.setText("加好友");
		}
		return convertView;
	}
	
	final class ViewHolder {
		public TextView tv_guanzhu;
		public DraweeView drawView;
		public TextView tv_name;
		public TextView tv_jieshao;
		View guanzhuLayout;
	}
	
	/**
	 * 点击添加好友
	 * @param position
	 */
	private void requestApplyFriends(int position){
	}
	
	class OnSendClk implements View.OnClickListener{
		private int postion;
		ViewHolder vholder;
		
		OnSendClk(int postion, ViewHolder vholder) {
			this.postion = postion;
			this.vholder = vholder;
		}
		
		/**
		 * Updates the captured holder directly rather than rebinding, and marks the item at the
		 * captured position so getView keeps the waiting state when the row is redrawn.
		 */
		@Override
		public void onClick(View v) {
			vholder.guanzhuLayout.setSelected(false);
			vholder.tv_guanzhu.setSelected(false);
			vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			vholder.tv_guanzhu.setText("等待验证");
			lsdata.get(postion).isSendRequest = true;
			requestApplyFriends(postion);
		}
	}
}
