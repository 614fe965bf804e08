// Stand-in for the app's backend, for running and testing on this machine: groups, their members, applications and invitations (backend_api.md 2.5).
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups ("圈子") live in store.groupData; seed("groups") holds the ones the server starts with (a seeded
 * group's creator is its "creatorUname", none when absent). A member's role: 1 creator, 2 admin, 3 member.
 * Applications (permission 1) and invitations are requests in the messages (types 3 and 4), answered there.
 */
public final class GroupApi {

    public static class Group {
        public long id, sportType;
        public String name, info, logo;
        public int permission;
        public long ctime = System.currentTimeMillis();
        /** Members by user id with their role, in the order they joined, and when they joined. */
        public final Map<Long, Integer> roles = new LinkedHashMap<Long, Integer>();
        public final Map<Long, Long> joined = new HashMap<Long, Long>();
        /** Users whose application waits, with their reason. */
        public final Map<Long, String> applicants = new LinkedHashMap<Long, String>();
    }

    /** The groups of one store (Store.groupData). */
    public static class Data {
        public final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    }

    private GroupApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/group/save", true, GroupApi::save);
        s.register("v3/group/update", true, GroupApi::update);
        s.register("v3/group/detail", false, GroupApi::detail);
        s.register("v3/group/join", true, GroupApi::join);
        s.register("v3/group/apply", true, GroupApi::apply);
        s.register("v3/group/quit", true, GroupApi::quit);
        s.register("v3/group/members", false, GroupApi::members);
        s.register("v3/group/invite", true, GroupApi::invite);
        s.register("v3/group/kick", true, GroupApi::kick);
        s.register("v3/group/appoint", true, GroupApi::appoint);
        s.register("v3/group/list/my", false, GroupApi::listMine);
        s.register("v3/group/list/recommend", false, GroupApi::recommend);
        final Store store = s.store;
        for (JsonElement e : store.seed("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsLong();
            g.name = o.get("name").getAsString();
            g.info = o.get("info").getAsString();
            g.logo = o.has("logo") ? o.get("logo").getAsString() : null;
            g.sportType = o.get("sportType").getAsLong();
            g.permission = o.get("permission").getAsInt();
            if (o.has("creatorUname")) addMember(g, o.get("creatorUname").getAsLong(), 1);
            store.groupData.groups.put(g.id, g);
        }
        store.userViewHooks.add((o, u, viewer) -> o.addProperty("groupNum", groupsOf(store, u.id).size()));
        store.feedData.viewHooks.add((o, f, viewer, base) -> {
            Group g = f.source == 2 ? store.groupData.groups.get(f.sourceId) : null;
            if (g != null) o.add("groupInfo", view(store, g, viewer, base));
        });
        store.feedData.homeHooks.add((f, viewer) -> f.source == 2 && store.groupData.groups.containsKey(f.sourceId)
                && store.groupData.groups.get(f.sourceId).roles.containsKey(viewer.id));
        store.messageData.requestHandlers.put(3, (st, m, accept) -> answer(st, m, m.fromId, accept));
        store.messageData.requestHandlers.put(4, (st, m, accept) -> answer(st, m, m.toId, accept));
    }

    // ------------------------------------------------------------------ helpers for every area

    public static void addMember(Group g, long userId, int role) {
        g.roles.put(userId, role);
        g.joined.put(userId, System.currentTimeMillis());
        g.applicants.remove(userId);
    }

    /** The groups a user created or joined, those created first. */
    public static List<Group> groupsOf(Store s, long userId) {
        List<Group> out = new ArrayList<Group>();
        for (Group g : s.groupData.groups.values()) if (role(g, userId) == 1) out.add(g);
        for (Group g : s.groupData.groups.values()) if (role(g, userId) > 1) out.add(g);
        return out;
    }

    /** 1 creator, 2 admin, 3 member, -1 applying, 0 none. */
    public static int role(Group g, long userId) {
        Integer r = g.roles.get(userId);
        return r != null ? r : g.applicants.containsKey(userId) ? -1 : 0;
    }

    static long creator(Group g) {
        for (Map.Entry<Long, Integer> e : g.roles.entrySet()) if (e.getValue() == 1) return e.getKey();
        return 0;
    }

    /** GroupInfo as viewer sees it (memberType is the viewer's role); counts of the group's photos, videos, articles and events. */
    public static JsonObject view(Store s, Group g, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("info", g.info);
        String logo = Store.url(g.logo, base);
        o.addProperty("logo", logo);
        o.addProperty("imgUrl", logo);
        if (!logo.isEmpty()) {
            JsonObject img = new JsonObject();
            img.addProperty("url", logo);
            o.add("logoImage", FeedApi.picView(s, img, 0, base));
        }
        JsonObject sport = s.seedById("sportTypes", g.sportType);
        if (sport != null) o.add("sportType", s.sportView(sport, viewer, base));
        o.addProperty("permission", g.permission);
        o.addProperty("memberType", viewer == null ? 0 : role(g, viewer.id));
        o.addProperty("memberNum", g.roles.size());
        User creator = s.user(creator(g));
        JsonObject none = new JsonObject();
        none.addProperty("id", 0);
        o.add("creatorInfo", creator == null ? none : s.userView(creator, viewer, base));
        JsonArray admins = new JsonArray();
        for (Map.Entry<Long, Integer> e : g.roles.entrySet()) if (e.getValue() == 2) admins.add(s.userView(s.user(e.getKey()), viewer, base));
        o.add("admins", admins);
        o.addProperty("webUrl", base + "app/group/" + g.id);
        int[] n = new int[4];
        for (Feed f : FeedApi.feeds(s, f -> f.source == 2 && f.sourceId == g.id)) {
            if (f.type == 1) n[1] += f.images.size();
            if (f.type == 2 || f.type == 3) n[f.type]++;
        }
        for (JsonElement e : s.seed("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.has("groupId") && ev.get("groupId").getAsLong() == g.id) n[0]++;
        }
        o.addProperty("pictureNum", n[1]);
        o.addProperty("videoNum", n[2]);
        o.addProperty("articleNum", n[3]);
        o.addProperty("activityNum", n[0]);
        return o;
    }

    private static Group need(Call c, String key) {
        Group g = c.store.groupData.groups.get(c.lng(key, 0));
        if (g == null) throw new ApiException(1701, "该圈子不存在");
        return g;
    }

    /** Answering a request: an accepted applicant (3) or invitee (4) becomes a member; the other copies of the request are answered too. */
    static void answer(Store s, MessageApi.Message m, long userId, boolean accept) {
        Group g = s.groupData.groups.get(m.objectId);
        if (g == null) return;
        if (accept && role(g, userId) <= 0) addMember(g, userId, 3);
        g.applicants.remove(userId);
        for (MessageApi.Message x : s.messageData.messages) {
            if (x != m && x.type == m.type && x.objectId == m.objectId && x.fromId == m.fromId && x.accept == null && (m.type == 3 || x.toId == m.toId)) {
                x.accept = m.accept;
            }
        }
    }

    private static MessageApi.Message notify(Store s, int type, long to, long from, Group g) {
        MessageApi.Message m = MessageApi.notify(s, type, 1, to, 1, from);
        m.objectId = g.id;
        m.objectTitle = g.name;
        m.imgUrl = g.logo;
        return m;
    }

    // ------------------------------------------------------------------ create, update, view

    /** The fields of save and update: name (unique), info, logo, sport type, permission 0 or 1. */
    private static void fill(Call c, Group g) {
        String name = c.str("name") == null ? "" : c.str("name").trim();
        if (name.isEmpty() || name.length() > 24) throw new ApiException(1702, "圈子名称不合法");
        for (Group other : c.store.groupData.groups.values()) {
            if (other != g && other.name.equalsIgnoreCase(name)) throw new ApiException(1703, "该圈子名称已被使用");
        }
        String info = c.str("info") == null ? "" : c.str("info").trim();
        if (info.isEmpty()) throw new ApiException(1704, "圈子简介必填");
        long sport = c.lng("type", 0);
        if (c.store.seedById("sportTypes", sport) == null) throw new ApiException(1705, "请选择圈子类别");
        int permission = c.num("permission", -1);
        if (permission != 0 && permission != 1) throw new ApiException(1706, "请选择加入权限");
        g.name = name;
        g.info = info;
        g.sportType = sport;
        g.permission = permission;
        if (c.has("logo")) g.logo = c.str("logo");
    }

    static Object save(Call c) {
        User me = c.me();
        Group g = new Group();
        fill(c, g);
        do {
            g.id = c.store.nextId("group", 1);
        } while (c.store.groupData.groups.containsKey(g.id));
        addMember(g, me.id, 1);
        c.store.groupData.groups.put(g.id, g);
        return g.id;
    }

    static Object update(Call c) {
        User me = c.me();
        Group g = need(c, "id");
        if (role(g, me.id) != 1) throw new ApiException(1707, "只有圈主可以修改圈子资料");
        fill(c, g);
        return null;
    }

    /** The group as the caller sees it; no result when there is no such group. */
    static Object detail(Call c) {
        Group g = c.store.groupData.groups.get(c.lng("groupId", 0));
        return g == null ? null : view(c.store, g, c.user, c.base());
    }

    // ------------------------------------------------------------------ joining and leaving

    static Object join(Call c) {
        User me = c.me();
        Group g = need(c, "groupId");
        if (role(g, me.id) > 0) throw new ApiException(1708, "你已是该圈子成员");
        if (g.permission != 0) throw new ApiException(1709, "该圈子需要申请加入");
        addMember(g, me.id, 3);
        return null;
    }

    /** An application to a group of permission 1: a request to its creator and admins. */
    static Object apply(Call c) {
        User me = c.me();
        Group g = need(c, "groupId");
        int role = role(g, me.id);
        if (role > 0) throw new ApiException(1708, "你已是该圈子成员");
        if (role == -1) throw new ApiException(1710, "你已申请，请等待审核");
        if (g.permission != 1) throw new ApiException(1711, "该圈子可直接加入");
        String reason = c.str("reason") == null ? "" : c.str("reason");
        g.applicants.put(me.id, reason);
        for (Map.Entry<Long, Integer> e : g.roles.entrySet()) {
            if (e.getValue() <= 2) notify(c.store, 3, e.getKey(), me.id, g).applyReason = reason;
        }
        return null;
    }

    static Object quit(Call c) {
        User me = c.me();
        Group g = need(c, "groupId");
        int role = role(g, me.id);
        if (role == 1) throw new ApiException(1712, "圈主不能退出圈子");
        if (role <= 0) throw new ApiException(1713, "你不是该圈子成员");
        g.roles.remove(me.id);
        g.joined.remove(me.id);
        return null;
    }

    // ------------------------------------------------------------------ members

    /** Member {id, userId, groupId, type (role), status 1, ctime, user}: creator, admins, then members as they joined. */
    static Object members(Call c) {
        Group g = need(c, "id");
        List<Long> ids = new ArrayList<Long>(g.roles.keySet());
        Collections.sort(ids, (a, b) -> g.roles.get(a) - g.roles.get(b));
        JsonArray a = new JsonArray();
        for (Long id : c.page(ids)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("userId", id);
            o.addProperty("groupId", g.id);
            o.addProperty("type", g.roles.get(id));
            o.addProperty("status", 1);
            o.addProperty("ctime", Store.time(g.joined.get(id)));
            o.add("user", c.store.userView(c.store.user(id), c.user, c.base()));
            a.add(o);
        }
        return a;
    }

    private static Group managed(Call c, User me) {
        Group g = need(c, "groupId");
        if (role(g, me.id) != 1 && role(g, me.id) != 2) throw new ApiException(1714, "只有圈主和管理员可以操作");
        return g;
    }

    /** Invitations ("userIds" "a,b") from the creator or an admin: a request to each user not yet in the group. */
    static Object invite(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        for (String s : c.need("userIds").split(",")) {
            long id = Long.parseLong(s.trim());
            if (c.store.user(id) == null) throw new ApiException(1715, "用户不存在");
            if (role(g, id) <= 0) notify(c.store, 4, id, me.id, g);
        }
        return null;
    }

    /** Removes a member; only the creator removes an admin, and nobody the creator. The user hears of it (37). */
    static Object kick(Call c) {
        User me = c.me();
        Group g = managed(c, me);
        long id = c.lng("userIds", 0);
        int role = role(g, id);
        if (role <= 0) throw new ApiException(1713, "该用户不是圈子成员");
        if (role == 1 || role == 2 && role(g, me.id) != 1) throw new ApiException(1716, "不能移除圈主或管理员");
        g.roles.remove(id);
        g.joined.remove(id);
        notify(c.store, 37, id, me.id, g);
        return null;
    }

    /** The creator makes a member an admin (type 1, message 30) or an admin a member again (type 0, message 36). */
    static Object appoint(Call c) {
        User me = c.me();
        Group g = need(c, "groupId");
        if (role(g, me.id) != 1) throw new ApiException(1707, "只有圈主可以设置管理员");
        long id = c.lng("userId", 0);
        boolean appoint = c.num("type", 0) == 1;
        if (role(g, id) != (appoint ? 3 : 2)) throw new ApiException(1717, appoint ? "该用户不是普通成员" : "该用户不是管理员");
        g.roles.put(id, appoint ? 2 : 3);
        notify(c.store, appoint ? 30 : 36, id, me.id, g);
        return null;
    }

    // ------------------------------------------------------------------ lists

    /** A user's groups (userId, the caller by default): bType 1 created, 2 joined, 3 both (created first); each row carries its bType. */
    static Object listMine(Call c) {
        long userId = c.lng("userId", c.user == null ? 0 : c.user.id);
        if (c.store.user(userId) == null) throw new ApiException(1001, "该用户不存在");
        int bType = c.num("bType", 3);
        List<Group> all = new ArrayList<Group>();
        for (Group g : groupsOf(c.store, userId)) {
            int b = role(g, userId) == 1 ? 1 : 2;
            if (bType == 3 || bType == b) all.add(g);
        }
        JsonArray a = new JsonArray();
        for (Group g : c.page(all)) {
            JsonObject o = view(c.store, g, c.user, c.base());
            o.addProperty("bType", role(g, userId) == 1 ? 1 : 2);
            a.add(o);
        }
        return a;
    }

    /** Groups the caller is not in: those of the caller's favourite sports first, then by members, the newest on a tie. */
    static Object recommend(Call c) {
        final User me = c.user;
        List<Group> all = new ArrayList<Group>();
        for (Group g : c.store.groupData.groups.values()) if (me == null || role(g, me.id) <= 0) all.add(g);
        Collections.sort(all, (a, b) -> {
            int d = (me != null && me.loveSport.contains(b.sportType) ? 1 : 0) - (me != null && me.loveSport.contains(a.sportType) ? 1 : 0);
            if (d == 0) d = b.roles.size() - a.roles.size();
            return d != 0 ? d : Long.compare(b.id, a.id);
        });
        JsonArray a = new JsonArray();
        for (Group g : c.page(all)) a.add(view(c.store, g, me, c.base()));
        return a;
    }
}
