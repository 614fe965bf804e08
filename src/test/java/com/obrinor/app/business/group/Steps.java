package com.obrinor.app.business.group;

import static com.obrinor.app.TestServer.as;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.server.GroupApi;
import com.obrinor.server.Store;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps shared by the group and event tests: other users, their calls, and finding and tapping what the screen shows. */
public final class Steps {
    private Steps() {
    }

    public static Store store() {
        return TestServer.get().store;
    }

    /** A group made by creator (0: none) with a unique name. */
    public static GroupApi.Group group(String name, long creator, int permission) {
        synchronized (store()) {
            GroupApi.Group g = new GroupApi.Group();
            do g.id = store().nextId("group", 1000); while (store().groupData.groups.containsKey(g.id));
            g.name = name + g.id;
            g.info = "一起运动";
            g.sportType = 11;
            g.permission = permission;
            if (creator > 0) GroupApi.addMember(g, creator, 1);
            store().groupData.groups.put(g.id, g);
            return g;
        }
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown TextView whose text contains part, or null. */
    public static TextView text(View v, String part) {
        return find(v, part, false);
    }

    static TextView find(View v, String part, boolean exact) {
        if (v instanceof TextView && v.isShown()) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(part) : t.contains(part)) return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), part, exact);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the text (the one that is just that text first), or the view around it that takes the tap. */
    public static void tap(View root, String part) {
        View v = find(root, part, true) != null ? find(root, part, true) : text(root, part);
        assertNotNull("no \"" + part + "\" on the screen", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Long-presses the row showing the text. */
    public static void press(View root, String part) {
        View v = text(root, part);
        assertNotNull("no \"" + part + "\" on the screen", v);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
    }

    public static void waitText(View root, String part) throws Exception {
        try {
            TestServer.waitFor(() -> text(root, part) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + part + "\" in " + texts(root, new StringBuilder()));
        }
    }

    /** What the screen shows, for a failure message. */
    static StringBuilder texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }

    /** Lets go of the picker's wheel where it stands (on its first row), as a finger would. */
    public static void spinWheel(View root) {
        View wheel = find(root, WheelView.class);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Steps on a screen. */
    public interface Act<T> {
        void run(T screen) throws Exception;
    }

    public static IToolbar toolbar(Activity a) {
        return a.findViewById(R.id.i_toolbar);
    }
}
