/*
 * Sends debug, warning and error messages to Android logcat. Each d overload resolves an owner
 * class and a LOG_TYPE (GENERAL by default) and ends in logAll, which uses the type's logcat id as
 * the tag and prefixes the message with the owner's class name and "|". printTime logs timestamps
 * under its own tag for timing spans.
 */
package net.nordedex;

import android.util.Log;

import java.util.Calendar;

/**
 * Logging helpers that tag messages by log type.
 */
@SuppressWarnings("unused")
public class DLog {
    public static final boolean DEBUG = true;

    public static void d(String s) {
        d(DLog.class, s, LOG_TYPE.GENERAL);
    }

    /**
     * o.getClass() is called first, so a null o throws NullPointerException before anything is
     * logged.
     */
    public static void d(Object o, String message) {
        d(o.getClass(), message, LOG_TYPE.GENERAL);
    }

    public static void d(Object o, String message, LOG_TYPE logType) {
        d(o.getClass(), message, logType);
    }

    public static void d(Class<? extends Object> ownerClass, String message, LOG_TYPE logtype) {
        logAll(ownerClass, message, logtype);
    }

    public static void e(Object o, String message, Exception ex) {
        Log.e(o.getClass().getName(), message, ex);
    }

    public static void w(Object o, String message) {
        Log.w(o.getClass().getName(), message);
    }

    // Splits long messages into 4000-character chunks for logcat.
    public static void logAll(Class<? extends Object> ownerClass, String s, LOG_TYPE logType) {
        // For a 9000-character message the loop runs i = 0..2, logging [0,4000), [4000,8000) and
        // then the rest from 8000, each with the same tag and prefix; a message of exactly 4000
        // characters takes the single-call branch.
        if (s.length() > 4000) {
            int start = 0;
            int end = 0;
            for (int i = 0; i <= s.length() / 4000; i++) {
                start = i * 4000;
                end = (i + 1) * 4000;
                if (end >= s.length()) {
                    Log.d(logType.getLogcatId(), ownerClass.getName() + "|" + s.substring(start));
                } else {
                    Log.d(logType.getLogcatId(), ownerClass.getName() + "|" + s.substring(start, end));
                }
            }
        } else {
            Log.d(logType.getLogcatId(), ownerClass.getName() + "|" + s);
        }
    }

    public static long printTime(String message, boolean isStart) {
        return printTime(message, isStart, 0);
    }

    /**
     * Returns the current time in milliseconds, so the result of a start call can be passed back
     * as startTime on the matching end call, which then also logs the difference.
     */
    public static long printTime(String message, boolean isStart, long startTime) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Log.d("pop_profiling", (message != null ? message : "") + (isStart ? " Start time-" : "End time-") + currentTime);
        if (!isStart) {
            Log.d("pop_profiling", (message != null ? message : "") + "Time consumed - " + (currentTime - startTime));
        }
        return currentTime;
    }

    public enum LOG_TYPE {
        GENERAL("pop_generic"),
        API("pop_api"),
        CHANGE_OF_DETAILS("chage_of_detail"),
        SYS_TIME("sys_time");

        String logcatId;

        LOG_TYPE(String s) {
            logcatId = s;
        }

        public String getLogcatId() {
            return logcatId;
        }
    }

}
