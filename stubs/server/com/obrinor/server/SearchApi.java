// Stand-in for the app's backend, for running and testing on this machine: search, suggestions and hot keywords (backend_api.md 2.9).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.Feed;
import com.obrinor.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search over what is stored: users by nickname, pages (seed) by name, public feeds by text, title or topic,
 * friends, groups and topics. Matching ignores case. Hot keywords are the keywords searched most, per classify.
 */
public final class SearchApi {

    /** The search data of one store (Store.searchData). */
    public static class Data {
        /** classify -> keyword -> times searched; a keyword searched again moves to the end. */
        public final Map<Integer, LinkedHashMap<String, Integer>> searched = new HashMap<Integer, LinkedHashMap<String, Integer>>();
    }

    private SearchApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/search", false, SearchApi::search);
        s.register("v3/search/hotKeywords", false, SearchApi::hotKeywords);
    }

    static boolean matches(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** Keywords searched with a classify, the most searched first (the latest first on a tie). */
    static List<String> hot(Store s, int classify) {
        LinkedHashMap<String, Integer> counts = s.searchData.searched.get(classify);
        final List<Map.Entry<String, Integer>> all = new ArrayList<Map.Entry<String, Integer>>();
        if (counts != null) all.addAll(counts.entrySet());
        Collections.reverse(all);
        final List<Map.Entry<String, Integer>> latest = new ArrayList<Map.Entry<String, Integer>>(all);
        Collections.sort(all, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                int d = b.getValue() - a.getValue();
                return d != 0 ? d : latest.indexOf(a) - latest.indexOf(b);
            }
        });
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : all) out.add(e.getKey());
        return out;
    }

    /** SearchKeyword list [{name}] (no time: a time marks a local history row). */
    static Object hotKeywords(Call c) {
        JsonArray a = new JsonArray();
        for (String k : c.page(hot(c.store, c.num("classify", 0)))) {
            JsonObject o = new JsonObject();
            o.addProperty("name", k);
            a.add(o);
        }
        return a;
    }

    static List<User> users(Store s, String keyword) {
        List<User> out = new ArrayList<User>();
        for (User u : s.users.values()) if (matches(u.nickname, keyword)) out.add(u);
        return out;
    }

    static List<JsonObject> pages(Store s, String keyword) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.seed("pages")) if (matches(e.getAsJsonObject().get("name").getAsString(), keyword)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Public feeds whose text, title or a topic has the keyword; subType > 0 keeps that feed type (1 photo, 2 video, 3 article). */
    static List<Feed> feeds(Store s, final String keyword, final int subType) {
        return FeedApi.feeds(s, f -> f.permission == 0 && (subType <= 0 || f.type == subType)
                && (matches(f.content, keyword) || matches(f.title, keyword) || matches(String.join(" ", f.topics), keyword)));
    }

    /** Topics {id, name, wholeName} of public feeds that have the keyword, the most used first; ids as v3/topic/hotTopics gives them. */
    static JsonArray topics(Call c, String keyword) {
        final Map<String, Long> ids = new LinkedHashMap<String, Long>();
        final Map<String, Integer> uses = new HashMap<String, Integer>();
        for (Feed f : c.store.feeds.values()) {
            for (String t : f.topics) {
                if (!ids.containsKey(t)) ids.put(t, (long) ids.size() + 1);
                if (!f.deleted && f.permission == 0 && matches(t, keyword)) uses.put(t, uses.containsKey(t) ? uses.get(t) + 1 : 1);
            }
        }
        List<String> found = new ArrayList<String>(uses.keySet());
        Collections.sort(found, (a, b) -> uses.get(b) - uses.get(a));
        return MainApi.topicViews(c.page(found), ids);
    }

    private static JsonArray userViews(Call c, List<User> users) {
        JsonArray a = new JsonArray();
        for (User u : users) a.add(c.store.userView(u, c.user, c.base()));
        return a;
    }

    private static JsonArray pageViews(Call c, List<JsonObject> pages) {
        JsonArray a = new JsonArray();
        for (JsonObject p : pages) a.add(PageApi.pageView(c.store, p, c.user, c.base()));
        return a;
    }

    /**
     * SearchResult. Without classify: suggestions (searched keywords, users, pages). 0 all (pages, users, feeds),
     * 1 users and pages in "users", 2 pages, 3 my friends, 4 groups, 7 feeds (type = feed type), 8 topics.
     * Each list is one page (pageNum, pageSize); the counts are the totals. Lists the classify has no part in are [].
     */
    static Object search(Call c) {
        String keyword = c.need("keyword");
        boolean advise = !c.has("classify");
        int classify = c.num("classify", 0);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"users", "friends", "pages", "groups", "activities", "feeds", "topics", "keywords"}) o.add(k, new JsonArray());
        if (advise) {
            List<String> keywords = new ArrayList<String>();
            for (String k : hot(c.store, 0)) if (matches(k, keyword)) keywords.add(k);
            JsonArray a = new JsonArray();
            for (String k : c.page(keywords)) a.add(k);
            o.add("keywords", a);
            o.add("users", userViews(c, c.page(users(c.store, keyword))));
            o.add("pages", pageViews(c, c.page(pages(c.store, keyword))));
            return o;
        }
        if (c.num("pageNum", 1) == 1) {
            LinkedHashMap<String, Integer> counts = c.store.searchData.searched.get(classify);
            if (counts == null) c.store.searchData.searched.put(classify, counts = new LinkedHashMap<String, Integer>());
            Integer n = counts.remove(keyword);
            counts.put(keyword, n == null ? 1 : n + 1);
        }
        List<User> users = users(c.store, keyword);
        List<JsonObject> pages = pages(c.store, keyword);
        switch (classify) {
            case 0:
                List<Feed> feeds = feeds(c.store, keyword, 0);
                o.add("pages", pageViews(c, c.page(pages)));
                o.add("users", userViews(c, c.page(users)));
                o.add("feeds", FeedApi.views(c, c.page(feeds)));
                o.addProperty("feedCount", feeds.size());
                break;
            case 1:
                List<Object> both = new ArrayList<Object>(users);
                both.addAll(pages);
                JsonArray a = new JsonArray();
                for (Object x : c.page(both)) {
                    a.add(x instanceof User ? c.store.userView((User) x, c.user, c.base()) : PageApi.pageView(c.store, (JsonObject) x, c.user, c.base()));
                }
                o.add("users", a);
                break;
            case 2:
                o.add("pages", pageViews(c, c.page(pages)));
                break;
            case 3:
                List<User> friends = new ArrayList<User>();
                Set<Long> mine = c.store.friends.get(c.me().id);
                for (User u : users) if (mine != null && mine.contains(u.id)) friends.add(u);
                o.add("friends", userViews(c, c.page(friends)));
                o.addProperty("friendCount", friends.size());
                break;
            case 4:
                JsonArray groups = new JsonArray();
                List<GroupApi.Group> found = new ArrayList<GroupApi.Group>();
                for (GroupApi.Group g : c.store.groupData.groups.values()) if (matches(g.name, keyword)) found.add(g);
                for (GroupApi.Group g : c.page(found)) groups.add(GroupApi.view(c.store, g, c.user, c.base()));
                o.add("groups", groups);
                o.addProperty("groupCount", found.size());
                break;
            case 7:
                List<Feed> typed = feeds(c.store, keyword, c.num("type", 0));
                o.add("feeds", FeedApi.views(c, c.page(typed)));
                o.addProperty("feedCount", typed.size());
                break;
            case 8:
                o.add("topics", topics(c, keyword));
                break;
            default:
                throw new ApiException(1601, "不支持的搜索类型: " + classify);
        }
        o.addProperty("userCount", users.size());
        o.addProperty("pageCount", pages.size());
        return o;
    }
}
