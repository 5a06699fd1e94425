/*
 * Covers a cold start against the test server. The splash screen caches the field list and hands
 * over to the main screen, and the main screen starts the message pull service and shows the
 * seeded questions. The test then switches tabs by click and by changeTab, checking that the top
 * switch is shown only where expected.
 */
package com.ixvira.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.ixvira.ec.pull.MessagePullService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithServer {


    @Test
    public void launcherOpensTheMainScreenWithTheSeededQuestionsAndSwitchesTabs() {
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash screen must load and cache the field list before handing over.
        Host.waitFor("the field list cached", () -> !ECApplication.instance.getFieldList().isEmpty());
        // After the splash delay, the splash screen starts the main screen and finishes itself.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Host.launch(MainActivity.class, next);
        // The first service the main screen starts is the message pull service.
        assertEquals(MessagePullService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        final RecyclerView answered = (RecyclerView) main.findViewById(R.id.swipe_list_0);
        // More than 10 rows means the seeded answered questions have arrived, not just a partial
        // list.
        Host.waitFor("the answered questions", () -> answered.getAdapter().getItemCount() > 10);
        assertTrue(Host.texts(answered).toString(), Host.texts(answered).size() > 0);

        ((RadioButton) main.findViewById(R.id.main_tab_expert)).performClick();
        // Fragment 1 is the expert page; a count above 1 means the experts loaded.
        Host.waitFor("the expert list", () -> {
            View experts = main.getSupportFragmentManager().getFragments().get(1).getView();
            return ((RecyclerView) experts.findViewById(R.id.swipe_list_0)).getAdapter().getItemCount() > 1;
        });
        // The top switch is shown on the expert tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bar_switch).getVisibility());

        main.changeTab(3);
        // On the mine tab the switch is hidden straight after changeTab, with no waiting.
        assertEquals(View.GONE, main.findViewById(R.id.main_bar_switch).getVisibility());
        // The mine page may appear only after pending transactions run, so this one is waited for.
        Host.waitFor("the mine tab", () -> main.getSupportFragmentManager().getFragments().get(3).isVisible());
    }
}
