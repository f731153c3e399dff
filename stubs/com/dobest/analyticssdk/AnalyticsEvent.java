// Stand-in for the analytics SDK's events (its server cannot be reached here): keeps the last info
// each event was sent with, by the event's name.
package com.dobest.analyticssdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Each call puts its info into the shared sent map under a fixed key, replacing the earlier entry,
 * so only the last call for each key is kept. Custom events use "custom|" plus the event id, and
 * their label and extra are ignored. Each info class makes its own UserInfo rather than using
 * sharedUserInfo.
 */
public class AnalyticsEvent {
    public static final Map<String, Object> sent = new HashMap<String, Object>();

    public static class UserInfo {
        private static final UserInfo sShared = new UserInfo();
        public String userName;
        public String userRoleId;
        public String userType;
        public String areaName;
        public int userLev;
        public String vipLev;
        public String leaderRank;
        public String userId;

        public static UserInfo sharedUserInfo() {
            return sShared;
        }
    }

    public static class LaunchInfo {
    }

    public static class LoginInfo {
        public int type;
        public UserInfo user = new UserInfo();
        public boolean isUserNew;
    }

    public static class RegisterInfo {
        public UserInfo user = new UserInfo();
    }

    public static class PurchaseInfo {
        public UserInfo user = new UserInfo();
        public boolean isUserNew;
        public boolean isAreaNew;
        public int payPrice;
        public int cardPrice;
        public int currencyNum;
        public String orderId;
        public int cardRebate;
    }

    public static class CurrencyInfo {
        public UserInfo user = new UserInfo();
        public String type;
        public int num;
    }

    public static class ItemInfo {
        public UserInfo user = new UserInfo();
        public String type;
        public int itemId;
        public String itemName;
        public int itemNum;
    }

    public static class CustomInfo {
        public UserInfo user = new UserInfo();
        public Map<String, Object> custom = new HashMap<String, Object>();
    }

    public static void onLaunch(Context context, LaunchInfo info) { sent.put("launch", info); }
    public static void onLogin(Context context, LoginInfo info) { sent.put("login", info); }
    public static void logout(Context context, LoginInfo info) { sent.put("logout", info); }
    public static void onRegister(Context context, RegisterInfo info) { sent.put("register", info); }
    public static void onRole(Context context, UserInfo info) { sent.put("role", info); }
    public static void onPurchase(Context context, PurchaseInfo info) { sent.put("purchase", info); }
    public static void consumeCurrencyWithType(Context context, CurrencyInfo info) { sent.put("consumeCurrency", info); }
    public static void getCurrencyWithType(Context context, CurrencyInfo info) { sent.put("getCurrency", info); }
    public static void getItem(Context context, ItemInfo info) { sent.put("getItem", info); }
    public static void consumeItem(Context context, ItemInfo info) { sent.put("consumeItem", info); }
    public static void updateUserInfo(UserInfo info) { sent.put("updateUserInfo", info); }

    public static void setCustomEvent(Context context, String eventId, String label, CustomInfo info, Map<String, String> extra) {
        sent.put("custom|" + eventId, info);
    }
}
