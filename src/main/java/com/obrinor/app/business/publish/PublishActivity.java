/*
 * Hosts the publish form for one content type, read from the "type" extra (1 photo, 2 video, 3
 * note). onIntent builds the fragment with every intent extra and picks the guide image.
 * onInitViews attaches the fragment or reuses the one the FragmentManager restored. The publish
 * button hands off to the fragment. A new post saves its draft in onDestroy unless publishing
 * closed the screen, in which case the draft is cleared; editing an existing feed leaves drafts
 * alone.
 */
package com.obrinor.app.business.publish;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BasePublishFragment;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.utils.DraftUtil;
import com.obrinor.app.utils.GuideViewUtil;

/**
 * 编辑内容页面
 */
public class PublishActivity extends BaseToolBarActivity {

    private BasePublishFragment publishFragment;
    private boolean shouldSaveDraft = true;
    /**
     * -1 when the extra is missing; it chooses the fragment, the guide image and the title.
     */
    private int type;

    GuideViewUtil guideViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_publish);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false);
        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type = intent.getIntExtra("type", -1);
        // Editing a feed keeps the new-post drafts as they are.
        shouldSaveDraft = !intent.hasExtra("feed_item");
        // Any guide image is chosen per type below; onInitViews shows it.
        publishFragment = BasePublishFragment.newInstance(type);
        publishFragment.setSourceType(type);
        Bundle bundle = new Bundle();
        if (intent.getExtras() != null) {
            bundle.putAll(intent.getExtras());
        }
        publishFragment.setArguments(bundle);
        switch (type){
            case 1:
                //拍照和图片
                guideViewUtil = new GuideViewUtil(activity, R.mipmap.pub_photo,String.valueOf(type));
                break;
            case 2:
                //视频
                guideViewUtil = new GuideViewUtil(activity, R.mipmap.pub_video,String.valueOf(type));
                break;
            case 3:
                //笔记
                guideViewUtil = new GuideViewUtil(activity, R.mipmap.pub_note,String.valueOf(type));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (publishFragment != null) {
            publishFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the restored fragment is kept and the one built in onIntent is dropped,
        // so the source type is set again on the restored one.
        BasePublishFragment restored = (BasePublishFragment) manager.findFragmentById(R.id.frag_container);
        if (restored == null) {
            manager.beginTransaction().add(R.id.frag_container, publishFragment).commit();
        } else {
            publishFragment = restored;
            publishFragment.setSourceType(type);
        }
        guideViewUtil.showGuideView();
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getBackImg().setVisibility(View.GONE);
        iToolbar.setLeftText(R.string.default_cancel);
        iToolbar.getMiddleTv().setText(getPageTitle());
        TextView rightTv = (TextView) iToolbar.getRightView();
        rightTv.setText(R.string.default_publish);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishFragment.publish();
                // Only a new post that went out (the screen closes) drops its draft; one refused by
                // the checks stays open and keeps it for onDestroy.
                if (shouldSaveDraft && isFinishing()) {
                    // Cleared first so onDestroy does not save the draft that was just removed.
                    shouldSaveDraft = false;
                    DraftUtil.clearPublisDraft(type);
                }
            }
        });
    }

    /**
     * toolbar的标题
     */
    public int getPageTitle() {
        int title = 0;
        switch (type) {
            case 1:
                title = R.string.default_pic;
                break;
            case 2:
                title = R.string.default_video;
                break;
            case 3:
                title = R.string.default_card;
                break;
        }
        return title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For a new post this saves whatever is still in the form, including a post the checks
        // refused.
        if (shouldSaveDraft) {
            publishFragment.savePublishDraft();
        }
    }

}
