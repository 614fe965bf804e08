/*
 * Feeds a vertical list for one group page with four sections in fixed order: one horizontal strip
 * of photos, one strip of videos, one row per article and one row per activity. getItemCount
 * recomputes the section counts that getItemViewType and onBindViewHolder use to map a position to
 * a section and to an index in its list, so it must run before them, as RecyclerView does during
 * layout. getHeaderId returns the view type, so consecutive rows of one section share a sticky
 * header whose label comes from groupInfo totals. Each setter replaces one list and redraws the
 * whole list.
 */
package com.obrinor.app.business.group;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.model.Action;
import com.obrinor.app.model.NetPhoto;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupContentAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {
    private BaseActivity activity;
    private ArrayList<NetPhoto> picInfos;
    private List<FeedItem> videoInfos;
    private List<FeedItem> articeInfos;
    private List<Action> actionInfos;
    private GroupInfo groupInfo;
    private Resources res;

    /**
     * View type values double as header ids, so every row of a section reports the same id.
     */
    public static final int TYPE_PIC = 16;
    public static final int TYPE_VIDEO = 17;
    public static final int TYPE_ARTICE = 18;
    public static final int TYPE_ACTION = 19;

    /**
     * Section sizes written by getItemCount: picCount and videoCount are 0 or 1 because each holds
     * at most one strip row, while articeCount and actionCount are list sizes. The pad, space and
     * size values are pixels computed once in the constructor.
     */
    private int picCount, videoCount, articeCount, actionCount, pad_16, pad_10, space, picSize, videoSize;


    public GroupContentAdapter(BaseActivity activity) {
        this.activity = activity;
        res = activity.getResources();
        pad_16 = DisplayUtil.dip2px(16);
        pad_10 = DisplayUtil.dip2px(10);
        space = DisplayUtil.dip2px(5);
        // Five square thumbnails with four 5dp gaps fit across the screen inside the 16dp side
        // padding; for example, if the screen is 1080 px and dip2px gives 15 and 48, (1080 - 60 -
        // 96) / 5 = 184 px.
        picSize = (DisplayUtil.getScreenWidth() - space * 4 - pad_16 * 2) / 5;
        // The same width split three ways gives larger video tiles; with the numbers above, 924 /
        // 3 = 308 px.
        videoSize = (DisplayUtil.getScreenWidth() - space * 4 - pad_16 * 2) / 3;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        // groupInfo supplies the totals shown in the section headers, so it must be set before any
        // header binds.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            // Photo and video rows share the same horizontal strip. onBindViewHolder only refreshes
            // it; the inner adapter reads picInfos and videoInfos from this class itself.
            case TYPE_PIC:
            case TYPE_VIDEO:
                IRecyclerView imgView = new IRecyclerView(activity);
                imgView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                imgView.setBackgroundResource(R.drawable.bg_white_rect);
                imgView.setPadding(pad_16, 0, pad_16, 0);
                imgView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                // Each tile gets 10dp above and below and a 5dp gap on its right, the same gap
                // counted in picSize and videoSize.
                imgView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.set(0, space * 2, space, space * 2);
                    }
                });
                // The flag fixes which outer list this inner adapter reads for its whole life.
                imgView.setAdapter(new PicVideoAdapter(viewType == TYPE_PIC));
                holder = new RecyclerView.ViewHolder(imgView) {
                       @Override
                       public String toString() {
                           return super.toString();
                       }
                   };
                break;
            case TYPE_ARTICE:
                // Inflated without a parent, so the root's layout params from the XML are not
                // applied and RecyclerView assigns default ones.
                view = LayoutInflater.from(activity).inflate(R.layout.item_article, null);
                holder = new ArticleHolder(view);
                break;
            case TYPE_ACTION:
                CellHeaderView actionView = new CellHeaderView(activity);
                actionView.setType(CellHeaderView.IN_ACTION);
                // The operate view is cast to TextView; it shows the member count against the cap
                // set in onBindViewHolder.
                TextView tv = (TextView) actionView.getOperateView();
                tv.setTextColor(res.getColor(R.color.text_yellow));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.default_text_size));
                actionView.setBackgroundResource(R.drawable.press_bg_white_rect_bottom);
                actionView.setClickable(true);
                actionView.setPadding(pad_16, pad_10, pad_16, pad_10);
                holder = new RecyclerView.ViewHolder(actionView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
        }
        // Any other view type, such as the fallback 0 from getItemViewType, leaves holder null.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeedItem article;
        // The section comes from getItemViewType, which depends on the counts stored by the last
        // getItemCount call.
        switch (getItemViewType(position)) {
            case TYPE_ARTICE:
                // Articles start after the photo and video rows; with one of each, position 3 maps
                // to article index 1.
                article = articeInfos.get(position - picCount - videoCount);
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.titleTv.setText(article.getTitle());
                articleHolder.timeTv.setText(article.getShowCtime());
                articleHolder.operateTv.setText(res.getString(R.string.atricle_operate_tv, article.getReadNum(), article.getCommentNum()));
                articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goFeedDetailAty(activity, article.getId());
                    }
                });
                break;
            case TYPE_ACTION:
                // Activities follow the articles; with one photo row, one video row and three
                // articles, position 5 maps to activity index 0.
                final Action action = actionInfos.get(position - picCount - videoCount - articeCount);
                CellHeaderView actionView = (CellHeaderView) holder.itemView;
                actionView.setHeaderImg(action.getImgUrl());
                actionView.setTitle(action.getTitle());
                actionView.setSubTitle(activity.getString(R.string.str_to_str, action.getStartTime(), action.getEndTime()));
                TextView tv = (TextView) actionView.getOperateView();
                // A maximum of zero or below shows the fixed label instead of a number, so 3
                // members with no cap read as 3/ plus that label, and with a cap of 20 as 3/20.
                tv.setText(action.getMemberNum() + "/" + (action.getMaxNum() <= 0 ? "不限" : action.getMaxNum()));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goEventDetail(activity, action.getId());
                    }
                });
                break;
            case TYPE_PIC:
            case TYPE_VIDEO: {
                // A list swapped in by setPicInfos or setVideoInfos reaches the tiles only through
                // this call, because the outer redraw does not itself rebind the inner rows.
                RecyclerView.Adapter inner = ((RecyclerView) holder.itemView).getAdapter();
                if (inner != null) {
                    inner.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        return getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_address_ada_session, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        String text = "";
        // Labels combine a fixed section word with the total from groupInfo, not the number of
        // loaded items, so a strip may hold fewer items than its header shows.
        switch ((int) getHeaderId(position)) {
            case TYPE_PIC:
                text = "照片（" + groupInfo.getPictureNum() + "）";
                break;
            case TYPE_VIDEO:
                text = "视频（" + groupInfo.getVideoNum() + "）";
                break;
            case TYPE_ARTICE:
                text = "帖子（" + groupInfo.getArticleNum() + "）";
                // Article and activity headers switch to the pressable background.
                headerHolder.itemView.setBackgroundResource(R.drawable.press_bg_white_rect);
                break;
            case TYPE_ACTION:
                text = "活动（" + groupInfo.getActivityNum() +"）";
                headerHolder.itemView.setBackgroundResource(R.drawable.press_bg_white_rect);
                break;
        }
        headerHolder.tv.setText(text);
    }

    @Override
    public int getItemCount() {
        // Photos and videos each collapse into one strip row when their list has items, while
        // every article and activity gets its own row; null and empty lists both count as 0.
        picCount = picInfos == null || picInfos.isEmpty() ? 0 : 1;
        videoCount = videoInfos == null || videoInfos.isEmpty() ? 0 : 1;
        articeCount = articeInfos == null || articeInfos.isEmpty() ? 0 : articeInfos.size();
        actionCount = actionInfos == null || actionInfos.isEmpty() ? 0 : actionInfos.size();
        // Example: 8 photos, 0 videos, 3 articles and 2 activities give 1 + 0 + 3 + 2 = 6 rows.
        return picCount + videoCount + articeCount + actionCount;
    }

    @Override
    public int getItemViewType(int position) {
        // tmp holds the running end of the sections checked so far, and tmp2 stays 0; because each
        // earlier range returns first, a position lands in the first section whose end exceeds it.
        int tmp = 0, tmp2;
        /*图片*/
        if (position >= (tmp2 = tmp) && position < (tmp += picCount)) {
            return TYPE_PIC;
        }
        /*视频*/
        if (position >= tmp2 + picCount && position < (tmp += videoCount)) {
            return TYPE_VIDEO;
        }
        /*帖子*/
        if (position >= tmp2 + videoCount && position < (tmp += articeCount)) {
            return TYPE_ARTICE;
        }
        /*活动*/
        if (position >= tmp2 + articeCount && position < (tmp += actionCount)) {
            return TYPE_ACTION;
        }

        // Positions past the total fall through to the base value 0, which matches no section
        // type.
        return super.getItemViewType(position);
    }

    /**
     * Each setter stores the given list reference and redraws every row, so the counts are
     * recomputed on the next getItemCount.
     */
    public void setActionInfos(List<Action> actionInfos) {
        this.actionInfos = actionInfos;
        notifyDataSetChanged();
    }

    public void setArticeInfos(List<FeedItem> articeInfos) {
        this.articeInfos = articeInfos;
        notifyDataSetChanged();
    }

    public void setVideoInfos(List<FeedItem> videoInfos) {
        this.videoInfos = videoInfos;
        notifyDataSetChanged();

    }

    public void setPicInfos(ArrayList<NetPhoto> picInfos) {
        this.picInfos = picInfos;
        notifyDataSetChanged();
    }


    /**
     * Holds the three text views of item_article and gives the row a pressable background.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder {
        TextView titleTv, timeTv, operateTv;

        public ArticleHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            timeTv = ((TextView) itemView.findViewById(R.id.time_tv));
            operateTv = ((TextView) itemView.findViewById(R.id.operate_notice_tv));
            itemView.setBackgroundResource(R.drawable.press_bg_white_rect_bottom);
        }
    }

    /**
     * Backs one horizontal strip by reading the outer adapter's current picInfos or videoInfos on
     * every call, so it keeps no data of its own.
     */
    private class PicVideoAdapter extends RecyclerView.Adapter {
        private boolean isPic;

        public PicVideoAdapter(boolean isPic) {
            this.isPic = isPic;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_grid_pic, null);
            return new MediaHolder(view, isPic);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaHolder mediaHolder = (MediaHolder) holder;

            if (isPic) {
                // A click passes the whole photo list to the gallery together with the tapped
                // photo.
                final NetPhoto item = picInfos.get(position);
                // Photos without picInfo are hidden and get no click handler.
                if (item.getPicInfo() != null) {
                    mediaHolder.img.setVisibility(View.VISIBLE);
                    mediaHolder.img.setImageAuto(item.getPicInfo().getBmiddle().getUrl());
                    mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.goPhotoGallery(activity, picInfos, item, null);
                        }
                    });
                } else {
                    mediaHolder.img.setVisibility(View.INVISIBLE);
                    mediaHolder.itemView.setOnClickListener(null);
                }
            } else {
                final FeedItem item = videoInfos.get(position);
                if (item.getVideoInfo() != null) {
                    mediaHolder.img.setImageAuto(item.getVideoInfo().getHeadPicUrl().getUrl());
                    // ms2Time takes milliseconds and the duration is multiplied by 1000 first, so
                    // 95 becomes 95000.
                    mediaHolder.videoDurationTv.setText(StringUtils.ms2Time(item.getVideoInfo().getTimeDuration() * 1000, false));
                }
                mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getVideoInfo() == null) {
                            return;
                        }
                        // External videos open their web page; videos under review play as local,
                        // with the URL filled from localVideoPaths by feed id when it is empty;
                        // other videos play with their own local flag and then drop any cached
                        // local path for this id.
                        if (item.getVideoInfo().isOut()) {
                            UIHelper.openLink(activity, item.getVideoInfo().getHtmlUrl(), false);
                        } else if (item.getVideoInfo().isAuditing()) {
                            if (TextUtils.isEmpty(item.getVideoInfo().getUrl())) {
                                item.getVideoInfo().setUrl(AssembleFactory.localVideoPaths.get("" + item.getId()));
                            }
                            UIHelper.playFeedVideo(activity, item, true);
                        } else {
                            UIHelper.playFeedVideo(activity, item, item.getVideoInfo().isLocal());
                            AssembleFactory.localVideoPaths.remove("" + item.getId());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Null lists count as empty, so a strip bound before its data arrives shows no tiles.
            return isPic ? (picInfos == null ? 0 : picInfos.size()) : (videoInfos == null ? 0 : videoInfos.size());
        }
    }

    /**
     * Adapts item_grid_pic for the strips: hides the checkbox, shows the video overlay only for
     * videos and forces real_layout into a square of picSize or videoSize.
     */
    private class MediaHolder extends RecyclerView.ViewHolder {
        FrescoImgView img;
        CheckBox checkbox;
        TextView videoDurationTv;
        View realView;
        View videoLayout;

        public MediaHolder(View itemView, boolean isPic) {
            super(itemView);
            itemView.setPadding(0, 0, 0, 0);
            img = (FrescoImgView) itemView.findViewById(R.id.item_pic_img);
            checkbox = (CheckBox) itemView.findViewById(R.id.item_pic_check_box);
            checkbox.setVisibility(View.INVISIBLE);
            realView = itemView.findViewById(R.id.real_layout);
            if (!isPic) {
                videoLayout = itemView.findViewById(R.id.video_layout);
                videoDurationTv = (TextView) itemView.findViewById(R.id.video_duration_tv);
                videoLayout.setVisibility(View.VISIBLE);
            }
            int size = isPic ? picSize : videoSize;
            // The cast assumes real_layout sits inside a FrameLayout; when it has no params yet,
            // new centered ones are made.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) realView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(size, size);
                lp.gravity = Gravity.CENTER;
            } else {
                lp.height = size;
                lp.width = size;
            }
            realView.setLayoutParams(lp);
        }
    }

    /**
     * Requires the header layout's root to be a TextView, which gets a right arrow drawable at its
     * end.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public HeaderHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView;
            tv.setBackgroundResource(R.drawable.bg_white_rect_top);
            tv.setPadding(pad_16, 0, pad_16, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            Drawable arrow = res.getDrawable(R.mipmap.arrow_right);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        }
    }
}
