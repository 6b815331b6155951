/*
 * A static logging front end whose every call ends in one of five native methods, one per
 * severity. Messages go through native code rather than straight to android.util.Log. The untagged
 * methods pass an empty tag, and the tagged ones pass the caller's tag, usually one of the Tag
 * constants. The overloads taking a Throwable append its stack trace to the message on a new line.
 * trace maps to the verbose level and warn to the warning level.
 */
package com.zf3.core;

import android.util.Log;

/**
 * All members are static. The native methods must be bound by a loaded native library before the
 * first call, or Java throws UnsatisfiedLinkError.
 */
public class ZLog {
    //--------------------------------------------------
    // Constants
    //--------------------------------------------------

    public static final String TagAchievements = "Achievements";
    /**
     * Category names for the tagged methods. They are plain strings passed unchanged as the tag
     * argument.
     */
    public static final String TagAds = "Ads";
    public static final String TagAnalytics = "Analytics";
    public static final String TagBilling = "Billing";
    public static final String TagHockeyApp = "HockeyApp";
    public static final String TagInput = "Input";
    public static final String TagLifecycle = "Lifecycle";
    public static final String TagNetwork = "Network";
    public static final String TagNotifications = "Notifications";
    public static final String TagPreferences = "Preferences";
    public static final String TagSound = "Sound";
    public static final String TagThreads = "Threads";

    //--------------------------------------------------
    // JNI methods
    //--------------------------------------------------

    private static native void logDebug(String tag, String message);

    /**
     * Each native receives a tag and a fully composed message. The Java side does no level
     * filtering or formatting of its own beyond the stack-trace join.
     */
    private static native void logError(String tag, String message);

    private static native void logInfo(String tag, String message);

    private static native void logVerbose(String tag, String message);

    private static native void logWarning(String tag, String message);

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    public static void debug(String message) {
        // Untagged variants pass an empty tag rather than null, so the native side always receives
        // a non-null tag string.
        logDebug("", message);
    }

    public static void debug(String message, Throwable throwable) {
        // Example: message "Load failed" with an IOException becomes "Load failed", a newline,
        // then the text from Log.getStackTraceString. A null throwable gives an empty trace,
        // leaving the message followed by a bare newline.
        logDebug("", String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void error(String message) {
        logError("", message);
    }

    public static void error(String message, Throwable throwable) {
        logError("", String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void info(String message) {
        logInfo("", message);
    }

    public static void info(String message, Throwable throwable) {
        logInfo("", String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void taggedDebug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void taggedDebug(String tag, String message, Throwable throwable) {
        logDebug(tag, String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void taggedError(String tag, String message) {
        logError(tag, message);
    }

    public static void taggedError(String tag, String message, Throwable throwable) {
        logError(tag, String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void taggedInfo(String tag, String message) {
        logInfo(tag, message);
    }

    public static void taggedInfo(String tag, String message, Throwable throwable) {
        logInfo(tag, String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void taggedTrace(String tag, String message) {
        // There is no separate trace level; trace messages go to the verbose native logger.
        logVerbose(tag, message);
    }

    public static void taggedTrace(String tag, String message, Throwable throwable) {
        logVerbose(tag, String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void taggedWarn(String tag, String message) {
        // The warn methods map to the native warning logger.
        logWarning(tag, message);
    }

    public static void taggedWarn(String tag, String message, Throwable throwable) {
        logWarning(tag, String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void trace(String message) {
        // This is the untagged counterpart of taggedTrace, also routed to the verbose level.
        logVerbose("", message);
    }

    public static void trace(String message, Throwable throwable) {
        logVerbose("", String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }

    public static void warn(String message) {
        logWarning("", message);
    }

    public static void warn(String message, Throwable throwable) {
        logWarning("", String.format("%s\n%s", message, Log.getStackTraceString(throwable)));
    }
}
