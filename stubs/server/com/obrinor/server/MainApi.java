// Stand-in for the app's backend, for running and testing on this machine: hot topics, reports, and the H5 pages under app/ (help, article, event).
package com.obrinor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.Feed;
import com.obrinor.server.Store.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pages are plain HTML made from what is stored. Links call the app's bridge (window.AppObj:
 * APP_atUser, APP_topic, APP_link, APP_img); APP_isShare and APP_shareConf answer the in-app browser.
 */
final class MainApi {
    /** Escapes <, >, &, = and ', so its JSON can stand inside a script element. */
    private static final Gson SCRIPT = new Gson();
    private static final Pattern TAGS = Pattern.compile("#([^#\\s]+)#|@([^\\s@#:：,，。!！?？]+)");

    private MainApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/report/save", true, MainApi::report);
        s.register("v3/topic/hotTopics", false, MainApi::hotTopics);
        s.page("app/obrinor/help", MainApi::help);
        s.page("app/article/", MainApi::article);
        s.page("app/event/", MainApi::event);
    }

    // ------------------------------------------------------------------ topics

    /**
     * Topic {id, name, wholeName}: the topics of public feeds, by how many feeds use them (most recently used first
     * on a tie), paged. A topic's id is its place in the order topics first appeared in any feed.
     */
    static Object hotTopics(Call c) {
        final Map<String, Long> ids = new LinkedHashMap<String, Long>();
        final Map<String, Integer> uses = new HashMap<String, Integer>();
        final Map<String, Long> last = new HashMap<String, Long>();
        for (Feed f : c.store.feeds.values()) {
            for (String t : f.topics) {
                if (!ids.containsKey(t)) ids.put(t, (long) ids.size() + 1);
                if (f.deleted || f.permission != 0) continue;
                uses.put(t, uses.containsKey(t) ? uses.get(t) + 1 : 1);
                last.put(t, f.id);
            }
        }
        List<String> hot = new ArrayList<String>(uses.keySet());
        Collections.sort(hot, new Comparator<String>() {
            public int compare(String a, String b) {
                int d = uses.get(b) - uses.get(a);
                return d != 0 ? d : Long.compare(last.get(b), last.get(a));
            }
        });
        return topicViews(c.page(hot), ids);
    }

    /** Topics as the client reads them: id, name and "#name#". */
    static JsonArray topicViews(List<String> names, Map<String, Long> ids) {
        JsonArray a = new JsonArray();
        for (String t : names) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ids.get(t));
            o.addProperty("name", t);
            o.addProperty("wholeName", "#" + t + "#");
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ reports

    /** {type: 1 spam, 2 false, 3 piracy, 4 illegal, 5 personal attack, 99 other (with content), content, sourceType 1-7, sourceId or sourceName}. */
    static Object report(Call c) {
        User u = c.me();
        int type = c.num("type", 0);
        if (!Arrays.asList(1, 2, 3, 4, 5, 99).contains(type)) throw new ApiException(1501, "请选择投诉类型");
        String content = c.str("content") == null ? "" : c.str("content").trim();
        if (type == 99 && content.isEmpty()) throw new ApiException(1501, "内容不能为空");
        int sourceType = c.num("sourceType", 0);
        long id = c.lng("sourceId", 0);
        String name = c.str("sourceName");
        if (!exists(c.store, sourceType, id, name)) throw new ApiException(1502, "投诉的对象不存在");
        JsonObject r = new JsonObject();
        r.addProperty("id", c.store.nextId("report", 1));
        r.addProperty("reporter", u.id);
        r.addProperty("type", type);
        r.addProperty("content", content);
        r.addProperty("sourceType", sourceType);
        if (id > 0) r.addProperty("sourceId", id);
        if (name != null) r.addProperty("sourceName", name);
        r.addProperty("ctime", Store.time(System.currentTimeMillis()));
        c.store.reports.add(r);
        return null;
    }

    /** 1 user, 2 group, 3 page, 4 event, 5 feed, 6 comment, 7 topic (a name a feed uses). */
    private static boolean exists(Store store, int sourceType, long id, String name) {
        switch (sourceType) {
            case 1:
                return store.user(id) != null || store.userByNickname(name) != null;
            case 3:
                return store.seedById("pages", id) != null;
            case 4:
                return store.seedById("events", id) != null;
            case 5:
                Feed f = store.feeds.get(id);
                return f != null && !f.deleted;
            case 7:
                for (Feed x : store.feeds.values()) if (!x.deleted && x.topics.contains(name)) return true;
                return false;
            case 2:
                return store.groupData.groups.containsKey(id);
            case 6:
                return store.feedData.comments.containsKey(id);
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ H5 pages

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A link that calls the bridge: bridge("APP_link", "edooonapp://page?id=1", "城市跑团"). */
    private static String bridge(String fn, String arg, String label) {
        return "<a href=\"#\" onclick=\"" + esc("AppObj." + fn + "(" + BackendServer.GSON.toJson(arg) + ");return false;") + "\">" + esc(label) + "</a>";
    }

    /** Text as paragraphs, with #topic# and @name as bridge links. */
    private static String rich(String text) {
        StringBuilder sb = new StringBuilder();
        for (String para : text.split("\n")) {
            if (para.trim().isEmpty()) continue;
            sb.append("<p>");
            Matcher m = TAGS.matcher(para);
            int at = 0;
            while (m.find()) {
                sb.append(esc(para.substring(at, m.start())));
                sb.append(m.group(1) != null ? bridge("APP_topic", m.group(1), m.group()) : bridge("APP_atUser", m.group(2), m.group()));
                at = m.end();
            }
            sb.append(esc(para.substring(at))).append("</p>");
        }
        return sb.toString();
    }

    /** The page; share is null for a page that is not to be shared, else {title, content, pic, url}. */
    private static String html(String title, String body, JsonObject share) {
        if (share != null) share.addProperty("callback", "APP_shareDone");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#323232}img{max-width:100%}.sub{color:#999;font-size:13px}</style>"
                + "<script>var SHARE = " + (share == null ? "null" : SCRIPT.toJson(share)) + ";"
                + "function APP_isShare(){return SHARE ? \"1\" : \"0\";}"
                + "function APP_shareConf(as){return SHARE ? JSON.stringify(SHARE) : \"\";}"
                + "function APP_shareDone(ok){document.getElementById(\"share_state\").innerText = ok == 1 ? \"分享成功\" : \"分享失败\";}"
                + "</script></head><body>" + body + "<p id=\"share_state\" class=\"sub\"></p></body></html>";
    }

    private static JsonObject share(String title, String content, String pic, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("content", content.length() > 60 ? content.substring(0, 60) : content);
        o.addProperty("pic", pic);
        o.addProperty("url", url);
        return o;
    }

    private static long idIn(Call c, String prefix) {
        try {
            return Long.parseLong(c.path.substring(prefix.length()).replaceAll("/+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** app/obrinor/help: the questions of the seed, and the account the reader is signed in with. */
    static Object help(Call c) {
        StringBuilder b = new StringBuilder("<h2>使用帮助</h2>");
        if (c.user != null) {
            b.append("<p class=\"sub\">当前账号：").append(esc(c.user.nickname)).append("（ID ").append(c.user.id).append("）</p>");
        }
        for (JsonElement e : c.store.seed("help")) {
            JsonObject q = e.getAsJsonObject();
            b.append("<h4>").append(esc(text(q, "q"))).append("</h4><p>").append(esc(text(q, "a"))).append("</p>");
        }
        return html("使用帮助", b.toString(), null);
    }

    /** app/article/{feedId}: an article feed (type 3) with its author, time, text and pictures. */
    static Object article(Call c) throws Exception {
        Feed f = c.store.feeds.get(idIn(c, "app/article/"));
        if (f == null || f.deleted || f.type != 3) throw new ApiException(404, "文章不存在");
        User author = c.store.user(f.creator);
        String name = author == null || author.nickname == null ? "" : author.nickname;
        StringBuilder b = new StringBuilder("<h2>").append(esc(f.title)).append("</h2><p class=\"sub\">")
                .append(bridge("APP_link", "edooonapp://user?id=" + f.creator + "&name=" + URLEncoder.encode(name, "UTF-8"), name))
                .append(" · ").append(Store.time(f.ctime)).append("</p>").append(rich(f.content));
        String pic = "";
        for (JsonElement e : f.images) {
            String url = Store.url(text(e.getAsJsonObject(), "url"), c.base());
            if (pic.isEmpty()) pic = url;
            JsonObject arg = new JsonObject();
            arg.addProperty("imageUrl", url);
            b.append("<p><img src=\"").append(esc(url)).append("\" onclick=\"")
                    .append(esc("AppObj.APP_img(" + BackendServer.GSON.toJson(arg.toString()) + ")")).append("\"></p>");
        }
        for (String t : f.topics) b.append(bridge("APP_topic", t, "#" + t + "#")).append(" ");
        return html(f.title, b.toString(), share(f.title, f.content, pic, c.base() + c.path));
    }

    /** app/event/{id}: a seeded event with its time, place, fee, members and limit, organiser page and detail. */
    static Object event(Call c) {
        long id = idIn(c, "app/event/");
        JsonObject e = c.store.seedById("events", id);
        if (e == null) throw new ApiException(404, "活动不存在");
        String title = text(e, "title");
        String pic = Store.url(text(e, "imgUrl"), c.base());
        double fee = e.has("fee") ? e.get("fee").getAsDouble() : 0;
        int max = e.has("maxNum") ? e.get("maxNum").getAsInt() : 0;
        StringBuilder b = new StringBuilder("<img src=\"").append(esc(pic)).append("\"><h2>").append(esc(title)).append("</h2>")
                .append("<p>时间：").append(esc(text(e, "startTime"))).append(" 至 ").append(esc(text(e, "endTime"))).append("</p>")
                .append("<p>报名截止：").append(esc(text(e, "deadLine"))).append("</p>")
                .append("<p>地点：").append(esc(c.store.zoneName(text(e, "zoneId")) + " " + text(e, "address"))).append("</p>")
                .append("<p>费用：").append(fee > 0 ? "¥" + (fee == Math.floor(fee) ? String.valueOf((long) fee) : String.valueOf(fee)) : "免费").append("</p>")
                .append("<p>已报名：").append(EventApi.memberNum(c.store, e)).append("人，").append(max > 0 ? "限" + max + "人" : "人数不限").append("</p>");
        JsonObject page = e.has("pageId") ? c.store.seedById("pages", e.get("pageId").getAsLong()) : null;
        if (page != null) {
            b.append("<p>主办：").append(bridge("APP_link", "edooonapp://page?id=" + page.get("id").getAsLong(), text(page, "name"))).append("</p>");
        }
        b.append(rich(text(e, "detail")));
        return html(title, b.toString(), share(title, text(e, "detail"), pic, c.base() + c.path));
    }
}
