// Stand-in for the app's backend, for running and testing on this machine: in-memory data, seed, codes, tokens, files, views.
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinor.server.BackendServer.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Everything the server knows, kept in memory for the run. All access happens under the lock of
 * this object (the server synchronises each call on it).
 */
public class Store {
    /** URL path prefix under which stored files are served back by GET. */
    public static final String FILES = "files/";
    static final long CODE_TTL_MS = 30 * 60 * 1000L;

    public static class User {
        public long id;
        public String mobile, email, passwd, nickname, birthday, zone, zoneName;
        public String headPhoto, backgroundUrl, briefIntroduction;
        public int sex, state, registerType, approvedLevel;
        public boolean mobileVerified, emailVerified;
        public double height, weight;
        public long ctime = System.currentTimeMillis();
        public final List<Long> loveSport = new ArrayList<Long>();
        public final List<Binding> bound = new ArrayList<Binding>();
        /** Push setting per itemType 1..9: 0 on, -1 off. */
        public final Map<Integer, Integer> push = new TreeMap<Integer, Integer>();

        public int verifiedState() {
            return mobileVerified && emailVerified ? 4 : mobileVerified ? 1 : emailVerified ? 2 : 0;
        }
    }

    /** A third-party account (userType 2 Sina, 5 QQ, 6 WeChat) bound to a user. */
    public static class Binding {
        public int userType;
        public String outerId, outerName, accessToken, refreshToken, unionId, openId;
        public long expireTime;
    }

    public static class StoredFile {
        public String name, originalName, mime;
        public long owner;
        public int useType;
        public File file;
    }

    public static class Video {
        public long videoId, owner;
        public String videoUnique, name, url;
        public int fileSizeKb;
        public File file;
    }

    /**
     * A feed as saved: type 1 photos, 2 video, 3 article (4 forward and the rest by the feed endpoints);
     * source 1 own, 2 group, 3 page, 4 event, with sourceId. The feed endpoints build its FeedItem view.
     */
    public static class Feed {
        public long id, creator, sourceId;
        public int type, source, permission;
        public Integer sportType;
        public String content, title;
        public List<String> topics = new ArrayList<String>();
        /** Photos as sent: [{url, descriptions:[{name, direction, x, y}]}]. */
        public JsonArray images = new JsonArray();
        /** Video feeds: the uploaded video, its cover URL, size (KB) and length (s). */
        public Video video;
        public String coverUrl;
        public int videoSize, videoTime;
        public long ctime = System.currentTimeMillis();
        public boolean deleted;
        /** Kept by the feed endpoints (FeedApi): a forward's parent and root feed; a shared card's user/page/group/event. */
        public long parentFeedId, rootId, shareId;
        public int readNum;
        /** Who praised; who collected, each with an increasing number that orders the collections. */
        public final Set<Long> praisedBy = new LinkedHashSet<Long>();
        public final Map<Long, Long> collectedBy = new LinkedHashMap<Long, Long>();
    }

    /** Adds fields to a computed view (a user profile or the statistics) of subject as seen by viewer. */
    public interface ViewHook {
        void fill(JsonObject out, User subject, User viewer);
    }

    /** Adds fields to a public page's view (a seed("pages") entry) as viewer sees it. */
    public interface PageHook {
        void fill(JsonObject out, JsonObject page, User viewer);
    }

