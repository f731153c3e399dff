/*
 * Gives analytics plugins their host as both Context and Activity, and logs errors together with
 * their stack trace under TAG, which subclasses may reassign.
 */
package org.cocos2dx.plugin.extend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Base of the analytics plugins.
 */
public class PluginAnalyticsBase {
    protected Context mContext = null;
    protected Activity mActivity = null;
    protected String TAG = "PluginAnalyticsBase";

    public PluginAnalyticsBase(Context context) {
        mContext = context;
        // The cast throws ClassCastException unless the context passed in is an Activity.
        mActivity = (Activity) context;
    }

    protected void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
