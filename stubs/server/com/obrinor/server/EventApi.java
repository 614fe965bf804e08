// Stand-in for the app's backend, for running and testing on this machine: events, sign-up, members, audit and pay orders (backend_api.md 2.7).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events ("活动") are seed("events"); the app has no way to create one. An event belongs to a page (pageId) or a
 * group (groupId); its creator is its "creatorUname", else the creator of its page or group. Its clauses (the
 * sign-up form) are of type 0 text, 1 one choice, 2 several choices, as CommitInformationAct shows them.
 * Sign-ups are kept in store.eventData. A member's status: 1 signed up, 2 waiting for the creator's audit;
 * payStatus 0 unpaid, 1 paid (an event with onlineCharge 1 is paid through the Alipay or WeChat SDK with the
 * order of getOrderInfo; no payment service reaches this server, so nothing here marks an order paid).
 */
public final class EventApi {

    /** One sign-up: the fee group (gid, 0 for none), the answers [{clauseId, answerId, answer}]. */
    public static class Member {
        public long userId, gid;
        public int status, payStatus;
        public long ctime = System.currentTimeMillis();
        public JsonArray answers = new JsonArray();
    }

    /** The sign-ups of one store (Store.eventData): event id -> user id -> sign-up, in the order they came. */
    public static class Data {
        public final Map<Long, Map<Long, Member>> members = new LinkedHashMap<Long, Map<Long, Member>>();
    }

