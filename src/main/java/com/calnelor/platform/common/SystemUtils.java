/*
 * Logs under the tag PlatformSdk and reads manifest meta-data as text.
 */
package com.calnelor.platform.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SystemUtils {
    private static final String TAG = "PlatformSdk";

    public static void showAllLog(String msg) {
        showAllLog(msg, false);
    }

    public static void showAllLog(String msg, boolean isResponse) {
        // Logs at debug level; passing true prefixes the message with "response: ".
        Log.d(TAG, (isResponse ? "response: " : "") + msg);
    }

    /**
     * The manifest meta-data value as text; "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Non-string values are turned into text, so an integer 123 becomes "123".
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and falls through to the "" result.
            Log.e(TAG, e.toString());
        }
        return "";
    }
}
