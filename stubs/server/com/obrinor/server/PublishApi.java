// Stand-in for the app's backend, for running and testing on this machine: publishing photo, article and video feeds, editing a feed, watermarks.
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.Feed;
import com.obrinor.server.Store.Video;

import java.util.ArrayList;
import java.util.List;

/** New feeds go into {@link Store#feeds} through {@link Store#addFeed}; the answer of a save is the new feed id. */
final class PublishApi {
    private PublishApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/feed/save/picture", true, PublishApi::savePicture);
        s.register("v3/feed/save/article", true, PublishApi::saveArticle);
        s.register("v3/feed/save/video", true, PublishApi::saveVideo);
        s.register("v3/feed/update", true, PublishApi::update);
        s.register("v3/watermark/getWatermarks", false, PublishApi::watermarks);
    }

    /** The fields every publish body carries: source (1 own, 2 a group of the caller's, 3 a page the caller runs, 4 an event), sourceId, permission, content, sportType, topics. */
    private static Feed feed(Call c, int type) {
        Feed f = new Feed();
        f.type = type;
        f.creator = c.me().id;
        f.source = c.num("source", 1);
        f.sourceId = c.lng("sourceId", 0);
        f.permission = c.num("permission", 0);
        f.content = c.str("content") == null ? "" : c.str("content");
        f.sportType = sport(c);
        f.topics = topics(c);
        if (f.source == 2) {
            GroupApi.Group g = c.store.groupData.groups.get(f.sourceId);
            if (g == null || GroupApi.role(g, f.creator) < 1) throw new ApiException(1409, "加入圈子后才能发布");
        } else if (f.source == 3 && PageApi.creator(PageApi.page(c.store, f.sourceId)) != f.creator) {
            throw new ApiException(1409, "只有主页的管理者才能发布");
        } else if (f.source == 4 && c.store.seedById("events", f.sourceId) == null) {
            throw new ApiException(1409, "活动不存在");
        }
        return f;
    }

    private static Integer sport(Call c) {
        if (!c.has("sportType")) return null;
        int id = c.num("sportType", 0);
        if (c.store.seedById("sportTypes", id) == null) throw new ApiException(1410, "运动类型不存在: " + id);
        return id;
    }

    private static List<String> topics(Call c) {
        List<String> topics = new ArrayList<String>();
        if (c.body.has("topics") && c.body.get("topics").isJsonArray()) {
            for (JsonElement e : c.body.getAsJsonArray("topics")) {
                String name = e.getAsString().trim();
                if (!name.isEmpty() && !topics.contains(name)) topics.add(name);
            }
        }
        if (topics.size() > 10) throw new ApiException(1402, "最多添加10个话题");
        return topics;
    }

    /** Photos {url, descriptions}: 1 to 9, each a file uploaded to this server. */
    static Object savePicture(Call c) {
        Feed f = feed(c, 1);
        JsonArray images = c.body.has("images") && c.body.get("images").isJsonArray() ? c.body.getAsJsonArray("images") : new JsonArray();
        if (images.size() == 0) throw new ApiException(1403, "至少选择一张图片");
        if (images.size() > 9) throw new ApiException(1403, "最多只可选择9张照片");
        for (JsonElement e : images) {
            JsonElement url = e.getAsJsonObject().get("url");
            if (url == null || url.isJsonNull() || c.store.sizeOfUrl(url.getAsString()) == 0) {
                throw new ApiException(1404, "图片未上传");
            }
        }
        f.images = images.deepCopy();
        return c.store.addFeed(f).id;
    }

    static Object saveArticle(Call c) {
        Feed f = feed(c, 3);
        f.title = c.need("title");
        if (f.content.trim().isEmpty()) throw new ApiException(1405, "内容不能为空");
        return c.store.addFeed(f).id;
    }

    /** The video named by videoId/videoUnique must be the caller's and its file uploaded. */
    static Object saveVideo(Call c) {
        Feed f = feed(c, 2);
        Video v = c.store.videos.get(c.lng("videoId", 0));
        if (v == null || !v.videoUnique.equals(c.str("videoUnique")) || v.owner != f.creator) {
            throw new ApiException(1406, "视频不存在");
        }
        if (v.url == null) throw new ApiException(1406, "视频尚未上传");
        f.video = v;
        f.coverUrl = c.need("coverUrl");
        f.videoSize = c.num("size", v.fileSizeKb);
        f.videoTime = c.num("time", 0);
        return c.store.addFeed(f).id;
    }

    /** The creator changes the text, sport and topics of a live feed. */
    static Object update(Call c) {
        Feed f = c.store.feeds.get(c.lng("id", 0));
        if (f == null || f.deleted) throw new ApiException(1407, "该动态不存在");
        if (f.creator != c.me().id) throw new ApiException(1408, "只能编辑自己的动态");
        if (c.has("title")) f.title = c.str("title");
        f.content = c.str("content") == null ? "" : c.str("content");
        f.sportType = sport(c);
        f.topics = topics(c);
        return null;
    }

    /** NetWatermark list from the seed, paged by pageNum. */
    static Object watermarks(Call c) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.seed("watermarks")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("urlNormal", Store.url(o.get("urlNormal").getAsString(), c.base()));
            o.addProperty("urlThumb", Store.url(o.get("urlThumb").getAsString(), c.base()));
            all.add(o);
        }
        return c.page(all);
    }
}
