package com.ixvira.ec.qa.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixvira.ec.Host;
import com.ixvira.ec.TestECApplication;
import com.ixvira.ec.WithServer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the question tests share: the stand-in, and reading and driving the screens. */
public abstract class QaHost extends WithServer {

    @After
    public void noCrashEscaped() {
        // Fresco has no native memory library on the host, so a local picture's thumbnail fails
        // on its thread there (the host's limit); nothing else may escape a background thread.
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        for (Throwable t : TestECApplication.crashes) if (!String.valueOf(t).contains("imagepipeline")) crashes.add(t);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Waits for the app to start this screen (from any thread's answer), and takes its intent. */
    static Intent started(final Class<?> expected) {
        final org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(expected.getSimpleName(), () -> app.peekNextStartedActivity() != null
                && expected.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
        return app.getNextStartedActivity();
    }

    /** The visible descendant of root showing exactly this text, climbing to its clickable row. */
    static View row(View root, String text) {
        View found = find(root, text);
        if (found == null) return null;
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found;
    }

    /** The row of a list showing this text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View found = row((View) list, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A pull-to-refresh, as the user's swipe ends. */
    static void pull(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(layout, "mListener");
        l.onRefresh();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) {
        Host.waitFor(what, condition);
    }
}
