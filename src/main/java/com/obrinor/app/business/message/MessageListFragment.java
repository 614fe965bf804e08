/*
 * Shows one message list (praise, letter, notice or request, picked by `type`) for either the
 * signed-in user or a public page passed in the arguments. onCreate reads the page and derives
 * `srcType`. setUrl, onBindParamMap and setToken supply the base list's request. onViewCreated
 * adds a compose header to the letter list and hooks refresh success. Over EventBus, a contact
 * chosen in the picker opens a chat, and a list-level MessageEvent for this list and source
 * triggers a refresh. Visibility callbacks keep the flag that gates the count event.
 */
package com.obrinor.app.business.message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.message.adapter.MessageListAdapter;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.MessageEvent;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;

public class MessageListFragment extends BaseListFragment {

    private static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * Null means the signed-in user's own lists; otherwise the lists belong to this page, whose id
     * is sent with each request.
     */
    private PublicPage publicPage;

    /**
     * 1 for personal lists and 3 for page lists; handed to the adapter and matched against
     * incoming MessageEvents.
     */
    private int srcType;

    /**
     * Kept by setUserVisibleHint and onHiddenChanged; read only when a refresh succeeds.
     */
    private boolean isVisble;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so both subscriber methods receive picker results and message
        // events.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            publicPage = (PublicPage) getArguments().getSerializable("public_page");
        }
        // For example, a fragment opened without a "public_page" argument gets srcType 1; one
        // opened with a page gets 3.
        srcType = publicPage == null ? 1 : 3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type 2 is the letter list, as setUrl shows, so only that list gets the write-letter
        // header.
        if (type == 2) {
            //私信
            View writeLetterView = LayoutInflater.from(activity).inflate(R.layout.header_write_letter, null);
            writeLetterView.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            swipeRefreshLayout.getAdapter().setHeaderView(writeLetterView);
            //设置不自动帮助ScrolledView消除头部
            swipeRefreshLayout.contentViewAlwaysShow(true);
            swipeRefreshLayout.getAdapter().alwaysShowHeaderView(true);
            // Both pickers are given TAG, which addTopicOrPeople checks so it reacts only to
            // results this fragment requested. The personal list picks one contact, and the page
            // list picks from the page's fans.
            writeLetterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     //写私信
                    if (srcType == 1) {
                        //个人
                        UIHelper.goChooseContactOrTopicAty(
                                activity
                                , BaseAddInfoFragment.TYPE_CONTACT_NEW
                                , Constant.ChooseMode.SINGLE
                                , TAG);
                    } else {
                        //公共主页
                        UIHelper.goChooseFansAty(activity, publicPage.getId(), TAG);
                    }
                }
            });
        }
        DividerItemDecoration decoration = new DividerItemDecoration(activity);
        recyclerview.addItemDecoration(decoration);
        // Only a refresh the user can see of a personal list posts a DELETE count event for this
        // list type. A refresh in a hidden tab or of a page's list leaves the count alone.
        swipeRefreshLayout.setOnRequestSuccessListener(new PageRecyclerLayout.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(Constant.LoadType type, Object data) {

            }

            @Override
            public void onRequestSuccess(Constant.LoadType loadType, Object data) {
                if (loadType == Constant.LoadType.REFRESH) {
                    //只有用户可见时候更新
                    if (isVisble && publicPage == null) {
                        EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.DELETE, type));
                    }
                }
            }
        });
        swipeRefreshLayout.setNetCacheType(3);
    }

    @Override
    protected TypeToken setToken() {
        // Tells the base list how to parse each response: as a list of SimpleMessage.
        return new TypeToken<List<SimpleMessage>>() {
        };
    }

    @Override
    protected String setUrl() {

        // Each case also sets the empty-state text for its list, so `type` must be set before this
        // runs.
        switch (type) {
            case 3:
                setEmptyText(R.string.empty_receive_notice);
                return "v3/msg/notice/list";

            case 2:
                setEmptyText(R.string.empty_receive_letter);
                return "v3/msg/letter/list";

            case 1:
                setEmptyText(R.string.empty_receive_praise);
                return "v3/msg/praise/list";

            case 4:
                setEmptyText(R.string.empty_receive_request);
                return "v3/msg/request/list";
        }
        // Any other type falls back to the notice URL, leaving the empty text unchanged.
        return "v3/msg/notice/list";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // userType is 1 for a personal list and 2 for a page list; only the page list adds the
        // page id.
        map.put("userType", publicPage == null ? 1 : 2);
        if (publicPage != null) {
            map.put("id", publicPage.getId());
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // publicPage may be null here, which the adapter receives as-is alongside srcType.
        return new MessageListAdapter(activity, recyclerview)
                .setType(type).setPublicPage(publicPage).setSrcType(srcType);
    }

    @Override
    public MessageListFragment setType(int type) {
        // Returns this so callers can chain it, for example `new
        // MessageListFragment().setType(2)`.
        this.type = type;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        // The tag must match and the data must be non-empty. This fragment's activity must also be
        // on top of the activity stack, so a copy of this fragment in a background activity does
        // not open a second chat. Only the first picked item is used.
        if (TextUtils.equals(TAG, event.fromTag) && event.getData() != null && !event.getData().isEmpty() && ActivityStacks.getInstance().peek() == getActivity()) {
            int type = event.getType();
            List data = event.getData();
            Object obj = data.get(0);
            switch (type) {
                case BaseAddInfoFragment.TYPE_FANS:
                    // A fan chosen from a page's list opens a chat carrying the page, so the
                    // letter is sent on the page's behalf.
                    User user = (User) obj;
                    UIHelper.chatToUser(activity, user, 0L, publicPage);
                    break;

                case BaseAddInfoFragment.TYPE_CONTACT:
                case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                    // Contact results may hold users or pages. isAssignableFrom also accepts
                    // subclasses, and any other object is ignored.
                    if (User.class.isAssignableFrom(obj.getClass())) {
                        UIHelper.chatToUser(activity, (User) obj, 0L, publicPage);
                    } else if (PublicPage.class.isAssignableFrom(obj.getClass())) {
                        UIHelper.chatToPublicPage(activity, (PublicPage) obj);
                    }
                    break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMessageEvent(MessageEvent event) {
        // A null message marks a list-level change; events carrying a message are per-message send
        // updates handled by ChatAdapter.
        if (event.messageListType == type && event.message == null) {
            // sourceType 1 matches srcType 1 and sourceType 3 matches srcType 3.
            if (srcType == 1 && event.sourceType == 1 || srcType == 3 && event.sourceType == 3) {
                refresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisble = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag changes only if Fragment.isVisible() reports true at the time of this callback.
        if (isVisible()) {
            isVisble = !hidden;
        }
    }
}