    private static class Code {
        String code;
        long expires;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    public final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    public final Map<Long, Video> videos = new LinkedHashMap<Long, Video>();
    /** Every feed by id, oldest first; new ones come through {@link #addFeed}. */
    public final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
    /** Comments and the feed view, home and action hooks (FeedApi: feed lists, views and helpers for every area). */
    public final FeedApi.Data feedData = new FeedApi.Data();
    public final Map<Long, List<Long>> powerFailures = new HashMap<Long, List<Long>>();
    /** Counters by name, e.g. "screenAds.show.3". */
    public final Map<String, Integer> counters = new HashMap<String, Integer>();
    /** Reports (v3/report/save) as sent, with reporter and ctime, oldest first (MainApi). */
    public final List<JsonObject> reports = new ArrayList<JsonObject>();
    /** Hooks that complete user views (relationType, friendNum...) and statistics (feeds_num...). */
    public final List<ViewHook> userViewHooks = new ArrayList<ViewHook>();
    public final List<ViewHook> statisticsHooks = new ArrayList<ViewHook>();
    /** Friendships both ways (user -> friends) and pending friend requests (target -> requesters), oldest first (FriendApi). */
    public final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    public final Map<Long, Set<Long>> friendRequests = new HashMap<Long, Set<Long>>();
    /** Recommended users each user closed (user -> users), and when each user's friends or followed pages last changed. */
    public final Map<Long, Set<Long>> recommendClosed = new HashMap<Long, Set<Long>>();
    public final Map<Long, Long> contactsChanged = new HashMap<Long, Long>();
    /** Fans of each public page (page id -> user ids), oldest first; the pages are seed("pages") (PageApi, with PageApi.pageView). */
    public final Map<Long, Set<Long>> pageFans = new HashMap<Long, Set<Long>>();
    /** Hooks that complete public page views (photosNum, activityNum, unread counts...). */
    public final List<PageHook> pageViewHooks = new ArrayList<PageHook>();
    /** Notifications, letters and request handlers (MessageApi). */
    public final MessageApi.Data messageData = new MessageApi.Data();
    /** Keywords searched, for hot keywords and suggestions (SearchApi). */
    public final SearchApi.Data searchData = new SearchApi.Data();
    /** Groups, their members and applications (GroupApi); event sign-ups (EventApi, the events are seed("events")). */
    public final GroupApi.Data groupData = new GroupApi.Data();
    public final EventApi.Data eventData = new EventApi.Data();

    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Long> sequences = new HashMap<String, Long>();
    private final SecureRandom random = new SecureRandom();
    private final File fileDir;
    private JsonObject seed = new JsonObject();

