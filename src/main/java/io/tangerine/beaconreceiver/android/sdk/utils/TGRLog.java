/*
 * Logging facade whose level methods all have empty bodies, so any tag, message or throwable
 * passed to them is discarded; printStackTrace is the only method that prints, and only after
 * setDebugMode(true).
 */
package io.tangerine.beaconreceiver.android.sdk.utils;

/**
 * Log output is disabled; only stack traces are printed in debug mode.
 */
public class TGRLog {
    /**
     * Static, so one setting applies to every caller in the process; it starts false, which keeps
     * printStackTrace silent.
     */
    private static boolean isDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void w(String tag, Throwable tr) {
    }

    public static void w(String tag, String message, Throwable tr) {
    }

    public static void e(String tag, String message, Throwable tr) {
    }

    public static void printStackTrace(Exception e) {
        if (isDebugMode) {
            e.printStackTrace();
        }
    }
}
