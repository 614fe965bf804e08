/*
 * Publishes a video post or edits an existing one. onCreate reads the cover path, video path,
 * size, duration and an optional FeedItem from the arguments, and a FeedItem turns on edit mode.
 * In edit mode onLoad restores the feed's text, sport and topics, and publish() delegates to
 * updateFeed. Otherwise publish() builds a type-2 PublishBean from these values, the editor text,
 * the topics and the selected sport, schedules the PublishEvent and closes the activity.
 */
package com.obrinor.app.business.publish.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.publish.PublishTopicsAdapter;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.event.PublishEvent;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.utils.ActivityStacks;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 发视频
 */
public class PublishVideoFragment extends BasePublishFragment
{
    private String videoPath;
    private String coverPath;
    private long videoSize;
    private long videoDuration;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            coverPath = getArguments().getString("cover_path");
            videoPath = getArguments().getString("video_path");
            // Bundle.getLong returns 0 for a missing key, so an absent size or duration becomes 0.
            videoSize = getArguments().getLong("video_size");
            videoDuration = getArguments().getLong("video_duration");
            feedItem = (FeedItem) getArguments().getSerializable("feed_item");
            isEditFeed = feedItem != null;
        }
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

            // Sport restore works as on the photo screen: with cached sports, the matching sport
            // becomes the single item of mineSportAdapter and is marked selected; without them,
            // loadAllSports() runs instead.
            if (feedItem.getSportType() != null && feedItem.getSportType() >= 0)
            {
                List<SportsItemBean> sportsItemBeanList = (List<SportsItemBean>) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport");
                if (sportsItemBeanList != null && !sportsItemBeanList.isEmpty())
                {
                    SportsItemBean data = getSportById(feedItem.getSportType());
                    if (data != null)
                    {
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
                addInTopicTv.setVisibility(View.GONE);
                topicsFL.setVisibility(View.VISIBLE);
                topicsAdapter = new PublishTopicsAdapter(activity, topicBeanList);
                topicsFL.setAdapter(topicsAdapter);
            }
        }
    }

    @Override
    public void publish()
    {
        //视频
        if (isEditFeed)
        {
            updateFeed();
        }
        else
        {
            String content = contentEdt.getText().toString();
            publishBean = new PublishBean(2);
            publishBean.setSource(UIHelper.source == null ? 1 : UIHelper.source);

            if (UIHelper.sourceId != null && UIHelper.sourceId > 0)
            {
                publishBean.setSourceId(UIHelper.sourceId);
            }

            publishBean.setPermission(0);
            publishBean.setContent(content);
            // The cover goes into the upload file path and the video path into the file URL field.
            publishBean.setUploadFilePath(coverPath);
            publishBean.setFileUrl(videoPath);
            // Size and duration are divided by 1000 with integer truncation, so a duration of
            // 15300 becomes 15 and a size of 2500999 becomes 2500.
            publishBean.setSize((int) (videoSize / 1000));
            publishBean.setTime((int) (videoDuration / 1000));
            publishBean.setTopics(getTopics());

            if (mineSportAdapter.getSelectData() != null)
            {
                publishBean.setSportType((int) mineSportAdapter.getSelectData().getId());
            }

            HistoryUtils.addTopics(getTopics());

            // The event fires 500 ms after scheduling, by which point the topics are in history
            // and finish() has been requested.
            contentEdt.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new PublishEvent(2, publishBean));
                }
            }, 500);
            activity.showEdnToast("\u5df2\u53d1\u5e03");
            ActivityStacks.getInstance().unRegistWaitClosedAtys();
            activity.finish();
        }
    }
}
