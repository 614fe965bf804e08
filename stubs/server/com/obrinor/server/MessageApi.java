// Stand-in for the app's backend, for running and testing on this machine: notices, praises, requests, letters (chat) and unread counts (backend_api.md 2.8).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.FeedApi.Comment;
import com.obrinor.server.Store.Feed;
import com.obrinor.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages. A side of a message is a user (type 1) or a public page (type 2, acted for by its creator).
 * Notifications come from what other areas keep or do: praises, comments and forwards are heard through
 * FeedApi's action hooks, @mentions in feeds and pending friend requests are picked up from the store
 * ({@link #sync}); other areas call {@link #notify} and register a {@link RequestHandler} for the requests
 * they send. System letters are seed("systemLetters"), from a page to everyone.
 */
public final class MessageApi {

    /** A notification of a SimpleMessage type (backend_api.md section 6) to a side, from a side. */
    public static class Message {
        public long id, toId, fromId, objectId;
        public int toType = 1, fromType = 1, type, feedType;
        public String objectTitle, imgUrl, content, applyReason, url;
        /** null while a request waits; 1 accepted, 2 ignored. */
        public Integer accept;
        public boolean unread = true;
        public long ctime = System.currentTimeMillis();
    }

    /** A private letter; each side deletes only its own copy. */
    public static class Letter {
        public long id, sendId, receiveId;
        public int sendType, receiveType;
        public String content;
        public boolean unread = true, deletedBySender, deletedByReceiver;
        public long ctime = System.currentTimeMillis();
    }

    /** What accepting (or ignoring) a request does in its own area, e.g. making the two users friends. */
    public interface RequestHandler {
        void process(Store store, Message m, boolean accept);
    }

    /** The message data of one store (Store.messageData). */
    public static class Data {
        public final List<Message> messages = new ArrayList<Message>();
        public final List<Letter> letters = new ArrayList<Letter>();
        /** By request type (3 group application, 4 group invitation, 5 friend request, 26 event invitation): its area's answer. */
        public final Map<Integer, RequestHandler> requestHandlers = new HashMap<Integer, RequestHandler>();
        /** Feeds already looked at for @mentions. */
        public final Set<Long> scannedFeeds = new HashSet<Long>();
    }

    private MessageApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/msg/unReadCount", true, MessageApi::unreadCount);
        s.register("v3/msg/notice/list", true, c -> list(c, 3));
        s.register("v3/msg/praise/list", true, c -> list(c, 1));
        s.register("v3/msg/request/list", true, c -> list(c, 4));
        s.register("v3/msg/sysLetter/list", true, MessageApi::systemLetters);
        s.register("v3/msg/request/process", true, MessageApi::process);
        s.register("v3/msg/letter/list", true, MessageApi::conversations);
        s.register("v3/msg/letter/chat/list", true, MessageApi::chat);
        s.register("v3/msg/letter/save", true, MessageApi::save);
        s.register("v3/msg/remove", true, MessageApi::remove);
        s.register("v3/msg/delete", true, MessageApi::delete);
        final Store store = s.store;
        store.feedData.actionHooks.add((action, actor, f, cm) -> heard(store, action, actor, f, cm));
        store.messageData.requestHandlers.put(5, (st, m, accept) -> FriendApi.answer(st, m.fromId, m.toId, accept));
        // The page's unread counts, for the one who runs it (the badges of "my pages").
        store.pageViewHooks.add((o, p, viewer) -> {
            if (viewer != null && PageApi.creator(p) == viewer.id) counts(store, new long[]{2, p.get("id").getAsLong()}, o);
        });
    }

    // ------------------------------------------------------------------ helpers for every area

    /**
     * Keeps a notification of a type to a side from a side and returns it for the caller to fill in
     * (objectId, objectTitle, content...). Nothing is kept when the two sides are the same.
     */
    public static Message notify(Store s, int type, int toType, long toId, int fromType, long fromId) {
        Message m = new Message();
        m.type = type;
        m.toType = toType;
        m.toId = toId;
        m.fromType = fromType;
        m.fromId = fromId;
        if (toType == fromType && toId == fromId) return m;
        m.id = s.nextId("message", 1);
        s.messageData.messages.add(m);
        return m;
    }

    /** The list a type is shown in: 1 praises, 4 requests, 3 notices (everything else; letters are kept apart). */
    static int listOf(int type) {
        if (type >= 9 && type <= 13) return 1;
        if (type == 3 || type == 4 || type == 5 || type == 26 || type == 27) return 4;
        return 3;
    }

    /** The user who acts for a page (0 when none). */
    static long pageOwner(Store s, long pageId) {
        JsonObject p = s.seedById("pages", pageId);
        return p == null ? 0 : PageApi.creator(p);
    }

    /** The side the call acts as: {1, me} for userType 1 (or none), {2, id} for a page of mine. */
    static long[] side(Call c, String typeKey, String idKey) {
        User me = c.me();
        if (c.num(typeKey, 1) != 2) return new long[]{1, me.id};
        long page = c.lng(idKey, 0);
        if (c.store.seedById("pages", page) == null) throw new ApiException(1502, "主页不存在");
        if (pageOwner(c.store, page) != me.id) throw new ApiException(1503, "你不是该主页的管理者");
        return new long[]{2, page};
    }

    private static boolean is(long[] side, int type, long id) {
        return side[0] == type && side[1] == id;
    }

    /** The view of a side: {"user": User} or {"page": PublicPage}. */
    static void putSide(JsonObject o, Call c, int type, long id) {
        if (type == 2) {
            JsonObject p = c.store.seedById("pages", id);
            if (p != null) o.add("page", PageApi.pageView(c.store, p, c.user, c.base()));
        } else {
            User u = c.store.user(id);
            if (u != null) o.add("user", c.store.userView(u, c.user, c.base()));
        }
    }

    private static boolean exists(Store s, int type, long id) {
        return type == 2 ? s.seedById("pages", id) != null : s.user(id) != null;
    }

    // ------------------------------------------------------------------ what other areas do

    static final Pattern MENTION = Pattern.compile("@([^\\s@]+)");

    /** 0 GPS record, 1 photo, 2 article, 3 video, 4 any other feed: the order of the praise, comment and share types. */
    static int kind(Feed f) {
        return f.type == 7 ? 0 : f.type == 1 || f.type == 13 ? 1 : f.type == 3 ? 2 : f.type == 2 ? 3 : 4;
    }

    /** A notification about a feed to the side it belongs to (its page for a page's feed), with its title and picture. */
    static Message aboutFeed(Store s, int type, Feed f, int fromType, long fromId) {
        Message m = f.source == 3 ? notify(s, type, 2, f.sourceId, fromType, fromId) : notify(s, type, 1, f.creator, fromType, fromId);
        m.objectId = f.id;
        m.objectTitle = f.title;
        m.feedType = f.type;
        m.imgUrl = f.images.size() > 0 ? f.images.get(0).getAsJsonObject().get("url").getAsString() : f.coverUrl;
        return m;
    }

    /** Notifies the users and the pages named "@name" in a text. */
    static void mentions(Store s, String text, int type, int fromType, long fromId, long objectId, String title, String content, long ctime) {
        Matcher mt = MENTION.matcher(text == null ? "" : text);
        Set<String> done = new HashSet<String>();
        while (mt.find()) {
            String name = mt.group(1);
            if (!done.add(name)) continue;
            User u = s.userByNickname(name);
            JsonObject page = null;
            for (JsonElement e : s.seed("pages")) if (name.equals(e.getAsJsonObject().get("name").getAsString())) page = e.getAsJsonObject();
            if (u == null && page == null) continue;
            Message m = u != null ? notify(s, type, 1, u.id, fromType, fromId) : notify(s, type, 2, page.get("id").getAsLong(), fromType, fromId);
            m.objectId = objectId;
            m.objectTitle = title;
            m.content = content;
            m.ctime = ctime;
        }
    }

    /** FeedApi's action hook: praises (of feeds), comments and replies (with their @mentions) and forwards. */
    static void heard(Store s, String action, User actor, Feed f, Comment cm) {
        if (action.equals("praise") && cm == null) {
            aboutFeed(s, 9 + kind(f), f, 1, actor.id);
        } else if (action.equals("unpraise") && cm == null) {
            s.messageData.messages.removeIf(m -> m.type >= 9 && m.type <= 13 && m.objectId == f.id && m.fromType == 1 && m.fromId == actor.id);
        } else if (action.equals("forward")) {
            aboutFeed(s, 31 + kind(f), f, 1, actor.id);
        } else if (action.equals("comment")) {
            int fromType = cm.pageId > 0 ? 2 : 1;
            long fromId = cm.pageId > 0 ? cm.pageId : actor.id;
            JsonObject event = f == null ? s.seedById("events", cm.activityId) : null;
            long objectId = f != null ? f.id : cm.activityId;
            String title = f != null ? f.title : event == null ? "" : event.get("title").getAsString();
            Comment parent = s.feedData.comments.get(cm.parentId);
            if (parent != null) {
                Message m = parent.pageId > 0 ? notify(s, f != null ? 2 : 42, 2, parent.pageId, fromType, fromId) : notify(s, f != null ? 2 : 42, 1, parent.userId, fromType, fromId);
                m.objectId = objectId;
                m.objectTitle = title;
                m.content = cm.content;
            }
            if (f != null) {
                aboutFeed(s, 19 + kind(f), f, fromType, fromId).content = cm.content;
            } else if (event != null && event.has("pageId")) {
                Message m = notify(s, 41, 2, event.get("pageId").getAsLong(), fromType, fromId);
                m.objectId = objectId;
                m.objectTitle = title;
                m.content = cm.content;
            }
            mentions(s, cm.content, f != null ? 28 : 43, fromType, fromId, objectId, title, cm.content, cm.ctime);
        }
    }

    /**
     * Picks up what other areas keep: @mentions in new feeds (their text and photo tags), friend requests
     * not yet carried by a message, and drops request messages whose request is gone.
     */
    static void sync(Store s) {
        for (Feed f : s.feeds.values()) {
            if (f.deleted || !s.messageData.scannedFeeds.add(f.id)) continue;
            StringBuilder text = new StringBuilder(f.content == null ? "" : f.content);
            for (JsonElement img : f.images) {
                JsonObject o = img.getAsJsonObject();
                if (o.has("descriptions")) for (JsonElement d : o.getAsJsonArray("descriptions")) text.append(" @").append(d.getAsJsonObject().get("name").getAsString().replaceFirst("^@", ""));
            }
            int fromType = f.source == 3 ? 2 : 1;
            mentions(s, text.toString(), new int[]{17, 14, 16, 15, 18}[kind(f)], fromType, fromType == 2 ? f.sourceId : f.creator, f.id, f.title, f.content, f.ctime);
        }
        for (Map.Entry<Long, Set<Long>> e : s.friendRequests.entrySet()) {
            for (Long from : e.getValue()) {
                boolean carried = false;
                for (Message m : s.messageData.messages) carried |= m.type == 5 && m.accept == null && m.toId == e.getKey() && m.fromId == from;
                if (!carried) notify(s, 5, 1, e.getKey(), 1, from);
            }
        }
        s.messageData.messages.removeIf(m -> m.type == 5 && m.accept == null && !FriendApi.set(s.friendRequests, m.toId).contains(m.fromId));
    }

    // ------------------------------------------------------------------ notifications

    /** SimpleMessage: {id, type, user|page (the sender), content, ctime (ms), imgUrl, objectId, objectTitle, ...}. */
    static JsonObject view(Call c, Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("type", m.type);
        putSide(o, c, m.fromType, m.fromId);
        o.addProperty("content", m.content == null ? "" : m.content);
        o.addProperty("ctime", m.ctime);
        o.addProperty("imgUrl", Store.url(m.imgUrl, c.base()));
        o.addProperty("objectId", m.objectId);
        o.addProperty("objectTitle", m.objectTitle == null ? "" : m.objectTitle);
        o.addProperty("feedType", m.feedType);
        o.addProperty("applyReason", m.applyReason == null ? "" : m.applyReason);
        if (m.accept != null) o.addProperty("accept", m.accept);
        o.addProperty("url", m.url == null ? "" : m.url);
        o.addProperty("unread", m.unread);
        return o;
    }

    /** The messages of one list for a side, newest first; requests only while they wait. */
    static List<Message> messages(Store s, long[] side, int list) {
        List<Message> out = new ArrayList<Message>();
        for (Message m : s.messageData.messages) {
            if (is(side, m.toType, m.toId) && listOf(m.type) == list && (list != 4 || m.accept == null)) out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    /** One page of a list; what it shows counts as read from then on (the rows still show it unread once). */
    static Object list(Call c, int list) {
        long[] side = side(c, "userType", "id");
        sync(c.store);
        JsonArray a = new JsonArray();
        for (Message m : c.page(messages(c.store, side, list))) {
            a.add(view(c, m));
            m.unread = false;
        }
        return a;
    }

    /** MessageNum {letter, notice, praise, request}: unread letters and unread messages of each list. */
    static Object unreadCount(Call c) {
        JsonObject o = new JsonObject();
        counts(c.store, side(c, "userType", "id"), o);
        return o;
    }

    /** Puts a side's unread counts as letter, notice, praise and request (as MessageNum and PublicPage carry them). */
    static void counts(Store s, long[] side, JsonObject o) {
        sync(s);
        int letters = 0;
        for (Letter l : s.messageData.letters) {
            if (l.unread && !l.deletedByReceiver && is(side, l.receiveType, l.receiveId)) letters++;
        }
        o.addProperty("letter", letters);
        o.addProperty("notice", unread(s, side, 3));
        o.addProperty("praise", unread(s, side, 1));
        o.addProperty("request", unread(s, side, 4));
    }

    private static int unread(Store s, long[] side, int list) {
        int n = 0;
        for (Message m : messages(s, side, list)) if (m.unread) n++;
        return n;
    }

    /** Seeded system letters {id, pageId, content, url, ctime}, newest first, as SimpleMessage from their page. */
    static Object systemLetters(Call c) {
        c.me();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.seed("systemLetters")) all.add(0, e.getAsJsonObject());
        JsonArray a = new JsonArray();
        for (JsonObject sl : c.page(all)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", sl.get("id").getAsLong());
            o.addProperty("type", 0);
            putSide(o, c, 2, sl.get("pageId").getAsLong());
            o.addProperty("content", sl.get("content").getAsString());
            o.addProperty("url", sl.has("url") ? sl.get("url").getAsString() : "");
            o.addProperty("ctime", sl.get("ctime").getAsLong());
            a.add(o);
        }
        return a;
    }

    /** Accepts (1) or ignores (2) a waiting request to me or my page; the requester hears of an answer to a friend or group request. */
    static Object process(Call c) {
        User me = c.me();
        long id = c.lng("id", 0);
        int accept = c.num("accept", 0);
        if (accept != 1 && accept != 2) throw new ApiException(1504, "accept 只能是 1 或 2");
        sync(c.store);
        Message m = null;
        for (Message x : c.store.messageData.messages) if (x.id == id) m = x;
        if (m == null || listOf(m.type) != 4 || !(m.toType == 1 ? m.toId == me.id : pageOwner(c.store, m.toId) == me.id)) {
            throw new ApiException(1505, "请求不存在");
        }
        if (m.accept != null) throw new ApiException(1506, "该请求已处理");
        m.accept = accept;
        m.unread = false;
        RequestHandler h = c.store.messageData.requestHandlers.get(m.type);
        if (h != null) h.process(c.store, m, accept == 1);
        // 5 friend request -> 6 accepted (only when accepted); 3 group application -> 24, 4 invitation -> 25 (either way).
        if (m.type == 5 && accept == 1 || m.type == 3 || m.type == 4) {
            Message answer = notify(c.store, m.type == 5 ? 6 : m.type == 3 ? 24 : 25, m.fromType, m.fromId, m.toType, m.toId);
            answer.accept = accept;
            answer.objectId = m.objectId;
            answer.objectTitle = m.objectTitle;
        }
        return null;
    }

    // ------------------------------------------------------------------ letters

    /** SimpleMessage of a letter in a chat: type 7, the sender as user or page. */
    static JsonObject letterView(Call c, Letter l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("type", 7);
        putSide(o, c, l.sendType, l.sendId);
        o.addProperty("content", l.content);
        o.addProperty("ctime", l.ctime);
        o.addProperty("unread", l.unread);
        return o;
    }

    /** Letters between two sides that the first side still keeps, oldest first. */
    static List<Letter> between(Store s, long[] me, long[] other) {
        List<Letter> out = new ArrayList<Letter>();
        for (Letter l : s.messageData.letters) {
            if (is(me, l.sendType, l.sendId) && is(other, l.receiveType, l.receiveId) && !l.deletedBySender
                    || is(other, l.sendType, l.sendId) && is(me, l.receiveType, l.receiveId) && !l.deletedByReceiver) {
                out.add(l);
            }
        }
        return out;
    }

    /** One row per conversation of the side, the latest first: the other side, its last letter, unread if any letter to me is. */
    static Object conversations(Call c) {
        long[] side = side(c, "userType", "id");
        Map<String, Letter> last = new LinkedHashMap<String, Letter>();
        Set<String> unread = new HashSet<String>();
        for (Letter l : c.store.messageData.letters) {
            boolean mine = is(side, l.sendType, l.sendId) && !l.deletedBySender;
            boolean toMe = is(side, l.receiveType, l.receiveId) && !l.deletedByReceiver;
            if (!mine && !toMe) continue;
            String key = mine ? l.receiveType + ":" + l.receiveId : l.sendType + ":" + l.sendId;
            last.remove(key);
            last.put(key, l);
            if (toMe && l.unread) unread.add(key);
        }
        List<String> keys = new ArrayList<String>(last.keySet());
        Collections.reverse(keys);
        JsonArray a = new JsonArray();
        for (String key : c.page(keys)) {
            Letter l = last.get(key);
            String[] other = key.split(":");
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("type", 7);
            putSide(o, c, Integer.parseInt(other[0]), Long.parseLong(other[1]));
            o.addProperty("content", l.content);
            o.addProperty("ctime", l.ctime);
            o.addProperty("unread", unread.contains(key));
            a.add(o);
        }
        return a;
    }

    /** A chat from the newest letter back, pageSize at a time (the cursor goes to older letters); letters to me become read. */
    static Object chat(Call c) {
        long[] me = side(c, "sendType", "sendId");
        long[] other = {c.num("receiveType", 1), c.lng("receiveId", 0)};
        List<Letter> all = between(c.store, me, other);
        Collections.reverse(all);
        JsonArray a = new JsonArray();
        for (Letter l : c.page(all)) {
            a.add(letterView(c, l));
            if (is(me, l.receiveType, l.receiveId)) l.unread = false;
        }
        return a;
    }

    static Object save(Call c) {
        long[] me = side(c, "sendType", "sendId");
        int receiveType = c.num("receiveType", 1);
        long receiveId = c.lng("receiveId", 0);
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) throw new ApiException(1507, "私信内容不能为空");
        if (!exists(c.store, receiveType, receiveId)) throw new ApiException(1508, "收信人不存在");
        if (is(me, receiveType, receiveId)) throw new ApiException(1509, "不能给自己发私信");
        Letter l = new Letter();
        l.id = c.store.nextId("letter", 1);
        l.sendType = (int) me[0];
        l.sendId = me[1];
        l.receiveType = receiveType;
        l.receiveId = receiveId;
        l.content = content;
        c.store.messageData.letters.add(l);
        return letterView(c, l);
    }

    /** Deletes a whole conversation for my side (userType 2 + id: my page) with "uname", a user or a page. */
    static Object remove(Call c) {
        long[] me = side(c, "userType", "id");
        long other = c.lng("uname", 0);
        for (int type = 1; type <= 2; type++) {
            for (Letter l : between(c.store, me, new long[]{type, other})) {
                if (is(me, l.sendType, l.sendId)) l.deletedBySender = true;
                else l.deletedByReceiver = true;
            }
        }
        return null;
    }

    /** Deletes single letters ("ids", comma-separated) from the caller's copy; delType "0" my own, "1" one I received. */
    static Object delete(Call c) {
        User me = c.me();
        boolean own = "0".equals(c.need("delType"));
        for (String s : c.need("ids").split(",")) {
            Letter l = null;
            for (Letter x : c.store.messageData.letters) if (String.valueOf(x.id).equals(s.trim())) l = x;
            int type = l == null ? 0 : own ? l.sendType : l.receiveType;
            long id = l == null ? 0 : own ? l.sendId : l.receiveId;
            if (l == null || !(type == 1 ? id == me.id : pageOwner(c.store, id) == me.id)) throw new ApiException(1510, "私信不存在");
            if (own) l.deletedBySender = true;
            else l.deletedByReceiver = true;
        }
        return null;
    }
}
