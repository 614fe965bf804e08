/*
 * Binds a list of search beans, each a contact user or a contact page, to compact CellHeaderView
 * rows with a 35dp header image and no subtitle. Base-class fields supply the data list and the
 * activity. Every row is the same kind of view, so any holder fits any position.
 */
package com.obrinor.app.business.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.model.search.ISearchBean;
import com.obrinor.app.utils.DisplayUtil;

import java.util.List;

public class SearchLocalAtContactAdapter extends BaseRecyclerViewAdapter<List<? extends ISearchBean>> {
    /**
     * Pixel sizes are converted from dp once per adapter instance.
     */
    private int headerSize = DisplayUtil.dip2px(35);
    private int padL = DisplayUtil.dip2px(16);
    private int padT = DisplayUtil.dip2px(10);

    public SearchLocalAtContactAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // A bean that is neither a user nor a page sets nothing, so the row keeps whatever a
        // recycled view last showed.
        CellHeaderView headerView = (CellHeaderView) holder.itemView;
        ContactUserModel userModel = null;
        ContactPageModel pageModel = null;
        ISearchBean bean = data.get(position);
        if (bean instanceof ContactUserModel) {
            userModel = (ContactUserModel) bean;
        } else if (bean instanceof ContactPageModel) {
            pageModel = (ContactPageModel) bean;
        }
        if (userModel != null || pageModel != null) {
            // Only one of the two models is non-null here, so each ternary picks the field from
            // whichever one matched.
            headerView.setHeaderImg(userModel == null ? pageModel.getHeadPhoto() : userModel.getHeadPhoto());
            headerView.setTitle(userModel == null ? pageModel.getName() : userModel.getName());
            if (userModel != null) {
                // Sex 0 clears the tag, 1 shows the male icon, and any other value shows the
                // female icon.
                if (userModel.getSex() == 0) {
                    headerView.setTitleTagImg(0);
                } else {
                    headerView.setTitleTagImg(userModel.getSex() == 1 ?
                            R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
                }
            } else if (pageModel != null) {
                // Pages get the recommend tag when approvedLevel is above zero.
                headerView.setTitleTagImg(pageModel.getApprovedLevel() > 0
                        ? R.mipmap.login_recommend_title : 0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The header image size is passed in, and the subtitle is hidden because onBindHolder
        // never sets one.
        CellHeaderView cellHeaderView = new CellHeaderView(activity, headerSize);
        cellHeaderView.getSubTitleView().setVisibility(View.GONE);
        cellHeaderView.hideOperateView();
        cellHeaderView.setPadding(padL, padT, padL, padT);
        cellHeaderView.setBackgroundResource(R.drawable.dark_press_bg);
        return new RecyclerView.ViewHolder(cellHeaderView) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }
}
