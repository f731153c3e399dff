// Stand-in for the TPNS push SDK's settings: keeps the debug switch and the vendor channels' keys.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter only records its value in these public statics, so nothing reaches a push service.
 */
public class XGPushConfig {
    public static boolean debug = false;
    public static final Map<String, String> vendorKeys = new HashMap<String, String>();

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setMiPushAppId(Context context, String appId) {
        vendorKeys.put("miAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        vendorKeys.put("miAppKey", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        vendorKeys.put("oppoAppKey", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        vendorKeys.put("oppoAppSecret", appKey);
    }
}
