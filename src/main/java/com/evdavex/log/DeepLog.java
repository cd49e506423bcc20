/*
 * Static logging facade in which some calls forward to one shared logger built by LoggerFactory
 * when the class loads, and others write straight to Android's Log under fixed tags such as
 * "app3c", "acw" and "evdavex". The public static debugMode flag is process-wide, and setDebugMode
 * writes an "acw" line each time it is changed through that method. levelToPriority turns a
 * WebView console level into an Android priority number, and logByLevel writes a message at such a
 * number.
 */
package com.evdavex.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.evdavex.sdk.PerformanceContext;
import com.uzmap.pkg.uzcore.i.j;

import java.util.Map;

public class DeepLog {

    /**
     * Created once at class load and shared by every static method that delegates, so its
     * configuration is fixed for the life of the process.
     */
    private static LoggerImpl logger = LoggerFactory.create();

    /**
     * Written by setDebugMode, but also assignable directly, which skips the announcement line.
     */
    public static boolean debugMode;

    public static void logWithTag(String appId, String message, int level, String callId) {
        logger.logWithTag(appId, message, level, callId);
    }

    public static void logWithLevel(String appId, String message, int level, String callId, int comeFrom) {
        logger.logWithLevel(appId, message, level, callId, comeFrom);
    }

    public static void logWithParams(String bridgeName, String message, int level, Map<String, Object> params) {
        logger.logWithParams(bridgeName, message, level, params);
    }

    public static void logWithCode(String appId, String message, int level, String callId) {
        // Same as logWithLevel with the comeFrom argument pinned to 1.
        logWithLevel(appId, message, level, callId, 1);
    }

    public static void logRaw(String appId, String callId, int level, String priority, int type) {
        logger.logRaw(appId, callId, level, priority, type);
    }

    public static void logJsError(j message) {
        // The message is forwarded only when this level reads 6; any other level is dropped, and
        // the call id is always the literal "jsErr".
        final int level = message.a();
        if (level == 6) {
            logRaw(message.d(), "jsErr", level, message.c(), message.e());
        }
    }

    public static void logByLevel(int level, String message) {
        // Tag is fixed to "app3c"; INFO, ASSERT and any unknown value fall into the default and
        // are written with Log.i, e.g. level 3 (Log.DEBUG) goes to Log.d, level 7 to Log.i.
        switch (level) {
            case Log.VERBOSE:
                Log.v("app3c", message);
                break;
            case Log.DEBUG:
                Log.d("app3c", message);
                break;
            case Log.WARN:
                Log.w("app3c", message);
                break;
            case Log.ERROR:
                Log.e("app3c", message);
                break;
            default:
                Log.i("app3c", message);
                break;
        }
    }

    public static int levelToPriority(ConsoleMessage.MessageLevel level) {
        // TIP and DEBUG both map to Log.DEBUG, while LOG and any other level become Log.INFO; a
        // null level throws NullPointerException at the switch.
        switch (level) {
            case TIP:
                return Log.DEBUG;
            case DEBUG:
                return Log.DEBUG;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.INFO;
        }
    }

    public static void setDebugMode(boolean debugMode) {
        // The flag is stored before the announcement, so the line is written after the mode has
        // already changed.
        DeepLog.debugMode = debugMode;
        if (debugMode) {
            logAcw("## DeepEngine into Debug Mode.");
        } else {
            logAcw("## DeepEngine outOff Debug Mode.");
        }
    }

    public static void logTo(int level, String tag, String message, String headers) {
        logger.logTo(level, tag, message, headers);
    }

    public static void logAcw(String message) {
        Log.w("acw", message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logAcwDebug(String message) {
        logDebug("acw", message);
    }

    public static void logAcwError(String message) {
        Log.e("acw", message);
    }

    public static void logAcwWarn(String message) {
        Log.w("acw", message);
    }

    public static boolean isEnabled() {
        return logger.isEnabled();
    }

    public static void logEvdavex(int level, String message) {
        // Routed through the four-argument logTo with tag "evdavex" and null headers, so it
        // reaches the shared logger.
        logTo(level, "evdavex", message, null);
    }

    public static void logError(String message, Throwable throwable) {
        // Message and full stack trace are joined with ":" into one ERROR entry, e.g. "load
        // failed:java.io.IOException...".
        logEvdavex(Log.ERROR, message + ":" + stackTraceOf(throwable));
    }

    public static void logPerformance(PerformanceContext performanceContext) {
        logger.logPerformance(performanceContext);
    }

    public static void logEvdavexMessage(String message) {
        logWithTag("evdavex", message);
    }

    public static void logDefault(String message) {
    }

    public static void logWarn(String message) {
        warn("evdavex", message);
    }

    public static void logEvdavexDebug(String message) {
        debug("evdavex", message);
    }

    public static void logDefault(String message, Throwable error) {
    }

    public static String stackTraceOf(Throwable error) {
        return Log.getStackTraceString(error);
    }

    public static void error(String message, Throwable error) {
    }

    public static void logTo(int priority, String message) {
    }

    public static void warn(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void logWithTag(String tag, String message, Throwable error) {
    }

    public static void logWithTag(String tag, String message) {
    }

}
