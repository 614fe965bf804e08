/*
 * Shows CommonFriend items as CellHeaderView rows configured for search-friend display. Tapping a
 * row opens that user's home page. Tapping the row's operate view posts a request to
 * v3/friend/request/op with op 4 for that user. On success the item's relation type becomes -3 and
 * its position is passed to notifyFixItemChanged, so the row redraws from the changed model. The
 * data list and the activity come from BaseRecyclerViewAdapter, and the activity also provides the
 * loading dialog and toasts shown around the request.
 */
package com.obrinor.app.business.friends.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.friends.model.CommonFriend;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendAdapter extends BaseRecyclerViewAdapter<List<CommonFriend>> {

    /**
     * Padding values are converted from dp once per adapter and applied to every row created in
     * onCreateHolder.
     */
    private int space_l = DisplayUtil.dip2px(16);
    private int space_t = DisplayUtil.dip2px(10);

    public CommonFriendAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonFriend commonFriend = data.get(position);
        CellHeaderView headerView = (CellHeaderView) holder.itemView;
        headerView.setHeaderImg(commonFriend.getHeadPhoto());
        headerView.setTitle(commonFriend.getName());
        headerView.setSubTitle(commonFriend.reason);

        // Sex 0 passes resource 0 to clear the tag image, 1 shows the male icon, and any other
        // value, for example 2, shows the female icon.
        if (commonFriend.getSex() == 0) {
            headerView.setTitleTagImg(0);
        } else {
            headerView.setTitleTagImg(commonFriend.getSex() == 1 ? R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
        }
        headerView.setFriendType(commonFriend.getRelationType());

        TextView operateTv = (TextView) headerView.getOperateView();
        // A new listener is set on each bind so the operate view captures this row's item and
        // position, not those of a recycled row.
        operateTv.setOnClickListener(new OperateClick(commonFriend, position));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goUserHome(activity, commonFriend.getId(), commonFriend.getNickname());
            }
        });
    }

    private class OperateClick implements View.OnClickListener {

        CommonFriend commonFriend;
        int position;

        public OperateClick(CommonFriend commonFriend, int position) {
            this.commonFriend = commonFriend;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            apply(v, commonFriend, position, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated; viewType is ignored, since every row is the
        // same CellHeaderView.
        CellHeaderView headerView = new CellHeaderView(activity);
        headerView.setDefaultHeaderImg(R.mipmap.friends_defaultavatar);
        headerView.setType(CellHeaderView.IN_SEARCH_FRIEND);
        headerView.setBackgroundResource(R.drawable.dark_press_bg);
        headerView.setPadding(space_l, space_t, space_l, space_t);

        // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed to wrap the
        // view.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(headerView) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
        return holder;
    }

    /**
     * The apply flag only controls whether the "add_follow" analytics event is sent; the single
     * caller in this file passes true.
     */
    private void apply(final View view, final CommonFriend commonFriend, final int position, boolean apply) {
        if (apply) {
            MobclickAgent.onEvent(activity, "add_follow");
        }
        RequestImp imp = new RequestImp();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("funame", commonFriend.getId());
            jsonObject.put("op", 4);
            imp.setRequestBody(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmd = "v3/friend/request/op";
        NetClient.post(cmd, imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("操作成功");
                //关注成功,更新自己数据源
                commonFriend.setRelationType(-3);
                notifyFixItemChanged(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.showEdnToast(msg);
            }

            @Override
            public void onStart() {
                // The view is disabled while the request runs so repeated taps cannot send
                // duplicates; onFinish re-enables it and dismisses the dialog.
                activity.showLoadingDialog("");
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
                view.setEnabled(true);
            }
        });
    }
}
