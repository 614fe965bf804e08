/*
 * Shows three message rows for one public page, each with a badge for its unread count. onCreate
 * reads the page, and onCreateView inflates the rows and sets this fragment as their click
 * listener. onLoad, and onRestart while the tab is visible, post the page id to
 * "v3/msg/unReadCount". A successful answer updates the badges and posts a MessageNumEvent. The
 * inflated root is also the view that the ScrollableLayout scrolls.
 */
package com.obrinor.app.business.homepage;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.model.MessageNum;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbox tab of an own public page: notice, praise and letter rows with the page's unread counts.
 * A row opens that message list for the page (MessageActivity with "public_page").
 */
public class PublicPageMessageFag extends BaseFragment implements ScrollableHelper.ScrollableContainer,
        View.OnClickListener {

    private PublicPage publicPage;
    private View scrollView;
    private TextView noticeTv, praisedTv, letterTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "public_page" argument is required: loadMsgNum and onClick both use publicPage.
        publicPage = (PublicPage) getArguments().getSerializable("public_page");
    }

    @Override
    public String getPageTitle() {
        // Returns null, so this fragment has no page title of its own.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in scrollView so getScrollableView can return it.
        scrollView = inflater.inflate(R.layout.fag_public_page_msg, container, false);
        noticeTv = (TextView) scrollView.findViewById(R.id.msg_notice_tv);
        praisedTv = (TextView) scrollView.findViewById(R.id.msg_praised_tv);
        letterTv = (TextView) scrollView.findViewById(R.id.msg_letter_tv);
        noticeTv.setOnClickListener(this);
        praisedTv.setOnClickListener(this);
        letterTv.setOnClickListener(this);
        return scrollView;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // This first count request runs once the view exists, because BaseFragment calls onLoad
        // from onActivityCreated.
        loadMsgNum();
    }

    /**
     * Called by PersonPageActivity when it restarts, e.g. back from one of the lists, whose reading
     * changed the counts.
     */
    public void onRestart() {
        // A hidden tab sends no request here.
        if (isVisible()) {
            loadMsgNum();
        }
    }

    /**
     * The counts also go to PersonPageActivity, which shows their total on this tab.
     */
    private void loadMsgNum() {
        RequestImp imp = new RequestImp();
        try {
            // If building the JSON throws, setRequestBody is skipped and the request is still
            // sent.
            imp.setRequestBody(new JSONObject().put("userType", 2).put("id", publicPage.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/msg/unReadCount", imp, MessageNum.class, new DefHttpDataCallBack<MessageNum>() {
            @Override
            public void onSuccess(MessageNum data) {
                super.onSuccess(data);
                // A null answer leaves the badges and the total on the tab as they were.
                if (data != null) {
                    createNumView(noticeTv, data.notice);
                    createNumView(praisedTv, data.praise);
                    createNumView(letterTv, data.letter);
                    EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.REFRESH, data, true));
                }
            }
        });
    }

    private void createNumView(View targView, int num) {
        // The badge is stored as the row's tag. Later loads reuse that one BadgeView per row and
        // do not stack new badges.
        BadgeView badgeView = (BadgeView) targView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(activity);
            badgeView.setTargetView(targView);
            badgeView.setBadgeMargin(0, 0, 16, 0);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            targView.setTag(badgeView);
        }
        // For example, a count of 3 shows "3". A count of 0 or less hides the badge and frees its
        // space.
        if (num > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(num);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 3 is the notice list. The notice row, and any other view, gets this value; the praise
        // row gets 1 and the letter row gets 2.
        int type = 3;
        switch (v.getId()) {
            case R.id.msg_praised_tv:
                type = 1;
                break;
            case R.id.msg_letter_tv:
                type = 2;
                break;
        }
        UIHelper.goPublicPageMessageAty(activity, type, publicPage);
    }

    @Override
    public View getScrollableView() {
        // The whole inflated layout scrolls, not one list inside it.
        return scrollView;
    }
}
