// Stand-in for the app's backend, for running and testing on this machine: sport types, app versions, screen ads, banners, file and video uploads.
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.BackendServer.Part;
import com.obrinor.server.Store.StoredFile;
import com.obrinor.server.Store.User;
import com.obrinor.server.Store.Video;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CommonApi {
    /** Where the video file of v3/video/upload/init goes (with ?videoId=&videoUnique=). */
    static final String VIDEO_UPLOAD = "v3/video/upload/file";

    private CommonApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/sport_type/all", false, CommonApi::sportsAll);
        s.register("v3/sport_type/hot", false, CommonApi::sportsHot);
        s.register("v3/screenAds/info", false, CommonApi::screenAds);
        s.register("v3/screenAds/show", false, c -> countAd(c, "show"));
        s.register("v3/screenAds/click", false, c -> countAd(c, "click"));
        s.register("v3/ad/recommend", false, CommonApi::banners);
        s.register("v3/upload/single", true, CommonApi::upload);
        s.register("v3/video/upload/init", true, CommonApi::videoInit);
        s.register(VIDEO_UPLOAD, true, CommonApi::videoUpload);
        s.register("v3/app/version", false, CommonApi::newerVersion);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ------------------------------------------------------------------ sports

    static Object sportsAll(Call c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : c.store.seed("sportTypes")) a.add(c.store.sportView(e.getAsJsonObject(), c.user, c.base()));
        return a;
    }

    /** Sport types by how many users like them (seed order breaks ties), paged by pageNum/pageSize. */
    static Object sportsHot(final Call c) {
        final List<JsonObject> sports = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.seed("sportTypes")) sports.add(e.getAsJsonObject());
        final List<JsonObject> seedOrder = new ArrayList<JsonObject>(sports);
        Collections.sort(sports, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int d = fans(c, b) - fans(c, a);
                return d != 0 ? d : seedOrder.indexOf(a) - seedOrder.indexOf(b);
            }
        });
        JsonArray a = new JsonArray();
        for (JsonObject s : c.page(sports)) a.add(c.store.sportView(s, c.user, c.base()));
        return a;
    }

    private static int fans(Call c, JsonObject sport) {
        long id = sport.get("id").getAsLong();
        int n = 0;
        for (User u : c.store.users.values()) if (u.loveSport.contains(id)) n++;
        return n;
    }

    // ------------------------------------------------------------------ app versions

    /** The newest seeded version when it is newer than the app's versionCode; nothing when the app has it. */
    static Object newerVersion(Call c) {
        JsonObject newest = null;
        for (JsonElement e : c.store.seed("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = v;
        }
        if (newest == null || newest.get("versionCode").getAsInt() <= c.num("versionCode", 0)) return null;
        JsonObject o = newest.deepCopy();
        o.addProperty("apkUrl", Store.url(text(newest, "apkUrl"), c.base()));
        return o;
    }

    // ------------------------------------------------------------------ ads and banners

    /** AdsBean list: {id, picUrl, link, linkType, time, fileSize}; the client shows the first. */
    static Object screenAds(Call c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : c.store.seed("screenAds")) {
            JsonObject ad = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            String pic = Store.url(text(ad, "picUrl"), c.base());
            o.addProperty("id", ad.get("id").getAsLong());
            o.addProperty("picUrl", pic);
            o.addProperty("link", text(ad, "link"));
            o.addProperty("linkType", ad.has("linkType") ? ad.get("linkType").getAsInt() : 0);
            o.addProperty("time", ad.has("time") ? ad.get("time").getAsInt() : 3);
            o.addProperty("fileSize", c.store.sizeOfUrl(pic));
            a.add(o);
        }
        return a;
    }

    static Object countAd(Call c, String what) {
        long id = c.lng("id", 0);
        if (c.store.seedById("screenAds", id) == null) throw new ApiException(1301, "广告不存在: " + id);
        String key = "screenAds." + what + "." + id;
        Integer n = c.store.counters.get(key);
        c.store.counters.put(key, n == null ? 1 : n + 1);
        return null;
    }

    /** TopBanner list {id, imgUrl, url} for a showPlace (1 featured, 2 find); a banner without showPlace shows everywhere. */
    static Object banners(Call c) {
        int place = c.num("showPlace", 0);
        JsonArray a = new JsonArray();
        for (JsonElement e : c.store.seed("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (place != 0 && b.has("showPlace") && b.get("showPlace").getAsInt() != place) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", b.get("id").getAsLong());
            o.addProperty("imgUrl", Store.url(text(b, "imgUrl"), c.base()));
            o.addProperty("url", text(b, "url"));
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ uploads

    private static Part filePart(Call c) {
        Part p = c.files.get("file");
        if (p == null) throw new ApiException(1006, "缺少文件");
        return p;
    }

    /** Multipart "file" + "useType": keeps the file and answers UploadResult {path} (a URL served back by GET). */
    static Object upload(Call c) throws Exception {
        User u = c.me();
        Part p = filePart(c);
        int useType = c.num("useType", 0);
        if (useType <= 0) throw new ApiException(1006, "缺少 useType");
        StoredFile f = c.store.saveFile(p.data, p.fileName, p.contentType, u.id, useType);
        JsonObject o = new JsonObject();
        o.addProperty("path", c.base() + Store.FILES + f.name);
        o.addProperty("url", c.base() + Store.FILES + f.name);
        o.addProperty("useType", useType);
        o.addProperty("size", p.data.length);
        return o;
    }

    /** VideoInitInfo {videoId, videoUnique, uploadUrl}: the uploadUrl on this server takes the video file. */
    static Object videoInit(Call c) throws Exception {
        User u = c.me();
        Video v = new Video();
        v.videoId = c.store.nextId("video", 1);
        v.videoUnique = c.store.randomHex(8);
        v.name = URLDecoder.decode(c.need("videoName"), "UTF-8");
        v.fileSizeKb = c.num("fileSize", 0);
        v.owner = u.id;
        c.store.videos.put(v.videoId, v);
        JsonObject o = new JsonObject();
        o.addProperty("videoId", v.videoId);
        o.addProperty("videoUnique", v.videoUnique);
        o.addProperty("uploadUrl", c.base() + VIDEO_UPLOAD + "?videoId=" + v.videoId + "&videoUnique=" + v.videoUnique);
        return o;
    }

    static Object videoUpload(Call c) throws Exception {
        User u = c.me();
        Video v = c.store.videos.get(c.lng("videoId", 0));
        if (v == null || !v.videoUnique.equals(c.str("videoUnique")) || v.owner != u.id) {
            throw new ApiException(1006, "视频上传地址无效");
        }
        Part p = filePart(c);
        StoredFile f = c.store.saveFile(p.data, p.fileName, p.contentType, u.id, 0);
        v.file = f.file;
        v.url = c.base() + Store.FILES + f.name;
        JsonObject o = new JsonObject();
        o.addProperty("videoId", v.videoId);
        o.addProperty("url", v.url);
        return o;
    }
}
