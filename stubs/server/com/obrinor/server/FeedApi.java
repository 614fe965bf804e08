// Stand-in for the app's backend, for running and testing on this machine: feeds, feed lists, praise, comments, forwards, collections (backend_api.md 2.2, 2.3).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.Feed;
import com.obrinor.server.Store.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Feeds (Store.feeds, new ones through Store.addFeed) and comments (store.feedData). Other areas find and
 * show feeds through the public helpers here: {@link #feed}, {@link #feeds}, {@link #feedList} (one
 * SimpleFeedList page), {@link #view}; the hooks in store.feedData complete feed views (groupInfo,
 * partyInfo...), say whose feeds reach a user's home list, and hear praises, comments and forwards.
 * Lists here: home, latest, hot, hotByCalc, topic, collections, a user's, a group's, a page's.
 */
public final class FeedApi {

    /** A comment on a feed (feedId) or an event (activityId); parentId is the comment replied to. */
    public static class Comment {
        public long id, feedId, activityId, parentId, userId, pageId;
        public String content;
        public long ctime = System.currentTimeMillis();
        public final Set<Long> praisedBy = new LinkedHashSet<Long>();
    }

    /** Adds fields to the view of a feed as viewer sees it (viewer may be null). */
    public interface FeedHook {
        void fill(JsonObject out, Feed f, User viewer, String base);
    }

    /** Says whether a feed by someone else reaches viewer's home list (friends, followed pages, joined groups). */
    public interface HomeHook {
        boolean reaches(Feed f, User viewer);
    }

    /** Hears what users do: "praise", "unpraise", "comment", "forward", "collect", "delete" (c is set for comments). */
    public interface ActionHook {
        void on(String action, User actor, Feed f, Comment c);
    }

    /** The comments and hooks of one store (Store.feedData); the feeds are Store.feeds. */
    public static class Data {
        public final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
        public final List<FeedHook> viewHooks = new ArrayList<FeedHook>();
        public final List<HomeHook> homeHooks = new ArrayList<HomeHook>();
        public final List<ActionHook> actionHooks = new ArrayList<ActionHook>();
        /** The guide tips (guideType) each user has closed or followed: they are not offered again. */
        public final Map<Long, Set<Integer>> guidesDone = new LinkedHashMap<Long, Set<Integer>>();
    }

    private FeedApi() {
    }

    static void register(BackendServer s) {
        s.register("v3.5/self/feed", true, FeedApi::home);
        s.register("v3/guide/op", true, FeedApi::guideOp);
        s.register("v3/feed/latest", false, FeedApi::latest);
        s.register("v3/feed/hot", false, c -> hot(c, feeds(c.store, f -> sportOf(c, f))));
        s.register("v3/feed/hotByCalc", false, c -> hot(c, feeds(c.store, f -> inCategory(c, f))));
        s.register("v3/topic/feeds", false, FeedApi::topicFeeds);
        s.register("v3/feed/collection/list", true, FeedApi::collectionList);
        s.register("v3/user/profile", false, FeedApi::userFeeds);
        s.register("v3/group/feed", false, c -> feedList(c, feeds(c.store, f -> f.source == 2 && f.sourceId == c.lng("groupId", 0) && inCategory(c, f))));
        s.register("v3/page/feed", false, FeedApi::pageFeeds);
        s.register("v3/feed/detail", false, FeedApi::detail);
        s.register("v3/feed/delete/", true, FeedApi::delete);
        s.register("v3/feed/collection", true, FeedApi::collect);
        s.register("v3/feed/praise", true, FeedApi::praise);
        s.register("v3/feed/praise/list", false, FeedApi::praiseList);
        s.register("v3/feed/forward", true, FeedApi::forward);
        s.register("v3/feed/forward/list", false, FeedApi::forwardList);
        s.register("v3/feed/share", true, FeedApi::share);
        s.register("v3/feed/comment/save", true, c -> saveComment(c, c.lng("feedId", 0), 0));
        s.register("v3/feed/comment/list", false, c -> commentList(c, c.lng("feedId", 0), 0));
        s.register("v3/feed/comment/del", true, c -> deleteComment(c, c.lng("commentId", 0)));
        s.register("v3/activity/comment/save", true, c -> saveComment(c, 0, c.lng("activityId", 0)));
        s.register("v3/activity/comment/list", false, c -> commentList(c, 0, c.lng("id", 0)));
        s.register("v3/activity/comment/del", true, c -> deleteComment(c, c.lng("commentId", 0)));
        final Store store = s.store;
        store.statisticsHooks.add((o, u, viewer) -> statistics(store, o, u));
    }

