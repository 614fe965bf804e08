// Stand-in for the app's backend, for running and testing on this machine: user, login, register and account endpoints (backend_api.md 2.1).
package com.obrinor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinor.server.BackendServer.ApiException;
import com.obrinor.server.BackendServer.Call;
import com.obrinor.server.Store.Binding;
import com.obrinor.server.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** Accounts: passwords travel as upper-case hex MD5 and are kept in that form. */
public final class AccountApi {
    static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private AccountApi() {
    }

    static void register(BackendServer s) {
        s.register("v3/user/login", false, AccountApi::login);
        s.register("v3/user/activeAccount", true, AccountApi::activeAccount);
        s.register("v3/user/validate", false, AccountApi::validate);
        s.register("v3/user/sendSms", false, c -> sendCode(c, "mobile", PHONE, "SMS", "手机号格式不正确"));
        s.register("v3/user/checkSms", false, c -> checkCode(c, "mobile"));
        s.register("v3/user/sendemail", false, c -> sendCode(c, "email", EMAIL, "e-mail", "邮箱格式不正确"));
        s.register("v3/user/checkemail", false, c -> checkCode(c, "email"));
        s.register("v3/user/register", false, AccountApi::registerUser);
        s.register("v3/user/verifyContact", true, AccountApi::verifyContact);
        s.register("v3/user/exist", false, AccountApi::exist);
        s.register("v3/user/forgetPassWd", false, AccountApi::forgetPassWd);
        s.register("v3/user/checkPower", true, AccountApi::checkPower);
        s.register("v3/user/changePassWd", true, AccountApi::changePassWd);
        s.register("v3/user/logout", false, AccountApi::logout);
        s.register("v3/user/basicInfo", false, AccountApi::basicInfo);
        s.register("v3/user/userUpdate", true, AccountApi::userUpdate);
        s.register("v3/user/perfectUser", true, AccountApi::perfectUser);
        s.register("v3/user/setInterest", true, AccountApi::setInterest);
        s.register("v3/user/bound", true, AccountApi::bound);
        s.register("v3/user/unbound", true, AccountApi::unbound);
        s.register("v3/user/bindDevice", false, AccountApi::bindDevice);
        s.register("v3/user/getPushPrivacySettingList", true, AccountApi::pushSettings);
        s.register("v3/user/setPushPrivacySetting", true, AccountApi::setPushSetting);
        s.register("v3/user/statistics/info", true, c -> c.store.statistics(c.me()));
        s.register("v3/user/atInfo", false, AccountApi::atInfo);
    }

    // ------------------------------------------------------------------ helpers

    public static User newUser(Store store) {
        User u = new User();
        u.id = store.nextId("user", 10001);
        for (int i = 1; i <= 9; i++) u.push.put(i, 0);
        store.users.put(u.id, u);
        return u;
    }

    private static String nickname(Call c, String nick, User self) {
        String n = nick == null ? "" : nick.trim();
        if (n.isEmpty()) throw new ApiException(1005, "昵称不能为空");
        if (n.length() > 30) throw new ApiException(1005, "昵称太长");
        if (n.matches("\\d+")) throw new ApiException(1005, "昵称不能为纯数字");
        User other = c.store.userByNickname(n);
        if (other != null && other != self) throw new ApiException(1005, "昵称已被使用");
        return n;
    }

    private static boolean isEmail(String account) {
        return account != null && account.contains("@");
    }

    /** "userName" as a phone number or e-mail address, checked for form. */
    private static String account(Call c, String key) {
        String a = c.need(key);
        if (isEmail(a) ? !EMAIL.matcher(a).matches() : !PHONE.matcher(a).matches()) {
            throw new ApiException(1006, "请输入正确的手机号或邮箱");
        }
        return a;
    }

    private static long lenientLong(Call c, String key) {
        try {
            return c.lng(key, 0);
        } catch (ApiException e) {
            return 0;
        }
    }

    private static User userOfBinding(Store store, int type, String outerId, String unionId) {
        for (User u : store.users.values()) {
            for (Binding b : u.bound) {
                if (b.userType != type) continue;
                if (outerId.equals(b.outerId)) return u;
                if (unionId != null && !unionId.isEmpty() && unionId.equals(b.unionId)) return u;
            }
        }
        return null;
    }

