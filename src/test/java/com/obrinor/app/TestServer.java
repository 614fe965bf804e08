package com.obrinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.server.AccountApi;
import com.obrinor.server.BackendServer;
import com.obrinor.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: the backend replacement, started once in this JVM on a free port before NetClient
 * reads its address, and the host's part of running screens (following started activities, waiting).
 */
public final class TestServer {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("obrinor.server", server.baseUrl());
        }
        return server;
    }

    /**
     * A user already registered and signed in on this device (state 1: onboarding done), as the
     * login screen leaves it: known to the server with a live AuthCode, stored under db_login_user.
     */
    public static LoginUser signIn(String nickname) {
        Store store = get().store;
        Store.User u;
        synchronized (store) {
            u = AccountApi.newUser(store);
            u.nickname = nickname;
            u.state = 1;
        }
        LoginUser user = new LoginUser();
        user.setId(u.id);
        user.nickname = nickname;
        user.state = 1;
        user.authCode = store.newToken(u);
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
        IApplication.getInstance().updateLoginUser(user);
        return user;
    }

    /** Another registered user, done with onboarding (someone on another phone); the nickname gets the id, so it is unique. */
    public static Store.User user(String nickname) {
        Store store = get().store;
        synchronized (store) {
            Store.User u = AccountApi.newUser(store);
            u.nickname = nickname + u.id;
            u.state = 1;
            return u;
        }
    }

    /** Calls the backend as u, from another phone; returns the envelope. */
    public static JsonObject as(Store.User u, String path, String json) throws Exception {
        String token;
        synchronized (get().store) {
            token = get().store.newToken(u);
        }
        HttpURLConnection h = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("AuthCode", token);
        h.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = h.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return JsonParser.parseReader(new InputStreamReader(h.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /**
     * A fresh app process for each test: screens of earlier tests in this JVM are never destroyed,
     * so they stay in ActivityStacks and subscribed to EventBus's static default bus, and a publish
     * may have left UIHelper's static publish state set; all start anew.
     */
    public static void freshProcess() throws Exception {
        ActivityStacks.getInstance().clear(false);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UIHelper.clearPublish();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The names a tab strip shows, in order. */
    public static List<String> tabs(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
