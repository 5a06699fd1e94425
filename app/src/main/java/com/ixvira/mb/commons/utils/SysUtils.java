/*
 * Reads Android system properties by running the getprop command and uses them to detect
 * particular ROMs. It also checks free space on external storage. Each property read starts a
 * separate process, so isMIUI can start up to three.
 */
package com.ixvira.mb.commons.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SysUtils {
    public static final String SYS_PROP_MOD_VERSION = "ro.modversion";
    public static final String RO_MOD_START_STRING = "CyanogenMod-";  // The ro.modversion will begin with this string if installed on CM.
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String TAG = "SysUtils";

    /**
     * Gets the system property related to the mod ROM
     *
     * @return The system property related to the mod ROM.
     */
    public static String getModVersion() {
        String modVer = getSystemProperty(SYS_PROP_MOD_VERSION);

        // A null result (read failure or no output) and an empty one are both reported as
        // "Unknown".
        if (modVer == null || modVer.length() == 0) {
            modVer = "Unknown";
        }
        return modVer;
    }

    public static String getSystemProperty(String name) {
        String prop = null;
        java.lang.Process process = null;
        BufferedReader bufReader = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + name);
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is read, and readLine returns null if the process printed
            // nothing.
            prop = bufReader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "Unable to read sysprop " + name, e);
        } finally {
            // The reader is closed and the process destroyed in finally, so both are released even
            // when reading fails.
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "Exception while closing InputStream", ex);
            }
            if (process != null) process.destroy();
        }
        return prop;
    }

    public static boolean enoughSpaceOnSdCard(long updateSize) {
        String status = Environment.getExternalStorageState();

        // Any state other than mounted, including read-only, counts as not enough space.
        if (!status.equals(Environment.MEDIA_MOUNTED))
            return false;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Example: 4096-byte blocks with 1000 free blocks give 4,096,000 bytes. An updateSize of
        // exactly that returns false, because the test is strict.
        return (updateSize < availableBlocks * blockSize);
    }

    public static boolean isMIUI() {
        // True if any of the three properties is non-empty; evaluation stops at the first hit.
        return (!TextUtils.isEmpty(SysUtils.getSystemProperty(KEY_MIUI_VERSION_CODE)))
                || (!TextUtils.isEmpty(SysUtils.getSystemProperty(KEY_MIUI_VERSION_NAME)))
                || (!TextUtils.isEmpty(SysUtils.getSystemProperty(KEY_MIUI_INTERNAL_STORAGE)));
    }

}
