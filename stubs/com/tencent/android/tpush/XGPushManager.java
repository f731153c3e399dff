// Stand-in for the TPNS push SDK (its server cannot be reached here). Registration needs a
// network; the token is made from the device's id and the package. Accounts, tags and the phone
// number are kept here, and every call answers through its callback.
package com.tencent.android.tpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    public static final int ERROR_NETWORK = 10004;
    public static final int ERROR_PARAM = 10001;
    public static final int ERROR_NOT_REGISTERED = 10005;

    public static class AccountInfo {
        public int accountType;
        public String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    private static String sToken = null;
    public static final Map<Integer, String> accounts = new LinkedHashMap<Integer, String>();
    public static final Set<String> tags = new HashSet<String>();
    public static String phoneNumber = null;

    /**
     * Every callback in this stub runs at once on the calling thread, before the method returns,
     * while the real TPNS answers later from its own threads, so a caller that reads results right
     * after the call sees them here but cannot count on that with the real SDK.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            callback.onFail(null, ERROR_NETWORK, "network unavailable");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The token is a name-based UUID of ANDROID_ID and the package, so each registration on
        // the same device and app gives the same value; the real token is issued by the TPNS
        // server.
        sToken = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes()).toString();
        callback.onSuccess(sToken, 0);
    }

    public static String getToken(Context context) {
        return sToken;
    }

    private static boolean registered(XGIOperateCallback callback, Object data) {
        if (sToken == null) {
            callback.onFail(data, ERROR_NOT_REGISTERED, "push not registered");
            return false;
        }
        return true;
    }

    public static void upsertAccounts(Context context, List<AccountInfo> list, XGIOperateCallback callback) {
        if (!registered(callback, list.size())) return;
        for (AccountInfo info : list) {
            if (info.accountName.isEmpty()) {
                callback.onFail(info.accountType, ERROR_PARAM, "empty account");
                return;
            }
        }
        for (AccountInfo info : list) accounts.put(info.accountType, info.accountName);
        callback.onSuccess(accounts.toString(), 0);
    }

    public static void delAccounts(Context context, Set<Integer> types, XGIOperateCallback callback) {
        if (!registered(callback, types)) return;
        accounts.keySet().removeAll(types);
        callback.onSuccess(accounts.toString(), 0);
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        if (!registered(callback, null)) return;
        accounts.clear();
        callback.onSuccess(accounts.toString(), 0);
    }

    public static void upsertPhoneNumber(Context context, String phone, XGIOperateCallback callback) {
        if (!registered(callback, phone)) return;
        if (phone == null || !phone.matches("\\+?\\d{5,20}")) {
            callback.onFail(phone, ERROR_PARAM, "bad phone number");
            return;
        }
        phoneNumber = phone;
        callback.onSuccess(phone, 0);
    }

    public static void appendTags(Context context, String operateName, Set<String> tagSet, XGIOperateCallback callback) {
        if (!registered(callback, operateName)) return;
        tags.addAll(tagSet);
        callback.onSuccess(operateName, 0);
    }

    public static void delTags(Context context, String operateName, Set<String> tagSet, XGIOperateCallback callback) {
        if (!registered(callback, operateName)) return;
        tags.removeAll(tagSet);
        callback.onSuccess(operateName, 0);
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tagSet, XGIOperateCallback callback) {
        if (!registered(callback, operateName)) return;
        tags.clear();
        tags.addAll(tagSet);
        callback.onSuccess(operateName, 0);
    }

    public static void clearTags(Context context, String operateName, XGIOperateCallback callback) {
        if (!registered(callback, operateName)) return;
        tags.clear();
        callback.onSuccess(operateName, 0);
    }
}
