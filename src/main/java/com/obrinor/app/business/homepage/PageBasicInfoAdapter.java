/*
 * Builds the scrolling profile list for either a public page or a user, with sticky section
 * headers over the sectioned rows. In page mode the rows are the info row, an optional video
 * strip, an optional photo strip, one row per action and an optional follower-avatar strip. In
 * user mode they are the info row, the more-info row and one row per group. getItemCount and
 * getItemViewType derive this layout from the lists passed to the setters, and onBindViewHolder
 * and the header methods index those lists by the same positions. The nested strip adapters read
 * the outer lists directly, so rebinding a strip row refreshes its contents. isPage is fixed at
 * construction and decides whether publicPage or user must be set before rows bind.
 */
package com.obrinor.app.business.homepage;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.model.Action;
import com.obrinor.app.model.NetPhoto;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PageBasicInfoAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {
    /**
     * View types. getHeaderId also returns these values as header ids, so every row of one section
     * reports the same id.
     */
    static final int TYPE_USER_INFO = 17;
    static final int TYPE_USER_MORE = 18;
    static final int TYPE_USER_GROUP = 19;

    static final int TYPE_PAGE_PIC = 20;
    static final int TYPE_PAGE_VIDEO = 21;
    static final int TYPE_PAGE_ACTION = 22;
    static final int TYPE_PAGE_ATTENTION = 23;

    /**
     * Used for inflating views, for resources and as the context for navigation and analytics
     * calls.
     */
    private BaseActivity activity;
    private Resources res;

    /**
     * Fixed for the adapter's lifetime; it switches the row layout, the header ids and the
     * info-row binding between page and user mode.
     */
    private boolean isPage;

    /**
     * Page-mode data: a null or empty video or photo list removes its strip row, and a null action
     * list counts as zero rows.
     */
    private PublicPage publicPage;
    private List<FeedItem> videoInfos;
    private ArrayList<NetPhoto> picInfos;
    private List<Action> actionInfos;

    /**
     * User-mode data. groupInfos supplies one row each, starting at position 2.
     */
    private User user;
    private List<GroupInfo> groupInfos;

    private int pad_16;
    private int pad_10;
    /**
     * Set only in page mode and 0 otherwise. size is the edge of a square thumbnail that fits four
     * thumbnails and three gaps across the screen; if dip2px(5) gives 15 on a 1080 px screen, size
     * is (1080 - 45) / 4 = 258.
     */
    private int space, size;
    /**
     * Shared with UserHeadAdapter, which reads this field each time it binds or counts.
     */
    private List<User> followUsers;

    /**
     * Defaults to user mode.
     */
    public PageBasicInfoAdapter(BaseActivity context) {
        this(context, false);
    }

    public PageBasicInfoAdapter(BaseActivity context, boolean isPage) {
        this.activity = context;
        this.res = context.getResources();
        this.isPage = isPage;
        pad_16 = DisplayUtil.dip2px(16);
        pad_10 = DisplayUtil.dip2px(10);
        // Strip spacing and thumbnail size are only needed by page-mode rows, so user mode skips
        // the screen-width calculation.
        if (isPage) {
            space = DisplayUtil.dip2px(5);
            size = (DisplayUtil.getScreenWidth() - space * 3) / 4;
        }
    }

    /**
     * Maps each view type to a fresh holder; a type without a case returns null. Strip rows get
     * their own horizontal RecyclerView and inner adapter once per holder, and later binds only
     * refresh that inner adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case TYPE_USER_INFO: {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_user_basci_page, parent, false);
                result = new BasicHolder(view);
                break;
            }
            case TYPE_USER_MORE: {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_user_page_extra, parent, false);
                result = new MoreInfoHolder(view);
                break;
            }
            case TYPE_USER_GROUP: {
                // GroupHolder applies the styling; content is filled per position in
                // onBindViewHolder.
                CellHeaderView cellHeaderView = new CellHeaderView(activity);
                result = new GroupHolder(cellHeaderView);
                break;
            }
            // Follower strip: a white horizontal avatar list with 16 dp side padding, backed by
            // UserHeadAdapter.
            case TYPE_PAGE_ATTENTION: {
                IRecyclerView rv = new IRecyclerView(activity);
                rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rv.setBackgroundResource(R.color.white);
                rv.setPadding(pad_16, 0, pad_16, 0);
                rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Every child gets twice the spacing above and below and one spacing on
                        // its right; with space = 15 px that is 30 px top and bottom and 15 px
                        // right.
                        outRect.set(0, space * 2, space, space * 2);
                    }
                });
                rv.setAdapter(new UserHeadAdapter());
                // RecyclerView.ViewHolder is abstract, so a plain holder needs an anonymous
                // subclass; the same pattern is repeated for the other generic rows.
                result = new RecyclerView.ViewHolder(rv){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            }
            // Photo and video strips share the same setup; only the flag passed to PicVideoAdapter
            // decides which list it shows.
            case TYPE_PAGE_PIC: case TYPE_PAGE_VIDEO: {
                IRecyclerView rv = new IRecyclerView(activity);
                rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rv.setBackgroundResource(R.color.white);
                rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.set(0, space * 2, space, space * 2);
                    }
                });
                rv.setAdapter(new PicVideoAdapter(viewType == TYPE_PAGE_PIC));
                result = new RecyclerView.ViewHolder(rv){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            }
            // Action rows show the event image, title and time range, with a yellow operate text
            // that is filled with member counts at bind time.
            case TYPE_PAGE_ACTION: {
                CellHeaderView actionView = new CellHeaderView(activity);
                actionView.setType(CellHeaderView.IN_ACTION);
                TextView tv = (TextView) actionView.getOperateView();
                tv.setTextColor(res.getColor(R.color.text_yellow));
                // The size is already converted to pixels by getDimensionPixelOffset, so it is
                // applied with the pixel unit rather than scaled again as sp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX , res.getDimensionPixelOffset(R.dimen.default_text_size));
                actionView.setBackgroundResource(R.drawable.dark_press_bg);
                actionView.setClickable(true);
                actionView.setPadding(pad_16, pad_10, pad_16, pad_10);
                result = new RecyclerView.ViewHolder(actionView){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only info, action and group rows are filled per position here. Photo, video and follower
        // rows get their content from their own adapters, which are refreshed here, and more-info
        // rows from listeners set at creation.
        switch (getItemViewType(position)) {
            case TYPE_USER_INFO: {
                BasicHolder basicHolder = (BasicHolder) holder;
                // In page mode BasicHolder has hidden the first tab, so only the second and third
                // label/value pairs are filled.
                if (isPage) {
                    basicHolder.notice2.setText("运动");
                    basicHolder.notice3.setText("简介");

                    // deleteUnused removes the square brackets from the toString text, so text
                    // like [a, b] is shown as a, b.
                    basicHolder.sportTv.setText(deleteUnused(publicPage.getSportTypes().toString()));
                    basicHolder.singnTv.setText(publicPage.getBriefIntroduction());
                } else {
                    basicHolder.notice1.setText("地区");
                    basicHolder.notice2.setText("运动");
                    basicHolder.notice3.setText("简介");

                    basicHolder.locationTv.setText(user.getZoneName());
                    String sportStr = deleteUnused(user.getLoveSport().toString());
                    // No sports gives an empty string after bracket removal, so a placeholder text
                    // is shown instead of a blank.
                    if (TextUtils.isEmpty(sportStr)) {
                        basicHolder.sportTv.setText("未填写");
                    } else {
                        basicHolder.sportTv.setText(sportStr);
                    }
                    basicHolder.singnTv.setText(user.getBriefIntroduction());
                }
                // The listener reads the user and publicPage fields when clicked, so it sees
                // values set after this bind.
                basicHolder.moreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goMoreInfoAty(activity, user, publicPage, false, false);
                    }
                });
                break;
            }
            case TYPE_PAGE_ACTION: {
                // rows before the actions: the info row plus the optional pic and video rows
                int anotherLine = 1;
                if (picInfos != null && !picInfos.isEmpty()) {
                    anotherLine ++;
                }
                if (videoInfos != null && !videoInfos.isEmpty()) {
                    anotherLine ++;
                }
                // The index subtracts the rows above the first action. With both strips present
                // anotherLine is 3, so position 3 maps to actionInfos[0].
                final Action action = actionInfos.get(position - anotherLine);
                CellHeaderView actionView = (CellHeaderView) holder.itemView;
                actionView.setHeaderImg(action.getImgUrl());
                actionView.setTitle(action.getTitle());
                // The start and end times are formatted through the str_to_str string resource.
                actionView.setSubTitle(res.getString(R.string.str_to_str, action.getStartTime(), action.getEndTime()));
                TextView tv = (TextView) actionView.getOperateView();
                // Shows joined members against the limit, e.g. 12/30.
                tv.setText(action.getMemberNum() + "/" + action.getMaxNum());
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goEventDetail(activity, action.getId());
                    }
                });
                break;
            }
            // Strip rows hold no per-position data. Notifying the inner adapter makes it re-read
            // picInfos, videoInfos or followUsers after a setter replaced them.
            case TYPE_PAGE_PIC: case TYPE_PAGE_VIDEO: case TYPE_PAGE_ATTENTION: {
                RecyclerView.Adapter inner = ((RecyclerView) holder.itemView).getAdapter();
                if (inner != null) {
                    inner.notifyDataSetChanged();
                }
                break;
            }
            case TYPE_USER_GROUP: {
                // Positions 0 and 1 are the info and more-info rows in user mode, so position 2
                // maps to groupInfos[0].
                final GroupInfo groupInfo = groupInfos.get(position - 2);
                GroupHolder groupHolder = (GroupHolder) holder;
                groupHolder.cellHeaderView.setHeaderImg(groupInfo.getLogo());
                groupHolder.cellHeaderView.setTitle(groupInfo.getName());
                groupHolder.cellHeaderView.setSubTitle(groupInfo.getInfo());
                groupHolder.cellHeaderView.setExtraTitle("成员：" + groupInfo.getMemberNum());
                // Group rows show a member-count line instead of the operate view.
                groupHolder.cellHeaderView.hideOperateView();
                groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goGroupHome(activity, groupInfo.getId());
                    }
                });
                break;
            }
        }
    }

    /**
     * Uses the row's view type as its header id, so each section's rows share one id. Rows outside
     * a section, such as the info row or the user-mode more-info row, get -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (isPage) {
            if (getItemViewType(position) == TYPE_PAGE_VIDEO) {
                return TYPE_PAGE_VIDEO;
            } else if (getItemViewType(position) == TYPE_PAGE_PIC) {
                return TYPE_PAGE_PIC;
            } else if (getItemViewType(position) == TYPE_PAGE_ATTENTION) {
                return TYPE_PAGE_ATTENTION;
            } else if (getItemViewType(position) == TYPE_PAGE_ACTION) {
                return TYPE_PAGE_ACTION;
            }
        } else {
            if (getItemViewType(position) == TYPE_USER_GROUP) {
                return TYPE_USER_GROUP;
            }
        }
        return -1;
    }

    /**
     * One header layout serves every section; HeaderHolder casts its root to TextView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_address_ada_session, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * The title comes from the section's header id. The counts come from the page or user fields,
     * not from list sizes, so they can differ from the number of rows shown. An id of -1 leaves
     * the text empty.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        String content = "";
        int type = (int) getHeaderId(position);
        switch (type) {
            case TYPE_PAGE_ATTENTION: {
                content = "谁关注了（" + publicPage.getFansNum() + "）";
                break;
            }
            case TYPE_PAGE_VIDEO: {
                content = "视频（" + publicPage.videosNum + "）";
                break;
            }
            case TYPE_PAGE_PIC: {
                content = "照片（" + publicPage.photosNum + "）";
                break;
            }
            case TYPE_PAGE_ACTION: {
                content = "活动（" + publicPage.activityNum + "）";
                break;
            }
            case TYPE_USER_GROUP: {
                content = "圈子（" + user.groupNum + "）";
                break;
            }
        }
        headerHolder.tv.setText(content);
    }

    /**
     * Page mode has one info row, one row for each non-empty strip, one row per action and one row
     * for a non-empty follower list. For example, videos present, photos empty, 3 actions and some
     * followers gives 1 + 1 + 0 + 3 + 1 = 6. User mode always has 2 fixed rows plus the groups.
     */
    @Override
    public int getItemCount() {
        int result = 0;
        if (isPage) {
            result ++;
            if (videoInfos != null && !videoInfos.isEmpty()) {
                result ++;
            }
            if (picInfos != null && !picInfos.isEmpty()) {
                result ++;
            }
            // Unlike the strips, the action list only needs to be non-null; an empty list simply
            // adds 0.
            if (actionInfos != null) {
                result += actionInfos.size();
            }
            if (followUsers != null && !followUsers.isEmpty()) {
                result++;
            }
        } else {
            result += 2;
            result += groupInfos != null ? groupInfos.size() : 0 ;
        }
        return result;
    }

    /**
     * Page mode walks the sections in the order video, photo, actions, followers. virtualItemCount
     * counts the rows already passed after the info row, and a position belongs to a section when
     * virtualItemCount < position <= virtualItemCount + section size. In the getItemCount example,
     * position 1 is video, the empty photo section matches nothing, positions 2 to 4 are actions
     * and position 5 is the follower strip.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        int virtualItemCount = 0;
        if (isPage) {
            if (position == 0) {
                result = TYPE_USER_INFO;
            } else {
                int typeTemp;
                if (videoInfos != null && !videoInfos.isEmpty()) {
                    typeTemp = 1;
                } else {
                    typeTemp = 0;
                }
                if (position > virtualItemCount && position <= virtualItemCount + typeTemp) {
                    result = TYPE_PAGE_VIDEO;
                } else {
                    virtualItemCount += typeTemp;
                    if (picInfos != null && !picInfos.isEmpty()) {
                        typeTemp = 1;
                    } else {
                        typeTemp = 0;
                    }
                    if (position > virtualItemCount && position <= virtualItemCount + typeTemp) {
                        result = TYPE_PAGE_PIC;
                    } else {
                        virtualItemCount += typeTemp;
                        if (actionInfos != null) {
                            typeTemp = actionInfos.size();
                        } else {
                            typeTemp = 0;
                        }
                        if (position > virtualItemCount && position <= virtualItemCount + typeTemp) {
                            result = TYPE_PAGE_ACTION;
                        } else {
                            virtualItemCount += typeTemp;
                            if (followUsers != null && !followUsers.isEmpty()) {
                                typeTemp = 1;
                            } else {
                                typeTemp = 0;
                            }
                            if (position > virtualItemCount && position <= virtualItemCount + typeTemp) {
                                result = TYPE_PAGE_ATTENTION;
                            } else {
                                // A position beyond every section falls back to the default view
                                // type from the base adapter.
                                result = super.getItemViewType(position);
                            }
                        }
                    }
                }
            }
        } else {
            // User mode uses fixed slots that do not depend on data: the info row, then the
            // more-info row, then a group row for every later position.
            switch (position) {
                case 0:
                    result = TYPE_USER_INFO;
                    break;
                case 1:
                    result = TYPE_USER_MORE;
                    break;
                default:
                    result = TYPE_USER_GROUP;
                    break;
            }
        }
        return result;
    }

    /**
     * Each setter stores the caller's object by reference and refreshes the whole list, because
     * any change can shift the positions of later sections.
     */
    public void setUser(User user) {
        this.user = user;
        notifyDataSetChanged();
    }
    public void setPublicPage(PublicPage publicPage) {
        this.publicPage = publicPage;
        notifyDataSetChanged();
    }

    /**
     * Also feeds UserHeadAdapter, which is refreshed when the follower strip row rebinds.
     */
    public void setFollowUsers(List<User> users) {
        this.followUsers = users;
        notifyDataSetChanged();
    }

    public void setActionInfos(List<Action> actionInfos) {
        this.actionInfos = actionInfos;
        notifyDataSetChanged();
    }

    public void setVideoInfos(List<FeedItem> videoInfos) {
        this.videoInfos = videoInfos;
        notifyDataSetChanged();
    }

    public void setPicInfos(ArrayList<NetPhoto> picInfos) {
        this.picInfos = picInfos;
        notifyDataSetChanged();
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
        notifyDataSetChanged();
    }

    /**
     * Holds three label/value pairs and the more link. In page mode it hides tab_1_layout, and
     * onBindViewHolder leaves notice1 and locationTv unset there.
     */
    private class BasicHolder extends RecyclerView.ViewHolder {
        TextView notice1;
        TextView notice2;
        TextView notice3;

        TextView locationTv;
        TextView sportTv;
        TextView singnTv;

        TextView moreTv;
        public BasicHolder(View itemView) {
            super(itemView);
            notice1 = (TextView) itemView.findViewById(R.id.notice_1_tv);
            notice2 = (TextView) itemView.findViewById(R.id.notice_2_tv);
            notice3 = (TextView) itemView.findViewById(R.id.notice_3_tv);
            locationTv = (TextView) itemView.findViewById(R.id.content_1_tv);
            sportTv = (TextView) itemView.findViewById(R.id.content_2_tv);
            singnTv = (TextView) itemView.findViewById(R.id.content_3_tv);

            moreTv = (TextView) itemView.findViewById(R.id.more_tv);

            if (isPage) {
                itemView.findViewById(R.id.tab_1_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exists only in user mode. Its four entries each get a MoreInfoClick that dispatches on the
     * clicked view's id.
     */
    private class MoreInfoHolder extends RecyclerView.ViewHolder {
        TextView followTv;
        TextView videoTv;
        TextView articleTv;
        TextView friendTv;
        public MoreInfoHolder(View itemView) {
            super(itemView);
            followTv = (TextView) itemView.findViewById(R.id.user_follow_tv);
            videoTv = (TextView) itemView.findViewById(R.id.user_video_tv);
            articleTv = (TextView) itemView.findViewById(R.id.user_article_tv);
            friendTv = (TextView) itemView.findViewById(R.id.user_friend_tv);

            followTv.setOnClickListener(new MoreInfoClick());
            videoTv.setOnClickListener(new MoreInfoClick());
            articleTv.setOnClickListener(new MoreInfoClick());
            friendTv.setOnClickListener(new MoreInfoClick());
        }
    }

    /**
     * Reads user when clicked. The follow, video and article entries record an analytics event
     * before navigating; the video and article entries open the feed screen with a category and
     * the user's id in the bundle.
     */
    private class MoreInfoClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_follow_tv: {
                    MobclickAgent.onEvent(activity, "my_gz_click");
                    Bundle bundle = new Bundle();
                    bundle.putLong("unmae", user.getId());
                    UIHelper.goPublicPageAty(activity, 2, bundle);
                    break;
                }
                case R.id.user_friend_tv: {
                    UIHelper.goEdFriendsAty(activity, user.getId());
                    break;
                }
                case R.id.user_video_tv: {
                    MobclickAgent.onEvent(activity, "personal_page_tab_click", "视频");
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "video");
                    bundle.putLong("uname", user.getId());
                    UIHelper.goFeedAty(activity, 2, res.getString(R.string.default_video), bundle);
                    break;
                }
                case R.id.user_article_tv: {
                    MobclickAgent.onEvent(activity, "personal_page_tab_click", "帖子");
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "article");
                    bundle.putLong("uname", user.getId());
                    UIHelper.goFeedAty(activity, 2, res.getString(R.string.default_card), bundle);
                    break;
                }
            }
        }
    }


    /**
     * Styles the reused cell once per holder: pressed background, group-sized header image with a
     * default icon, and 16/10 dp padding.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        CellHeaderView cellHeaderView;

        public GroupHolder(View itemView) {
            super(itemView);
            cellHeaderView = (CellHeaderView) itemView;
            cellHeaderView.setBackgroundResource(R.drawable.dark_press_bg);
            cellHeaderView.setHeaderSize(res.getDimensionPixelSize(R.dimen.group_header_size));
            cellHeaderView.setDefaultHeaderImg(R.mipmap.com_quan);
            cellHeaderView.setPadding(DisplayUtil.dip2px(16), DisplayUtil.dip2px(10), DisplayUtil.dip2px(16), DisplayUtil.dip2px(10));
        }
    }


    /**
     * The header layout's root must be a TextView. It gets a pressed background, vertically
     * centred text and a right arrow.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tv;
        public HeaderHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView;
            tv.setBackgroundResource(R.drawable.press_bg_white_rect);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            Drawable arrowIcon = res.getDrawable(R.mipmap.arrow_right);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);
        }
    }

    /**
     * One circular 35 dp avatar per follower, with a default avatar as placeholder; the count is 0
     * while followUsers is null.
     */
    private class UserHeadAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrescoImgView imgView = new FrescoImgView(activity);
            imgView.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true));
            imgView.getHierarchy().setPlaceholderImage(R.mipmap.friends_defaultavatar);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(35), DisplayUtil.dip2px(35)));
            return new RecyclerView.ViewHolder(imgView){
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrescoImgView imgView = (FrescoImgView) holder.itemView;
            // The row's user is captured as final so the click opens that follower's home even
            // after the list is replaced.
            final User user = followUsers.get(position);
            imgView.setImageAuto(user.getHeadPhoto());
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goUserHome(activity, user.getId(), null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return followUsers == null ? 0 : followUsers.size();
        }
    }

    /**
     * isPic chooses between picInfos and videoInfos for both the count and the binding; both lists
     * are read from the outer adapter on every call.
     */
    private class PicVideoAdapter extends RecyclerView.Adapter {
        private boolean isPic;

        public PicVideoAdapter(boolean isPic) {
            this.isPic = isPic;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent leaves out the root's XML layout parameters, so the cell
            // size comes from MediaHolder's sizing of realView.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_grid_pic, null);
            return new MediaHolder(view, isPic);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaHolder mediaHolder = (MediaHolder) holder;
            if (isPic) {
                final NetPhoto item = picInfos.get(position);
                // A photo without pic info hides the image with INVISIBLE, which keeps the cell's
                // space. It also clears the click listener so a recycled holder does not keep an
                // earlier photo's action.
                if (item.getPicInfo() != null) {
                    mediaHolder.img.setVisibility(View.VISIBLE);
                    mediaHolder.img.setImageAuto(item.getPicInfo().getBmiddle().getUrl());
                    mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = null;
                            // The page id is added only in page mode, so the gallery gets a null
                            // bundle otherwise.
                            if (isPage && publicPage != null) {
                                bundle = new Bundle();
                                bundle.putLong("page_id", publicPage.getId());
                            }
                            UIHelper.goPhotoGallery(activity, picInfos, item, bundle);
                        }
                    });
                } else {
                    mediaHolder.img.setVisibility(View.INVISIBLE);
                    mediaHolder.itemView.setOnClickListener(null);
                }
            } else {
                final FeedItem item = videoInfos.get(position);
                if (item.getVideoInfo() != null) {
                    mediaHolder.img.setImageAuto(item.getVideoInfo().getHeadPicUrl().getUrl());
                    // The duration is multiplied by 1000 before ms2Time, so the value held is in
                    // seconds; for example, 75 becomes 75000.
                    mediaHolder.videoDurationTv.setText(StringUtils.ms2Time(item.getVideoInfo().getTimeDuration() * 1000 , false));
                }
                // The checks run when clicked. External videos open their web page. Videos under
                // audit fall back to the locally cached path, keyed by the item id as a string,
                // when no URL is set. Other videos play with their local flag, and their cache
                // entry is then dropped.
                mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getVideoInfo() == null) {
                            return;
                        }
                        if (item.getVideoInfo().isOut()) {
                            UIHelper.openLink(activity, item.getVideoInfo().getHtmlUrl(), false);
                        } else {
                            if ((item.getVideoInfo().isAuditing())) {
                                if (TextUtils.isEmpty(item.getVideoInfo().getUrl())) {
                                    item.getVideoInfo().setUrl(AssembleFactory.localVideoPaths.get(""+item.getId()));
                                }
                                UIHelper.playFeedVideo(activity, item, true);
                            } else {
                                UIHelper.playFeedVideo(activity, item, (item.getVideoInfo().isLocal()));
                                AssembleFactory.localVideoPaths.remove(""+item.getId());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int result = 0;
            if (isPic) {
                if (picInfos != null) {
                    result = picInfos.size();
                }
            } else {
                if (videoInfos != null) {
                    result = videoInfos.size();
                }
            }
            return result;
        }
    }

    /**
     * Builds a square cell of size by size pixels with the selection checkbox hidden; the video
     * overlay and duration view are looked up and shown only for video cells.
     */
    private class MediaHolder extends RecyclerView.ViewHolder {
        FrescoImgView img;
        CheckBox checkbox;
        View realView;
        View videoLayout;
        TextView videoDurationTv;
        public MediaHolder(View itemView, boolean isPic) {
            super(itemView);
            itemView.setPadding(0, 0, 0, 0);

            img = (FrescoImgView) itemView.findViewById(R.id.item_pic_img);
            checkbox = (CheckBox) itemView.findViewById(R.id.item_pic_check_box);
            checkbox.setVisibility(View.INVISIBLE);
            realView = itemView.findViewById(R.id.real_layout);
            if (!isPic) {
                videoLayout = itemView.findViewById(R.id.video_layout);
                videoDurationTv = (TextView) itemView.findViewById(R.id.video_duration_tv);
                videoLayout.setVisibility(View.VISIBLE);
            }
            // If realView has no layout parameters yet, centred square parameters are created;
            // otherwise the existing ones are resized. Either way the cast expects realView's
            // parameters to be FrameLayout ones.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) realView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(size, size);
                lp.gravity = Gravity.CENTER;
            } else {
                lp.height = size;
                lp.width = size;
            }
            realView.setLayoutParams(lp);
        }
    }

    /**
     * Null or empty input gives an empty string. Otherwise every opening and closing square
     * bracket is removed, wherever it appears, so "[run, swim]" becomes "run, swim". The opening
     * bracket is escaped because replaceAll takes a regex, in which an unescaped [ starts a
     * character class.
     */
    private String deleteUnused(String origin) {
        String result = "";
        if (TextUtils.isEmpty(origin)) {
            return result;
        }
        return origin.replaceAll("\\[", "").replaceAll("]", "");
    }
}
