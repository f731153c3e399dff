/*
 * Caches app ids from manifest meta-data and device details in static fields. PlatformSdk.init
 * calls init with the activity. Until then the cached getters return "" or 0, while the
 * Build-based getters read platform values live and need no init.
 */
package com.calnelor.platform.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The ids from the manifest's meta-data and the device's details sent with every request.
 */
public class SdkBaseInfo {
    private static String sdkAppId = "";
    private static String channelId = "";
    private static String configId = "";
    private static String groupId = "";
    private static String deviceId = "";
    private static int verCode = 0;
    private static String verName = "";
    private static String deviceNetwork = "";
    private static String devicePixel = "";

    public static void init(Context context) {
        // Absent keys come back from getMetaData as "", never null.
        sdkAppId = SystemUtils.getMetaData(context, "YOKA_APP_ID");
        channelId = SystemUtils.getMetaData(context, "YOKA_CHANNEL_ID");
        configId = SystemUtils.getMetaData(context, "YOKA_CONFIG_ID");
        groupId = SystemUtils.getMetaData(context, "YOKA_GROUP_ID");
        // ANDROID_ID can be null, and getDevice_id then returns null.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = info.versionCode;
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SystemUtils.showAllLog(e.toString());
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network this is "none"; otherwise it is the type name, such as "WIFI" or
        // "MOBILE".
        deviceNetwork = network == null ? "none" : network.getTypeName();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first in the current orientation, e.g. "1080*2340" on a portrait 1080 by
        // 2340 screen; it is not refreshed after rotation until init runs again.
        devicePixel = dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getSdkAppId() { return sdkAppId; }
    public static String getChannelId() { return channelId; }
    public static String getConfigId() { return configId; }
    public static String getGroupId() { return groupId; }
    public static String getDevice_id() { return deviceId; }
    public static int getVerCode() { return verCode; }
    public static String getVerName() { return verName; }
    public static String getDevice_mobile() { return Build.MANUFACTURER; }
    public static String getDevice_network() { return deviceNetwork; }
    public static String getDevice_os() { return "android"; }
    public static String getDevice_os_version() { return Build.VERSION.RELEASE; }
    public static String getDevice_pixel() { return devicePixel; }
    public static String getDevice_type() { return Build.MODEL; }
    public static int getDevice_version_code() { return Build.VERSION.SDK_INT; }
}