    private static Binding bindingOf(User u, int type) {
        for (Binding b : u.bound) if (b.userType == type) return b;
        return null;
    }

    private static void fillBinding(Binding b, Call c, int type) {
        b.userType = type;
        b.outerId = c.need("outerId");
        if (c.has("outerName")) b.outerName = c.str("outerName");
        if (c.has("accessToken")) b.accessToken = c.str("accessToken");
        if (c.has("refreshToken")) b.refreshToken = c.str("refreshToken");
        if (c.has("unionId")) b.unionId = c.str("unionId");
        if (c.has("expireTime")) b.expireTime = lenientLong(c, "expireTime");
        if (type == 5 || type == 6) b.openId = b.outerId;
    }

    private static int thirdType(Call c) {
        int type = c.num("userType", 0);
        if (type != 2 && type != 5 && type != 6) throw new ApiException(1006, "不支持的第三方账号类型: " + type);
        return type;
    }

    // ------------------------------------------------------------------ login, register

    static Object login(Call c) {
        int type = c.num("userType", 1);
        if (type == 1) {
            String name = c.need("name");
            String passwd = c.need("passwd");
            User u = c.store.userByAccount(name);
            if (u == null) throw new ApiException(1001, "账号不存在");
            if (u.passwd == null || !u.passwd.equalsIgnoreCase(passwd)) throw new ApiException(1002, "密码错误");
            return c.store.loginView(u, c.store.newToken(u), c.base());
        }
        type = thirdType(c);
        User u = userOfBinding(c.store, type, c.need("outerId"), c.str("unionId"));
        Binding b;
        if (u == null) {
            // A new third-party user: state 5 until a nickname is confirmed (activeAccount).
            u = newUser(c.store);
            u.state = 5;
            u.registerType = 0;
            u.headPhoto = c.str("logoUrl");
            if (type == 6) u.sex = c.num("sex", 0);
            b = new Binding();
            u.bound.add(b);
        } else {
            b = bindingOf(u, type);
        }
        fillBinding(b, c, type);
        return c.store.loginView(u, c.store.newToken(u), c.base());
    }

    static Object activeAccount(Call c) {
        User u = c.me();
        if (u.state != 5) throw new ApiException(1201, "账号已激活");
        u.nickname = nickname(c, c.str("nickname"), u);
        u.state = 2;
        JsonObject o = new JsonObject();
        o.addProperty("state", u.state);
        return o;
    }

    static Object validate(Call c) {
        nickname(c, c.str("nickname"), null);
        String account = account(c, "userName");
        if (c.store.userByAccount(account) != null) {
            throw new ApiException(1004, isEmail(account) ? "该邮箱已注册" : "该手机号已注册");
        }
        return null;
    }

    static Object registerUser(Call c) {
        if (c.num("userType", 1) != 1) throw new ApiException(1006, "只能用手机号或邮箱注册");
        String account = account(c, "userName");
        String nick = nickname(c, c.str("nickname"), null);
        String passwd = c.need("passwd");
        if (c.store.userByAccount(account) != null) {
            throw new ApiException(1004, isEmail(account) ? "该邮箱已注册" : "该手机号已注册");
        }
        boolean email = isEmail(account);
        if (!email) c.store.checkCode(account, c.str("validateCode"), true);
        User u = newUser(c.store);
        if (email) {
            u.email = account;
        } else {
            u.mobile = account;
            u.mobileVerified = true;
        }
        u.passwd = passwd;
        u.nickname = nick;
        u.state = 2;
        u.registerType = 1;
        JsonObject o = new JsonObject();
        o.addProperty("state", u.state);
        o.addProperty("uname", u.id);
        o.addProperty("authCode", c.store.newToken(u));
        o.addProperty("nickname", u.nickname);
        o.addProperty("weight", u.weight);
        o.addProperty("height", u.height);
        return o;
    }

    // ------------------------------------------------------------------ codes, contacts, passwords

    static Object sendCode(Call c, String key, Pattern form, String channel, String bad) {
        String target = c.need(key);
        if (!form.matcher(target).matches()) throw new ApiException(1006, bad);
        c.store.issueCode(target, channel);
        return null;
    }

