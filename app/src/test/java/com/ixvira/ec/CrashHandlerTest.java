/*
 * Checks that an uncaught exception on a background thread is logged and then passed on. The test
 * reads the process-wide default handler, the test application's list of crashes and Robolectric's
 * captured log.
 */
package com.ixvira.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 2: a crash on any thread is logged, then handed to the runtime's handler from before start-up. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashOnABackgroundThreadIsLoggedAndPassedOn() throws Exception {
        // The application must have installed its handler as the process default before any test
        // runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final IllegalStateException boom = new IllegalStateException("boom in the background");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw boom;
            }
        });
        // The uncaught handler runs on the dying worker before it ends, so after join its effects
        // can be checked.
        worker.start();
        worker.join();

        // Exactly one throwable reached the previous handler, and it is the same instance that was
        // thrown.
        assertEquals(1, TestECApplication.crashes.size());
        assertSame(boom, TestECApplication.crashes.get(0));
        boolean logged = false;
        // The log is searched for the exception's message, which appears inside the logged stack
        // trace.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ERROR")) {
            logged |= item.msg.contains("boom in the background");
        }
        assertTrue("the stack trace is logged", logged);
    }
}
