/*
 * Shared helpers for the business tests. They seed the test server's store with users and feeds,
 * read the intents the app started, advance the main looper, and make raw HTTP calls to the server
 * as the app would. The seeding helpers lock the store, just as the tests that use it do.
 */
package com.obrinor.app.business;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrinor.app.TestServer;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.server.AccountApi;
import com.obrinor.server.Store;

import java.time.Duration;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Helpers of the start-up, main screen, link, browser and report tests. */
public final class Jobs {
    /**
     * One store is shared by every test class that imports these helpers, and callers lock it
     * around reads and writes.
     */
    public static final Store STORE = TestServer.get().store;

    /** The class the next started intent names. */
    public static String next() {
        // Fails with a NullPointerException if no intent is queued or the next one has no
        // component, because the result is dereferenced directly.
        return TestServer.nextStarted().getComponent().getClassName();
    }

    /** The next started intent for cls (others before it are skipped). */
    public static Intent next(Class<?> cls) {
        // The loop below drains the queue until it finds an intent whose component names cls.
        // Intents without a component are skipped as well, and null is returned if the queue runs
        // out first.
        Intent i;
        while ((i = TestServer.nextStarted()) != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) ;
        return i;
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever became due in that time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Object sp(String key) {
        // Reads a stored value by key from the SP local data manager.
        return LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find(key);
    }

    /** Someone else, known to the server only. */
    public static Store.User author(String nickname) {
        synchronized (STORE) {
            // The user is created directly in the store, so the app never signs in as them.
            Store.User u = AccountApi.newUser(STORE);
            u.nickname = nickname;
            return u;
        }
    }

    public static Store.Feed feed(int type, long creator, String content, String... topics) {
        Store.Feed f = new Store.Feed();
        f.type = type;
        f.creator = creator;
        f.content = content;
        for (String t : topics) f.topics.add(t);
        synchronized (STORE) {
            // Returns the stored feed, which is where callers read the id it was given.
            return STORE.addFeed(f);
        }
    }

    /** A call as the app makes it (JSON body): the raw answer. */
    public static String post(String path, String json) throws Exception {
        // Sends the body as application/json to the server's base URL plus the path.
        return call(new Request.Builder().url(TestServer.get().baseUrl() + path).post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    public static String get(String url, Map<String, String> headers) throws Exception {
        return call(new Request.Builder().url(url).headers(Headers.of(headers)));
    }

    private static String call(Request.Builder request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body is read in full before try-with-resources closes the response.
            return response.body().string();
        }
    }
}
