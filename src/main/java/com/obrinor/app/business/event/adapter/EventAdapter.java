/*
 * Binds a list of Action records into event rows and labels them with sticky section headers. The
 * constructor attaches a StickyRecyclerHeadersDecoration that calls back into getHeaderId and the
 * header methods, so rows sharing a dateType share one header, whose text comes from
 * onBindHeaderViewHolder. Each row shows the title, a start to end range with seconds cut off, the
 * member count against the limit, and an image, and opens the event detail when tapped.
 */
package com.obrinor.app.business.event.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.SectionViewHolder;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.Action;

import java.util.List;

public class EventAdapter extends BaseRecyclerViewAdapter<List<Action>> implements StickyRecyclerHeadersAdapter{

    /**
     * Values of Action.getDateType that select the header text: 1 for other events, 2 for this
     * week, 3 for this month.
     */
    private final int OTHER = 1;
    private final int WEEK = 2;
    private final int MONTH = 3;

    private  int type;

    public EventAdapter(BaseActivity res,RecyclerView recyclerView,int type) {
        super(res, recyclerView);
        this.type = type;
        // 给recycleView 设置了粘滞头部效果
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(decoration);
    }
    
    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final Action action = data.get(position);
        ActionHolder actionHolder = (ActionHolder)holder;
        actionHolder.tvTitle.setText(action.getTitle());
        // Each time loses its last colon part, so 10:15:00 and 12:00:00 show as 10:15 至 12:00.
        actionHolder.tvDesc.setText(deleteSec(action.getStartTime())+" 至 "+deleteSec(action.getEndTime()));

        String maxNum;
        // A limit of 0 means no cap: 5 members show as 5/不限, while a limit of 20 gives 5/20.
        if(action.getMaxNum() == 0){
            maxNum = "不限";
        }else{
            maxNum =String.valueOf(action.getMaxNum());
        }

        actionHolder.tvNum.setText(action.getMemberNum()+"/"+maxNum);
        actionHolder.imgView.getHierarchy().setPlaceholderImage(R.mipmap.friends_defaultavatar);
        actionHolder.imgView.setImageAuto(action.getImgUrl());
        actionHolder.imgView.getHierarchy().setPlaceholderImage(R.mipmap.friends_defaultavatar);
        // A new listener is set on every bind and captures this binding's action, so a recycled
        // row opens the detail for the event it currently shows.
        actionHolder.rlWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goEventDetail(activity,action.getId());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_event,parent,false);
        ActionHolder actionHolder = new ActionHolder(view);
        return actionHolder;
    }

    @Override
    public long getHeaderId(int position) {

        // Positions at or past getCount get -1 instead of a dateType, so they never read past the
        // end of the data.
        return position < getCount() ? data.get(position).getDateType() : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SectionViewHolder(activity);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder headerHolder = (SectionViewHolder)holder;
        // Any dateType other than 1, 2 or 3 sets no text, so a reused header keeps whatever it
        // showed before.
        switch (data.get(position).getDateType()){
            case OTHER:
                headerHolder.tv_name.setText("其他活动");
                break;
            case WEEK:
                headerHolder.tv_name.setText("本周");
                break;
            case MONTH:
                headerHolder.tv_name.setText("本月");
                break;

        }
    }

    private class ActionHolder extends RecyclerView.ViewHolder{

        TextView tvTitle;

        TextView tvDesc;
        TextView tvNum;
        FrescoImgView imgView;
        RelativeLayout rlContent;
        RelativeLayout rlWhole;

        public ActionHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_desc);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            imgView = (FrescoImgView) itemView.findViewById(R.id.item_pic_img);
            rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            rlWhole = (RelativeLayout) itemView.findViewById(R.id.rl_whole);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public HeaderHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView;
            tv.setBackgroundResource(R.color.page_color);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Cuts the string at its last colon: 10:15:00 becomes 10:15, while 10:15 would become 10.
     * Null, empty or colon-free input is returned unchanged.
     */
    private String deleteSec(String time){
        if(!TextUtils.isEmpty(time)){
            if(time.contains(":")){
                int index = time.lastIndexOf(":");
                time = time.substring(0,index);
            }
        }
        return time;
    }
}
