/*
 * Models one feed entry as a bean of private fields. It carries optional nested data for a group,
 * a party, GPS sport data, pictures, video, a source and a retweeted FeedItem. Identity rests only
 * on the inherited id: equals and hashCode use nothing else, and clone copies through
 * super.clone(). Some accessors derive values instead of returning fields. getWebUrl fills in a
 * default URL from the id, and the boxed Integer flags read as true only when they equal 1.
 * getTopicBeans wraps the topic strings into Topic objects.
 */
package com.obrinor.app.model.feed;

import android.text.TextUtils;

import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SourceInfo;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.model.search.ISearchBean;

import java.util.ArrayList;
import java.util.List;

public class FeedItem extends ISearchBean implements Cloneable {
    private String content;
    private GroupInfo groupInfo;
    private PartyInfo partyInfo;
    private String showCtime;
    private String ctime;
    private int source;
    private int forwardNum;
    private int commentNum;
    private int praiseNum;
    private int readNum;
    /**
     * Boxed, so getPriority returns null when the value was never set.
     */
    private Long priority;
    private int type;
    private int permission;
    /**
     * Boxed as well, so getSportType can return null.
     */
    private Integer sportType;
    private String title;
    /**
     * Read only through isDelete, which treats null and any value other than 1 as false.
     */
    private Integer delete;
    private Integer isShare;
    private boolean isTopFeed;
    private CreatorInfo creatorInfo;
    //用户是否收藏了该条微博
    private boolean favorited;
    /**
     * Null means unset. getRecommendType maps null to 0, and canShowRecommendType maps it to
     * false.
     */
    private Integer recommendType;
    private GpsInfo gpsInfo;
    private List<PicInfo> picInfo;
    private VideoInfo videoInfo;
    private SourceInfo sourceInfo;
    private List<String> topics;
    /**
     * A nested entry of the same type, so a retweet chain is a linked chain of FeedItem objects.
     */
    private FeedItem retweetFeed;
    private boolean collected;
    private boolean praised;
    private User userInfo;
    private PublicPage pageInfo;
    private long articleId;
    private String webUrl;

    public boolean hasCommentNum;
    public boolean hasPraisedNum;

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorInfo(CreatorInfo creatorInfo) {
        this.creatorInfo = creatorInfo;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    /**
     * Takes an int and assigns it to the inherited id, which equals and hashCode rely on.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setRetweetFeed(FeedItem retweetFeed) {
        this.retweetFeed = retweetFeed;
    }

    public void setShowCtime(String showCtime) {
        this.showCtime = showCtime;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentNum() {
        return this.commentNum;
    }

    public String getContent() {
        return this.content;
    }

    public CreatorInfo getCreatorInfo() {
        return this.creatorInfo;
    }

    public String getCtime() {
        return this.ctime;
    }

    //获取是否有收藏当前微博
    public boolean isFavorited() {
        return this.favorited;
    }

    public int getForwardNum() {
        return this.forwardNum;
    }

    public int getPermission() {
        return this.permission;
    }

    public int getPraiseNum() {
        return this.praiseNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public FeedItem getRetweetFeed() {
        return this.retweetFeed;
    }

    public String getShowCtime() {
        return this.showCtime;
    }

    public int getSource() {
        return this.source;
    }

    public int getType() {
        return this.type;
    }

    public List<PicInfo> getPicInfo() {
        return this.picInfo;
    }

    public void setPicInfo(List<PicInfo> picInfo) {
        this.picInfo = picInfo;
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public List<String> getTopics() {
        return this.topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public long getArticleId() {
        return articleId;
    }

    /**
     * Accepts an int and widens it into the long articleId field, so values beyond int range
     * cannot be set through this method.
     */
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(Integer sportType) {
        this.sportType = sportType;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }

    public GpsInfo getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(GpsInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public User getUserinfo() {
        return userInfo;
    }

    public void setUserinfo(User userinfo) {
        this.userInfo = userinfo;
    }

    public PublicPage getPageinfo() {
        return pageInfo;
    }

    public void setPageinfo(PublicPage pageinfo) {
        this.pageInfo = pageinfo;
    }

    /**
     * When webUrl is null or empty, builds a default from a fixed feed URL prefix plus getId() and
     * stores it. Later calls then return the cached value, even if the id changes afterwards.
     * Example: with no webUrl set and id 42, the result is the prefix followed by 42.
     */
    public String getWebUrl() {
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = "http://app.example/feed/" + getId();
        }
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Checks for null before unboxing, so an unset field reads as false; values such as 0 or 2 are
     * also false.
     */
    public boolean isDelete() {
        return delete != null && delete == 1;
    }

    /**
     * Same rule as isDelete, applied to the share flag.
     */
    public boolean isShare() {
        return isShare != null && isShare == 1;
    }

    public boolean isTopFeed() {
        return isTopFeed;
    }

    public void setTopFeed(boolean topFeed) {
        isTopFeed = topFeed;
    }

    /**
     * Unboxes with a default of 0, so callers get no NullPointerException for an unset value.
     */
    public int getRecommendType() {
        return recommendType == null ? 0 : recommendType;
    }

    /**
     * Only the codes 1, 2 and 4 allow display. For example, 2 returns true, while 3 or an unset
     * value returns false.
     */
    public boolean canShowRecommendType() {
        if (recommendType == null) {
            return false;
        }

        return recommendType == 1 || recommendType == 2 || recommendType == 4;
    }

    /**
     * Equality depends on the exact runtime class and the id only; content, counters and flags are
     * ignored. Two copies of the same entry with different praise counts are therefore equal, and
     * a subclass instance never equals a plain FeedItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedItem feedBean = (FeedItem) o;

        if (id != feedBean.id) return false;

        return true;
    }

    /**
     * Derived from id alone, which keeps it consistent with equals. The shift-and-XOR folds the
     * upper half of id into the int result.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Delegates to super.clone() and copies nothing further here. Lists, retweetFeed and
     * creatorInfo are shared with the original unless the superclass copies them. If
     * CloneNotSupportedException is thrown, it prints the stack trace and returns null, so callers
     * must handle null.
     */
    @Override
    public FeedItem clone() {
        FeedItem clone = null;
        try {
            clone = (FeedItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Returns null, not an empty list, when topics is null or empty. Otherwise it builds a fresh
     * list with one Topic per string, in the same order and keeping duplicates, so changes to the
     * result leave topics untouched.
     */
    public List<Topic> getTopicBeans() {
        List<Topic> topicBeans = null;
        if (topics != null && !topics.isEmpty()) {
            topicBeans = new ArrayList<>();
            Topic topicBean = null;
            for (String topic : topics) {
                topicBean = new Topic(topic);
                topicBeans.add(topicBean);
            }
        }
        return topicBeans;
    }
}
