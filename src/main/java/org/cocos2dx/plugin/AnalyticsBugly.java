/*
 * Wraps Tencent Bugly crash reporting for the game. initSdk builds a strategy with a crash
 * callback and starts Bugly on the main thread; the other methods forward a user id, scene tag,
 * key/value data and log events taken from JSONObject parameters. When a crash is handled, the
 * callback fetches a Lua traceback through a native method and attaches it together with the
 * entries collected by addUserLog, so that list is shared between game calls and the crash path.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.plugin.extend.PluginAnalyticsBase;
import org.json.JSONObject;

public class AnalyticsBugly extends  PluginAnalyticsBase implements PluginListener {

    Context mContext = null;
    /**
     * Implemented in native code and called from the crash callback to capture the Lua stack as
     * text.
     */
    private native static String getLuaTraceback();

    public AnalyticsBugly(Context context){
        super(context);
        mContext = context;

        PluginWrapper.addListener(this);
    }

    /**
     * Declares crash-type codes 0 to 6 and two hook signatures, but initSdk registers Bugly's own
     * CrashReport.CrashHandleCallback rather than this class.
     */
    public static abstract class CrashHandleCallback{
        /**
         * 发生崩溃时回调接口
         * */
        public abstract Map<String, String> onCrashHandleStart(
                int crashType, String errorType, String crashThreadName, String message);

        /**
         * 发生崩溃时回调接口
         * */
        public abstract byte[] onCrashHandleStart2GetExtraDatas(
                int crashType, String errorType, String crashThreadName, String message);

        /** JAVA_CRASH */
        public static final int CRASHTYPE_JAVA_CRASH   = 0;
        /** JAVA_CATCH */
        public static final int CRASHTYPE_JAVA_CATCH   = 1;
        /** NATIVE_CRASH */
        public static final int CRASHTYPE_NATIVE       = 2;
        /** U3D_CRASH */
        public static final int CRASHTYPE_U3D          = 3;
        /** ANR_CRASH */
        public static final int CRASHTYPE_ANR          = 4;
        /** COCOS2D_JS_CRASH */
        public static final int CRASHTYPE_COCOS2DX_JS   = 5;
        /** COCOS2D_LUA_CRASH */
        public static final int CRASHTYPE_COCOS2DX_LUA   = 6;
    }

    public void initSdk(JSONObject fParam) {
        // Everything, including reading appId, runs later on the main thread. A missing appId
        // throws there and is only logged, leaving Bugly uninitialised.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {

                    String appId = fParam.getString("appId");
                    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
                    strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

                        @Override
                        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String crashThreadName, String message) {
                            String traceBack = getLuaTraceback();

                            // Lua traceback and user logs are attached to the crash report
                            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                            map.put("Lua traceback: ", traceBack);

                            String userLog = getUserLogString();
                            map.put("User Log: ", userLog);

                            Log.e(TAG, "Lua traceback: " + traceBack);
                            return map;
                        }

                        @Override
                        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String crashThreadName, String message) {
                            // No extra binary data is attached to reports.
                            return null;
                        }
                    });
                    CrashReport.initCrashReport(mContext, appId, false, strategy);
                } catch (Exception e) {
                    LogE("Exception AnalyticsBugly initSdk", e);
                }
            }
        });
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; trim also strips trailing NUL bytes because
     * they sort below space. Any failure is printed and yields null, and the reader is closed
     * either way.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public void testCrash() {
        Log.w("bugly", "testCrash start");
        CrashReport.testJavaCrash();
    }

	/**
	 * Expects the lower-case key "userid". A missing key is reported to Bugly as a caught
	 * exception instead of being thrown to the caller.
	 */
	public void setUserId(JSONObject fParam) {
		try {
            String userId = fParam.getString("userid");
            CrashReport.setUserId(userId);

		} catch (Throwable e) {
			CrashReport.postCatchedException(e); 
		}
	}

    /**
     * tag must convert to an int (getInt also accepts numeric strings), and failures go to Bugly
     * as in setUserId.
     */
    public void setUserSceneTag(JSONObject fParam) {
        try {
            int tag = fParam.getInt("tag");
            CrashReport.setUserSceneTag(mContext, tag);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e); 
        }
    }

    /**
     * Needs both "userkey" and "uservalue"; if either is missing, nothing is stored.
     */
    public void putUserData(JSONObject fParam) {
        try {
            String key = fParam.getString("userkey");
            String value = fParam.getString("uservalue");
            CrashReport.putUserData(mContext, key, value);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e); 
        }
    }

    /**
     * Synchronised because game calls append while the crash callback reads it. Entries accumulate
     * until clearUserLog.
     */
    List<String> mUserLogs = Collections.synchronizedList(new ArrayList<String>());

    public void addUserLog(JSONObject fParam) {
        // Stores the whole parameter object as its JSON text.
        mUserLogs.add(fParam.toString());
    }

    public void clearUserLog() {
        mUserLogs.clear();
    }

    /**
     * An empty list gives an empty string; otherwise the list form is used, so entries {"a":1} and
     * {"b":2} give [{"a":1}, {"b":2}].
     */
    public String getUserLogString() {
        if (mUserLogs.size() == 0) return "";
        return mUserLogs.toString();
    }

    public void logCountEvent(JSONObject fParam) {
        try {
            String eventId = fParam.getString("eventId");
            // eventId becomes the Bugly log tag with an empty message. logValueEvent below uses
            // valueEventKey as the message and needs both keys.
            BuglyLog.v(eventId, "");

        } catch (Throwable e) {
            CrashReport.postCatchedException(e); 
        }
    }

    public void logValueEvent(JSONObject fParam) {
        try {
            String eventId = fParam.getString("eventId");
            String valueEventKey = fParam.getString("valueEventKey");

            BuglyLog.v(eventId, valueEventKey);

        } catch (Throwable e) {
            CrashReport.postCatchedException(e); 
        }
    }

    /**
     * These PluginListener callbacks do nothing here.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Intent intent) {

    }

    @Override
    public void onStop() {

    }

}
