package com.ixvira.mb.commons.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /** Closes quietly; a null stream is skipped. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            /* */
        }
    }
}
