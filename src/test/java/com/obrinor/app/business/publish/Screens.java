package com.obrinor.app.business.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.component.widget.IToolbar;


import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the user sees and taps on a screen, for the tests of publishing, the pickers and the player. */
public final class Screens {
    private Screens() {
    }

    /** The next screen the app started (waiting for it), running. */
    public static <T extends Activity> T next() throws Exception {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = TestServer.nextStarted()) != null);
        return TestServer.start(next[0]);
    }

    /** The latest popup window's content (the publish choices, the sport list). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a choice of the latest popup window; the screen it opens. */
    public static <T extends Activity> T pop(int id) throws Exception {
        popup().findViewById(id).performClick();
        return next();
    }

    /** A list's item at this position, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user takes this long (the main looper runs meanwhile). */
    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    public static void tapRight(Activity a) {
        ((IToolbar) a.findViewById(R.id.i_toolbar)).getRightView().performClick();
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
        e.setSelection(e.length());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The shown TextView under root with this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The list row (a RecyclerView child) showing this text, or null. */
    public static View row(View root, String text) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            View v = root instanceof RecyclerView ? (find(child, text) != null ? child : null) : row(child, text);
            if (v != null) return v;
        }
        return null;
    }

    /** The first view of this class under root, or null. */
    public static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = first(((ViewGroup) root).getChildAt(i), cls);
            if (v != null) return v;
        }
        return null;
    }
}