    // ------------------------------------------------------------------ helpers for every area

    /** A feed that exists and is not deleted, or null. */
    public static Feed feed(Store s, long id) {
        Feed f = s.feeds.get(id);
        return f == null || f.deleted ? null : f;
    }

    /** The feeds shown in lists that match, newest first (deleted feeds and silent share forwards left out). */
    public static List<Feed> feeds(Store s, Predicate<Feed> match) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed f : s.feeds.values()) if (!f.deleted && f.source != -1 && match.test(f)) out.add(f);
        Collections.reverse(out);
        return out;
    }

    /** One page of a SimpleFeedList {feeds, topFeeds, cursor...} over all, paged as the client sends it. */
    public static JsonObject feedList(Call c, List<Feed> all) {
        JsonObject o = new JsonObject();
        o.add("feeds", views(c, c.page(all)));
        o.add("topFeeds", new JsonArray());
        o.addProperty("cursor", c.cursor);
        o.addProperty("category", c.has("category") ? c.str("category") : "all");
        return o;
    }

    public static JsonArray views(Call c, List<Feed> feeds) {
        JsonArray a = new JsonArray();
        for (Feed f : feeds) a.add(view(c.store, f, c.user, c.base()));
        return a;
    }

    /** Whether the call's "category" (all, picture, video, article) takes this feed. */
    public static boolean inCategory(Call c, Feed f) {
        String cat = c.has("category") ? c.str("category") : "all";
        switch (cat) {
            case "picture":
                return f.type == 1;
            case "video":
                return f.type == 2;
            case "article":
                return f.type == 3;
            default:
                return true;
        }
    }

    /** Whether the feed is of one of the call's "sportTypes" ("1,5"); true when none are given. */
    static boolean sportOf(Call c, Feed f) {
        String s = c.str("sportTypes");
        if (s == null || s.trim().isEmpty()) return true;
        for (String t : s.split(",")) if (f.sportType != null && t.trim().equals(String.valueOf(f.sportType))) return true;
        return false;
    }

    public static int commentNum(Store s, Feed f) {
        int n = 0;
        for (Comment cm : s.feedData.comments.values()) if (cm.feedId == f.id) n++;
        return n;
    }

    /** Forwards of a feed, silent share forwards included, newest first. */
    public static List<Feed> forwards(Store s, Feed f) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed x : s.feeds.values()) if (!x.deleted && x.type == 4 && x.parentFeedId == f.id) out.add(x);
        Collections.reverse(out);
        return out;
    }

    static void tell(Store s, String action, User actor, Feed f, Comment cm) {
        for (ActionHook h : s.feedData.actionHooks) h.on(action, actor, f, cm);
    }

    // ------------------------------------------------------------------ views

    /** "刚刚", "5分钟前", "3小时前", "昨天 08:30", "05-01 08:30" or "2029-05-01": how the client shows a time. */
    public static String showTime(long t) {
        long ago = System.currentTimeMillis() - t;
        if (ago < 60 * 1000L) return "刚刚";
        if (ago < 60 * 60 * 1000L) return ago / 60000 + "分钟前";
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTimeInMillis(t);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) return ago / 3600000 + "小时前";
            if (days == 1) return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(t));
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** CreatorInfo {id, uname, name, headPhoto, sex, relationType, approvedLevel, pId}: the page when posted as one. */
    static JsonObject creatorView(Store s, Feed f, User viewer, String base) {
        JsonObject o = new JsonObject();
        User u = s.user(f.creator);
        if (f.source == 3) {
            JsonObject page = s.seedById("pages", f.sourceId);
            o.addProperty("id", f.sourceId);
            o.addProperty("name", text(page, "name"));
            o.addProperty("headPhoto", Store.url(text(page, "headPhoto"), base));
            o.addProperty("approvedLevel", page != null && page.has("approvedLevel") ? page.get("approvedLevel").getAsInt() : 1);
            o.addProperty("pId", f.creator);
            o.addProperty("relationType", viewer != null && s.pageFans.getOrDefault(f.sourceId, Collections.emptySet()).contains(viewer.id) ? 0 : -2);
            return o;
        }
        JsonObject uv = s.userView(u, viewer, base);
        o.addProperty("id", u.id);
        o.addProperty("uname", u.id);
        for (String k : new String[]{"name", "headPhoto", "sex", "relationType", "approvedLevel"}) o.add(k, uv.get(k));
        return o;
    }

    /** PicInfo {picId, bmiddle, large, thumbnail: {url, width, height}, descriptions} of one stored picture. */
    static JsonObject picView(Store s, JsonObject img, long picId, String base) {
        String url = Store.url(text(img, "url"), base);
        if (!img.has("width")) {
            int w = 0, h = 0;
            try {
                File file = url.contains(Store.FILES) ? s.file(url.substring(url.lastIndexOf(Store.FILES) + Store.FILES.length())) : null;
                BufferedImage bi = file == null ? null : ImageIO.read(file);
                if (bi != null) {
                    w = bi.getWidth();
                    h = bi.getHeight();
                }
            } catch (Exception e) {
                // not a picture this server can read: sizes stay 0
            }
            img.addProperty("width", w);
            img.addProperty("height", h);
        }
        JsonObject size = new JsonObject();
        size.addProperty("url", url);
        size.add("width", img.get("width"));
        size.add("height", img.get("height"));
        JsonObject o = new JsonObject();
        o.addProperty("picId", picId);
        o.add("bmiddle", size);
        o.add("large", size);
        o.add("thumbnail", size);
        o.add("descriptions", img.has("descriptions") ? img.get("descriptions") : new JsonArray());
        return o;
    }

    /** VideoInfo {videoId, videoUnique, url, headPicUrl, size (KB), timeDuration (s), auditStatus 0: ready}. */
    static JsonObject videoView(Store s, Feed f, String base) {
        JsonObject cover = new JsonObject();
        cover.addProperty("url", f.coverUrl == null ? "" : f.coverUrl);
        JsonObject o = new JsonObject();
        o.addProperty("videoId", f.video.videoId);
        o.addProperty("videoUnique", f.video.videoUnique);
        o.addProperty("url", f.video.url);
        o.add("headPicUrl", picView(s, cover, 0, base).get("large"));
        o.addProperty("size", f.videoSize);
        o.addProperty("timeDuration", f.videoTime);
        o.addProperty("auditStatus", 0);
        o.addProperty("title", f.title == null ? "" : f.title);
        o.addProperty("description", f.content == null ? "" : f.content);
        return o;
    }

    /** PartyInfo {id, title, startTime, endTime, maxNum, address} of a seeded event. */
    static JsonObject party(JsonObject event) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "title", "startTime", "endTime", "maxNum", "address"}) p.add(k, event.get(k));
        return p;
    }

    /** FeedItem as viewer sees it: counts, praised/collected flags, creator, pictures, the forwarded original. */
    public static JsonObject view(Store s, Feed f, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("type", f.type);
        o.addProperty("source", f.source);
        o.addProperty("permission", f.permission);
        o.addProperty("title", f.title == null ? "" : f.title);
        o.addProperty("content", f.content == null ? "" : f.content);
        o.addProperty("ctime", Store.time(f.ctime));
        o.addProperty("showCtime", showTime(f.ctime));
        if (f.sportType != null) o.addProperty("sportType", f.sportType);
        JsonArray topics = new JsonArray();
        for (String t : f.topics) topics.add(t);
        o.add("topics", topics);
        o.addProperty("praiseNum", f.praisedBy.size());
        o.addProperty("commentNum", commentNum(s, f));
        o.addProperty("forwardNum", forwards(s, f).size());
        o.addProperty("readNum", f.readNum);
        boolean praised = viewer != null && f.praisedBy.contains(viewer.id);
        boolean collected = viewer != null && f.collectedBy.containsKey(viewer.id);
        o.addProperty("praised", praised);
        o.addProperty("collected", collected);
        o.addProperty("favorited", collected);
        o.addProperty("delete", f.deleted ? 1 : 0);
        o.add("creatorInfo", creatorView(s, f, viewer, base));
        JsonArray pics = new JsonArray();
        for (int i = 0; i < f.images.size(); i++) pics.add(picView(s, f.images.get(i).getAsJsonObject(), f.id * 100 + i, base));
        o.add("picInfo", pics);
        if (f.video != null) o.add("videoInfo", videoView(s, f, base));
        if (f.type == 4) {
            Feed root = s.feeds.get(f.rootId);
            if (root != null) o.add("retweetFeed", view(s, root, viewer, base));
        }
        for (FeedHook h : s.feedData.viewHooks) h.fill(o, f, viewer, base);
        // A shared card (8 user, 9 page, 10 group, 11 event) shows what was shared.
        if (f.type == 8 && s.user(f.shareId) != null) o.add("userInfo", s.userView(s.user(f.shareId), viewer, base));
        if (f.type == 9 && s.seedById("pages", f.shareId) != null) o.add("pageInfo", PageApi.pageView(s, s.seedById("pages", f.shareId), viewer, base));
        if (f.type == 10 && s.groupData.groups.containsKey(f.shareId)) o.add("groupInfo", GroupApi.view(s, s.groupData.groups.get(f.shareId), viewer, base));
        if (f.type == 11 && s.seedById("events", f.shareId) != null) o.add("partyInfo", party(s.seedById("events", f.shareId)));
        if (f.source == 2 || f.source == 3 || f.source == 4) {
            JsonObject src = new JsonObject();
            src.addProperty("id", f.sourceId);
            GroupApi.Group g = f.source == 2 ? s.groupData.groups.get(f.sourceId) : null;
            JsonObject seeded = f.source == 3 ? s.seedById("pages", f.sourceId) : f.source == 4 ? s.seedById("events", f.sourceId) : null;
            src.addProperty("name", g != null ? g.name : text(seeded, "name"));
            src.addProperty("title", text(seeded, "title"));
            o.add("sourceInfo", src);
        }
        return o;
    }

    // ------------------------------------------------------------------ lists

    /** Home: the user's own feeds and those the home hooks let through (friends, followed pages, groups). */
    static Object home(Call c) {
        User me = c.me();
        Set<Long> friends = c.store.friends.getOrDefault(me.id, Collections.emptySet());
        boolean first = !c.has("cursor") || c.lng("cursor", 0) == 0;
        JsonObject o = feedList(c, feeds(c.store, f -> inCategory(c, f) && (f.source == 1 && (f.creator == me.id || friends.contains(f.creator))
                || f.source == 3 && c.store.pageFans.getOrDefault(f.sourceId, Collections.emptySet()).contains(me.id) || reachesHome(c.store, f, me))));
        JsonArray guides = new JsonArray();
        if (first) guides.addAll(guides(c.store, me));
        o.add("guideInfos", guides);
        // The recommend row takes the third place, so it comes with a first page of three feeds or more.
        o.addProperty("showRec", 0);
        if (first && o.getAsJsonArray("feeds").size() >= 3) {
            List<JsonObject> people = FriendApi.recommend(c.store, me, Collections.<Long>emptySet(), c.base());
            JsonObject page = null;
            for (JsonElement e : c.store.seed("pages")) {
                if (page == null && !c.store.pageFans.getOrDefault(e.getAsJsonObject().get("id").getAsLong(), Collections.emptySet()).contains(me.id)) {
                    page = PageApi.pageView(c.store, e.getAsJsonObject(), me, c.base());
                }
            }
            if (!people.isEmpty()) {
                JsonArray users = new JsonArray();
                for (JsonObject u : people.subList(0, Math.min(10, people.size()))) users.add(u);
                o.add("recommendUsers", users);
                o.addProperty("showRec", 1);
            } else if (page != null) {
                o.add("recommendPage", page);
                o.addProperty("showRec", 1);
            }
        }
        return o;
    }

    /** Tips for what the user has not done yet, each until closed or followed: post a first feed, add a head photo, find friends. */
    static JsonArray guides(Store s, User me) {
        Set<Integer> done = s.feedData.guidesDone.getOrDefault(me.id, Collections.emptySet());
        JsonArray a = new JsonArray();
        if (!done.contains(4) && feeds(s, f -> f.creator == me.id).isEmpty()) a.add(guide(4, "发布第一条动态", "记录你的运动，和朋友们分享"));
        if (!done.contains(3) && (me.headPhoto == null || me.headPhoto.isEmpty())) a.add(guide(3, "上传头像", "有头像的人更容易被认出来"));
        if (!done.contains(1) && s.friends.getOrDefault(me.id, Collections.emptySet()).isEmpty()) a.add(guide(1, "找通讯录好友", "看看哪些朋友也在这里"));
        return a;
    }

    private static JsonObject guide(int type, String title, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("guideType", type);
        o.addProperty("title", title);
        o.addProperty("content", content);
        return o;
    }

    /** {guideType, op: 1 closed, 2 followed}: either way the tip is done. */
    static Object guideOp(Call c) {
        User me = c.me();
        int type = c.num("guideType", 0);
        if (type < 1 || type > 4) throw new ApiException(1006, "没有这种提示: " + type);
        c.store.feedData.guidesDone.computeIfAbsent(me.id, k -> new LinkedHashSet<Integer>()).add(type);
        return null;
    }

    static boolean reachesHome(Store s, Feed f, User viewer) {
        for (HomeHook h : s.feedData.homeHooks) if (h.reaches(f, viewer)) return true;
        return false;
    }

    static Object latest(Call c) {
        return feedList(c, feeds(c.store, f -> f.permission == 0 && sportOf(c, f) && inCategory(c, f)));
    }

    /** Public feeds by heat (praises, comments twice, forwards three times, reads a tenth), the newest first on a tie. */
    static Object hot(Call c, List<Feed> all) {
        final Map<Feed, Double> heat = new LinkedHashMap<Feed, Double>();
        for (Feed f : all) {
            if (f.permission == 0) heat.put(f, f.praisedBy.size() + 2.0 * commentNum(c.store, f) + 3.0 * forwards(c.store, f).size() + f.readNum / 10.0);
        }
        List<Feed> sorted = new ArrayList<Feed>(heat.keySet());
        Collections.sort(sorted, new Comparator<Feed>() {
            public int compare(Feed a, Feed b) {
                int d = Double.compare(heat.get(b), heat.get(a));
                return d != 0 ? d : Long.compare(b.id, a.id);
            }
        });
        return feedList(c, sorted);
    }

    /** A topic's feeds (by topic name, or #name# in the text): featured (most praised) in topFeeds on the first page, then all, newest first. */
    static Object topicFeeds(Call c) {
        String name = c.need("name").replace("#", "");
        List<Feed> all = feeds(c.store, f -> f.topics.contains(name) || f.content != null && f.content.contains("#" + name + "#"));
        JsonObject o = feedList(c, all);
        if (!c.has("cursor") || c.lng("cursor", 0) == 0) {
            List<Feed> top = new ArrayList<Feed>();
            for (Feed f : all) if (f.praisedBy.size() > 0) top.add(f);
            Collections.sort(top, (a, b) -> b.praisedBy.size() - a.praisedBy.size());
            o.add("topFeeds", views(c, top.subList(0, Math.min(3, top.size()))));
        }
        return o;
    }

    /** The user's collections, the last collected first; a feed deleted since shows as deleted. */
    static Object collectionList(Call c) {
        final User me = c.me();
        List<Feed> all = new ArrayList<Feed>();
        for (Feed f : c.store.feeds.values()) if (f.collectedBy.containsKey(me.id)) all.add(f);
        Collections.sort(all, (a, b) -> Long.compare(b.collectedBy.get(me.id), a.collectedBy.get(me.id)));
        return feedList(c, all);
    }

    /** A user's own feeds (not those posted as a page or in a group), by category; uname defaults to the caller. */
    static Object userFeeds(Call c) {
        long uname = c.lng("uname", c.user == null ? 0 : c.user.id);
        if (c.store.user(uname) == null) throw new ApiException(1001, "该用户不存在");
        return feedList(c, feeds(c.store, f -> f.creator == uname && f.source == 1 && inCategory(c, f)));
    }

    static Object pageFeeds(Call c) {
        long page = c.lng("commonPageId", 0);
        return feedList(c, feeds(c.store, f -> f.source == 3 && f.sourceId == page && inCategory(c, f)));
    }

    // ------------------------------------------------------------------ one feed

    private static Feed need(Call c, long id) {
        Feed f = feed(c.store, id);
        if (f == null) throw new ApiException(1401, "该动态不存在");
        return f;
    }

    /** Whether u may delete or edit f: its creator (also when posted as a page). */
    public static boolean owns(User u, Feed f) {
        return u != null && f.creator == u.id;
    }

    /** A deleted feed comes back with delete 1 and an unknown one as no result: the client shows "该动态不存在" for both. */
    static Object detail(Call c) {
        Feed f = c.store.feeds.get(c.lng("id", 0));
        if (f == null) return null;
        if (!f.deleted) f.readNum++;
        return view(c.store, f, c.user, c.base());
    }

    static Object delete(Call c) {
        User me = c.me();
        Feed f = need(c, c.lng("id", 0));
        if (!owns(me, f)) throw new ApiException(1403, "只能删除自己的动态");
        f.deleted = true;
        tell(c.store, "delete", me, f, null);
        return null;
    }

    static Object collect(Call c) {
        User me = c.me();
        long id = c.lng("id", 0);
        if (c.num("opType", 0) == 1) {
            Feed f = c.store.feeds.get(id);
            if (f == null || f.collectedBy.remove(me.id) == null) throw new ApiException(1404, "没有收藏该动态");
            return null;
        }
        Feed f = need(c, id);
        if (f.collectedBy.containsKey(me.id)) throw new ApiException(1405, "已经收藏过了");
        f.collectedBy.put(me.id, c.store.nextId("collect", 1));
        tell(c.store, "collect", me, f, null);
        return null;
    }

    /** A toggle: type 1 a feed (or a photo of it), 2 a comment. */
    static Object praise(Call c) {
        User me = c.me();
        long id = c.lng("id", 0);
        if (c.num("type", 1) == 2) {
            Comment cm = c.store.feedData.comments.get(id);
            if (cm == null) throw new ApiException(1406, "该评论不存在");
            boolean on = cm.praisedBy.add(me.id) || !cm.praisedBy.remove(me.id);
            tell(c.store, on ? "praise" : "unpraise", me, c.store.feeds.get(cm.feedId), cm);
            return null;
        }
        Feed f = need(c, id);
        boolean on = f.praisedBy.add(me.id) || !f.praisedBy.remove(me.id);
        tell(c.store, on ? "praise" : "unpraise", me, f, null);
        return null;
    }

    static JsonArray userViews(Call c, List<Long> ids) {
        JsonArray a = new JsonArray();
        for (Long id : c.page(ids)) a.add(c.store.userView(c.store.user(id), c.user, c.base()));
        return a;
    }

    static Object praiseList(Call c) {
        List<Long> ids = new ArrayList<Long>(need(c, c.lng("feedId", 0)).praisedBy);
        Collections.reverse(ids);
        return userViews(c, ids);
    }

    static Object forwardList(Call c) {
        List<Long> ids = new ArrayList<Long>();
        for (Feed x : forwards(c.store, need(c, c.lng("feedId", 0)))) ids.add(x.creator);
        return userViews(c, ids);
    }

    /** A forward (type 4) of parentFeedId; source -1 only counts a share made outside the app. */
    static Object forward(Call c) {
        User me = c.me();
        Feed parent = need(c, c.lng("parentFeedId", 0));
        Feed f = new Feed();
        f.creator = me.id;
        f.type = 4;
        f.source = c.num("source", 1);
        f.sourceId = c.lng("sourceId", 0);
        f.content = c.has("comment") ? c.str("comment") : "";
        f.parentFeedId = parent.id;
        f.rootId = parent.type == 4 ? parent.rootId : parent.id;
        c.store.addFeed(f);
        tell(c.store, "forward", me, parent, null);
        return f.id;
    }

    /** A card (type = shareType: 8 user, 9 page, 10 group, 11 event) with the user's words. */
    static Object share(Call c) {
        User me = c.me();
        Feed f = new Feed();
        f.creator = me.id;
        f.type = c.num("shareType", 0);
        if (f.type < 8 || f.type > 11) throw new ApiException(1006, "不支持的分享类型");
        f.shareId = c.lng("shareId", 0);
        boolean exists = f.type == 8 ? c.store.user(f.shareId) != null : f.type == 9 ? c.store.seedById("pages", f.shareId) != null
                : f.type == 10 ? c.store.groupData.groups.containsKey(f.shareId) : c.store.seedById("events", f.shareId) != null;
        if (!exists) throw new ApiException(1401, "分享的内容不存在");
        f.source = c.num("source", 1);
        f.sourceId = c.lng("sourceIds", 0);
        f.content = c.has("content") ? c.str("content") : "";
        c.store.addFeed(f);
        return f.id;
    }

    // ------------------------------------------------------------------ comments

    /** Comment {id, feedId, activityId, content, showTime, praiseNum, praised, pageComment, user, parentComment}. */
    public static JsonObject commentView(Store s, Comment cm, User viewer, String base, boolean withParent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", cm.id);
        o.addProperty("feedId", cm.feedId);
        o.addProperty("activityId", cm.activityId);
        o.addProperty("content", cm.content);
        o.addProperty("showTime", showTime(cm.ctime));
        o.addProperty("praiseNum", cm.praisedBy.size());
        o.addProperty("praised", viewer != null && cm.praisedBy.contains(viewer.id));
        o.addProperty("pageComment", cm.pageId > 0);
        JsonObject user;
        if (cm.pageId > 0) {
            JsonObject page = s.seedById("pages", cm.pageId);
            user = new JsonObject();
            user.addProperty("id", cm.pageId);
            user.addProperty("name", text(page, "name"));
            user.addProperty("nickname", text(page, "name"));
            user.addProperty("headPhoto", Store.url(text(page, "headPhoto"), base));
            user.addProperty("pId", cm.userId);
        } else {
            user = s.userView(s.user(cm.userId), viewer, base);
        }
        o.add("user", user);
        Comment parent = s.feedData.comments.get(cm.parentId);
        if (withParent && parent != null) o.add("parentComment", commentView(s, parent, viewer, base, false));
        return o;
    }

    static Object saveComment(Call c, long feedId, long activityId) {
        User me = c.me();
        Feed f = feedId > 0 ? need(c, feedId) : null;
        if (activityId > 0 && c.store.seedById("events", activityId) == null) throw new ApiException(1407, "该活动不存在");
        if (feedId <= 0 && activityId <= 0) throw new ApiException(400, "缺少参数 feedId");
        String content = c.need("content");
        if (units(content) > 400) throw new ApiException(1006, "评论不能超过400字符");
        Comment cm = new Comment();
        cm.parentId = c.lng("parentId", 0);
        Comment parent = c.store.feedData.comments.get(cm.parentId);
        if (cm.parentId > 0 && (parent == null || parent.feedId != feedId || parent.activityId != activityId)) {
            throw new ApiException(1406, "该评论不存在");
        }
        cm.id = c.store.nextId("comment", 1);
        cm.feedId = feedId;
        cm.activityId = activityId;
        cm.userId = me.id;
        cm.pageId = c.lng("pageId", 0);
        cm.content = content;
        c.store.feedData.comments.put(cm.id, cm);
        tell(c.store, "comment", me, f, cm);
        return cm.id;
    }

    /** The comments of a feed or an event, newest first. */
    static Object commentList(Call c, long feedId, long activityId) {
        if (feedId > 0) need(c, feedId);
        List<Comment> all = new ArrayList<Comment>();
        for (Comment cm : c.store.feedData.comments.values()) {
            if (feedId > 0 ? cm.feedId == feedId : cm.activityId == activityId) all.add(cm);
        }
        Collections.reverse(all);
        JsonArray a = new JsonArray();
        for (Comment cm : c.page(all)) a.add(commentView(c.store, cm, c.user, c.base(), true));
        return a;
    }

    /** Length as the client counts it: a Chinese character (or any other wide one) two, anything else one. */
    static int units(String text) {
        int n = 0;
        for (char ch : text.toCharArray()) n += ch >= 0x2E80 ? 2 : 1;
        return n;
    }

    /** Its writer, or the owner of the feed it is on, may delete a comment. */
    static Object deleteComment(Call c, long id) {
        User me = c.me();
        Comment cm = c.store.feedData.comments.get(id);
        if (cm == null) throw new ApiException(1406, "该评论不存在");
        Feed f = c.store.feeds.get(cm.feedId);
        if (cm.userId != me.id && (f == null || !owns(me, f))) throw new ApiException(1403, "只能删除自己的评论");
        c.store.feedData.comments.remove(id);
        return null;
    }

    // ------------------------------------------------------------------ counts on the "Mine" tab

    static void statistics(Store s, JsonObject o, User u) {
        int[] n = new int[4];
        for (Feed f : feeds(s, f -> f.creator == u.id && f.source == 1)) {
            n[0]++;
            if (f.type >= 1 && f.type <= 3) n[f.type]++;
        }
        int collections = 0;
        for (Feed f : s.feeds.values()) if (f.collectedBy.containsKey(u.id)) collections++;
        o.addProperty("feeds_num", n[0]);
        o.addProperty("photos_num", n[1]);
        o.addProperty("videos_num", n[2]);
        o.addProperty("articles_num", n[3]);
        o.addProperty("collections_num", collections);
    }
}
