/*
 * Binds Member rows for a group (17) or activity (18) member list and carries the management
 * actions a creator or admin can take on them. onCreateHolder builds a plain CellHeaderView for
 * groups or a CellHeaderWithExtraInfoView wrapping one for activities, and onBindHolder fills the
 * inner header with avatar, name, sex tag and either role and region or signup status, time and
 * fee. A long press opens a MenuDialog whose items call groupAppoint, groupkickOut or memberAudit;
 * each posts to the server and, on success, edits the shared data list in place and notifies the
 * adapter. The creator set through setCreator decides which activity rows are labelled as the
 * initiator.
 */
package com.obrinor.app.business.group;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.CellHeaderWithExtraInfoView;
import com.obrinor.app.component.view.MenuDialog;
import com.obrinor.app.model.Member;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.obrinor.app.utils.TimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表 适配器
 */
public class MemberAdapter extends BaseRecyclerViewAdapter<List<Member>> {
	/**
	 * Set only through setCreator; null until then, which makes isActionCreator false for every
	 * row.
	 */
	User creator;
	/**
	 * Pixel paddings converted from 16dp and 10dp, applied to each header in onCreateHolder.
	 */
	int pad_16 = DisplayUtil.dip2px(16);
	int pad_10 = DisplayUtil.dip2px(10);
	int memberListType;//17 群成员列表, 18 活动成员列表
	int memberType;//1 创建者 2 管理员
	/**
	 * Sent as groupId for group actions and as activityId for audits.
	 */
	private long parentId;//群id或活动id

	public MemberAdapter(BaseActivity activity, RecyclerView recyclerView, int memberListType, int memberType, long id) {
		super(activity, recyclerView);
		this.memberListType = memberListType;
		this.memberType = memberType;
		this.parentId = id;
	}

	@Override
	public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
		final Member member = data.get(position);
		CellHeaderView cellHeaderView ;
		// The cast holds because onCreateHolder builds a CellHeaderWithExtraInfoView whenever the
		// list type is 18.
		if (memberListType == 18) {
			//活动成员列表
			((CellHeaderWithExtraInfoView)holder.itemView).setCreator(creator);
			((CellHeaderWithExtraInfoView)holder.itemView).setActivityId(String.valueOf(parentId));
			// A member without a user is passed "-1" as its uname.
			if (member.user == null) {
				((CellHeaderWithExtraInfoView)holder.itemView).setUname("-1");
			} else {
				((CellHeaderWithExtraInfoView)holder.itemView).setUname(String.valueOf(member.user.getId()));
			}

			// Both branches end with the inner header, so the code below styles the same kind of
			// view for either list.
			cellHeaderView = ((CellHeaderWithExtraInfoView)holder.itemView).cellHeaderView;
		} else {
			cellHeaderView = ((CellHeaderView)holder.itemView);	//群成员
		}

