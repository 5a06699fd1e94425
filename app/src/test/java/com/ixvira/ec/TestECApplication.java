package com.ixvira.ec;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The app under the host: Robolectric picks this class up by name in place of ECApplication. It
 * gives the process what a device gives it before the app starts: a runtime crash handler for
 * CrashHandler to pass crashes on to (the JVM has none, and CrashHandler would exit the JVM), and a
 * network with a type name (the host's has none).
 */
public class TestECApplication extends ECApplication {
    /** What reached the runtime's crash handler. */
    public static final List<Throwable> crashes = new ArrayList<>();

    @Override
    public void onCreate() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                synchronized (crashes) {
                    crashes.add(ex);
                }
            }
        });
        ReflectionHelpers.setField(((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "WIFI");
        super.onCreate();
    }
}
