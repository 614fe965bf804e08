/*
 * Hosts one feed fragment set up from the launching intent's title, type and extra bundle, and for
 * type 6 adds a toolbar menu and a floating publish button. onIntent stores the extras, and
 * onInitViews and onInitToolBar then read them, so onIntent must run before either. onInitViews
 * reuses the fragment tagged "feed" or creates one with an empty-list text chosen by type and
 * category. The publish button stores preselected topics in application data and sets a flag, and
 * onRestart uses that flag to remove them. Picks from the bottom menu come back through
 * onItemClick.
 */
package com.obrinor.app.business.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.Topic;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表容器
 */
public class FeedActivity extends BaseToolBarActivity implements BottomOperatePopup.ItemClickListener {

    private Bundle extraBundle;
    private String title;
    /**
     * Defaults to 5 when the intent has no "type" extra; 6 enables the topic menu, publish button
     * and bottom space, and 9 selects the collection empty text.
     */
    private int type;//参见FeedFragment

    private FeedFragment feedFragment;
    private BottomOperatePopup bottomOperatePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 5);
        extraBundle = intent.getBundleExtra("extra");
    }

    /**
     * Assigned only in the stub's inflate callback, so it stays null unless type is 6 and the stub
     * has been inflated.
     */
    private FloatingActionButton publishBtn;
    private ViewStub publishBtnStub;

    @Override
    public void onInitViews() {
        super.onInitViews();
        //add feed fragment
        publishBtnStub = (ViewStub) findViewById(R.id.stub_publish_btn);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager brings back the tagged fragment, and reusing it
        // avoids adding a second copy; the reused one is not given type, bundle or empty text
        // again here.
        if (fm.findFragmentByTag("feed") != null && fm.findFragmentByTag("feed") instanceof FeedFragment) {
            feedFragment = (FeedFragment) fm.findFragmentByTag("feed");
        } else {
            feedFragment = new FeedFragment();
            feedFragment.setType(type);
            feedFragment.setExtraBundle(extraBundle);
            // Reserves 50dp, converted to pixels, at the bottom of the list.
            if (type == 6)
                feedFragment.setBottomSpace(DisplayUtil.dip2px(50));

            // For example, type 5 with category "video" gives empty_video, type 9 ignores any
            // category, and an unrecognised category keeps empty_feed.
            int resId = R.string.empty_feed;
            switch (type) {
                case 9:
                    resId = R.string.empty_collection;
                    break;
                default:
                    if (extraBundle != null
                            && extraBundle.containsKey("category")) {
                        String category = extraBundle.getString("category");
                        switch (category) {
                            case "picture":
                                resId = R.string.empty_pic;
                                break;
                            case "article":
                                resId = R.string.empty_article;
                                break;
                            case "video":
                                resId = R.string.empty_video;
                                break;
                        }
                    }
                    break;
            }

            fm.beginTransaction()
                    .add(R.id.frag_container, feedFragment, "feed").commit();
            // The empty text goes to the same instance that was just added, not one looked up from
            // the manager.
            feedFragment.setEmptyText(getResources().getString(resId));
        }
    }

    @Override
    protected void onInitToolBar(IToolbar tr) {
        super.onInitToolBar(tr);
        tr.setMiddleText(title);
        if (type == 6) {
            tr.setRightView(R.layout.widget_toolbar_right_img);
            tr.getRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(activity, "topic_more_click");
                    // These string resource ids also serve as the item ids that onItemClick
                    // switches on.
                    Integer[] ids = {R.string.default_share, R.string.default_complaint, R.string.copy_link};
                    // Created on first tap and reused for later taps.
                    if (null == bottomOperatePopup)
                        bottomOperatePopup = new BottomOperatePopup(activity);
                    bottomOperatePopup.show(ids, FeedActivity.this);
                }
            });


            publishBtnStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    publishBtn = (FloatingActionButton) inflated;
                    publishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no extra bundle, null is stored and no topic is preselected;
                            // otherwise a single topic is built from the bundle's "name".
                            List<Topic> defTopics=null;
                            if (extraBundle != null) {
                                Topic topic = new Topic();
                                topic.setName(extraBundle.getString("name"));
                                defTopics = new ArrayList<>();
                                defTopics.add(topic);
                            }

                            // Tells onRestart to clear the preselected topics when the user comes
                            // back to this screen.
                            gotoPublish = true;
                            IApplication.getInstance().setAppData("selected_topics", defTopics);
                            UIHelper.showPublishPop(activity,publishBtn,null);
                        }
                    });
                }
            });
            //必须后置，不然会直接执行回调
            publishBtnStub.setVisibility(View.VISIBLE);
        }
    }

    private boolean gotoPublish;
    @Override
    protected void onRestart() {
        super.onRestart();
        // Application data is cleared only when the publish flow was started from here, and the
        // flag is reset first so a later restart skips the removal.
        if (gotoPublish) {
            gotoPublish = false;
            //移除预选话题
            IApplication.getInstance().removeAppData("selected_topics");
        }
    }

    @Override
    public void onItemClick(int id) {
        switch (id) {
            case R.string.default_share: {
                MobclickAgent.onEvent(activity, "topic_share_click");
                ShareDialog shareDialog = new ShareDialog(this, true);
                if (!TextUtils.isEmpty(title)) {
                    // The title with every '#' removed is URL-encoded into the topic link; for
                    // example "#cats#" becomes ".../topic/cats". The dialog is not shown for an
                    // empty title.
                    String tempTitle = title.replace("#", "");
                    shareDialog.setFullShareInfo(tempTitle, null, "http://app-site.example/topic/" + URLEncoder.encode(tempTitle), "", 6);
                    shareDialog.show();
                }
            }
            break;
            case R.string.default_complaint:
                if (!TextUtils.isEmpty(title)) {
                    // The title with every '#' stripped is passed on, together with the constant
                    // 7.
                    UIHelper.complaint(activity, title.replaceAll("#", ""), 7);
                }
                break;
            case R.string.copy_link:
                if (!TextUtils.isEmpty(title)) {
                    // Builds the same link as the share case and copies it to the clipboard, then
                    // confirms with a toast.
                    String url = "http://app-site.example/topic/" + URLEncoder.encode(title.replaceAll("#", ""));
                    StringUtils.copyText(this, url);
                    showNormToast("复制完成");
                }
                break;
        }
    }
}
