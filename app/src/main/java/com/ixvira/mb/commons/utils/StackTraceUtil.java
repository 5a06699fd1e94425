/*
 * Renders a throwable's full printed stack trace, causes included, as one string.
 */
package com.ixvira.mb.commons.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
