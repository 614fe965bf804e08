/*
 * Binds a list of RecommendFriends to list rows that show a head photo, a nickname and zone text.
 * getView inflates the row layout only for new rows and keeps the row's child views in a
 * ViewHolder set as the row's tag. Recycled rows are only given new data, so findViewById runs
 * once per row view. The row count follows the list passed in, which the adapter keeps by
 * reference.
 */
package com.obrinor.app.business.login.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.model.friends.Friends;
import com.obrinor.app.model.friends.RecommendFriends;
import com.facebook.drawee.view.DraweeView;

import java.util.List;

public class SelectFriendsAda extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflator;
	private List<RecommendFriends> lsdata;
	/**
	 * The inflater is fetched once from the context's system service and reused by every getView
	 * call.
	 */
	public SelectFriendsAda(Context context,List<RecommendFriends> lsdata){
		this.context=context;
		this.lsdata=lsdata;
		inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		ViewHolder vholder;
		// A null convertView means the list has no recycled row to offer, so a fresh one is
		// inflated and its holder stored as the tag that the else branch reads back.
		if(convertView==null){
			vholder=new ViewHolder();
			convertView=inflator.inflate(R.layout.login_select_frends_item, null);
			vholder.ck_guanzhu=(CheckBox) convertView.findViewById(R.id.frends_recommend_ckbox);
			vholder.drawView=(DraweeView) convertView.findViewById(R.id.frends_recommend_head);
			vholder.tv_name=(TextView) convertView.findViewById(R.id.recommend_tv_username);
			vholder.tv_jieshao=(TextView) convertView.findViewById(R.id.recommend_tv_user_jieshao);
			vholder.tv_guanzhu=(TextView) convertView.findViewById(R.id.recommend_tv_user_guanzhu);
			convertView.setTag(vholder);
		}else{
			vholder=(ViewHolder) convertView.getTag();
		}
		Friends friend=lsdata.get(position);
		vholder.drawView.setImageURI(Uri.parse(friend.headPhoto));
		vholder.tv_name.setText(friend.nickname);
		vholder.tv_jieshao.setText(friend.zone);
		return convertView;
	}
	
	
	
	final class ViewHolder{
		public CheckBox ck_guanzhu;
		public DraweeView drawView;
		public TextView tv_name;
		public TextView tv_jieshao;
		public TextView tv_guanzhu;
	}
}
