/*
 * Adapts a list of GroupInfo into clickable CellHeaderView rows and, when built with type 3, adds
 * sticky section headers. The sticky decoration uses getHeaderId to group rows by each item's
 * bType. It uses onBindHeaderViewHolder to label sections 1 and 2 with a count from
 * calculateCount. getHeaderId adjusts positions for an optional header view and footer view before
 * indexing data. A row click either posts a selection event and closes the screen, or opens the
 * group's home page, depending on a static flag on ItemClickEvent.
 */
package com.obrinor.app.business.group;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.utils.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupAdapter extends BaseRecyclerViewAdapter<List<GroupInfo>> implements StickyRecyclerHeadersAdapter {

    private int headerSize; // 高度
    private int pad_16;
    private int pad_10;

    /**
     * Counted again on each bind of its header, so a refreshed or longer list shows the right count.
     */
    private int mineCount = -1;
    private int joinCount = -1;

    public GroupAdapter(BaseActivity activity, RecyclerView recyclerView, int type) {
        super(activity, recyclerView);

        headerSize = activity.getResources().getDimensionPixelSize(R.dimen.group_header_size);

        pad_16 = DisplayUtil.dip2px(16);
        pad_10 = DisplayUtil.dip2px(10);


        // Only type 3 gets the sticky headers; any other type shows a flat list.
        if (type == 3) {// 以“我”为标准
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this);
            recyclerView.addItemDecoration(headersDecor);
        }

    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {

        // Indexes data directly, so position here is a data index; the final position and info are
        // captured by the click listener below.
        final GroupInfo info = data.get(position);
        CellHeaderView cellHeaderView = (CellHeaderView) holder.itemView;
        cellHeaderView.setHeaderImg(info.getLogo());
        cellHeaderView.setTitle(info.getName());
        cellHeaderView.setSubTitle(info.getInfo());
        cellHeaderView.setExtraTitle("成员：" + info.getMemberNum());
        cellHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the static flag is set, the row acts as a picker: it hands the chosen group
                // and its position to EventBus subscribers and then closes the host activity.
                if (ItemClickEvent.ONLY_SELECT_ITEM) {
                    EventBus.getDefault().post(new ItemClickEvent(position, info));
                    activity.finish();
                } else {
                    UIHelper.goGroupHome(activity, info.getId());
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {


        CellHeaderView cellHeaderView = new CellHeaderView(activity);
        cellHeaderView.setHeaderSize(headerSize);
        cellHeaderView.hideOperateView();
        cellHeaderView.setDefaultHeaderImg(R.mipmap.com_quan);


        cellHeaderView.setBackgroundResource(R.drawable.dark_press_bg);
        cellHeaderView.setPadding(pad_16, pad_10, pad_16, pad_10);
        // RecyclerView.ViewHolder is abstract, hence the anonymous subclass; its toString override
        // only delegates.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(cellHeaderView) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
        return viewHolder;
    }

    @Override
    public long getHeaderId(int position) {

        // With a header view present, adapter position p maps to data index p-1, e.g. position 1
        // reads item 0.
        if (headerView != null) {
            position--;
        }

        // Positions at or past getCount(), such as the footer row, reuse the last item's header
        // id, so they fall in the final section.
        if (footerView != null && position >= getCount()) {
            position = getCount() - 1;
        }
        GroupInfo info = data.get(position);

        // Items sharing a bType share one sticky header.
        return info.getbType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_address_ada_session, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        HeaderHolder holder = (HeaderHolder) viewholder;
        // Only ids 1 and 2 set text; any other id leaves the holder's text as it was.
        switch ((int) getHeaderId(position)) {
            case 1:
                mineCount = calculateCount(1);
                holder.tv.setText(resources.getString(R.string.mine_group_num_parameter, mineCount));
                break;
            case 2:
                joinCount = calculateCount(2);
                holder.tv.setText(resources.getString(R.string.mine_joined_group_num_parameter, joinCount));
                break;
        }
    }

    /**
     * Linear scan over all groups.
     */
    private int calculateCount(int target) {
        // Example: bTypes [1, 2, 1] give 2 for target 1 and 1 for target 2.
        int count = 0;
        for (GroupInfo model : data) {
            if (model.getbType() == target) {
                count++;
            }
        }

        return count;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be a TextView, since it is cast directly.
            tv = (TextView) itemView;
            tv.setBackgroundResource(R.color.page_color);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

}
