// Stand-in for the analytics SDK's setup (its server cannot be reached here). It keeps how it was
// set up and the events it is sent; the device id is the device's ANDROID_ID.
package com.dobest.analyticssdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class BaseSdk {
    public static int requestPermissionsCount = -1;
    public static boolean appListGet = true;
    public static String initMode = null;
    public static final List<String> events = new ArrayList<String>();
    public static int resumed = 0;

    public static void setRequestPermissionsCount(int count) {
        requestPermissionsCount = count;
    }

    public static void setAppListGet(boolean get) {
        appListGet = get;
    }

    public static void init(Activity activity) {
        initMode = "plain";
    }

    public static void initWithoutPrivacyWithCpsId(Activity activity, String appId, String channelId, String cpsId) {
        initMode = "channel|" + appId + "|" + channelId + "|" + cpsId;
    }

    public static void getDeviceId(Context context, ObtainDeviceidCallback callback) {
        callback.onReceived(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void onEvent(Activity activity, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Activity activity, String eventId, String info) {
        events.add(eventId + "|" + info);
    }

    public static void onResume(Activity activity) {
        resumed++;
    }

    public static void onPause(Activity activity) {
        resumed--;
    }
}
