/*
 * Shared helpers for the friends and home page tests. befriend and follow write relations straight
 * into the in-process server's Store while holding its monitor, and open starts a screen through
 * TestServer. The rest read and drive what the screens show. find walks the view tree depth first,
 * and cell, textView and row are built on it. tap climbs to the nearest clickable ancestor, menu
 * and confirm act on the latest dialog, and toast returns the text of the toast that an action
 * raised.
 */
package com.obrinor.app.business.friends;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.TestServer;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.server.FriendApi;
import com.obrinor.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Steps the friends and home page tests share: people on the server, screens, list rows, menus and toasts. */
public final class SocialSteps {

    private SocialSteps() {
    }

    /**
     * Stores a request from a to b and then has FriendApi answer it as accepted, so the friendship
     * goes through the server's own accept path. Both steps run under one lock on the store.
     */
    public static void befriend(long a, long b) {
        Store store = TestServer.get().store;
        synchronized (store) {
            // computeIfAbsent creates b's incoming set on first use. A LinkedHashSet keeps arrival
            // order and ignores a repeated request from a.
            store.friendRequests.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
            FriendApi.answer(store, a, b, true);
        }
    }

    public static void follow(long userId, long pageId) {
        Store store = TestServer.get().store;
        synchronized (store) {
            // Creates the page's fan set on first use. Following the same page twice leaves a
            // single entry.
            store.pageFans.computeIfAbsent(pageId, k -> new LinkedHashSet<>()).add(userId);
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        // Copies the extras of the given Intent onto an explicit Intent for screen.
        // TestServer.start returns the started activity typed as T.
        return TestServer.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
    }

    public static String text(Activity a, int id) {
        // Throws a ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String title(Activity a) {
        return ((IToolbar) a.findViewById(R.id.i_toolbar)).getMiddleTv().getText().toString();
    }

    /** A tab of a home page (R.id.tab_container). */
    public static TabLayout.Tab tab(Activity a, int i) {
        return ((TabLayout) a.findViewById(R.id.tab_container)).getTabAt(i);
    }

    public static View menuButton(Activity a) {
        return ((IToolbar) a.findViewById(R.id.i_toolbar)).getRightView();
    }

    public static String label(View v) {
        return ((TextView) v).getText().toString();
    }

    public static void layOut(View v, int height) {
        // Measures the view at exactly 1080 wide and the given height, then lays it out at the
        // origin. Passing 1920, as find does, gives a list a full screen of room for rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    /** The first matching view under v; shown lists are laid out first (the host draws no frames). */
    public static <T extends View> T find(View v, Class<T> cls, Predicate<T> matching) {
        // Lays the list out before its children are walked, so its rows exist as children by then.
        // Each visit lays it out again.
        if (v instanceof RecyclerView && v.isShown()) layOut(v, 1920);
        if (cls.isInstance(v) && matching.test(cls.cast(v))) return cls.cast(v);
        // Children are searched in index order and the first hit returns at once, so the result is
        // the first match in depth-first pre-order, or null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T c = find(((ViewGroup) v).getChildAt(i), cls, matching);
            if (c != null) return c;
        }
        return null;
    }

    public static CellHeaderView cell(Activity a, String title) {
        // contentEquals compares the title with the view's CharSequence exactly, so a partial
        // title does not match.
        return find(a.getWindow().getDecorView(), CellHeaderView.class, c -> c.isShown() && title.contentEquals(c.getTitleView().getText()));
    }

    public static CellHeaderView waitCell(Activity a, String title) throws Exception {
        // The condition cannot hand the found view out, so the cell is looked up once more after
        // the wait.
        TestServer.waitFor(() -> cell(a, title) != null);
        return cell(a, title);
    }

    public static TextView textView(Activity a, String text) {
        return textView(a.getWindow().getDecorView(), text);
    }

    public static TextView textView(View root, String text) {
        // EditTexts are skipped so that a typed value equal to the text is not taken for a label.
        return find(root, TextView.class, t -> t.isShown() && !(t instanceof EditText) && text.contentEquals(t.getText()));
    }

    public static View row(Activity a, String text) throws Exception {
        TestServer.waitFor(() -> textView(a, text) != null);
        // Climbs from the text to the child of the RecyclerView, which is the whole row, so
        // callers can look up sibling views in it by id.
        View v = textView(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** A finger's tap on v: the nearest view that takes taps gets it. */
    public static boolean tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v.performClick();
    }

    public static void menu(String item) {
        // The latest dialog is the menu the toolbar button just opened. tap lets a row that wraps
        // the text take the click.
        tap(textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center_sure).performClick();
    }

    public static String toast(Callable<?> action) throws Exception {
        // The count is taken before the action, so an older toast with the same text cannot end
        // the wait. The wait then allows the action to finish later.
        int before = ShadowToast.shownToastCount();
        action.call();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String tapToast(View v) throws Exception {
        return toast(() -> tap(v));
    }
}