    private EventApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/activity/hot", false, EventApi::hot);
        s.register("v3/activity/list", false, EventApi::list);
        s.register("v3/activity/list/my", false, EventApi::listMine);
        s.register("v3/activity/detail", false, EventApi::detail);
        s.register("v3/activity/join", true, EventApi::join);
        s.register("v3/activity/quit", true, EventApi::quit);
        s.register("v3/activity/member/list", false, EventApi::memberList);
        s.register("v3/activity/member/audit", true, EventApi::audit);
        s.register("v3/activity/invite", true, EventApi::invite);
        s.register("v3/activity/getJoinInfo", true, EventApi::joinInfo);
        s.register("v3/activity/getOrderInfo", true, EventApi::orderInfo);
        final Store store = s.store;
        store.pageViewHooks.add((o, page, viewer) -> o.addProperty("activityNum", events(store, "pageId", page.get("id").getAsLong()).size()));
        store.feedData.viewHooks.add((o, f, viewer, base) -> {
            JsonObject e = f.source == 4 ? store.seedById("events", f.sourceId) : null;
            if (e == null) return;
            JsonObject p = new JsonObject();
            for (String k : new String[]{"id", "title", "startTime", "endTime", "maxNum", "address"}) p.add(k, e.get(k));
            o.add("partyInfo", p);
        });
    }

    // ------------------------------------------------------------------ helpers for every area

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long lng(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsLong() : 0;
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The seeded events whose key (pageId, groupId) is id. */
    public static List<JsonObject> events(Store s, String key, long id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.seed("events")) if (lng(e.getAsJsonObject(), key) == id) out.add(e.getAsJsonObject());
        return out;
    }

    public static Map<Long, Member> members(Store s, long eventId) {
        Map<Long, Member> m = s.eventData.members.get(eventId);
        if (m == null) s.eventData.members.put(eventId, m = new LinkedHashMap<Long, Member>());
        return m;
    }

    /** The creator's user id: the event's creatorUname, else its page's or group's creator (0 when none). */
    public static long creator(Store s, JsonObject e) {
        if (e.has("creatorUname")) return lng(e, "creatorUname");
        JsonObject page = s.seedById("pages", lng(e, "pageId"));
        if (page != null) return PageApi.creator(page);
        GroupApi.Group g = s.groupData.groups.get(lng(e, "groupId"));
        return g == null ? 0 : GroupApi.creator(g);
    }

    static int memberNum(Store s, JsonObject e) {
        int n = 0;
        for (Member m : members(s, lng(e, "id")).values()) if (m.status == 1) n++;
        return n;
    }

    /** 2 ended, 1 going on, 6 sign-up closed, 5 full, 3 signing up. */
    static int status(Store s, JsonObject e) {
        long now = System.currentTimeMillis();
        int max = e.get("maxNum").getAsInt();
        if (now > millis(text(e, "endTime"))) return 2;
        if (now >= millis(text(e, "startTime"))) return 1;
        if (now > millis(text(e, "deadLine"))) return 6;
        return max > 0 && memberNum(s, e) >= max ? 5 : 3;
    }

    /** 2 this week, 3 this month, 1 other. */
    static int dateType(JsonObject e) {
        Calendar now = Calendar.getInstance(), start = Calendar.getInstance();
        start.setTimeInMillis(millis(text(e, "startTime")));
        if (now.get(Calendar.YEAR) != start.get(Calendar.YEAR)) return 1;
        if (now.get(Calendar.WEEK_OF_YEAR) == start.get(Calendar.WEEK_OF_YEAR)) return 2;
        return now.get(Calendar.MONTH) == start.get(Calendar.MONTH) ? 3 : 1;
    }

    /** The fee group (activityMtcs entry) with this id, or null. */
    static JsonObject feeGroup(JsonObject e, long gid) {
        for (JsonElement x : e.getAsJsonArray("activityMtcs")) if (lng(x.getAsJsonObject(), "id") == gid) return x.getAsJsonObject();
        return null;
    }

    static float fee(JsonObject e, Member m) {
        JsonObject g = feeGroup(e, m.gid);
        return g != null ? g.get("fee").getAsFloat() : e.get("fee").getAsFloat();
    }

    /** Action {id, title, imgUrl, startTime, endTime, maxNum, memberNum, dateType}. */
    static JsonObject actionView(Call c, JsonObject e) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "startTime", "endTime", "maxNum"}) o.add(k, e.get(k));
        o.addProperty("imgUrl", Store.url(text(e, "imgUrl"), c.base()));
        o.addProperty("memberNum", memberNum(c.store, e));
        o.addProperty("dateType", dateType(e));
        return o;
    }

    /** Events not yet ended, the soonest first, then the ended ones, the latest first; one page of Action. */
    static JsonArray actions(Call c, List<JsonObject> events) {
        List<JsonObject> all = new ArrayList<JsonObject>(events);
        Collections.sort(all, (a, b) -> {
            boolean endedA = status(c.store, a) == 2, endedB = status(c.store, b) == 2;
            if (endedA != endedB) return endedA ? 1 : -1;
            int d = Long.compare(millis(text(a, "startTime")), millis(text(b, "startTime")));
            return endedA ? -d : d;
        });
        JsonArray a = new JsonArray();
        for (JsonObject e : c.page(all)) a.add(actionView(c, e));
        return a;
    }

    private static JsonObject need(Call c, String key) {
        JsonObject e = c.store.seedById("events", c.lng(key, 0));
        if (e == null) throw new ApiException(1801, "该活动不存在");
        return e;
    }

    private static MessageApi.Message notify(Store s, int type, long to, long from, JsonObject e) {
        MessageApi.Message m = MessageApi.notify(s, type, 1, to, 1, from);
        m.objectId = lng(e, "id");
        m.objectTitle = text(e, "title");
        m.imgUrl = text(e, "imgUrl");
        return m;
    }

    // ------------------------------------------------------------------ lists

    /** Events not ended, of the sports in "sportTypes" ("11,12") when given, the most signed-up first. */
    static Object hot(Call c) {
        String sports = "," + (c.str("sportTypes") == null ? "" : c.str("sportTypes").replace(" ", "")) + ",";
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement x : c.store.seed("events")) {
            JsonObject e = x.getAsJsonObject();
            if (status(c.store, e) != 2 && (sports.equals(",,") || sports.contains("," + lng(e, "sportType") + ","))) all.add(e);
        }
        Collections.sort(all, (a, b) -> memberNum(c.store, b) - memberNum(c.store, a));
        JsonArray a = new JsonArray();
        for (JsonObject e : c.page(all)) a.add(actionView(c, e));
        return a;
    }

    /** All events (queryType 1: the recent ones first). */
    static Object list(Call c) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement x : c.store.seed("events")) all.add(x.getAsJsonObject());
        return actions(c, all);
    }

    /** A group's (sourceType 2) or a page's (3) events with sourceId; without a source, those the caller signed up for or created. */
    static Object listMine(Call c) {
        int sourceType = c.num("sourceType", 0);
        if (sourceType == 2 || sourceType == 3) return actions(c, events(c.store, sourceType == 2 ? "groupId" : "pageId", c.lng("sourceId", 0)));
        User me = c.me();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement x : c.store.seed("events")) {
            JsonObject e = x.getAsJsonObject();
            if (members(c.store, lng(e, "id")).containsKey(me.id) || creator(c.store, e) == me.id) all.add(e);
        }
        return actions(c, all);
    }

    // ------------------------------------------------------------------ detail

    /**
     * EventDetailModel as the caller sees it: memberStatus 1 signed up, 2 waiting for audit, 10 the creator,
     * 0 none; payStatus and gid of the caller's sign-up; up to 8 members; the clauses and fee groups with
     * their sign-ups. No result when there is no such event.
     */
    static Object detail(Call c) {
        JsonObject e = c.store.seedById("events", c.lng("id", 0));
        if (e == null) return null;
        long id = lng(e, "id");
        Map<Long, Member> members = members(c.store, id);
        Member mine = c.user == null ? null : members.get(c.user.id);
        User creator = c.store.user(creator(c.store, e));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "detail", "startTime", "endTime", "deadLine", "maxNum", "address", "zoneId", "contact",
                "auditStatus", "fee", "onlineCharge", "latitude", "longitude"}) {
            o.add(k, e.get(k));
        }
        o.addProperty("zoneName", c.store.zoneName(text(e, "zoneId")));
        o.addProperty("memberNum", memberNum(c.store, e));
        o.addProperty("status", status(c.store, e));
        o.addProperty("memberStatus", mine != null ? mine.status : creator != null && c.user != null && creator.id == c.user.id ? 10 : 0);
        o.addProperty("payStatus", mine == null ? 0 : mine.payStatus);
        o.addProperty("gid", mine == null ? 0 : mine.gid);
        o.addProperty("applayStatus", 0);
        o.addProperty("checkStatus", 1);
        o.addProperty("webUrl", c.base() + "app/event/" + id);
        o.addProperty("shareUrl", c.base() + "app/event/" + id);
        if (creator != null) {
            o.addProperty("creator", creator.nickname);
            o.add("user", c.store.userView(creator, c.user, c.base()));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Member> m : members.entrySet()) {
            if (m.getValue().status != 1 || list.size() == 8) continue;
            JsonObject mo = new JsonObject();
            mo.add("user", c.store.userView(c.store.user(m.getKey()), c.user, c.base()));
            mo.addProperty("uname", m.getKey());
            mo.addProperty("ctime", Store.time(m.getValue().ctime));
            mo.addProperty("status", 1);
            mo.addProperty("activityId", id);
            list.add(mo);
        }
        o.add("members", list);
        JsonArray clauses = new JsonArray();
        for (JsonElement x : e.getAsJsonArray("clause")) {
            JsonObject cl = x.getAsJsonObject().deepCopy();
            cl.addProperty("activityId", id);
            for (JsonElement item : cl.getAsJsonArray("items")) {
                item.getAsJsonObject().addProperty("clauseId", lng(cl, "id"));
                item.getAsJsonObject().addProperty("partyId", id);
            }
            clauses.add(cl);
        }
        o.add("clause", clauses);
        JsonArray groups = new JsonArray();
        for (JsonElement x : e.getAsJsonArray("activityMtcs")) {
            JsonObject g = x.getAsJsonObject().deepCopy();
            int n = 0;
            for (Member m : members.values()) if (m.gid == lng(g, "id")) n++;
            g.addProperty("activityId", id);
            g.addProperty("curNum", n);
            groups.add(g);
        }
        o.add("activityMtcs", groups);
        return o;
    }

    // ------------------------------------------------------------------ sign-up

    /**
     * Signs the caller up with the answers to the clauses (each required one answered, a choice one of its items)
     * and, when the event has fee groups, the chosen one (gid). With a fee to pay online the sign-up waits for
     * payment; with audit it waits for the creator (who needs none). Answers PayModel {totalAmount}.
     */
    static Object join(Call c) {
        User me = c.me();
        JsonObject e = need(c, "id");
        long id = lng(e, "id");
        Map<Long, Member> members = members(c.store, id);
        if (members.containsKey(me.id)) throw new ApiException(1802, "你已报名该活动");
        int status = status(c.store, e);
        if (status == 5) throw new ApiException(1803, "报名人数已满");
        if (status != 3) throw new ApiException(1804, status == 2 ? "活动已结束" : status == 1 ? "活动正在进行，不能报名" : "报名已截止");
        Member m = new Member();
        m.userId = me.id;
        m.gid = c.lng("gid", 0);
        if (e.getAsJsonArray("activityMtcs").size() > 0 || m.gid > 0) {
            JsonObject g = feeGroup(e, m.gid);
            if (g == null) throw new ApiException(1805, "请选择一个收费项目");
            int n = 0;
            for (Member x : members.values()) if (x.gid == m.gid) n++;
            if (lng(g, "maxNum") > 0 && n >= lng(g, "maxNum")) throw new ApiException(1806, "该项目人数已满");
        }
        JsonArray answers = c.has("clauses") ? c.body.getAsJsonArray("clauses") : new JsonArray();
        for (JsonElement x : e.getAsJsonArray("clause")) {
            JsonObject cl = x.getAsJsonObject();
            boolean answered = false;
            for (JsonElement a : answers) {
                JsonObject ao = a.getAsJsonObject();
                if (lng(ao, "clauseId") != lng(cl, "id")) continue;
                boolean known = cl.get("type").getAsInt() == 0;
                for (JsonElement it : cl.getAsJsonArray("items")) known |= text(ao, "answerId").equals(text(it.getAsJsonObject(), "id"));
                if (!known) throw new ApiException(1807, cl.get("name").getAsString() + "：选项不存在");
                answered |= !text(ao, "answer").trim().isEmpty();
                m.answers.add(ao);
            }
            if (!answered && cl.get("need").getAsInt() == 1) throw new ApiException(1808, "请填写" + cl.get("name").getAsString());
        }
        boolean isCreator = creator(c.store, e) == me.id;
        m.status = e.get("auditStatus").getAsInt() == 1 && !isCreator ? 2 : 1;
        float fee = fee(e, m);
        m.payStatus = e.get("onlineCharge").getAsInt() == 1 && fee > 0 ? 0 : 1;
        members.put(me.id, m);
        JsonObject pay = new JsonObject();
        pay.addProperty("totalAmount", fee);
        return pay;
    }

    /** Leaves an event; a paid sign-up can't be withdrawn. */
    static Object quit(Call c) {
        User me = c.me();
        JsonObject e = need(c, "id");
        Map<Long, Member> members = members(c.store, lng(e, "id"));
        Member m = members.get(me.id);
        if (m == null) throw new ApiException(1809, "你没有报名该活动");
        if (e.get("onlineCharge").getAsInt() == 1 && m.payStatus == 1 && fee(e, m) > 0) throw new ApiException(1810, "已支付的活动不能退出");
        members.remove(me.id);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ members

    /** model.Member {id, activityId, userId, groupId, status, payStatus, gfee, gname, ctime, user}, in sign-up order. */
    static Object memberList(Call c) {
        JsonObject e = need(c, "id");
        long id = lng(e, "id");
        List<Member> all = new ArrayList<Member>(members(c.store, id).values());
        JsonArray a = new JsonArray();
        for (Member m : c.page(all)) {
            JsonObject o = new JsonObject();
            JsonObject g = feeGroup(e, m.gid);
            o.addProperty("id", m.userId);
            o.addProperty("activityId", id);
            o.addProperty("userId", m.userId);
            o.addProperty("groupId", m.gid);
            o.addProperty("status", m.status);
            o.addProperty("payStatus", m.payStatus);
            o.addProperty("gfee", fee(e, m));
            if (g != null) o.addProperty("gname", text(g, "groupName"));
            o.addProperty("ctime", Store.time(m.ctime));
            o.add("user", c.store.userView(c.store.user(m.userId), c.user, c.base()));
            a.add(o);
        }
        return a;
    }

    private static JsonObject created(Call c, String key, User me) {
        JsonObject e = need(c, key);
        if (creator(c.store, e) != me.id) throw new ApiException(1811, "只有活动发起人可以操作");
        return e;
    }

    /** The creator approves (auditStatus 1) or rejects (0, the sign-up is dropped) a waiting member, who hears of it (44). */
    static Object audit(Call c) {
        User me = c.me();
        JsonObject e = created(c, "activityId", me);
        Map<Long, Member> members = members(c.store, lng(e, "id"));
        long uname = c.lng("uname", 0);
        Member m = members.get(uname);
        if (m == null || m.status != 2) throw new ApiException(1812, "该报名不需要审核");
        boolean ok = c.num("auditStatus", 0) == 1;
        if (ok) m.status = 1;
        else members.remove(uname);
        notify(c.store, 44, uname, me.id, e).accept = ok ? 1 : 2;
        return null;
    }

    /** Invitations ("userIds" "a,b") to users not signed up: a message (26) to each. */
    static Object invite(Call c) {
        User me = c.me();
        JsonObject e = need(c, "id");
        for (String s : c.need("userIds").split(",")) {
            long id = Long.parseLong(s.trim());
            if (c.store.user(id) == null) throw new ApiException(1813, "用户不存在");
            if (!members(c.store, lng(e, "id")).containsKey(id)) notify(c.store, 26, id, me.id, e);
        }
        return null;
    }

    /** MemberExtraInfo per clause {id, activityId, name, need, type, answerList [{id, clauseId, name, answer}]}: for the creator or the member. */
    static Object joinInfo(Call c) {
        User me = c.me();
        JsonObject e = need(c, "activityId");
        long uname = c.lng("uname", 0);
        if (uname != me.id && creator(c.store, e) != me.id) throw new ApiException(1811, "只有活动发起人可以查看");
        Member m = members(c.store, lng(e, "id")).get(uname);
        if (m == null) throw new ApiException(1809, "该用户没有报名");
        JsonArray a = new JsonArray();
        for (JsonElement x : e.getAsJsonArray("clause")) {
            JsonObject cl = x.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "need", "type"}) o.add(k, cl.get(k));
            o.addProperty("activityId", lng(e, "id"));
            JsonArray list = new JsonArray();
            for (JsonElement ans : m.answers) {
                JsonObject ao = ans.getAsJsonObject();
                if (lng(ao, "clauseId") != lng(cl, "id")) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", text(ao, "answerId").isEmpty() ? 0 : lng(ao, "answerId"));
                item.addProperty("clauseId", lng(cl, "id"));
                item.addProperty("name", text(ao, "answer"));
                item.addProperty("answer", text(ao, "answer"));
                list.add(item);
            }
            o.add("answerList", list);
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ pay

    /**
     * The order of the caller's unpaid sign-up for payWay 1 (Alipay: the order string) or 2 (WeChat: the
     * prepay fields). No merchant keys exist here, so the orders carry no signature.
     */
    static Object orderInfo(Call c) {
        User me = c.me();
        JsonObject e = need(c, "id");
        Member m = members(c.store, lng(e, "id")).get(me.id);
        if (m == null) throw new ApiException(1809, "请先报名");
        float fee = fee(e, m);
        if (e.get("onlineCharge").getAsInt() != 1 || fee <= 0) throw new ApiException(1814, "该活动无需在线支付");
        if (m.payStatus == 1) throw new ApiException(1815, "已支付");
        int payWay = c.num("payWay", 0);
        if (payWay != 1 && payWay != 2) throw new ApiException(1816, "不支持的支付方式");
        String tradeNo = "E" + lng(e, "id") + "U" + me.id + "N" + c.store.nextId("order", 1);
        String amount = String.format("%.2f", fee);
        JsonObject o = new JsonObject();
        o.addProperty("totalAmount", fee);
        if (payWay == 1) {
            o.addProperty("signedString", "out_trade_no=" + tradeNo + "&subject=" + text(e, "title") + "&total_amount=" + amount);
        } else {
            o.addProperty("wxAppid", "");
            o.addProperty("wxPartnerid", "");
            o.addProperty("wxPrepayid", tradeNo);
            o.addProperty("wxNoncestr", c.store.randomHex(16));
            o.addProperty("wxTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("wxPackage", "Sign=WXPay");
            o.addProperty("wxSign", "");
        }
        return o;
    }
}
