/*
 * Holds one search response split by kind: feeds, users, topics, activities, friends, groups,
 * pages and suggested keywords, plus a count field for six of these kinds. getListCount sums the
 * lengths of whichever lists are present. The two addAll methods fold another SearchResult's lists
 * into the ones this object already holds. The count fields are only read and written through
 * their getters and setters; neither the merges nor getListCount touch them, so they keep whatever
 * was last set on this object.
 */
package com.obrinor.app.model.search;

import com.obrinor.app.model.Action;
import com.obrinor.app.model.BaseListBean;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;

import java.util.List;

public class SearchResult extends BaseListBean {
    private List<FeedItem> feeds;
    /**
     * Is a raw List. setUsers accepts List<User> but getUsers returns it untyped, and addAll
     * merges elements from another result's users without any type check.
     */
    private List users;// 用户列表
    private List<Topic> topics;// 话题列表
    private List<Action> activities;// 活动列表
    private List<User> friends;// 好友列表
    private List<GroupInfo> groups;// 搜索出来的群组列表
    private List<PublicPage> pages;// 搜索出来的page

    private List<String> keywords;// 推荐关键字
    /**
     * These totals are set from outside. getListCount does not use them and counts the loaded
     * lists instead.
     */
    private int activityCount;
    private int feedCount;
    private int friendCount;
    private int groupCount; // <!>群组数量
    private int userCount;// 搜索结果用户数量
    private int pageCount;// 搜索结果page数量

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public List<FeedItem> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedItem> feeds) {
        this.feeds = feeds;
    }

    /**
     * Returns the raw list, so callers must cast the elements themselves.
     */
    @SuppressWarnings("rawtypes")
    public List getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<PublicPage> getPages() {
        return pages;
    }

    public void setPages(List<PublicPage> pages) {
        this.pages = pages;
    }

    public List<User> getFriends() {
        return friends;
    }

    public void setFriends(List<User> friends) {
        this.friends = friends;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public List<Action> getActivities() {
        return activities;
    }

    public void setActivities(List<Action> activities) {
        this.activities = activities;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int getListCount() {
        // Adds the sizes of all eight lists and skips null ones. Keywords count as items too, so 2
        // keywords and 3 users give 5.
        int count = 0;
        if (keywords != null) {
            count += keywords.size();
        }
        if (pages != null) {
            count += pages.size();
        }
        if (users != null) {
            count += users.size();
        }
        if (feeds != null) {
            count += feeds.size();
        }
        if (groups != null) {
            count += groups.size();
        }
        if (activities != null) {
            count += activities.size();
        }
        if (friends != null) {
            count += friends.size();
        }
        if (topics != null) {
            count += topics.size();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addAll(BaseListBean listBean) {
        // A null argument leaves every list unchanged.
        if (listBean != null) {
            // The cast is unchecked. A BaseListBean that is not a SearchResult throws
            // ClassCastException here.
            SearchResult result = (SearchResult) listBean;

            // Each kind merges only when both sides are non-null. A list that is null here stays
            // null, and the incoming items of that kind are dropped.
            if (feeds != null && result.feeds != null) {
                feeds.addAll(result.feeds);
            }
            if (users != null && result.users != null) {
                users.addAll(result.users);
            }
            if (keywords != null && result.keywords != null) {
                keywords.addAll(result.keywords);
            }
            if (pages != null && result.pages != null) {
                pages.addAll(result.pages);
            }
            if (activities != null && result.activities != null) {
                activities.addAll(result.activities);
            }
            if (friends != null && result.friends != null) {
                friends.addAll(result.friends);
            }
            if (groups != null && result.groups != null) {
                groups.addAll(result.groups);
            }
            if (topics != null && result.topics != null) {
                topics.addAll(result.topics);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addAll(int index, BaseListBean listBean) {
        // A null argument leaves every list unchanged.
        if (listBean != null) {
            // Uses the same unchecked cast as addAll above, so a non-SearchResult argument throws
            // ClassCastException.
            SearchResult result = (SearchResult) listBean;

            // One index is used for all eight lists. It must lie between 0 and the size of every
            // non-null list being merged, or List.addAll throws IndexOutOfBoundsException. For
            // example, index 0 puts the incoming items first in each list.
            if (feeds != null && result.feeds != null) {
                feeds.addAll(index, result.feeds);
            }
            if (users != null && result.users != null) {
                users.addAll(index, result.users);
            }
            if (keywords != null && result.keywords != null) {
                keywords.addAll(index, result.keywords);
            }
            if (pages != null && result.pages != null) {
                pages.addAll(index, result.pages);
            }
            if (activities != null && result.activities != null) {
                activities.addAll(index, result.activities);
            }
            if (friends != null && result.friends != null) {
                friends.addAll(index, result.friends);
            }
            if (groups != null && result.groups != null) {
                groups.addAll(index, result.groups);
            }
            if (topics != null && result.topics != null) {
                topics.addAll(index, result.topics);
            }
        }
    }
}
