/*
 * Starts the test server itself, then follows the launcher through the splash screen into the main
 * screen. It visits each of the four tabs in turn: it waits for the tab's list to fill, prints the
 * visible texts and saves a PNG of the whole window. The server is stopped in finally even when a
 * step fails. Native graphics mode makes drawing produce real pixels, so the screenshots are not
 * blank.
 */
package com.ixvira.ec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvira.hades.HadesServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): the backend stand-in, then the launcher in the host, followed
 * into the main screen; prints what each tab shows and writes its screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Names used only in output and file names; their order must match the tab indexes and the
     * fragment list.
     */
    private static final String[] TABS = {"question", "expert", "message", "mine"};

    @Test
    public void start() throws Exception {
        HadesServer server = Host.startServer();
        try {
            SplashActivity splash = Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            // Gives the splash screen time to start the main screen.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            final MainActivity main = Host.launch(MainActivity.class, shadowOf(splash).getNextStartedActivity());
            for (int tab = 0; tab < TABS.length; tab++) {
                main.changeTab(tab);
                // Assumes the fragment list is in tab order, so fragment tab is the page for that
                // tab.
                final View page = main.getSupportFragmentManager().getFragments().get(tab).getView();
                final RecyclerView list = (RecyclerView) page.findViewById(R.id.swipe_list_0);
                // A page without that list counts as ready at once; otherwise it must show more
                // than one row.
                Host.waitFor(TABS[tab] + " tab", () -> list == null || list.getAdapter().getItemCount() > 1);
                // Extra idle time so late layout and image work finish before the capture.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                View screen = main.getWindow().getDecorView();
                System.out.println("== " + TABS[tab] + " tab: " + Host.texts(screen));
                // The bitmap matches the decor view's laid-out size, so the view must already be
                // measured.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                // Relative to the working directory; FileOutputStream fails if target/ does not
                // exist.
                File file = new File("target/start-" + TABS[tab] + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + file.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
