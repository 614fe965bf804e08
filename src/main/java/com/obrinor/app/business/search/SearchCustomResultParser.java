/*
 * Parses a search response JSON into a SearchResult and reports back through the given Handler. On
 * success it sends message what 0 with the result in a Bundle under "extra". A JSONException sends
 * what 1 with no data. The counts default to 0 when missing. Each list is set only when its key is
 * present and holds an array, so an absent list leaves its SearchResult setter uncalled.
 */
package com.obrinor.app.business.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrinor.app.model.Action;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.net.NetClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 搜索结果的自定义解析数据处理
 */
public class SearchCustomResultParser implements NetClient.CustomResultCallback {

    @Override
    public void customParser(String result, Handler handler) {
        try {
            // A result that is not a JSON object throws here, and the catch block reports what 1.
            JSONObject json = new JSONObject(result);
            SearchResult searchResult = new SearchResult();
            // optInt gives 0 for a missing or non-numeric count, so absent counts never fail the
            // parse.
            searchResult.setUserCount(json.optInt("userCount"));
            searchResult.setPageCount(json.optInt("pageCount"));
            searchResult.setFriendCount(json.optInt("friendCount"));
            searchResult.setGroupCount(json.optInt("groupCount"));
            searchResult.setActivityCount(json.optInt("activityCount"));
            searchResult.setFeedCount(json.optInt("feedCount"));
            // One Gson instance maps every element below. Each element is serialized back to a
            // string and decoded into its model class.
            Gson gson = new GsonBuilder().create();

            // The "users" array mixes people and public pages, told apart by "classify": 2 gives a
            // PublicPage and 1 gives a User. Any other value or a missing "classify" drops the
            // element, so [{classify:1},{classify:3}] gives one User.
            if (json.has("users")) {
                JSONArray usersJs = json.optJSONArray("users");
                if (usersJs != null) {
                    List users = new ArrayList<>();
                    for (int i = 0; i < usersJs.length(); i++) {
                        JSONObject obj = usersJs.optJSONObject(i);
                        // getInt throws a JSONException when "classify" cannot be read as an int,
                        // which sends what 1 for the whole response.
                        if (obj.has("classify") && obj.getInt("classify") == 2) {
                            PublicPage page = gson.fromJson(obj.toString(), PublicPage.class);
                            users.add(page);
                        } else if (obj.has("classify") && obj.getInt("classify") == 1) {
                            User user = gson.fromJson(obj.toString(), User.class);
                            users.add(user);
                        }
                    }
                    searchResult.setUsers(users);
                }
            }

            // Each keyword is stored in its string form, in array order.
            if (json.has("keywords")) {
                JSONArray optJSONArray = json.optJSONArray("keywords");
                if (optJSONArray != null) {
                    List<String> keywords = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        keywords.add(optJSONArray.optString(i));
                    }
                    searchResult.setKeywords(keywords);
                }
            }

            // Feeds are decoded one element at a time into FeedItem. The pages, friends, groups,
            // activities and topics blocks below follow the same pattern.
            if (json.has("feeds")) {
                JSONArray optJSONArray = json.optJSONArray("feeds");
                if (optJSONArray != null) {
                    List<FeedItem> feeds = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        FeedItem feedItem = gson.fromJson(optJSONArray.optJSONObject(i).toString(), FeedItem.class);
                        feeds.add(feedItem);
                    }
                    searchResult.setFeeds(feeds);
                }
            }

            // The "pages" array holds PublicPage objects only, with no classify check.
            if (json.has("pages")) {
                JSONArray optJSONArray = json.optJSONArray("pages");
                if (optJSONArray != null) {
                    List<PublicPage> pages = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        PublicPage page = gson.fromJson(optJSONArray.optJSONObject(i).toString(), PublicPage.class);
                        pages.add(page);
                    }
                    searchResult.setPages(pages);
                }
            }
            // The "friends" array is decoded as User objects.
            if (json.has("friends")) {
                JSONArray optJSONArray = json.optJSONArray("friends");
                if (optJSONArray != null) {
                    List<User> friends = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        User user = gson.fromJson(optJSONArray.optJSONObject(i).toString(), User.class);
                        friends.add(user);
                    }
                    searchResult.setFriends(friends);
                }
            }
            // The "groups" array is decoded as GroupInfo objects.
            if (json.has("groups")) {
                JSONArray optJSONArray = json.optJSONArray("groups");
                if (optJSONArray != null) {
                    List<GroupInfo> groups = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        GroupInfo groupInfo = gson.fromJson(optJSONArray.optJSONObject(i).toString(), GroupInfo.class);
                        groups.add(groupInfo);
                    }
                    searchResult.setGroups(groups);
                }
            }

            // The "activities" array is decoded into Action objects.
            if (json.has("activities")) {
                JSONArray optJSONArray = json.optJSONArray("activities");
                if (optJSONArray != null) {
                    List<Action> activities = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        Action action = gson.fromJson(optJSONArray.optJSONObject(i).toString(), Action.class);
                        activities.add(action);
                    }
                    searchResult.setActivities(activities);
                }
            }

            // The "topics" array is decoded into Topic objects.
            if (json.has("topics")) {
                JSONArray optJSONArray = json.optJSONArray("topics");
                if (optJSONArray != null) {
                    List<Topic> topics = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        Topic topic = gson.fromJson(optJSONArray.optJSONObject(i).toString(), Topic.class);
                        topics.add(topic);
                    }
                    searchResult.setTopics(topics);
                }
            }

            // The receiver reads the result back with the key "extra" when what is 0.
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putSerializable("extra", searchResult);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
