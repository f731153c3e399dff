/*
 * Thin static wrappers over the XGPushManager push library for registration, vendor push keys,
 * tokens, accounts, tags and notification channels; each passes the caller's context and callback
 * straight through. The one piece of logic of its own is parseAccounts, which turns the game's
 * comma-separated account string into AccountInfo objects for upsert and delete.
 */
package com.fendelia.gametpnssdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game's calls to the push SDK. An accounts string lists accounts separated by ",", each
 * "name" or "type:name" with a numeric type (0 when none is given).
 */
public class TpnsSdkUtils {
    public static void init(Context context, boolean isDebug, XGIOperateCallback callback) {
        XGPushConfig.enableDebug(context, isDebug);
        XGPushManager.registerPush(context, callback);
    }

    public static void initMiPush(Context context, String appId, String appKey) {
        XGPushConfig.setMiPushAppId(context, appId);
        XGPushConfig.setMiPushAppKey(context, appKey);
    }

    public static void initOPPOPush(Context context, String appKey, String appSecret) {
        // The first string goes to the OPPO app id setting and the second to the OPPO app key
        // setting.
        XGPushConfig.setOppoPushAppId(context, appKey);
        XGPushConfig.setOppoPushAppKey(context, appSecret);
    }

    public static String getToken(Context context) {
        return XGPushManager.getToken(context);
    }

    /**
     * Each trimmed entry with only digits before its first colon becomes (type, rest); anything
     * else becomes type 0 with the whole entry. For example, "3:ann, bob,x:y" gives (3,"ann"),
     * (0,"bob"), (0,"x:y").
     */
    static List<XGPushManager.AccountInfo> parseAccounts(String accounts) {
        List<XGPushManager.AccountInfo> list = new ArrayList<XGPushManager.AccountInfo>();
        // split drops trailing empty pieces, so "a,," yields one account, while an empty string
        // yields one account with an empty name.
        for (String entry : accounts.split(",")) {
            entry = entry.trim();
            int colon = entry.indexOf(':');
            // colon > 0 sends ":bob" to type 0; a digit run too long for an int, e.g.
            // "99999999999:a", makes parseInt throw NumberFormatException.
            if (colon > 0 && entry.substring(0, colon).matches("\\d+")) {
                // Only the whole entry is trimmed, so "3: ann" keeps the name " ann".
                list.add(new XGPushManager.AccountInfo(Integer.parseInt(entry.substring(0, colon)), entry.substring(colon + 1)));
            } else {
                list.add(new XGPushManager.AccountInfo(0, entry));
            }
        }
        return list;
    }

    public static void upsertAccounts(Context context, String accounts, XGIOperateCallback callback) {
        XGPushManager.upsertAccounts(context, parseAccounts(accounts), callback);
    }

    /**
     * Deletes the accounts of the types the string names.
     */
    public static void delAccount(Context context, String accounts, XGIOperateCallback callback) {
        // Only the types are kept, names are ignored, and the set merges repeats:
        // "3:ann,3:bob,bob" deletes types {3, 0}.
        Set<Integer> types = new HashSet<Integer>();
        for (XGPushManager.AccountInfo info : parseAccounts(accounts)) {
            types.add(info.accountType);
        }
        XGPushManager.delAccounts(context, types, callback);
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        XGPushManager.clearAccounts(context, callback);
    }

    public static void appendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        XGPushManager.appendTags(context, operateName, tags, callback);
    }

    public static void delTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        XGPushManager.delTags(context, operateName, tags, callback);
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        XGPushManager.clearAndAppendTags(context, operateName, tags, callback);
    }

    public static void clearTags(Context context, String operateName, XGIOperateCallback callback) {
        XGPushManager.clearTags(context, operateName, callback);
    }

    /**
     * Makes the Android notification channel; without sound it is silent, otherwise it plays the
     * given sound, or the default one when none is given.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName,
            boolean enableVibration, boolean enableLights, boolean enableSound, Uri soundUri) {
        // Notification channels exist from Android 8.0 (API 26); on older versions nothing is
        // done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(enableVibration);
        channel.enableLights(enableLights);
        // enableSound true with a null soundUri leaves the channel's default sound; a given URI
        // reuses the channel's current audio attributes.
        if (!enableSound) {
            channel.setSound(null, null);
        } else if (soundUri != null) {
            channel.setSound(soundUri, channel.getAudioAttributes());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If a channel with this id already exists, Android keeps its earlier sound, vibration and
        // light settings.
        manager.createNotificationChannel(channel);
    }
}
