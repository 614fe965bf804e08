/*
 * Shows feed media as a four-column grid of square thumbnails. The `category` value picks the data
 * source: "picture" draws from a flat photo list taken from `SimpleFeedList.getAllPhotos()`, and
 * any other value draws from the feed items, shown as video cover frames. For pictures this class
 * replaces the base paging logic in `setData` and `addData`, keeping `photoDatas` and `data` in
 * step and setting the footer state itself. Other categories defer to `FeedAdapter`. `category`
 * must be set before holders are created or bound, because both the holder layout and the bind
 * path read it.
 */
package com.obrinor.app.business.feed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.obrinor.app.component.WrapContentGridLayoutManager;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.model.NetPhoto;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.ArrayList;
import java.util.List;

public class MediaFeedAdapter extends FeedAdapter {
    private ArrayList<NetPhoto> photoDatas;
    private String category;
    private int itemSize;
    private ResizeOptions options;

    public MediaFeedAdapter(BaseActivity baseActivity, RecyclerView recyclerView) {
        super(baseActivity, recyclerView);
        // The grid has 4 spans; the span lookup below stretches header and footer rows across all
        // of them.
        final WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(baseActivity, 4);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = getItemViewType(position);
                int span = 1;
                // header and footer rows take the full width
                switch (itemViewType) {
                    case -2:
                    case -1:
                        span = 4;
                        break;
                }
                return span;
            }
        });
        // The cell size is the screen width minus eight 2.5dp gaps, divided by four. For example,
        // if 2.5dp is 8px on a 1080px-wide screen, the cell is (1080 - 64) / 4 = 254px.
        int dip2px = DisplayUtil.dip2px(2.5f);
        itemSize = (DisplayUtil.getScreenWidth() - dip2px * 8) / 4;
        // Decoding is resized to the cell size, so Fresco does not load full-size thumbnails into
        // small cells.
        options = new ResizeOptions(itemSize, itemSize);
    }

    @Override
    public MediaFeedAdapter category(String category) {
        this.category = category;
        return this;
    }

    /**
     * Holds one grid cell. Its layout depends on `category` at creation time: the video overlay
     * and duration text are only looked up and shown when the category is "video".
     */
    private class ImgHolder extends RecyclerView.ViewHolder {
        FrescoImgView img;
        CheckBox checkbox;
        TextView videoDurationTv;
        View realView;
        View videoLayout;

        public ImgHolder(View itemView) {
            super(itemView);
            img = (FrescoImgView) itemView.findViewById(R.id.item_pic_img);
            checkbox = (CheckBox) itemView.findViewById(R.id.item_pic_check_box);
            checkbox.setVisibility(View.GONE);
            realView = itemView.findViewById(R.id.real_layout);
            if(TextUtils.equals(category,"video")) {
                videoLayout = itemView.findViewById(R.id.video_layout);
                videoDurationTv = (TextView) itemView.findViewById(R.id.video_duration_tv);
                videoLayout.setVisibility(View.VISIBLE);
            }
            // The "hasLayout" tag marks a cell whose square size is already set, so the layout
            // params are not applied again. The cell is only resized when it has no params or its
            // params differ from `itemSize`.
            if (!TextUtils.equals("hasLayout", (String) realView.getTag())) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) realView.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(itemSize, itemSize);
                    lp.gravity = Gravity.CENTER;
                    realView.setLayoutParams(lp);
                    realView.setTag("hasLayout");
                } else {
                    if (lp.width != itemSize || lp.height != itemSize) {
                        lp.height = itemSize;
                        lp.width = itemSize;
                        realView.setLayoutParams(lp);
                        realView.setTag("hasLayout");
                    }
                }
            }
        }
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        ImgHolder imgHolder = (ImgHolder) holder;
        // "picture" binds from `photoDatas`; every other category binds from `data.getFeeds()`, so
        // the position must index the matching list.
        switch(category) {
            case "picture":
                final NetPhoto netPhoto = photoDatas.get(position);
                // Photos without picture info are left unbound and get no click listener.
                if (netPhoto.getPicInfo() != null) {
                    imgHolder.img.setImage(FrescoImgView.ImageType.NET, netPhoto.getPicInfo().getThumbnail().getUrl(), options);
                    imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Opening the gallery passes the whole photo list with the tapped
                            // photo, image level 0, and the source page id only when one is known.
                            bundle.putInt("img_level", 0);
                            if (sourcePageId != null) bundle.putLong("page_id", sourcePageId);
                            UIHelper.goPhotoGallery(activity, photoDatas, netPhoto, bundle);
                        }
                    });
                }
                break;
            default:
                final FeedItem item = data.getFeeds().get(position);
                if (item.getVideoInfo() != null && item.getVideoInfo().getHeadPicUrl() != null) {
                    imgHolder.img.setImageAuto(item.getVideoInfo().getHeadPicUrl().getUrl());
                    // The video duration is scaled by 1000 before `ms2Time` formats it.
                    imgHolder.videoDurationTv.setText(StringUtils.ms2Time(item.getVideoInfo().getTimeDuration() * 1000,false));
                    imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // External videos open their HTML page as a link. Videos under audit
                            // play as local files. If an auditing video has no URL yet, the path
                            // cached in `AssembleFactory.localVideoPaths` under the feed id is
                            // filled in first.
                            if(item.getVideoInfo().isOut()){
                                UIHelper.openLink(activity,item.getVideoInfo().getHtmlUrl(),false);
                            }else if (item.getVideoInfo().isAuditing()) {
                                if (TextUtils.isEmpty(item.getVideoInfo().getUrl())) {
                                    item.getVideoInfo().setUrl(AssembleFactory.localVideoPaths.get(""+item.getId()));
                                }
                                UIHelper.playFeedVideo(activity, item, true);
                            }else{
                                UIHelper.playFeedVideo(activity, item, item.getVideoInfo().isLocal());
                                // After a normal play, the cached local path for this feed is
                                // dropped from `localVideoPaths`.
                                AssembleFactory.localVideoPaths.remove(""+item.getId());
                            }
                        }
                    });
                }
           break;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same grid cell layout.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_grid_pic, null);
        return new ImgHolder(convertView);
    }

    @Override
    public int getCount() {
        // For pictures, the count is 0 until both `data` and `photoDatas` are set, and otherwise
        // the number of photos. Other categories use the feed count from `FeedAdapter`.
        return TextUtils.equals(category,"picture")?(data == null || photoDatas == null) ?
                0 : photoDatas.size() : super.getCount();
    }

    @Override
    public void setData(int page, SimpleFeedList data) {
        if(TextUtils.equals(category, "picture")) {
            // A full reset clears `expandStates` and replaces both the photo list and the backing
            // feed list, so indices from the old page stop being valid.
            expandStates = null;
            photoDatas = data.getAllPhotos();
            this.data = data;
            if (footerView != null) {
                int count = photoDatas == null ? 0 : photoDatas.size();
                if (hideFooterView) {
                    setFooterState(3, false);
                } else {
                    PageRecyclerLayout pageRecyclerLayout = getPageRecyclerLayout();
                    // In cursor paging, a next cursor of "-1" sets footer state 3; any other
                    // cursor sets state 0.
                    if (enableCursorJudge && pageRecyclerLayout != null && pageRecyclerLayout.getPageType() == Constant.PageType.CURSOR) {
                        if (TextUtils.equals("-1", pageRecyclerLayout.getNextCursor())) {
                            setFooterState(3, false);
                        } else {
                            setFooterState(0, false);
                        }
                    } else {
                        // With page-number paging, a short page sets state 3. For example, with
                        // `pageSize` 20, loading 12 photos gives state 3 and loading 20 gives
                        // state 0.
                        if (count < pageSize) {
                            setFooterState(3, false);
                        } else if (count == 0) {
                            setFooterState(3, false);
                        } else {
                            setFooterState(0, false);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        } else {
            super.setData(page, data);
        }
    }

    @Override
    public void addData(int page, SimpleFeedList data) {
        if(TextUtils.equals(category, "picture")) {
            // A null page and a page without photos both set footer state 2 and leave the current
            // list untouched.
            List<NetPhoto> addNetPhotos = data == null ? null : data.getAllPhotos();
            if (data == null || addNetPhotos == null) {
                setFooterState(2, true);
            } else {
                int size = addNetPhotos.size();
                if (size == 0) {
                    setFooterState(2, true);
                } else {
                    // The insert position is taken before the new photos are appended, so it
                    // reflects the old item count.
                    int positionStart = getItemCount() - 1;
                    // The feed list and the photo list are both extended, keeping `getCount` and
                    // the bind path consistent with `data`.
                    this.data.addAll(data);
                    if (photoDatas == null) {
                        photoDatas = new ArrayList<>();
                    }
                    photoDatas.addAll(addNetPhotos);
                    if (hideFooterView) {
                        setFooterState(3, false);
                    } else {
                        PageRecyclerLayout pageRecyclerLayout = getPageRecyclerLayout();
                        if (enableCursorJudge && pageRecyclerLayout != null && pageRecyclerLayout.getPageType() == Constant.PageType.CURSOR) {
                            if (TextUtils.equals("-1", pageRecyclerLayout.getNextCursor())) {
                                setFooterState(3, true);
                            } else {
                                setFooterState(0, true);
                            }
                        } else {
                            // On an appended page with page-number paging, fewer than `pageSize`
                            // photos sets state 2 and a full page sets state 0. For example, with
                            // `pageSize` 20, 7 new photos give 2 and 20 give 0.
                            setFooterState(size < pageSize ? 2 : 0, true);
                        }
                    }
                    // Only the appended range is announced, starting at the position captured
                    // before the append and spanning the new photo count.
                    notifyItemRangeInserted(positionStart, size);
                }
            }
        } else {
            super.addData(page, data);
        }
    }
}
