/*
 * Hosts a BaseAddInfoFragment chosen by type, for picking contacts or topics, and returns the
 * choice over EventBus as a ChooseContactOrTopicEvent tagged with chooseFromTag. onIntent reads
 * the type, choose mode, invite flag, preselected list and tag, and builds the fragment from the
 * full extras; onInitViews adds that fragment to the container. The toolbar layout depends on the
 * invite flag and mode. The search text opens a search screen keyed by TAG. A matching
 * SearchResultItemEvent either inserts a topic into the fragment, or adds a user or public page to
 * selectedDatas and closes both screens with a result. Cancel and back post the event with null
 * data.
 */
package com.obrinor.app.business.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.business.publish.fragment.ChooseTopicFragment;
import com.obrinor.app.business.publish.view.AlphabeticBar;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.Constant;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactOrTopicAty extends BaseToolBarActivity {

    private static final String TAG = ChooseContactOrTopicAty.class.getSimpleName();

    AlphabeticBar alphabeticBar;
    TextView searchTv;
    private int type;
    private Constant.ChooseMode chooseMode;
    /**
     * Raw list that can hold both User and PublicPage items; it is null until the intent supplies
     * one or a search result creates it.
     */
    private List selectedDatas;
    private boolean isInvite;
    private BaseAddInfoFragment fragment;
    private int limitNum;
    protected String chooseFromTag;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_at_people_list);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type = intent.getIntExtra("type", -1);
        chooseMode = (Constant.ChooseMode) intent.getSerializableExtra("choose_mode");
        isInvite = intent.getBooleanExtra("is_invite", false);
        selectedDatas = (List) intent.getSerializableExtra("extra");
        limitNum = intent.getIntExtra("limit_num", Integer.MAX_VALUE);
        chooseFromTag = intent.getStringExtra("from_tag");
        // The fragment is built here, and onInitViews and the confirm button both use it.
        fragment = BaseAddInfoFragment.newInstance(type);
        // The fragment gets all of the extras, so it sees the same type, mode and preselected
        // list.
        fragment.setArguments(intent.getExtras());
    }

    @Override public void onInitViews() {
        super.onInitViews();
        alphabeticBar = (AlphabeticBar) findViewById(R.id.alphabet_bar);
        searchTv = (TextView) findViewById(R.id.search_tv);
        // Only TYPE_CONTACT_NEW shows the alphabet bar.
        if (type == BaseAddInfoFragment.TYPE_CONTACT_NEW) {
            alphabeticBar.setVisibility(View.VISIBLE);
        } else {
            alphabeticBar.setVisibility(View.GONE);
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .add(R.id.frag_container, fragment)
        .commit();
    }

    @Override protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // Invite mode shows only a title and hides search; it has no confirm button and keeps the
        // back image.
        if (isInvite) {
            iToolbar.setMiddleText(R.string.default_invite);
            findViewById(R.id.search_tv).setVisibility(View.GONE);

        } else {
            // MULTIPLE and PUBLISH_TOPIC get a confirm button that calls fragment.done; other
            // modes get no confirm button.
            if (chooseMode == Constant.ChooseMode.MULTIPLE || chooseMode == Constant.ChooseMode.PUBLISH_TOPIC) {
                iToolbar.setRightView(R.layout.widget_toolbar_right_tv);
                TextView tv = (TextView) iToolbar.getRightView();
                tv.setText(getString(R.string.default_sure));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        fragment.done();
                    }
                });
                iToolbar.setMiddleText(type == BaseAddInfoFragment.TYPE_TOPIC ? R.string.add_topic : R.string.add_contact);
                searchTv.setText(type == BaseAddInfoFragment.TYPE_TOPIC ? R.string.add_topic : R.string.search_hint);
            } else {
                iToolbar.setMiddleText(type == BaseAddInfoFragment.TYPE_TOPIC ? R.string.choose_topic : R.string.choose_contact);
            }
            if (type == BaseAddInfoFragment.TYPE_CONTACT_NEW) {
                findViewById(R.id.search_tv).setVisibility(View.GONE);
            }
            // Outside invite mode the back arrow is replaced by cancel text, whose listener is set
            // in initListeners.
            iToolbar.getBackImg().setVisibility(View.GONE);
            iToolbar.setLeftText(getString(R.string.default_cancel));
        }
    }

    @Override public void initListeners() {
        super.initListeners();
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Maps the page type to a search type: CONTACT to 3, FANS to 1, CONTACT_NEW to 10,
                // both topic types to 8, and any other type keeps 1. TAG lets the result event be
                // matched back to this screen.
                int searchType = 1;
                switch (type) {
                    case BaseAddInfoFragment.TYPE_CONTACT:
                        searchType = 3;
                        break;
                    case BaseAddInfoFragment.TYPE_FANS:
                        searchType = 1;
                        break;
                    case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                        searchType = 10;
                        break;
                    case BaseAddInfoFragment.TYPE_TOPIC:
                    case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT:
                        searchType = 8;
                        break;
                }
                UIHelper.goSearch(activity, searchType, TAG);
            }
        });
        setToolbarBack(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Posts the type and tag with a null list, so the opener receives no selection,
                // then closes.
                ChooseContactOrTopicEvent event = new ChooseContactOrTopicEvent(type, null, chooseFromTag);
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    @Override public void onBackPressed() {
        ChooseContactOrTopicEvent event = new ChooseContactOrTopicEvent(type, null, chooseFromTag);
        EventBus.getDefault().post(event);
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchResultItemClickEvent(SearchResultItemEvent event) {
        // Ignores result events from searches started by other screens.
        if (TextUtils.equals(event.fromTag, TAG)) {
            if (event.object != null) {
                if (selectedDatas == null) {
                    selectedDatas = new ArrayList();
                }
                if (User.class.isAssignableFrom(event.object.getClass())) {
                    // 如果是搜索好友，则返回选择好友的页面
                    User user = (User) event.object;
                    // Users are added only if not already present, while public pages are added
                    // without that check.
                    if (!selectedDatas.contains(user)) {
                        selectedDatas.add(user);
                    }

                } else if (PublicPage.class.isAssignableFrom(event.object.getClass())) {
                    // 关联公共主页
                    PublicPage contactPageModel = (PublicPage) event.object;
                    selectedDatas.add(contactPageModel);

                } else if (event.object instanceof Topic) {
                    Topic topic = (Topic) event.object;
                    // A topic is marked selected and inserted into the topic fragment. Only the
                    // search screen closes, and the early return skips posting a result, so the
                    // user keeps choosing here.
                    topic.viewType = ChooseTopicFragment.TYPE_SELECTED;
                    if (fragment != null && fragment instanceof ChooseTopicFragment) {
                        ((ChooseTopicFragment) fragment).insertSelectedData(topic);
                    }
                    ActivityStacks.getInstance().remove(event.searchActivity);
                    event.searchActivity.finish();
                    return;
                }
            }
            // For a user, a public page or a null object, both screens are closed and removed from
            // ActivityStacks. The result then carries the preselected items plus any addition.
            ActivityStacks.getInstance().remove(event.searchActivity);
            ActivityStacks.getInstance().remove(activity);
            event.searchActivity.finish();
            finish();
            EventBus.getDefault().post(new ChooseContactOrTopicEvent(type, selectedDatas, chooseFromTag));
        }
    }

    public AlphabeticBar getAlphabeticBar() {
        return alphabeticBar;
    }

}
