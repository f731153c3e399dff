// Stand-in for Bugly's crash reporter (its server cannot be reached here). It keeps what it is
// given; after initCrashReport an uncaught exception runs the strategy's crash callback, and the
// extra data that callback returns is kept as the last report.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    public static abstract class CrashHandleCallback {
        public abstract Map<String, String> onCrashHandleStart(int crashType, String errorType,
                String crashThreadName, String message);

        public abstract byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                String crashThreadName, String message);
    }

    public static class UserStrategy {
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static String appId = null;
    public static String userId = null;
    public static int userSceneTag = 0;
    public static final Map<String, String> userData = new HashMap<String, String>();
    public static final List<Throwable> caughtExceptions = new ArrayList<Throwable>();
    public static Map<String, String> lastReport = null;

    /**
     * The debug flag is ignored, whereas real Bugly uses it for its log output; a crash runs only
     * onCrashHandleStart, with crash type 0, never onCrashHandleStart2GetExtraDatas, which real
     * Bugly also calls.
     */
    public static void initCrashReport(Context context, String id, boolean debug, final UserStrategy strategy) {
        appId = id;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (strategy.callback != null) {
                    lastReport = strategy.callback.onCrashHandleStart(0, e.getClass().getName(), thread.getName(), e.getMessage());
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserSceneTag(Context context, int tag) {
        userSceneTag = tag;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void postCatchedException(Throwable e) {
        caughtExceptions.add(e);
    }
}
