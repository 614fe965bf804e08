// Stand-in for the app's backend, for running and testing on this machine: friends, friend requests, recommendations, phone and @-contacts (backend_api.md 2.4).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.User;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friendships and requests live in {@link Store#friends} and {@link Store#friendRequests}. A user's
 * relationType as another sees it (as CellHeaderView reads it): 1 self, 0 friends, -3 a request of the
 * viewer's is pending, -2 none.
 */
public final class FriendApi {

    private FriendApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/friend/recommend", true, c -> recommendList(c, recommend(c.store, c.me(), Collections.<Long>emptySet(), c.base())));
        s.register("v3/friend/recommend/delete", true, FriendApi::recommendDelete);
        s.register("v3/friend/request/op", true, FriendApi::op);
        s.register("v3/friend/list", true, FriendApi::list);
        s.register("v3/friend/contact", true, FriendApi::contact);
        s.register("v3/friend/sina", true, FriendApi::sina);
        s.register("v3/contact/list", true, FriendApi::contactList);
        s.register("v3/contact/sync", true, FriendApi::contactSync);
        final Store store = s.store;
        store.userViewHooks.add((o, u, viewer) -> {
            if (viewer != null && viewer.id != u.id) o.addProperty("relationType", relation(store, viewer.id, u.id));
            o.addProperty("friendNum", set(store.friends, u.id).size());
        });
        store.statisticsHooks.add((o, u, viewer) -> o.addProperty("friends_num", set(store.friends, u.id).size()));
    }

    // ------------------------------------------------------------------ data

    static Set<Long> set(Map<Long, Set<Long>> m, long key) {
        Set<Long> v = m.get(key);
        if (v == null) m.put(key, v = new LinkedHashSet<Long>());
        return v;
    }

    public static boolean areFriends(Store store, long a, long b) {
        return set(store.friends, a).contains(b);
    }

    public static int relation(Store store, long viewer, long subject) {
        if (viewer == subject) return 1;
        if (areFriends(store, viewer, subject)) return 0;
        return set(store.friendRequests, subject).contains(viewer) ? -3 : -2;
    }

    /** Notes that this user's friends or followed pages changed (the @-contact list then reloads). */
    public static void changed(Store store, long userId) {
        store.contactsChanged.put(userId, System.currentTimeMillis());
    }

    /**
     * Answers the pending request of requester to target: accept makes them friends, otherwise it is
     * dropped. False when no such request is pending (for the message that carried it).
     */
    public static boolean answer(Store store, long requester, long target, boolean accept) {
        if (!set(store.friendRequests, target).remove(requester)) return false;
        if (accept) befriend(store, requester, target);
        return true;
    }

    static void befriend(Store store, long a, long b) {
        set(store.friendRequests, a).remove(b);
        set(store.friendRequests, b).remove(a);
        set(store.friends, a).add(b);
        set(store.friends, b).add(a);
        changed(store, a);
        changed(store, b);
    }

    private static User user(Call c, String key) {
        User u = c.store.user(c.lng(key, 0));
        if (u == null) throw new ApiException(1201, "用户不存在");
        return u;
    }

    // ------------------------------------------------------------------ friends and requests

    /** {op, funame}: op 4 sends a friend request (or makes friends when funame asked first), op 3 removes a friend. */
    static Object op(Call c) {
        User me = c.me();
        User other = user(c, "funame");
        int op = c.num("op", 0);
        if (op == 4) {
            if (other.id == me.id) throw new ApiException(1202, "不能添加自己为好友");
            if (areFriends(c.store, me.id, other.id)) throw new ApiException(1203, "你们已经是好友了");
            if (set(c.store.friendRequests, me.id).contains(other.id)) befriend(c.store, me.id, other.id);
            else set(c.store.friendRequests, other.id).add(me.id);
        } else if (op == 3) {
            if (!areFriends(c.store, me.id, other.id)) throw new ApiException(1204, "你们还不是好友");
            set(c.store.friends, me.id).remove(other.id);
            set(c.store.friends, other.id).remove(me.id);
            changed(c.store, me.id);
            changed(c.store, other.id);
        } else {
            throw new ApiException(400, "不支持的操作: " + op);
        }
        return null;
    }

    /** {uname?}: the friends of uname (default: the caller), newest first. */
    static Object list(Call c) {
        User me = c.me();
        User whose = c.has("uname") ? user(c, "uname") : me;
        List<Long> ids = new ArrayList<Long>(set(c.store.friends, whose.id));
        Collections.reverse(ids);
        JsonArray a = new JsonArray();
        for (Long id : c.page(ids)) a.add(c.store.userView(c.store.user(id), me, c.base()));
        return a;
    }

    // ------------------------------------------------------------------ recommendations

    /**
     * People me may know (not friends, not closed, not in skip): most common friends first, then those
     * in the same zone, then those who like one of my sports, then the newest. Each CommonFriend view
     * carries the reason.
     */
    public static List<JsonObject> recommend(Store store, User me, Set<Long> skip, String base) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Integer> rank = new ArrayList<Integer>();
        Set<Long> mine = set(store.friends, me.id);
        List<User> newestFirst = new ArrayList<User>(store.users.values());
        Collections.reverse(newestFirst);
        for (User u : newestFirst) {
            if (u.id == me.id || mine.contains(u.id) || skip.contains(u.id) || set(store.recommendClosed, me.id).contains(u.id)
                    || u.nickname == null || u.nickname.isEmpty()) continue;
            List<String> common = new ArrayList<String>();
            for (Long f : set(store.friends, u.id)) if (mine.contains(f)) common.add(store.user(f).nickname);
            Long sport = null;
            for (Long s : u.loveSport) if (sport == null && me.loveSport.contains(s)) sport = s;
            boolean zone = u.zone != null && !u.zone.isEmpty() && u.zone.equals(me.zone);
            JsonObject o = store.userView(u, me, base);
            String reason = "你可能认识";
            if (!common.isEmpty()) reason = common.size() + "个共同好友";
            else if (zone) reason = "同在" + store.zoneName(u.zone);
            else if (sport != null && store.seedById("sportTypes", sport) != null) reason = "都喜欢" + store.seedById("sportTypes", sport).get("typeName").getAsString();
            o.addProperty("reason", reason);
            o.addProperty("sameFriends", String.join("、", common));
            o.addProperty("sameFriendsNum", common.size());
            int r = common.size() * 4 + (zone ? 2 : 0) + (sport != null ? 1 : 0);
            int at = 0;
            while (at < rank.size() && rank.get(at) >= r) at++;
            rank.add(at, r);
            list.add(at, o);
        }
        return list;
    }

    private static JsonArray recommendList(Call c, List<JsonObject> all) {
        JsonArray a = new JsonArray();
        for (JsonObject o : c.page(all)) a.add(o);
        return a;
    }

    /** {uname, op, lastUnames "1,2,3"}: closes one recommended user; answers one more to show instead. */
    static Object recommendDelete(Call c) {
        User me = c.me();
        User closed = user(c, "uname");
        set(c.store.recommendClosed, me.id).add(closed.id);
        Set<Long> shown = new LinkedHashSet<Long>();
        String last = c.str("lastUnames");
        if (last != null) for (String id : last.split(",")) if (!id.trim().isEmpty()) shown.add(Long.parseLong(id.trim()));
        List<JsonObject> more = recommend(c.store, me, shown, c.base());
        return recommendList(c, more.subList(0, Math.min(1, more.size())));
    }

    // ------------------------------------------------------------------ phone contacts and Weibo

    private static String digits(String mobile) {
        String d = mobile.replaceAll("[^0-9]", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /**
     * {mobiles:[...]}: AddressFriendsList. Numbers of users who are not yet friends go to obrinorUsers
     * (isSendRequest when a request is pending), the others to noObrinorUsers; mobile is sent back
     * as the phone gave it.
     */
    static Object contact(Call c) {
        User me = c.me();
        JsonArray in = new JsonArray(), out = new JsonArray();
        Set<String> seen = new LinkedHashSet<String>();
        if (c.body.has("mobiles")) {
            for (JsonElement e : c.body.getAsJsonArray("mobiles")) {
                String mobile = e.getAsString();
                if (!seen.add(digits(mobile))) continue;
                User u = null;
                for (User x : c.store.users.values()) if (x.mobile != null && x.mobile.equals(digits(mobile))) u = x;
                JsonObject o = new JsonObject();
                o.addProperty("mobile", mobile);
                if (u == null) {
                    o.addProperty("nickname", "");
                    out.add(o);
                } else if (u.id != me.id && !areFriends(c.store, me.id, u.id)) {
                    o.addProperty("id", u.id);
                    o.addProperty("uname", u.id);
                    o.addProperty("nickname", u.nickname == null ? "" : u.nickname);
                    o.addProperty("headPhoto", Store.url(u.headPhoto, c.base()));
                    o.addProperty("sex", String.valueOf(u.sex));
                    o.addProperty("zone", u.zone == null ? "" : u.zone);
                    o.addProperty("zoneName", u.zoneName == null ? "" : u.zoneName);
                    o.addProperty("isSendRequest", relation(c.store, me.id, u.id) == -3);
                    in.add(o);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("obrinorUsers", in);
        r.add("noObrinorUsers", out);
        return r;
    }

    /** Weibo's friend API can't be reached from here, so no Weibo token can be checked: code 1039 (token invalid). */
    static Object sina(Call c) {
        c.need("accessToken");
        throw new ApiException(1039, "微博授权已失效，请重新授权");
    }

    // ------------------------------------------------------------------ @-contacts (friends and followed pages)

    /** Section letter of a name: the first letter of its pinyin, A-Z, or "#". */
    static String alpha(String name) {
        if (name == null || name.isEmpty()) return "#";
        String[] py = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
        char ch = Character.toUpperCase(py != null && py.length > 0 ? py[0].charAt(0) : name.charAt(0));
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }

    /** {lastSyncTime, lastListTime, data:[{classify 1 user or 2 page, alpha, ...}]}, A to Z with "#" last. */
    static Object contactList(Call c) {
        User me = c.me();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Long id : set(c.store.friends, me.id)) {
            JsonObject o = c.store.userView(c.store.user(id), me, c.base());
            o.addProperty("alpha", alpha(o.get("nickname").getAsString()));
            all.add(o);
        }
        for (JsonObject p : PageApi.followed(c.store, me.id)) {
            JsonObject o = PageApi.pageView(c.store, p, me, c.base());
            o.addProperty("alpha", alpha(o.get("name").getAsString()));
            all.add(o);
        }
        Collections.sort(all, (a, b) -> {
            String x = a.get("alpha").getAsString(), y = b.get("alpha").getAsString();
            return x.equals(y) ? 0 : x.equals("#") ? 1 : y.equals("#") ? -1 : x.compareTo(y);
        });
        JsonArray data = new JsonArray();
        for (JsonObject o : all) data.add(o);
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("lastSyncTime", now);
        r.addProperty("lastListTime", now);
        r.add("data", data);
        return r;
    }

    /** {lastSyncTime, lastListTime}: one "reload all" change (status 4) when the contacts changed since the list was taken. */
    static Object contactSync(Call c) {
        User me = c.me();
        long since = Math.max(c.lng("lastSyncTime", 0), c.lng("lastListTime", 0));
        Long changedAt = c.store.contactsChanged.get(me.id);
        JsonArray data = new JsonArray();
        if (changedAt != null && changedAt >= since) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 4);
            data.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("lastSyncTime", System.currentTimeMillis());
        r.add("data", data);
        return r;
    }
}
