// Stand-in for the app's backend, for running and testing on this machine: public pages, their fans and their info (backend_api.md 2.6).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Public pages are the seed's "pages" (the app has no way to create one); "creatorUname" names the
 * user who runs a page. Follows are kept in {@link Store#pageFans}.
 */
public final class PageApi {

    private PageApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/common_page/info", false, PageApi::info);
        s.register("v3/common_page/updateinfo", true, PageApi::updateInfo);
        s.register("v3/common_page/follow", true, PageApi::follow);
        s.register("v3/common_page/unfollow", true, PageApi::unfollow);
        s.register("v3/common_page/fans", false, PageApi::fans);
        s.register("v3/common_page/recommend", false, PageApi::recommend);
        s.register("v3/common_page/interested", true, PageApi::interested);
        s.register("v3/common_page/followList", true, c -> pageList(c, followed(c.store, c.lng("uname", c.me().id))));
        s.register("v3/common_page/selfList", true, c -> pageList(c, owned(c.store, c.lng("uname", c.me().id))));
        s.store.userViewHooks.add((o, u, viewer) -> o.addProperty("followNum", followed(s.store, u.id).size()));
        s.store.statisticsHooks.add((o, u, viewer) -> o.addProperty("follows_num", followed(s.store, u.id).size()));
    }

    // ------------------------------------------------------------------ data

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static long creator(JsonObject page) {
        return page.has("creatorUname") ? page.get("creatorUname").getAsLong() : 0;
    }

    /** The page with this id, or code 1401. */
    public static JsonObject page(Store store, long id) {
        JsonObject p = store.seedById("pages", id);
        if (p == null) throw new ApiException(1401, "该主页不存在");
        return p;
    }

    public static Set<Long> fans(Store store, long pageId) {
        Set<Long> fans = store.pageFans.get(pageId);
        if (fans == null) store.pageFans.put(pageId, fans = new LinkedHashSet<Long>());
        return fans;
    }

    public static boolean follows(Store store, long userId, long pageId) {
        return fans(store, pageId).contains(userId);
    }

    /** The pages a user follows, in seed order. */
    public static List<JsonObject> followed(Store store, long userId) {
        List<JsonObject> a = new ArrayList<JsonObject>();
        for (JsonElement e : store.seed("pages")) {
            if (follows(store, userId, e.getAsJsonObject().get("id").getAsLong())) a.add(e.getAsJsonObject());
        }
        return a;
    }

    static List<JsonObject> owned(Store store, long userId) {
        List<JsonObject> a = new ArrayList<JsonObject>();
        for (JsonElement e : store.seed("pages")) if (creator(e.getAsJsonObject()) == userId) a.add(e.getAsJsonObject());
        return a;
    }

    /** PublicPage as viewer (may be null) sees it: classify 2, relationType 0 when followed, -2 when not; counts of the page's feeds. */
    public static JsonObject pageView(Store store, JsonObject p, User viewer, String base) {
        long id = p.get("id").getAsLong();
        int fans = fans(store, id).size();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("classify", 2);
        o.addProperty("name", text(p, "name"));
        o.addProperty("headPhoto", Store.url(text(p, "headPhoto"), base));
        if (!text(p, "headPhoto").isEmpty()) o.add("headPhotoImage", Store.picInfo(Store.url(text(p, "headPhoto"), base)));
        o.addProperty("backgroundUrl", Store.url(text(p, "backgroundUrl"), base));
        for (String k : new String[]{"contact", "siteUrl", "briefIntroduction", "categoryName"}) o.addProperty(k, text(p, k));
        o.addProperty("categoryId", p.has("categoryId") ? p.get("categoryId").getAsLong() : 0);
        o.addProperty("approvedLevel", p.has("approvedLevel") ? p.get("approvedLevel").getAsInt() : 0);
        o.addProperty("zoneId", p.has("zoneId") ? p.get("zoneId").getAsInt() : 0);
        o.addProperty("zoneName", store.zoneName(text(p, "zoneId")));
        JsonArray sports = new JsonArray();
        if (p.has("sportTypes")) {
            for (JsonElement e : p.getAsJsonArray("sportTypes")) {
                JsonObject s = store.seedById("sportTypes", e.getAsLong());
                if (s != null) sports.add(store.sportView(s, viewer, base));
            }
        }
        o.add("sportTypes", sports);
        User owner = store.user(creator(p));
        o.addProperty("creatorUname", creator(p));
        JsonObject none = new JsonObject();
        none.addProperty("id", 0);
        o.add("creator", owner == null ? none : store.userView(owner, viewer, base));
        o.addProperty("fansNum", fans);
        o.addProperty("fansNumStr", String.valueOf(fans));
        o.addProperty("relationType", viewer != null && follows(store, viewer.id, id) ? 0 : -2);
        o.addProperty("status", 1);
        o.addProperty("webUrl", base + "app/page/" + id);
        int photos = 0, videos = 0, articles = 0;
        for (Store.Feed f : store.feeds.values()) {
            if (f.deleted || f.source != 3 || f.sourceId != id) continue;
            if (f.type == 1) photos += f.images.size();
            if (f.type == 2) videos++;
            if (f.type == 3) articles++;
        }
        o.addProperty("photosNum", photos);
        o.addProperty("videosNum", videos);
        o.addProperty("articleNum", articles);
        for (String k : new String[]{"activityNum", "notice", "request", "letter", "praise"}) o.addProperty(k, 0);
        for (Store.PageHook h : store.pageViewHooks) h.fill(o, p, viewer);
        return o;
    }

    static JsonArray pageList(Call c, List<JsonObject> pages) {
        JsonArray a = new JsonArray();
        for (JsonObject p : c.page(pages)) a.add(pageView(c.store, p, c.user, c.base()));
        return a;
    }

    // ------------------------------------------------------------------ endpoints

    /** {id} or {name}; no result when there is no such page (the client then says so and closes). */
    static Object info(Call c) {
        for (JsonElement e : c.store.seed("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (c.has("id") && c.lng("id", 0) > 0 ? p.get("id").getAsLong() == c.lng("id", 0) : text(p, "name").equalsIgnoreCase(c.need("name"))) {
                return pageView(c.store, p, c.user, c.base());
            }
        }
        return null;
    }

    /** Only the page's creator may change it; fields absent from the call stay as they were. */
    static Object updateInfo(Call c) {
        User me = c.me();
        JsonObject p = page(c.store, c.lng("id", 0));
        if (creator(p) != me.id) throw new ApiException(1402, "只有主页的创建者可以修改主页信息");
        if (c.has("name")) {
            String name = c.need("name");
            if (name.length() > 30) throw new ApiException(1403, "主页名称太长");
            for (JsonElement e : c.store.seed("pages")) {
                if (e != p && name.equalsIgnoreCase(text(e.getAsJsonObject(), "name"))) throw new ApiException(1403, "主页名称已被使用");
            }
            p.addProperty("name", name);
        }
        for (String k : new String[]{"contact", "siteUrl", "briefIntroduction", "headPhoto", "backgroundUrl"}) {
            if (c.has(k)) p.addProperty(k, c.str(k).trim());
        }
        if (c.has("sportTypes")) {
            JsonArray ids = new JsonArray();
            JsonElement e = c.body.get("sportTypes");
            for (JsonElement id : e.isJsonArray() ? e.getAsJsonArray() : idArray(e.getAsString())) {
                if (c.store.seedById("sportTypes", id.getAsLong()) == null) throw new ApiException(1404, "运动类型不存在: " + id);
                ids.add(id.getAsLong());
            }
            p.add("sportTypes", ids);
        }
        return pageView(c.store, p, me, c.base());
    }

    private static JsonArray idArray(String s) {
        JsonArray a = new JsonArray();
        for (String id : s.split(",")) if (!id.trim().isEmpty()) a.add(Long.parseLong(id.trim()));
        return a;
    }

    /** {id} as a number or as "12,34" (onboarding follows several at once). */
    static Object follow(Call c) {
        User me = c.me();
        JsonArray ids = idArray(c.need("id"));
        for (JsonElement id : ids) page(c.store, id.getAsLong());
        for (JsonElement id : ids) fans(c.store, id.getAsLong()).add(me.id);
        FriendApi.changed(c.store, me.id);
        return null;
    }

    static Object unfollow(Call c) {
        User me = c.me();
        JsonObject p = page(c.store, c.lng("id", 0));
        if (!fans(c.store, p.get("id").getAsLong()).remove(me.id)) throw new ApiException(1405, "还没有关注该主页");
        FriendApi.changed(c.store, me.id);
        return null;
    }

    /** The page's fans, newest first. */
    static Object fans(Call c) {
        long id = page(c.store, c.lng("id", 0)).get("id").getAsLong();
        List<Long> ids = new ArrayList<Long>(fans(c.store, id));
        Collections.reverse(ids);
        JsonArray a = new JsonArray();
        for (Long u : c.page(ids)) a.add(c.store.userView(c.store.user(u), c.user, c.base()));
        return a;
    }

    /** Pages by fans (most first), only those of the given sports ("1,2") when sportTypes is sent. */
    static Object recommend(Call c) {
        List<JsonObject> pages = new ArrayList<JsonObject>();
        JsonArray sports = c.has("sportTypes") ? idArray(c.str("sportTypes")) : null;
        for (JsonElement e : c.store.seed("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (sports == null || anyOf(p.getAsJsonArray("sportTypes"), sports)) pages.add(p);
        }
        byFans(c.store, pages);
        return pageList(c, pages);
    }

    /** For a new user: pages of the sports the user likes first, then the rest; each by fans. */
    static Object interested(Call c) {
        User me = c.me();
        JsonArray mine = new JsonArray();
        for (Long id : me.loveSport) mine.add(id);
        List<JsonObject> liked = new ArrayList<JsonObject>(), others = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.seed("pages")) {
            JsonObject p = e.getAsJsonObject();
            (anyOf(p.getAsJsonArray("sportTypes"), mine) ? liked : others).add(p);
        }
        byFans(c.store, liked);
        byFans(c.store, others);
        liked.addAll(others);
        return pageList(c, liked);
    }

    private static boolean anyOf(JsonArray a, JsonArray b) {
        if (a != null) for (JsonElement e : a) if (b.contains(e)) return true;
        return false;
    }

    private static void byFans(final Store store, List<JsonObject> pages) {
        Collections.sort(pages, (a, b) -> fans(store, b.get("id").getAsLong()).size() - fans(store, a.get("id").getAsLong()).size());
    }
}