    static Object checkCode(Call c, String key) {
        c.store.checkCode(c.need(key), c.need("code"), false);
        return null;
    }

    static Object verifyContact(Call c) {
        User u = c.me();
        String name = account(c, "name");
        User other = c.store.userByAccount(name);
        if (other != null && other != u) {
            throw new ApiException(1004, isEmail(name) ? "该邮箱已被其他账号使用" : "该手机号已被其他账号使用");
        }
        c.store.checkCode(name, c.need("code"), true);
        if (isEmail(name)) {
            u.email = name;
            u.emailVerified = true;
        } else {
            u.mobile = name;
            u.mobileVerified = true;
        }
        if (u.passwd == null && c.has("passwd")) u.passwd = c.str("passwd");
        return null;
    }

    static Object exist(Call c) {
        if (c.store.userByAccount(c.need("userName")) == null) throw new ApiException(1001, "账号不存在");
        return null;
    }

    static Object forgetPassWd(Call c) {
        String account = c.need("userName");
        String passwd = c.need("passwd");
        User u = c.store.userByAccount(account);
        if (u == null) throw new ApiException(1001, "账号不存在");
        c.store.checkCode(account, c.str("validateCode"), true);
        u.passwd = passwd;
        c.store.revokeTokens(u.id);
        return null;
    }

    static Object checkPower(Call c) {
        User u = c.me();
        String passwd = c.need("passwd");
        List<Long> fails = c.store.powerFailures.get(u.id);
        if (fails == null) c.store.powerFailures.put(u.id, fails = new ArrayList<Long>());
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = fails.iterator(); it.hasNext(); ) if (it.next() < now - 10 * 60 * 1000L) it.remove();
        int state;
        if (fails.size() >= 5) {
            state = -2;
        } else if (u.passwd != null && u.passwd.equalsIgnoreCase(passwd)) {
            fails.clear();
            state = 1;
        } else {
            fails.add(now);
            state = -1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        return o;
    }

