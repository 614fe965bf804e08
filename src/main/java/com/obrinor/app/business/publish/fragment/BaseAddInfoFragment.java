/*
 * Base for the contact and topic picker fragments. onCreate copies the picker options from the
 * fragment arguments into protected fields. newInstance maps a type code to a concrete subclass,
 * and onViewCreated sets up paging, row dividers and an empty-list message picked from the same
 * type. Subclasses read these fields when they load data and implement done to return the
 * selection. A key missing from the arguments leaves its field at the Java default: null, 0 or
 * false.
 */
package com.obrinor.app.business.publish.fragment;

import android.os.Bundle;
import android.view.View;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.utils.Constant;

import java.util.List;

public abstract class BaseAddInfoFragment extends BaseListFragment {
    public static final int TYPE_CONTACT = 17;
    public static final int TYPE_TOPIC = 18;
    public static final int TYPE_TOPIC_IN_CONTENT = 19;
    public static final int TYPE_FANS = 20;
    public static final int TYPE_CONTACT_NEW = 21;

    protected Constant.ChooseMode chooseMode;
    protected int type;
    protected boolean isInvite;
    public int limitNum;
    protected List selectedDatas;
    /**
     * Used by subclasses as a request parameter for the fans list of one page.
     */
    protected long pageId;//根据页面id拿粉丝
    protected String chooseFromTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so type is 0 and matches none of the
        // TYPE_ constants.
        if (getArguments() != null) {
            chooseMode = (Constant.ChooseMode) getArguments().getSerializable("choose_mode");
            type = getArguments().getInt("type");
            isInvite = getArguments().getBoolean("is_invite");
            selectedDatas = (List) getArguments().getSerializable("extra");
            limitNum = getArguments().getInt("limit_num");
            pageId = getArguments().getLong("page_id");
            chooseFromTag = getArguments().getString("from_tag");
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Returns null for any code outside the five constants. TYPE_CONTACT and TYPE_FANS share one
     * subclass, and so do both topic types; the subclass tells them apart by the type field that
     * onCreate reads. The new fragment has no arguments, so the caller has to attach them before
     * onCreate runs or every option stays at its default.
     */
    public static BaseAddInfoFragment newInstance(int type) {
        BaseAddInfoFragment fragment = null;
        switch (type) {
            case TYPE_CONTACT:
            case TYPE_FANS:
                fragment = new ChooseContactFragment();
                break;
            case TYPE_CONTACT_NEW:
                fragment = new ChooseAtContactFragment();
                break;
            case TYPE_TOPIC:
                fragment = new ChooseTopicFragment();
                break;
            case TYPE_TOPIC_IN_CONTENT:
                fragment = new ChooseTopicFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Called when the user confirms; implementations close the host and post the selection.
     */
    public abstract void done();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity);
        dividerItemDecoration.setUnDrawEndLineCount(1);
        recyclerview.addItemDecoration(dividerItemDecoration);
        // Stays null for an unknown type and is passed to setEmptyText as it is.
        String emptyText = null;
        switch (type) {
            case TYPE_CONTACT:
                emptyText = "没有好友";
                break;
            case TYPE_TOPIC:
                emptyText = "没有添加话题";
                break;
            case TYPE_TOPIC_IN_CONTENT:
                emptyText = "没有添加话题";
                break;
            case TYPE_FANS:
                emptyText = "没有粉丝";
                break;
            case TYPE_CONTACT_NEW:
                emptyText = "没有好友";
                break;

            default:
                break;
        }
        swipeRefreshLayout.setEmptyText(emptyText);
    }
}
