/*
 * Publishes a photo post or edits an existing one. Arguments, or a later intent, carry the picked
 * images, optional photo descriptions and an optional FeedItem. A FeedItem switches the fragment
 * into edit mode, where onLoad restores the feed's text, sport and topics and publish() hands off
 * to updateFeed. Without one, onLoad shows a four-column grid backed by PhotosAdapter, whose list
 * publish() turns into PublishImgs. PhotoSelectEvents received on the main thread delete or
 * replace grid images, and the grid's last cell offers adding more until nine images are chosen.
 */
package com.obrinor.app.business.publish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.publish.PublishTopicsAdapter;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.media.PreviewActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.widget.FullyGridLayoutManager;
import com.obrinor.app.event.PhotoSelectEvent;
import com.obrinor.app.event.PublishEvent;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.PhotoDescription;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.PublishImgs;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.DisplayUtil;
import com.facebook.drawee.drawable.ScalingUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 发图
 */
public class PublishPhotoFragment extends BasePublishFragment
{
    private RecyclerView recyclerView;
    private ViewStub photosViewStub;
    private PhotosAdapter photosAdapter;
    /**
     * This list is handed to PhotosAdapter, which keeps its own reference that setData can later
     * replace, so publish() reads the adapter's list rather than this field.
     */
    private ArrayList<ImageItem> imageItems;//选中的图片
    private List<PhotoDescription> photoDescriptions;//图片描述

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            imageItems = getArguments().getParcelableArrayList("photos");
            photoDescriptions = (List<PhotoDescription>) getArguments().getSerializable("photo_descriptions");
            feedItem = (FeedItem) getArguments().getSerializable("feed_item");
            // Edit mode is decided purely by whether a FeedItem was passed in, and the same
            // FeedItem test in onLoad decides whether PhotosAdapter is created.
            isEditFeed = feedItem != null;
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        photosViewStub = (ViewStub) view.findViewById(R.id.publish_photos_view_stub);
        // ViewStub.inflate() may only be called once per stub, so the grid is inflated here and
        // onLoad only sets its visibility and adapter.
        recyclerView = (RecyclerView) photosViewStub.inflate();
    }

    @Override
    public void onLoad()
    {
        super.onLoad();

        if (feedItem != null)
        {
            if (!TextUtils.isEmpty(feedItem.getContent()))
            {
                contentEdt.setRichText(feedItem.getContent());
            }

            // Restoring the sport needs the cached full sport list; if it is absent or empty,
            // loadAllSports() runs instead and no sport is marked here.
            if (feedItem.getSportType() != null && feedItem.getSportType() >= 0)
            {
                List<SportsItemBean> sportsItemBeanList = (List<SportsItemBean>) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport");
                if (sportsItemBeanList != null && !sportsItemBeanList.isEmpty())
                {
                    SportsItemBean data = getSportById(feedItem.getSportType());
                    if (data != null)
                    {
                        // checkData empties mineSportAdapter only when it holds more than one
                        // item, so notifyItemChange then either replaces position 0 or creates a
                        // one-item list, leaving just the restored sport as its selected entry.
                        data.setIsSelect(true);
                        mineSportAdapter.checkData();
                        mineSportAdapter.notifyItemChange(data, 0);
                        if (allSportAdapter != null)
                        {
                            allSportAdapter.notifyDataSetChanged();
                        }
                    }

                }
                else
                {
                    loadAllSports();
                }
            }


            List<Topic> topicBeanList = feedItem.getTopicBeans();
            if (topicBeanList != null && !topicBeanList.isEmpty())
            {
                // Existing topics replace the add-topic prompt with a tag layout backed by the
                // feed's own topic list.
                addInTopicTv.setVisibility(View.GONE);
                topicsFL.setVisibility(View.VISIBLE);
                topicsAdapter = new PublishTopicsAdapter(activity, topicBeanList);
                topicsFL.setAdapter(topicsAdapter);
            }
        }
        else
        {
            // After inflation, ViewStub.setVisibility forwards to the inflated RecyclerView.
            photosViewStub.setVisibility(View.VISIBLE);
            // Four spans match the quarter-width cells PhotosAdapter computes, and nested
            // scrolling is turned off for the grid.
            recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 4));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            photosAdapter = new PhotosAdapter(activity, imageItems);
            recyclerView.setAdapter(photosAdapter);
        }
    }

    @Override
    public void publish()
    {
        // photosAdapter exists only when no FeedItem was given, so only the non-edit branch reads
        // photosAdapter.imageItems.
        if (isEditFeed)
        {
            updateFeed();
        }
        else
        {
            //图
            if (photosAdapter.imageItems == null || photosAdapter.imageItems.size() <= 0)
            {
                UIHelper.showEdnToast("\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
                return;
            }

            String content = contentEdt.getText().toString();
            publishBean = new PublishBean(1);
            publishBean.setSource(UIHelper.source == null ? 1 : UIHelper.source);

            if (UIHelper.sourceId != null && UIHelper.sourceId > 0)
            {
                publishBean.setSourceId(UIHelper.sourceId);
            }

            publishBean.setPermission(0);
            publishBean.setContent(content);
            publishBean.setTopics(getTopics());

            PublishImgs images;
            for (int i = 0; i < photosAdapter.imageItems.size(); i++)
            {
                images = new PublishImgs();
                ImageItem imageItem = photosAdapter.imageItems.get(i);
                // Only the first image carries the description list: with 3 images and non-empty
                // descriptions, images[0] gets localUrl plus descriptions, while images[1] and
                // images[2] get only localUrl.
                if (i == 0 && photoDescriptions != null && !photoDescriptions.isEmpty())
                {
                    images.localUrl = imageItem.path;
                    images.setDescriptions(photoDescriptions);
                    publishBean.getImages().add(images);
                }
                else
                {
                    images.localUrl = imageItem.path;
                    publishBean.getImages().add(images);
                }
            }

            if (mineSportAdapter.getSelectData() != null)
            {
                publishBean.setSportType((int) mineSportAdapter.getSelectData().getId());
            }

            // Topics are recorded in history before the delayed event, which fires 500 ms later,
            // after finish() has been called.
            HistoryUtils.addTopics(getTopics());

            contentEdt.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new PublishEvent(1, publishBean));
                }
            }, 500);
            activity.showEdnToast("\u5df2\u53d1\u5e03");
            ActivityStacks.getInstance().unRegistWaitClosedAtys();
            activity.finish();
        }
    }

    /**
     * DELETE removes the matching item by equals(), and UPDATE_ALL swaps in the event's whole
     * list. Both rely on photosAdapter existing, which holds only outside edit mode.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receivePhotoSelectEvent(PhotoSelectEvent photoSelectEvent)
    {
        switch (photoSelectEvent.operateType)
        {
            case DELETE:
                photosAdapter.remove(photoSelectEvent.imageItem);
                break;
            case UPDATE_ALL:
                photosAdapter.setData(photoSelectEvent.imageItems);
                break;
        }

    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)
        {
            imageItems = intent.getParcelableArrayListExtra("photos");
            photoDescriptions = (List<PhotoDescription>) intent.getSerializableExtra("photo_descriptions");
            feedItem = (FeedItem) intent.getSerializableExtra("feed_item");
            isEditFeed = feedItem != null;
        }

        // An existing grid just takes the new images; otherwise onLoad runs again so the newly
        // read values build the screen. A FeedItem arriving while the grid exists only updates
        // feedItem and isEditFeed, not what is displayed.
        if (photosAdapter != null)
        {
            photosAdapter.setData(imageItems);
        }
        else
        {
            onLoad();
        }
    }

    private static class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        /**
         * View types for image cells and for the trailing add cell.
         */
        static final int TYPE_ITEM = 17;
        static final int TYPE_ADD = 18;
        Context context;
        int itemSize;
        ArrayList<ImageItem> imageItems;

        public PhotosAdapter(Context context, ArrayList<ImageItem> imageItems)
        {
            this.context = context;
            this.imageItems = imageItems;
            // Cells are square quarters of the screen width minus 16 dp on each side: on a 1080 px
            // screen where 16 dp is 48 px, (1080 − 96) / 4 = 246 px.
            itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(16) * 2) / 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_publish_photo_in_recyclerview, parent, false);
            return new PhotoHolder(view, itemSize);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            switch (getItemViewType(position))
            {
                case TYPE_ADD:

                    // Holders are recycled between add cells and image cells, so each branch
                    // resets the background, scale type, image and click listener.
                    photoHolder.photoView.setBackgroundResource(R.drawable.press_gray_dash_white_rect);
                    photoHolder.photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                    photoHolder.photoView.setImage(FrescoImgView.ImageType.RES, R.mipmap.pub_add_photo + "");
                    photoHolder.photoView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            UIHelper.goPicGridWithSelected(context, imageItems);
                        }
                    });
                    break;
                case TYPE_ITEM:
                    ImageItem item = imageItems.get(position);
                    photoHolder.photoView.setBackgroundDrawable(null);
                    photoHolder.photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    photoHolder.photoView.setImage(FrescoImgView.ImageType.FILE, item.path);
                    photoHolder.photoView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The preview opens in delete mode at the tapped index over the same
                            // image list.
                            UIHelper.showPreview(context, PreviewActivity.TYPE_PREVIEW_DELETE, imageItems, position);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount()
        {
            // Up to eight images show one extra add cell (3 images give 4 cells), exactly nine
            // show nine cells with no add cell, and a null list or more than nine give 0 cells.
            int seed = 0;
            if (imageItems != null)
            {
                if (imageItems.size() < 9)
                {
                    seed = imageItems.size() + 1;
                }
                else if (imageItems.size() == 9)
                {
                    seed = 9;
                }
            }
            return seed;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Below nine images the add cell is the last position, so an empty list gives a single
            // add cell at position 0.
            return imageItems != null && imageItems.size() < 9 && position == getItemCount() - 1 ? TYPE_ADD : TYPE_ITEM;
        }

        public void remove(ImageItem imageItem)
        {
            // Mutates the list object the adapter was given, the same object the fragment passed
            // in, rather than a copy.
            imageItems.remove(imageItem);
            notifyDataSetChanged();
        }

        public void setData(ArrayList<ImageItem> imageItems)
        {
            this.imageItems = imageItems;
            notifyDataSetChanged();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder
    {
        FrescoImgView photoView;

        public PhotoHolder(View itemView, int itemSize)
        {
            super(itemView);
            photoView = (FrescoImgView) itemView.findViewById(R.id.item_photo);
            // Forces every cell to itemSize × itemSize; layout params inflated against the parent
            // are edited in place, and new ones are created only when none exist.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params == null)
            {
                params = new ViewGroup.LayoutParams(itemSize, itemSize);
                itemView.setLayoutParams(params);
            }
            else
            {
                params.width = itemSize;
                params.height = itemSize;
            }
        }
    }

}