    static Object changePassWd(Call c) {
        User u = c.me();
        String newPasswd = c.need("newPasswd");
        if (u.passwd != null && !u.passwd.equalsIgnoreCase(c.str("oldPasswd"))) throw new ApiException(1002, "原密码错误");
        u.passwd = newPasswd;
        c.store.revokeTokens(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("authCode", c.store.newToken(u));
        return o;
    }

    static Object logout(Call c) {
        if (c.authCode != null) c.store.tokens.remove(c.authCode);
        return null;
    }

    // ------------------------------------------------------------------ profile

    static Object basicInfo(Call c) {
        long uname = c.lng("uname", 0);
        String nick = c.str("nickname");
        User u;
        if (uname > 0) u = c.store.user(uname);
        else if (nick != null && !nick.trim().isEmpty()) u = c.store.userByNickname(nick.replaceFirst("^@", ""));
        else u = c.me();
        if (u == null) throw new ApiException(1001, "该用户不存在");
        return c.store.userView(u, c.user, c.base());
    }

    /** Applies any of sex, headPhoto, birthday, zone, height, weight, nickname, briefIntroduction, backgroundUrl. */
    private static void applyProfile(Call c, User u) {
        if (c.has("sex")) {
            int sex = c.num("sex", 0);
            if (sex < 0 || sex > 2) throw new ApiException(1006, "性别不正确");
            u.sex = sex;
        }
        if (c.has("headPhoto")) u.headPhoto = c.str("headPhoto");
        if (c.has("birthday")) u.birthday = c.str("birthday");
        if (c.has("zone")) {
            u.zone = c.str("zone");
            u.zoneName = c.store.zoneName(u.zone);
        }
        if (c.has("height")) u.height = c.dbl("height", 0);
        if (c.has("weight")) u.weight = c.dbl("weight", 0);
        if (c.has("nickname")) u.nickname = nickname(c, c.str("nickname"), u);
        if (c.has("briefIntroduction")) u.briefIntroduction = c.str("briefIntroduction");
        if (c.has("backgroundUrl")) u.backgroundUrl = c.str("backgroundUrl");
    }

    static Object userUpdate(Call c) {
        User u = c.me();
        applyProfile(c, u);
        return c.store.loginView(u, c.authCode, c.base());
    }

    static Object perfectUser(Call c) {
        User u = c.me();
        c.need("sex");
        c.need("birthday");
        c.need("zone");
        applyProfile(c, u);
        if (u.state == 2) u.state = 3;
        JsonObject o = new JsonObject();
        o.addProperty("headPhoto", Store.url(u.headPhoto, c.base()));
        o.addProperty("backGrou", Store.url(u.backgroundUrl, c.base()));
        o.addProperty("state", u.state);
        return o;
    }

    static Object setInterest(Call c) {
        User u = c.me();
        String ids = c.str("sportTypes");
        List<Long> sports = new ArrayList<Long>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                if (s.trim().isEmpty()) continue;
                long id;
                try {
                    id = Long.parseLong(s.trim());
                } catch (NumberFormatException e) {
                    throw new ApiException(1006, "运动编号不正确: " + s);
                }
                if (c.store.seedById("sportTypes", id) == null) throw new ApiException(1006, "没有这项运动: " + id);
                if (!sports.contains(id)) sports.add(id);
            }
        }
        u.loveSport.clear();
        u.loveSport.addAll(sports);
        if (u.state == 3) u.state = 1;
        JsonObject o = new JsonObject();
        o.addProperty("state", String.valueOf(u.state));
        return o;
    }

    // ------------------------------------------------------------------ third-party bindings, device, push

    static Object bound(Call c) {
        User u = c.me();
        int type = thirdType(c);
        User other = userOfBinding(c.store, type, c.need("outerId"), c.str("unionId"));
        if (other != null && other != u) throw new ApiException(1007, "该第三方账号已绑定其他用户");
        Binding b = bindingOf(u, type);
        if (b == null) u.bound.add(b = new Binding());
        fillBinding(b, c, type);
        return null;
    }

    static Object unbound(Call c) {
        User u = c.me();
        Binding b = bindingOf(u, c.num("userType", 0));
        if (b == null) throw new ApiException(1008, "未绑定该账号");
        if (u.passwd == null && u.bound.size() == 1) throw new ApiException(1009, "这是唯一的登录方式，请先绑定手机或邮箱");
        u.bound.remove(b);
        return null;
    }

    static Object bindDevice(Call c) {
        String reg = c.need("registrationId");
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) d.add(e.getKey(), e.getValue());
        if (c.user != null) d.addProperty("userId", c.user.id);
        d.addProperty("time", Store.time(System.currentTimeMillis()));
        String key = c.has("deviceId") ? c.str("deviceId") : reg;
        c.store.devices.put(key, d);
        return null;
    }

    static Object pushSettings(Call c) {
        User u = c.me();
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : u.push.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("itemType", e.getKey());
            o.addProperty("privacy", e.getValue());
            a.add(o);
        }
        return a;
    }

    static Object setPushSetting(Call c) {
        User u = c.me();
        Map<Integer, Integer> changes = new TreeMap<Integer, Integer>();
        for (String key : c.body.keySet()) {
            int type = key.matches("[1-9]") ? Integer.parseInt(key) : 0;
            if (type == 0) throw new ApiException(1006, "未知的推送项: " + key);
            int value = c.num(key, 0);
            if (value != 0 && value != -1) throw new ApiException(1006, "推送设置只能是 0 或 -1");
            changes.put(type, value);
        }
        u.push.putAll(changes);
        return null;
    }

    // ------------------------------------------------------------------ @name

    static Object atInfo(Call c) {
        String name = c.need("name").replaceFirst("^@", "").trim();
        JsonObject o = new JsonObject();
        User u = c.store.userByNickname(name);
        if (u != null) {
            o.addProperty("id", u.id);
            o.addProperty("uname", u.id);
            o.addProperty("infoType", 1);
            return o;
        }
        for (JsonElement e : c.store.seed("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("name") && name.equalsIgnoreCase(p.get("name").getAsString())) {
                o.addProperty("id", p.get("id").getAsLong());
                o.addProperty("infoType", 3);
                return o;
            }
        }
        throw new ApiException(1001, "用户不存在");
    }
}
