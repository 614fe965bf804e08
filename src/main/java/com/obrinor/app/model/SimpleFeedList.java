/*
 * Holds one page of feed data: pinned feeds, regular feeds, recommendations, recommended users or
 * page, guide infos and an unread count. getListCount reports the page's entry count. The two
 * addAll methods merge another page's pinned feeds, feeds and recommends into this one.
 * getAllPhotos and getAllPhotosCount flatten the pictures of regular feeds only.
 */
package com.obrinor.app.model;

import com.obrinor.app.business.friends.model.CommonFriend;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.model.feed.Recommend;

import java.util.ArrayList;
import java.util.List;

public class SimpleFeedList extends BaseListBean {

	private List<Recommend> recommends;
    private List<FeedItem> feeds;
    private List<FeedItem> topFeeds; // 置顶的数据

    private String category; // 首页频道
    private int unreadNum; // 新消息数
    private int showRec; // 控制推荐好友和推荐主体的显示，若为1，首页显示，并以recommendUsers有无决定显示被推荐者；0：不显示

    private List<CommonFriend> recommendUsers; // 推荐好友
    private PublicPage recommendPage; // 推荐主体
    private ArrayList<GuideInfoBean> guideInfos;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public List<FeedItem> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedItem> feeds) {
        this.feeds = feeds;
    }

    public List<Recommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<Recommend> recommends) {
        this.recommends = recommends;
    }
    
    public List<FeedItem> getTopFeeds() {
        return topFeeds;
    }

    public void setTopFeeds(List<FeedItem> topFeeds) {
        this.topFeeds = topFeeds;
    }

    public int getShowRec() {
        return showRec;
    }

    public void setShowRec(int showRec) {
        this.showRec = showRec;
    }

    public List<CommonFriend> getRecommendUsers() {
        return recommendUsers;
    }

    public void setRecommendUsers(List<CommonFriend> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    public PublicPage getRecommendPage() {
        return recommendPage;
    }

    public void setRecommendPage(PublicPage recommendPage) {
        this.recommendPage = recommendPage;
    }

    /**
     * Counts top feeds plus feeds, plus one when showRec is 1 and either recommendUsers or
     * recommendPage is non-null. Example: 2 top feeds, 10 feeds, showRec 1 and a recommendUsers
     * list give 13. An empty but non-null list still adds the one, and having both adds only one.
     */
    @Override
    public int getListCount() {
        int count = 0;
        if (topFeeds != null) {
        	count += topFeeds.size();
        }
        if (feeds != null) {
        	count += feeds.size();
        }
        if (showRec == 1){
            if (recommendUsers != null){
                count += 1;
            } else if (recommendPage != null){
                count += 1;
            }
        }
        return count;
    }

    /**
     * Returns without change for null or for a bean that is not a SimpleFeedList. Each list is
     * appended to when this page already has one; otherwise this page takes the other page's list
     * object itself, so later changes show in both pages. The other fields are not merged.
     */
    @Override
    public void addAll(BaseListBean bean) {
        if (bean == null || !(bean instanceof SimpleFeedList)) {
            return;
        }
        
        SimpleFeedList list = (SimpleFeedList)bean;
        if (list.getTopFeeds() != null) {
            if (this.topFeeds != null) {
                this.topFeeds.addAll(list.getTopFeeds());
            } else {
                this.topFeeds = list.getTopFeeds();
            }
        }
        
        if (list.getFeeds() != null) {
            if (this.feeds != null) {
                this.feeds.addAll(list.getFeeds());
            } else {
                this.feeds = list.getFeeds();
            }
        }
        
        if (list.getRecommends() != null) {
            if (this.recommends != null) {
                this.recommends.addAll(list.getRecommends());
            } else {
                this.recommends = list.getRecommends();
            }
        }

        
    }

    /**
     * Works like addAll but inserts at index. The same index is used for all three lists, so it
     * must lie between 0 and each list's size, or List.addAll throws IndexOutOfBoundsException.
     * When this page has no list, index is ignored and the other list is taken as it is.
     */
    @Override
    public void addAll(int index, BaseListBean bean) {
        if (bean == null || !(bean instanceof SimpleFeedList)) {
            return;
        }
        
        SimpleFeedList list = (SimpleFeedList)bean;
        if (list.getTopFeeds() != null) {
            if (this.topFeeds != null) {
                this.topFeeds.addAll(index, list.getTopFeeds());
            } else {
                this.topFeeds = list.getTopFeeds();
            }
        }
        
        if (list.getFeeds() != null) {
            if (this.feeds != null) {
                this.feeds.addAll(index, list.getFeeds());
            } else {
                this.feeds = list.getFeeds();
            }
        }
        
        if (list.getRecommends() != null) {
            if (this.recommends != null) {
                this.recommends.addAll(index, list.getRecommends());
            } else {
                this.recommends = list.getRecommends();
            }
        }
    }

    
    public ArrayList<GuideInfoBean> getGuideInfos() {
        return guideInfos;
    }

    public void setGuideInfos(ArrayList<GuideInfoBean> guideInfos) {
        this.guideInfos = guideInfos;
    }

    /**
     * Sums picture counts of regular feeds only, not topFeeds. For example, feeds with 3 pictures,
     * none and 2 pictures give 5.
     */
    public int getAllPhotosCount() {
        if (feeds == null) {
            return 0;
        } else {
            int count = 0;
            for (FeedItem item : feeds) {
                if (item.getPicInfo() != null) {
                    count += item.getPicInfo().size();
                }
            }
            return count;
        }
    }
    
    /**
     * Returns null rather than an empty list when feeds is null. Otherwise it builds one NetPhoto
     * per picture in feed order, copying the feed's id, collected flag, praise count, show time
     * and creator id. praised is never set, so it stays false.
     */
    public ArrayList<NetPhoto> getAllPhotos() {
        if (feeds == null) {
            return null;
        } else {
            ArrayList<NetPhoto> photoDatas = new ArrayList<>();
            NetPhoto photo;
            for (FeedItem item : feeds) {
                if (item.getPicInfo() != null) {
                    for (PicInfo pi: item.getPicInfo()){
                        photo = new NetPhoto();
                        photo.setPicInfo(pi);
                        photo.setFeedId(item.getId());
                        photo.setCollected(item.isCollected());
                        photo.setPraisedNum(item.getPraiseNum());
                        photo.setShowTime(item.getShowCtime());
                        photo.setCollected(item.isCollected());
                        // Expects every feed that has pictures to carry creator info, because
                        // getId is called on it directly.
                        photo.setCreatorId(item.getCreatorInfo().getId());
                        photoDatas.add(photo);
                    }
                }
            }

            return photoDatas;
        }
    }
}
