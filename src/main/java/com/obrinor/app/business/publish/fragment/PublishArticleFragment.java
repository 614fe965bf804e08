/*
 * Validates and publishes a text article. publish() checks the title and body lengths and fills a
 * type-3 PublishBean from the editor, the global source fields, the chosen topics and the selected
 * sport. It then schedules a PublishEvent, saves the topics to history and closes the activity.
 * onViewCreated only makes the title field visible.
 */
package com.obrinor.app.business.publish.fragment;

import android.os.Bundle;
import android.view.View;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.event.PublishEvent;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 发文
 */
public class PublishArticleFragment extends BasePublishFragment
{
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        titleEdt.setVisibility(View.VISIBLE);
    }

    @Override
    public void publish()
    {
        String title = titleEdt.getText().toString();
        int length = StringUtils.countLength(title);
        //标题
        if (length < 4 || length > 100)
        {
            activity.showEdnToast("\u6807\u9898\u5b57\u65702\u523050\u4e2a\u6c49\u5b57");
            return;
        }

        String content = contentEdt.getText().toString();
        //内容
        length = StringUtils.countLength(content);
        // The body has only a lower bound of 100 by the same measure.
        if (length < 100)
        {
            activity.showEdnToast("\u5185\u5bb9\u4e0d\u5f97\u5c0f\u4e8e50\u4e2a\u6c49\u5b57");
            return;
        }

        publishBean = new PublishBean(3);
        // A missing UIHelper.source falls back to 1, and sourceId is only attached when it is
        // positive.
        publishBean.setSource(UIHelper.source == null ? 1 : UIHelper.source);

        if (UIHelper.sourceId != null && UIHelper.sourceId > 0)
        {
            publishBean.setSourceId(UIHelper.sourceId);
        }

        publishBean.setTitle(title);

        publishBean.setContent(content);
        publishBean.setPermission(0);
        publishBean.setTopics(getTopics());

        if (mineSportAdapter.getSelectData() != null)
        {
            publishBean.setSportType((int) mineSportAdapter.getSelectData().getId());
        }

        // The PublishEvent is delivered 500 ms later through the content view's queue, while the
        // topic history, toast and finish() below run immediately.
        contentEdt.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                EventBus.getDefault().post(new PublishEvent(3, publishBean));
            }
        }, 500);

        //添加话题到历史数据中
        HistoryUtils.addTopics(getTopics());
        activity.showEdnToast("\u5df2\u53d1\u5e03");
        ActivityStacks.getInstance().unRegistWaitClosedAtys();
        activity.finish();
    }

}