    Store() throws IOException {
        fileDir = File.createTempFile("obrinor-server", "");
        if (!fileDir.delete() || !fileDir.mkdirs()) throw new IOException("cannot make " + fileDir);
        loadSeed();
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            File f = new File("stubs/server/seed.json");
            if (!f.exists()) {
                System.out.println("[obrinor-server] no seed.json found; starting with no seed data");
                return;
            }
            in = new FileInputStream(f);
        }
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, BackendServer.UTF8)).getAsJsonObject();
        } finally {
            in.close();
        }
        // Placeholder pictures named by the seed (ads, banners, icons): solid-colour PNGs in the file store.
        for (JsonElement e : seed("images")) {
            JsonObject img = e.getAsJsonObject();
            String name = img.get("name").getAsString();
            int rgb = Integer.parseInt(img.get("color").getAsString().replace("#", ""), 16);
            StoredFile sf = new StoredFile();
            sf.name = name;
            sf.originalName = name;
            sf.mime = "image/png";
            sf.file = new File(fileDir, name);
            writeFile(sf.file, png(img.get("width").getAsInt(), img.get("height").getAsInt(), rgb));
            files.put(name, sf);
        }
    }

    /** A seeded list ("sportTypes", "versions", "screenAds", "banners", "watermarks", "pages", "events", "zones"); empty if absent. */
    public JsonArray seed(String key) {
        JsonElement e = seed.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            seed.add(key, e);
        }
        return e.getAsJsonArray();
    }

    public JsonObject seedById(String key, long id) {
        for (JsonElement e : seed(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsLong() == id) return o;
        }
        return null;
    }

    /** A stored URL as the client should see it: seed paths ("files/x.png") are made absolute on base. */
    public static String url(String stored, String base) {
        if (stored == null || stored.isEmpty() || stored.contains("://")) return stored == null ? "" : stored;
        return base + (stored.startsWith("/") ? stored.substring(1) : stored);
    }

    public String zoneName(String zone) {
        if (zone == null) return "";
        for (JsonElement e : seed("zones")) {
            JsonObject z = e.getAsJsonObject();
            if (zone.equals(z.get("id").getAsString())) return z.get("name").getAsString();
        }
        return "";
    }

    // ------------------------------------------------------------------ ids, codes, tokens

    public long nextId(String kind, long first) {
        Long last = sequences.get(kind);
        long next = last == null ? first : last + 1;
        sequences.put(kind, next);
        return next;
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Makes and keeps a 6-digit code for a phone number or e-mail; with no SMS or mail service it is printed. */
    public String issueCode(String target, String channel) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(target.trim().toLowerCase(), c);
        System.out.println("[obrinor-server] " + channel + " verification code for " + target + ": " + c.code);
        return c.code;
    }

    public String lastCode(String target) {
        Code c = target == null ? null : codes.get(target.trim().toLowerCase());
        return c == null ? null : c.code;
    }

    /** Refuses a missing, wrong or expired code; consume=true makes it single-use. */
    public void checkCode(String target, String code, boolean consume) {
        String key = target == null ? "" : target.trim().toLowerCase();
        Code c = codes.get(key);
        if (c == null || code == null) throw new ApiException(1101, "请先获取验证码");
        if (c.expires < System.currentTimeMillis()) {
            codes.remove(key);
            throw new ApiException(1102, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code.trim())) throw new ApiException(1103, "验证码错误");
        if (consume) codes.remove(key);
    }

    public String newToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u.id);
        return t;
    }

    public void revokeTokens(long userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    public User userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user whose phone number or e-mail is this account name. */
    public User userByAccount(String name) {
        if (name == null) return null;
        String n = name.trim();
        for (User u : users.values()) {
            if (n.equals(u.mobile) || (u.email != null && n.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    public User userByNickname(String nickname) {
        if (nickname == null) return null;
        for (User u : users.values()) if (u.nickname != null && u.nickname.equalsIgnoreCase(nickname.trim())) return u;
        return null;
    }

    public User user(long id) {
        return users.get(id);
    }

    /** Keeps a new feed under the next feed id. */
    public Feed addFeed(Feed f) {
        f.id = nextId("feed", 1001);
        feeds.put(f.id, f);
        return f;
    }

    // ------------------------------------------------------------------ files

    public StoredFile saveFile(byte[] data, String originalName, String mime, long owner, int useType) throws IOException {
        String ext = "";
        if (originalName != null && originalName.lastIndexOf('.') >= 0) {
            ext = originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        StoredFile sf = new StoredFile();
        sf.name = nextId("file", 1) + "_" + randomHex(4) + ext.toLowerCase();
        sf.originalName = originalName;
        sf.mime = mime;
        sf.owner = owner;
        sf.useType = useType;
        sf.file = new File(fileDir, sf.name);
        writeFile(sf.file, data);
        files.put(sf.name, sf);
        return sf;
    }

    public File file(String name) {
        StoredFile sf = files.get(name);
        return sf == null || !sf.file.isFile() ? null : sf.file;
    }

    /** Size in bytes of a file this server stores, found by its URL; 0 when the URL is not one of ours. */
    public long sizeOfUrl(String url) {
        if (url == null || !url.contains(FILES)) return 0;
        File f = file(url.substring(url.lastIndexOf(FILES) + FILES.length()));
        return f == null ? 0 : f.length();
    }

    void deleteFiles() {
        File[] all = fileDir.listFiles();
        if (all != null) for (File f : all) f.delete();
        fileDir.delete();
    }

    private static void writeFile(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(BackendServer.ISO);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ views (JSON as the client decodes it)

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** SportsItemBean: {id, typeName, imgUrl, sportCategoryId, isLike}. */
    public JsonObject sportView(JsonObject sport, User viewer, String base) {
        JsonObject o = new JsonObject();
        long id = sport.get("id").getAsLong();
        o.addProperty("id", id);
        o.addProperty("typeName", sport.get("typeName").getAsString());
        o.addProperty("imgUrl", url(sport.has("imgUrl") ? sport.get("imgUrl").getAsString() : "", base));
        o.addProperty("sportCategoryId", sport.has("sportCategoryId") ? sport.get("sportCategoryId").getAsInt() : 2);
        o.addProperty("isLike", viewer != null && viewer.loveSport.contains(id));
        return o;
    }

    public JsonArray lovedSports(User u, String base) {
        JsonArray a = new JsonArray();
        for (Long id : u.loveSport) {
            JsonObject s = seedById("sportTypes", id);
            if (s != null) a.add(sportView(s, u, base));
        }
        return a;
    }

    private JsonArray boundView(User u) {
        JsonArray a = new JsonArray();
        for (Binding b : u.bound) {
            JsonObject o = new JsonObject();
            o.addProperty("userType", b.userType);
            o.addProperty("outerId", b.outerId);
            if (b.outerName != null) o.addProperty("outerName", b.outerName);
            if (b.unionId != null) o.addProperty("unionId", b.unionId);
            if (b.openId != null) o.addProperty("openId", b.openId);
            if (b.accessToken != null) o.addProperty("accessToken", b.accessToken);
            if (b.refreshToken != null) o.addProperty("refreshToken", b.refreshToken);
            o.addProperty("expireTime", b.expireTime);
            a.add(o);
        }
        return a;
    }

    private static int intOr0(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** PicInfo of one stored picture (an avatar): the same URL at each size. */
    public static JsonObject picInfo(String url) {
        JsonObject size = new JsonObject();
        size.addProperty("url", url);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"thumbnail", "bmiddle", "large"}) o.add(k, size);
        return o;
    }

        private void profile(JsonObject o, User u, String base) {
        o.addProperty("id", u.id);
        o.addProperty("uname", u.id);
        o.addProperty("nickname", u.nickname == null ? "" : u.nickname);
        o.addProperty("headPhoto", url(u.headPhoto, base));
        if (u.headPhoto != null && !u.headPhoto.isEmpty()) o.add("headPhotoImage", picInfo(url(u.headPhoto, base)));
        o.addProperty("sex", u.sex);
        o.addProperty("birthday", u.birthday == null ? "" : u.birthday);
        o.addProperty("zoneName", u.zoneName == null ? "" : u.zoneName);
        o.addProperty("backgroundUrl", url(u.backgroundUrl, base));
        o.addProperty("briefIntroduction", u.briefIntroduction == null ? "" : u.briefIntroduction);
        o.addProperty("height", u.height);
        o.addProperty("weight", u.weight);
        o.add("loveSport", lovedSports(u, base));
    }

    /** LoginUser: the account as its owner sees it, with the AuthCode. */
    public JsonObject loginView(User u, String authCode, String base) {
        JsonObject o = new JsonObject();
        profile(o, u, base);
        if (authCode != null) o.addProperty("authCode", authCode);
        o.addProperty("areaid", intOr0(u.zone));
        o.addProperty("provid", 0);
        o.addProperty("showscope", 0);
        o.addProperty("state", u.state);
        o.addProperty("email", u.email == null ? "" : u.email);
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.addProperty("verifiedState", u.verifiedState());
        o.addProperty("registerType", u.registerType);
        o.add("bound", boundView(u));
        return o;
    }

    /** User: a public profile as viewer sees it (viewer may be null). */
    public JsonObject userView(User u, User viewer, String base) {
        JsonObject o = new JsonObject();
        profile(o, u, base);
        o.addProperty("name", u.nickname == null ? "" : u.nickname);
        o.addProperty("classify", 1);
        o.addProperty("approvedLevel", u.approvedLevel);
        o.addProperty("relationType", viewer != null && viewer.id == u.id ? 1 : -2);
        o.addProperty("friendNum", 0);
        o.addProperty("followNum", 0);
        o.addProperty("fansNum", 0);
        o.addProperty("groupNum", 0);
        o.addProperty("webUrl", base + "app/user/" + u.id);
        for (ViewHook h : userViewHooks) h.fill(o, u, viewer);
        o.addProperty("friendsNumStr", String.valueOf(o.get("friendNum").getAsInt()));
        o.addProperty("followsNumStr", String.valueOf(o.get("followNum").getAsInt()));
        o.addProperty("fansNumStr", String.valueOf(o.get("fansNum").getAsInt()));
        return o;
    }

    /** UserNumInfo for the "Mine" tab: counts of what the user has; hooks add the counts of later features. */
    public JsonObject statistics(User u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"feeds_num", "follows_num", "friends_num", "photos_num", "videos_num", "articles_num", "collections_num"}) {
            o.addProperty(k, 0);
        }
        o.addProperty("sports_num", u.loveSport.size());
        for (ViewHook h : statisticsHooks) h.fill(o, u, u);
        return o;
    }
}
