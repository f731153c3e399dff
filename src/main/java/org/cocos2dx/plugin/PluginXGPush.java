/*
 * Wraps a push notification SDK for the game: initSdk optionally sets up two extra push channels
 * and then starts the push service, reporting the device token as code 20006 or a failure as code
 * 20007. The account, phone number and tag methods each build their own XGIOperateCallback and
 * forward to TpnsSdkUtils or XGPushManager, and each of them reports on code 20008 with a
 * pipe-separated string whose first field names the operation. The remaining methods create a
 * notification channel, read whether notifications are enabled and open the matching system
 * settings screen, falling back to more general screens on older API levels or when a screen
 * cannot be started.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.fendelia.gametpnssdk.TpnsSdkUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONObject;

public class PluginXGPush extends PluginUserBase implements PluginListener {
    public PluginXGPush(Context context) {
        super(context);
        PluginWrapper.addListener(this);
        TAG = "PluginXGPush";
    }

    @Override
    public void initSdk(Hashtable<String, String> cpInfo) {
        Log.w(TAG, "initSdk");
        // Only the exact lowercase string "true" turns debug on; a missing key or "TRUE" leaves it
        // off.
        boolean isDebug = "true".equals(cpInfo.get("isDebug"));
        String xmAppID = cpInfo.get("XMAppID");
        String xmAppKey = cpInfo.get("XMAppKey");
        // Each extra channel is set up only when both of its values are present and non-empty, so
        // missing keys skip it silently; both checks run before TpnsSdkUtils.init below.
        if (xmAppID != null && !xmAppID.isEmpty() && xmAppKey != null && !xmAppKey.isEmpty()) {
            TpnsSdkUtils.initMiPush(mContext, xmAppID, xmAppKey);
        }

        String opAppKey = cpInfo.get("oppoAppKey");
        String opAppSecret = cpInfo.get("oppoAppSecret");
        if (opAppKey != null && !opAppKey.isEmpty() && opAppSecret != null && !opAppSecret.isEmpty()) {
            TpnsSdkUtils.initOPPOPush(mContext, opAppKey, opAppSecret);
        }

        XGIOperateCallback xgPushCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.w(TAG, "onSuccess， token = " + data);
                // The token is concatenated onto "", so a null data arrives as the text "null"
                // rather than an empty string.
                UserWrapper.onActionResult(mAdapter, 20006, "" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail， token: " + data + ", errCode: " + errCode + ", msg: " + msg);
                // Failures are packed as data|errCode|msg, so a null token, code 5 and message "x"
                // give "null|5|x".
                UserWrapper.onActionResult(mAdapter, 20007, data + "|" + errCode + "|" + msg);
            }
        };
        TpnsSdkUtils.init(mContext, isDebug, xgPushCallback);
    }

    /**
     * Returns the token synchronously, unlike the code 20006 callback started by initSdk.
     */
    public String getToken() {
        return TpnsSdkUtils.getToken(mContext);
    }

    public void upsertAccounts(String accounts) {

        // Success is sent as "upsertAccounts|Succ|data|flag" and failure as
        // "upsertAccounts|Fail|data|errCode|msg", both on code 20008; every other account and tag
        // method below uses the same layout with its own operation name, which is the only field
        // that tells them apart.
        TpnsSdkUtils.upsertAccounts(mContext, accounts,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                        UserWrapper.onActionResult(mAdapter, 20008, "upsertAccounts|Succ|" + data + "|" + flag);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                        UserWrapper.onActionResult(mAdapter, 20008, "upsertAccounts|Fail|" + data + "|" + errCode + "|" + msg);
                    }
                });
    }

    public void deleteAccounts(String accounts) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "deleteAccounts|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "deleteAccounts|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };

        // The accounts string is handed over unchanged, as in upsertAccounts.
        TpnsSdkUtils.delAccount(mContext, accounts, xgCallback);
    }

    public void clearAccounts() {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "clearAccounts|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "clearAccounts|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };

        TpnsSdkUtils.clearAccounts(mContext, xgCallback);
    }

    public void upsertPhoneNumber(String phoneNumber) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "upsertPhoneNumber|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "upsertPhoneNumber|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };

        // Unlike the other operations, this call goes straight to XGPushManager instead of through
        // TpnsSdkUtils.
        XGPushManager.upsertPhoneNumber(mContext, phoneNumber, xgCallback);

    }

    public void appendTags(String tags) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "appendTags|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "appendTags|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };
        // The whole tags string becomes a single set element and is not split, so "a,b" is sent as
        // one tag "a,b" rather than two tags.
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tags);
        // The operation name carries the current time in milliseconds, so each call gets a
        // distinct name, whereas delTags and clearTags pass fixed names.
        TpnsSdkUtils.appendTags(mContext, "appendTags:" + System.currentTimeMillis(), tagSet, xgCallback);
    }

    public void delTags(String tags) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "delTags|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "delTags|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };

        // As in appendTags, the input becomes the only tag in a one-element set.
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tags);
        TpnsSdkUtils.delTags(mContext, "delTags", tagSet, xgCallback);
    }

    public void clearAndAppendTags(String tags) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "clearAndAppendTags|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "clearAndAppendTags|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tags);
        TpnsSdkUtils.clearAndAppendTags(mContext, "clearAndAppendTags :" + System.currentTimeMillis(), tagSet, xgCallback);
    }

    public void clearTags(String tags) {
        XGIOperateCallback xgCallback = new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "onSuccess, data:" + data + ", flag:" + flag);
                UserWrapper.onActionResult(mAdapter, 20008, "clearTags|Succ|" + data + "|" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w(TAG, "onFail, data:" + data + ", code:" + errCode + ", msg:" + msg);
                UserWrapper.onActionResult(mAdapter, 20008, "clearTags|Fail|" + data + "|" + errCode + "|" + msg);
            }
        };
        TpnsSdkUtils.clearTags(mContext, "clearTags", xgCallback);
    }

    public void createNotificationChannel(JSONObject data) {
        try {
            // All five keys are required; a missing key or a wrong type throws, the catch logs it
            // through LogE and no channel is created.
            TpnsSdkUtils.createNotificationChannel(mContext, data.getString("channelId"), data.getString("channelName"), data.getBoolean("enableVibration"), data.getBoolean("enableLights"), data.getBoolean("enableSound"), null);
        } catch (Exception e) {
            LogE("Exception in createNotificationChannel", e);
        }
    }

    public boolean isNotificationEnabled() {
        // Reports the app-wide notification switch as NotificationManagerCompat reads it.
        NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
        return notification.areNotificationsEnabled();
    }

    public void openPush() {
        // From API 26 (O) the app's own notification settings screen is opened directly; older
        // versions go through toPermissionSetting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            //这里可以直接跳转到对应APP的设置界面

            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Selects this app's package on the notification settings screen.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, mActivity.getApplicationInfo().uid);

            mActivity.startActivity(intent);
        } else {
            toPermissionSetting();
        }

    }

    public void toPermissionSetting() {
        // API 22 (LOLLIPOP_MR1) and older go straight to the general settings screen; newer
        // versions try the app details page and fall back to general settings if starting it
        // throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toSystemConfig();
        } else {
            try {
                toApplicationInfo();  //应用详情页面
            } catch (Exception e) {
                e.printStackTrace();
                toSystemConfig();//系统设置页面
            }
        }
    }

    public void toApplicationInfo() {
        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK plus a "package:" URI built from this app's package name opens
        // its details screen.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(localIntent);
    }

    public void toSystemConfig() {
        try {
            // Exceptions from starting the general settings screen are printed and not rethrown,
            // so this last fallback ends the chain quietly.
            Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
            mActivity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart(Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the activity result as handled.
        return true;
    }

}