		// Everything below needs the user, so a member without one gets no text, image or
		// listeners set here.
		if (member.user != null) {
			TextView oprTv = (TextView) cellHeaderView.getOperateView();
			cellHeaderView.setHeaderImg(member.user.getHeadPhoto());//用户头像
			cellHeaderView.setTitle(member.user.getNickname());//用户名
			// Sex 0 clears the tag with 0, 1 shows the man icon and any other value the woman
			// icon.
			if(member.user.getSex()==0){
				cellHeaderView.setTitleTagImg(0);//用户性别

			}else {
				cellHeaderView.setTitleTagImg(member.user.getSex() == 1 ? R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);//用户性别
			}
			if(memberListType == 17) {
				// Group rows show the member's role text, derived from member.type.
				oprTv.setText(StringUtils.formatGroupMemberType(member.type));//用户身份
				cellHeaderView.setSubTitle(member.user.getZoneName());//用户所在地区
				cellHeaderView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UIHelper.goUserHome(activity, member.user.getId(), null);
					}
				});
			} else if (memberListType == 18) { //活动成员列表
				// 活动状态
				oprTv.setText(getActionMemberStatus(member.status, member.payStatus, member.gfee, member.user == null ? -2 : member.user.getId()));
				// Subtitle is the signup time, plus a second line with the ticket name and fee
				// when gname is set; a fee of 12.5 shows as "12.50元" and a fee of 0 or less as
				// "免费".
				String text = "报名时间：" + TimeUtil.formatTime3(TimeUtil.parseTime(member.ctime));
				if (!TextUtils.isEmpty(member.gname)) {
					text += ("\n" + member.gname + ": " + (member.gfee <= 0 ? "免费" : String.format("%.2f", member.gfee) + "元"));
				}
				((TextView)cellHeaderView.getSubTitleView()).setSingleLine(false);
				cellHeaderView.setSubTitle(text);
				// For an activity creator the wrapper gets its own listener and only the avatar
				// opens the user's home; other viewers open it by tapping the whole row.
				if (memberType == 1) {
					((CellHeaderWithExtraInfoView) holder.itemView).setListener();
					cellHeaderView.getHeaderImg().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UIHelper.goUserHome(activity, member.user.getId(), null);
						}
					});
				} else {
					cellHeaderView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UIHelper.goUserHome(activity, member.user.getId(), null);
						}
					});
				}
			}
			// Every row with a user gets the long-press menu handler.
			cellHeaderView.setOnLongClickListener(new MemberLongClick(member, holder));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		LinearLayout rlyt = null;
		CellHeaderView cellHeaderView = null;
		// rlyt is the view the holder owns, while cellHeaderView is the inner header that receives
		// type, padding and background.
		if (memberListType == 18) { //活动成员
			CellHeaderWithExtraInfoView view = new CellHeaderWithExtraInfoView(activity);
			rlyt = view;
			cellHeaderView = view.cellHeaderView;
		} else {
			CellHeaderView view = new CellHeaderView(activity);
			rlyt = view;
			cellHeaderView = view;
		}
		cellHeaderView.setType(CellHeaderView.IN_USER);
		cellHeaderView.setPadding(pad_16, pad_10, pad_16, pad_10);
		cellHeaderView.setBackgroundResource(R.drawable.dark_press_bg);
		// RecyclerView.ViewHolder is abstract, so an anonymous subclass is created.
		return new RecyclerView.ViewHolder(rlyt) {
			@Override
			public String toString() {
				return super.toString();
			}
		};
	}

	/**
	 * 成员长按操作
	 */
	private class MemberLongClick implements View.OnLongClickListener {

		Member member;
		/**
		 * The holder is kept so each menu action reads the row's current adapter position when
		 * clicked, not the one at bind time.
		 */
		RecyclerView.ViewHolder holder;

		public MemberLongClick(Member member, RecyclerView.ViewHolder holder) {
			this.member = member;
			this.holder = holder;
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press; only a target whose type is 1 returns false.
			boolean result = true;
			// Viewers other than roles 1 and 2 get no menu, yet the press is still consumed.
			if(memberType == 1 || memberType == 2) { //1 创建者 2 管理员
				if (member.type == 1) {
					result = false;
				} else {
					MenuDialog.Builder builder = new MenuDialog.Builder(activity);
					if(memberListType == 17) { // 群成员列表
						// Only the group creator can toggle admin: a type 2 member is offered
						// removal of the admin role, any other member appointment; creators and
						// admins both get the remove item.
						if(memberType == 1) { //创建者操作
							if (member.type == 2) {
								builder.addItem("取消管理员", new MenuDialog.IMenuItemClk() {
									@Override
									public void onMenuItemclk() {
										groupAppoint(parentId, member.user.getId(), holder.getAdapterPosition(), false);
									}
								});
							} else {
								builder.addItem("设为管理员", new MenuDialog.IMenuItemClk() {
									@Override
									public void onMenuItemclk() {
										groupAppoint(parentId, member.user.getId(), holder.getAdapterPosition(), true);
									}
								});
							}
						}
						builder.addItem("移除该成员", new MenuDialog.IMenuItemClk() {
							@Override
							public void onMenuItemclk() {
								groupkickOut(parentId, member.user.getId(), holder.getAdapterPosition());
							}
						}, true);
					} else if (memberListType == 18) { //活动成员列表
						// In activity lists only the creator may audit, and only members whose
						// status is 2, shown as awaiting review.
						if (memberType == 1 && member.status == 2) { //活动创建者操作
							builder.addItem("通过", new MenuDialog.IMenuItemClk() {
								@Override
								public void onMenuItemclk() {
									memberAudit(1, String.valueOf(parentId), String.valueOf(member.user.getId()), holder.getAdapterPosition(), member);
								}
							});
							builder.addItem("拒绝", new MenuDialog.IMenuItemClk() {
								@Override
								public void onMenuItemclk() {
									memberAudit(0, String.valueOf(parentId), String.valueOf(member.user.getId()), holder.getAdapterPosition(), member);
								}
							});
						}
					}
					// An activity admin, for example, adds no items, so no dialog appears.
					if (!builder.isEmpty()) {
						builder.create().show();
					}
				}
			}
			return result;
		}
	}

	/**
	 * 群成员操作 移除该成员
     */
	private void groupkickOut(final long groupId, final long uid, final int position) {
		// The kick request is sent only after the user confirms the dialog.
		UIHelper.showCenterDialogWithCancleCallback(activity, "确定移除该成员？", null, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RequestImp imp = new RequestImp();
				try {
					// userIds carries a single uid here.
					imp.setRequestBody(new JSONObject().put("groupId", groupId).put("userIds", uid));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NetClient.post("v3/group/kick", imp, String.class, new HttpDataCallback<String>() {
					@Override
					public void onSuccess(String data) {
						activity.showEdnToast("操作成功");
						// The row is found by uid when the response arrives, so the removed entry
						// matches the user even if the list shifted meanwhile.
						int index = indexOfUser(uid);
						if (index >= 0) {
							MemberAdapter.this.data.remove(index);
							// Index 0 triggers a full refresh; any later index notifies just that
							// removal.
							if (index > 0) {
								notifyItemRemoved(index);
							} else {
								notifyDataSetChanged();
							}
						}
					}
					@Override
					public void onFailure(int code, String msg) {
						activity.showEdnToast(msg);
					}
					@Override
					public void onStart() {
						activity.showLoadingDialog("");
					}
					@Override
					public void onFinish() {
						activity.dismissLoadingDialog();
					}
				});
			}
		}, null, true);
	}

	/**
	 * 群成员操作 任命或取消管理员
     */
	private void groupAppoint(final long groupId, final long uid, final int position, final boolean appoint) {
		RequestImp imp = new RequestImp();
		try {
			// type 1 appoints an admin, 0 revokes the role.
			imp.setRequestBody(new JSONObject().put("groupId", groupId).put("userId", uid).put("type", appoint ? 1 : 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetClient.post("v3/group/appoint", imp, String.class, new HttpDataCallback<String>() {
			@Override
			public void onSuccess(String data) {
				activity.showEdnToast("操作成功");
				int index = indexOfUser(uid);
				if (index >= 0) {
					// The local role becomes 2 on appoint and 3 on revoke, so the row's role text
					// changes without reloading the page.
					MemberAdapter.this.data.get(index).type = appoint ? 2 : 3;
					if (index > 0) {
						notifyItemChanged(index);
					} else {
						notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				activity.showEdnToast(msg);
			}
			@Override
			public void onStart() {
				activity.showLoadingDialog("");
			}
			@Override
			public void onFinish() {
				activity.dismissLoadingDialog();
			}
		});
	}

	/**
	 * 根据 活动或支付结果 状态码判断成员状态显示
     */
	private SpannableString getActionMemberStatus(int status, int payStatus, float fee, long id) {
		// Free activity: status 2 gives "等待审核", otherwise "发起人" for the creator and "报名成功" for
		// others. Paid activity: payStatus 0 gives "等待支付", 1 gives the same creator/success pair,
		// and any other value returns null. For example, fee 30, payStatus 1 and an id equal to
		// the creator's id give "发起人".
		SpannableString spannableString = null;
		//支付状态 0=等待支付 1=支付成功
		//免费活动 状态
		if (fee <= 0) {
			if (2 == status) {
				spannableString = new SpannableString("等待审核");
				spannableString.setSpan(new ColorClickedSpan(Color.parseColor("#75d42a")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				if (isActionCreator(id)) {
					spannableString = new SpannableString("发起人");
				} else {
					spannableString = new SpannableString("报名成功");
				}
				spannableString.setSpan(new ColorClickedSpan(Color.parseColor("#75d42a")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else { // 付费活动 状态
			if (payStatus == 0) {
				spannableString = new SpannableString("等待支付");
				spannableString.setSpan(new ColorClickedSpan(Color.parseColor("#75d42a")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (payStatus == 1) {
				if (isActionCreator(id)) {
					spannableString = new SpannableString("发起人");
				} else {
					spannableString = new SpannableString("报名成功");
				}
				spannableString.setSpan(new ColorClickedSpan(Color.parseColor("#75d42a")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 活动成员审核
	 * @param op 0=拒绝 1=同意
     */
	private void memberAudit(final int op, String activityId, String uname, final int position, final Member member) {
		// uname carries the member's user id as a string, and auditStatus carries op.
		RequestImp imp = new RequestImp();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);
			jsonObject.put("uname", uname);
			jsonObject.put("auditStatus", op);
			imp.setRequestBody(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetClient.post("v3/activity/member/audit", imp, String.class, new HttpDataCallback<String>() {
			@Override
			public void onSuccess(String data) {
				activity.showEdnToast("操作成功");
				// A rejection removes the row at the captured position only while that position is
				// still inside the list.
				if (op == 0 && position >= 0 && position < MemberAdapter.this.data.size()) {
					MemberAdapter.this.data.remove(position);
					notifyItemRemoved(position);
				} else if (op == 1) {
					// An approval sets status 1 and refreshes all rows, so the label moves from
					// "等待审核" to "报名成功".
					member.status = 1;
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				activity.showEdnToast(msg);
			}

			@Override
			public void onStart() {
				activity.showLoadingDialog("");
			}

			@Override
			public void onFinish() {
				activity.dismissLoadingDialog();
			}
		});
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	private boolean isActionCreator(long id) {
		return creator != null && creator.getId() == id;
	}

	/**
	 * Linear scan that skips null members and users, returning the first matching index or -1 when
	 * none match.
	 */
	private int indexOfUser(long uid) {
		for (int i = 0; i < data.size(); i++) {
			Member m = data.get(i);
			if (m != null && m.user != null && m.user.getId() == uid) {
				return i;
			}
		}
		return -1;
	}
}
