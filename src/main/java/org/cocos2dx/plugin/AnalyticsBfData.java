/*
 * Bridges game-side analytics calls to the BaseSdk/AnalyticsEvent SDK. Each public event method
 * takes a JSONObject, copies the keys it knows into the matching AnalyticsEvent info object
 * through a private decoder, and passes that object to one AnalyticsEvent call. initSdk is
 * expected to run first: it initialises the SDK once, records whether lifecycle forwarding is
 * wanted, and starts an asynchronous device-id request whose result getDeviceId later returns. The
 * constructor registers the instance with PluginWrapper so onResume and onPause reach it, but they
 * forward to BaseSdk only when initSdk set isCycleLife.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import com.dobest.analyticssdk.AnalyticsEvent;
import com.dobest.analyticssdk.BaseSdk;
import com.dobest.analyticssdk.ObtainDeviceidCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.plugin.extend.PluginAnalyticsBase;
import org.json.JSONObject;

public class AnalyticsBfData extends PluginAnalyticsBase implements PluginListener {

    /**
     * Guards initSdk so that SDK initialisation and the launch event happen at most once per
     * instance.
     */
    private boolean isInit;

    /**
     * Null until the BaseSdk callback started by reqDeviceId delivers a value.
     */
    private String deviceId;

    /**
     * Comes from initSdk's config and is false until then, so lifecycle callbacks that arrive
     * before initSdk are not forwarded.
     */
    private boolean isCycleLife;

    public AnalyticsBfData(Context context) {
        super(context);
        isInit = false;
        isCycleLife = false;
        PluginWrapper.addListener(this);
        // Both BaseSdk settings are applied here, before initSdk can reach BaseSdk.init or
        // initWithoutPrivacyWithCpsId.
        BaseSdk.setRequestPermissionsCount(0);
        BaseSdk.setAppListGet(false);
    }

    /**
     * Only the first call initialises, but every call, including repeats, issues a fresh device-id
     * request.
     */
    public void initSdk(JSONObject devInfo) {
        if (!isInit) {
            // Set before the try, so a config error or an init exception still blocks re-entry on
            // later calls.
            isInit = true;

            boolean useChannel = false;
            String appId = null;
            String channelId = null;
            // cpsChannel defaults to a non-null value, so the channel path never receives null for
            // it.
            String cpsChannel = "";
            String groupId = "";

            try {
                if (!devInfo.isNull("useChannel"))
                    useChannel = devInfo.getBoolean("useChannel");
                if (!devInfo.isNull("appId"))
                    appId = devInfo.getString("appId");
                if (!devInfo.isNull("channelId"))
                    channelId = devInfo.getString("channelId");
                // groupId is read but not passed to the SDK
                if (!devInfo.isNull("groupId"))
                    groupId = devInfo.getString("groupId");
                if (!devInfo.isNull("cpsChannel"))
                    cpsChannel = devInfo.getString("cpsChannel");
                if (!devInfo.isNull("isCycleLife"))
                    isCycleLife = devInfo.getBoolean("isCycleLife");
                // Channel init needs useChannel true and both ids present.
                // {"useChannel":true,"appId":"a","channelId":"c"} takes this path with the default
                // cpsChannel; the same object without channelId falls back to BaseSdk.init.
                if (useChannel && appId != null && channelId != null)
                    BaseSdk.initWithoutPrivacyWithCpsId(mActivity, appId, channelId,cpsChannel);
                else
                    BaseSdk.init(mActivity);
            } catch (Exception e) {
                // Any failure in the try ends in plain BaseSdk.init: a null devInfo, a wrongly
                // typed value such as a non-boolean useChannel, or an exception from the channel
                // init. isCycleLife keeps whatever was read before the failure.
                BaseSdk.init(mActivity);
            }
            // Sent once, after whichever init path ran.
            AnalyticsEvent.onLaunch(mContext, new AnalyticsEvent.LaunchInfo());
        }
        reqDeviceId();
    }

    public void reqDeviceId() {
        // The id arrives through a callback, so getDeviceId may still return null right after this
        // call, and each response overwrites the stored value.
        BaseSdk.getDeviceId(mContext, new ObtainDeviceidCallback() {
            @Override
            public void onReceived(String deviceId) {
                AnalyticsBfData.this.deviceId = deviceId;
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Fills the object returned by sharedUserInfo in place instead of building a new one, and keys
     * that are absent or JSON null leave its fields as they were. Fields are read in order and the
     * first bad value throws to the catch. A non-numeric userLev, for example, skips vipLev while
     * the earlier fields stay set.
     */
    private void decodeUserInfo(JSONObject params) {
        AnalyticsEvent.UserInfo user = AnalyticsEvent.UserInfo.sharedUserInfo();
        try {
            if (!params.isNull("userName"))
                user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                user.areaName = params.getString("areaName");
            if (!params.isNull("userLev"))
                user.userLev = params.getInt("userLev");
            if (!params.isNull("vipLev"))
                user.vipLev = params.getString("vipLev");

        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
    }

    /**
     * Builds a fresh LoginInfo on each call, used by both login and logout. Like the other
     * decoders, it stops at the first value that cannot be converted and still returns the partly
     * filled object.
     */
    private AnalyticsEvent.LoginInfo decodeLoginInfo(JSONObject params) {
        AnalyticsEvent.LoginInfo loginInfo = new AnalyticsEvent.LoginInfo();
        try {
            if (!params.isNull("type"))
                loginInfo.type = params.getInt("type");
            if (!params.isNull("userName"))
                loginInfo.user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                loginInfo.user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                loginInfo.user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                loginInfo.user.areaName = params.getString("areaName");
            if (!params.isNull("userLev"))
                loginInfo.user.userLev = params.getInt("userLev");
            if (!params.isNull("vipLev"))
                loginInfo.user.vipLev = params.getString("vipLev");
            if (!params.isNull("isUserNew"))
                loginInfo.isUserNew = params.getBoolean("isUserNew");

        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return loginInfo;
    }

    /**
     * Register events carry only the four identity fields; userLev and vipLev are not read here.
     */
    private AnalyticsEvent.RegisterInfo decodeRegisterInfo(JSONObject params) {
        AnalyticsEvent.RegisterInfo registerInfo = new AnalyticsEvent.RegisterInfo();
        try {
            if (!params.isNull("userName"))
                registerInfo.user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                registerInfo.user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                registerInfo.user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                registerInfo.user.areaName = params.getString("areaName");
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return registerInfo;
    }

    /**
     * Prices and counts go through getInt, which also accepts numeric strings and truncates
     * fractions, so "payPrice":30.9 and "payPrice":"30" both become 30.
     */
    private AnalyticsEvent.PurchaseInfo decodePurchaseInfo(JSONObject params) {
        AnalyticsEvent.PurchaseInfo purchaseInfo = new AnalyticsEvent.PurchaseInfo();
        try {
            if (!params.isNull("userName"))
                purchaseInfo.user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                purchaseInfo.user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                purchaseInfo.user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                purchaseInfo.user.areaName = params.getString("areaName");
            if (!params.isNull("userLev"))
                purchaseInfo.user.userLev = params.getInt("userLev");
            if (!params.isNull("vipLev"))
                purchaseInfo.user.vipLev = params.getString("vipLev");
            if (!params.isNull("leaderRank"))
                purchaseInfo.user.leaderRank = params.getString("leaderRank");
            if (!params.isNull("isUserNew"))
                purchaseInfo.isUserNew = params.getBoolean("isUserNew");
            if (!params.isNull("isAreaNew"))
                purchaseInfo.isAreaNew = params.getBoolean("isAreaNew");
            if (!params.isNull("payPrice"))
                purchaseInfo.payPrice = params.getInt("payPrice");
            if (!params.isNull("cardPrice"))
                purchaseInfo.cardPrice = params.getInt("cardPrice");
            if (!params.isNull("currencyNum"))
                purchaseInfo.currencyNum = params.getInt("currencyNum");
            if (!params.isNull("orderId"))
                purchaseInfo.orderId = params.getString("orderId");
            if (!params.isNull("cardRebate"))
                purchaseInfo.cardRebate = params.getInt("cardRebate");
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return purchaseInfo;
    }

    /**
     * Shared by yuanbaoExpendEvent and yuanbaoGot. type is read as a string, and no userRoleId is
     * copied.
     */
    private AnalyticsEvent.CurrencyInfo decodeCurrencyInfo(JSONObject params) {
        AnalyticsEvent.CurrencyInfo currencyInfo = new AnalyticsEvent.CurrencyInfo();
        try {
            if (!params.isNull("userName"))
                currencyInfo.user.userName = params.getString("userName");
            // userId is only checked, its value is not used
            params.isNull("userId");
            if (!params.isNull("userType"))
                currencyInfo.user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                currencyInfo.user.areaName = params.getString("areaName");
            if (!params.isNull("userLev"))
                currencyInfo.user.userLev = params.getInt("userLev");
            if (!params.isNull("vipLev"))
                currencyInfo.user.vipLev = params.getString("vipLev");
            if (!params.isNull("leaderRank"))
                currencyInfo.user.leaderRank = params.getString("leaderRank");
            if (!params.isNull("type"))
                currencyInfo.type = params.getString("type");
            if (!params.isNull("num"))
                currencyInfo.num = params.getInt("num");
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return currencyInfo;
    }

    private AnalyticsEvent.ItemInfo decodeItemInfo(JSONObject params) {
        AnalyticsEvent.ItemInfo itemInfo = new AnalyticsEvent.ItemInfo();
        try {
            if (!params.isNull("userName"))
                itemInfo.user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                itemInfo.user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                itemInfo.user.userType = params.getString("userType");
            if (!params.isNull("areaName"))
                itemInfo.user.areaName = params.getString("areaName");
            if (!params.isNull("userLev"))
                itemInfo.user.userLev = params.getInt("userLev");
            if (!params.isNull("vipLev"))
                itemInfo.user.vipLev = params.getString("vipLev");
            if (!params.isNull("leaderRank"))
                itemInfo.user.leaderRank = params.getString("leaderRank");
            if (!params.isNull("type"))
                itemInfo.type = params.getString("type");
            // itemId goes through getString and then Integer.parseInt. A JSON 7 becomes "7" and
            // parses, but 7.0 becomes "7.0", which throws, so itemName and itemNum stay unset.
            if (!params.isNull("itemId"))
                itemInfo.itemId = Integer.parseInt(params.getString("itemId"));
            if (!params.isNull("itemName"))
                itemInfo.itemName = params.getString("itemName");
            if (!params.isNull("itemNum"))
                itemInfo.itemNum = params.getInt("itemNum");
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return itemInfo;
    }

    public void loginEvent(JSONObject params) {
        AnalyticsEvent.LoginInfo loginInfo = decodeLoginInfo(params);
        AnalyticsEvent.onLogin(mContext, loginInfo);
    }

    public void logoutEvent(JSONObject params) {
        AnalyticsEvent.LoginInfo loginInfo = decodeLoginInfo(params);
        AnalyticsEvent.logout(mContext, loginInfo);
    }

    public void registerEvent(JSONObject params) {
        AnalyticsEvent.RegisterInfo registerInfo = decodeRegisterInfo(params);
        AnalyticsEvent.onRegister(mContext, registerInfo);
    }

    /**
     * Sends the object that decodeUserInfo has just filled, fetched again from sharedUserInfo
     * because the decoder returns nothing.
     */
    public void createRoleEvent(JSONObject params) {
        decodeUserInfo(params);
        AnalyticsEvent.onRole(mContext, AnalyticsEvent.UserInfo.sharedUserInfo());
    }

    public void rechargeEvent(JSONObject params) {
        AnalyticsEvent.PurchaseInfo purchaseInfo = decodePurchaseInfo(params);
        AnalyticsEvent.onPurchase(mContext, purchaseInfo);
    }

    /**
     * Decodes exactly as yuanbaoGot does; only the AnalyticsEvent call differs, consume here and
     * get there.
     */
    public void yuanbaoExpendEvent(JSONObject params) {
        AnalyticsEvent.CurrencyInfo currencyInfo = decodeCurrencyInfo(params);
        AnalyticsEvent.consumeCurrencyWithType(mContext, currencyInfo);
    }

    public void yuanbaoGot(JSONObject params) {
        AnalyticsEvent.CurrencyInfo currencyInfo = decodeCurrencyInfo(params);
        AnalyticsEvent.getCurrencyWithType(mContext, currencyInfo);
    }

    public void itemGot(JSONObject params) {
        AnalyticsEvent.ItemInfo itemInfo = decodeItemInfo(params);
        AnalyticsEvent.getItem(mContext, itemInfo);
    }

    public void consumeItem(JSONObject params) {
        AnalyticsEvent.ItemInfo itemInfo = decodeItemInfo(params);
        AnalyticsEvent.consumeItem(mContext, itemInfo);
    }

    /**
     * Protected, so subclasses can reuse or override it. eventInfo may be a JSON object or a
     * string holding one, since getString turns an object into its text. Its top-level keys are
     * copied into customInfo.custom with their parsed values: "{\"lv\":3,\"map\":\"a1\"}" adds lv
     * as Integer 3 and map as a String, and a nested object stays a JSONObject. Text that is not a
     * JSON object throws to the catch, keeping the user fields already set.
     */
    protected AnalyticsEvent.CustomInfo decodeCustomInfo(JSONObject params) {
        AnalyticsEvent.CustomInfo customInfo = new AnalyticsEvent.CustomInfo();
        try {
            if (!params.isNull("userName"))
                customInfo.user.userName = params.getString("userName");
            if (!params.isNull("userRoleId"))
                customInfo.user.userRoleId = params.getString("userRoleId");
            if (!params.isNull("userType"))
                customInfo.user.userType = params.getString("userType");
            if (!params.isNull("userLev"))
                customInfo.user.userLev = params.getInt("userLev");
            if (!params.isNull("userId"))
                customInfo.user.userId = params.getString("userId");
            if (!params.isNull("eventInfo")) {
                String countInfo = params.getString("eventInfo");
                JSONObject obj = new JSONObject(countInfo);
                Map<String, Object> map = new HashMap<String, Object>();
                for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                    String key = String.valueOf(iter.next());
                    Object value = obj.get(key);
                    map.put(key, value);
                }
                customInfo.custom.putAll(map);
            }
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
        return customInfo;
    }

    /**
     * Does nothing when eventId is missing or JSON null, and prints errors instead of passing them
     * to LogE.
     */
    public void customEvent(JSONObject params) {
        if (!params.isNull("eventId")) {
            try {
                String eventId = params.getString("eventId");
                String valueEventKey = null;
                if (!params.isNull("value"))
                    valueEventKey = params.getString("value");
                AnalyticsEvent.CustomInfo customInfo = decodeCustomInfo(params);

                AnalyticsEvent.setCustomEvent(mContext, eventId, "", customInfo, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends eventId and the raw eventInfo text through BaseSdk.onEvent rather than AnalyticsEvent.
     * With no eventInfo, the empty default selects the one-id call below.
     */
    public void customEventOld(JSONObject params) {
        try {
            String eventId = null;
            String eventInfo = "";
            if (!params.isNull("eventId"))
                eventId = params.getString("eventId");
            if (!params.isNull("eventInfo"))
                eventInfo = params.getString("eventInfo");
            if (eventId != null)
                customEvent(eventId, eventInfo);
        } catch (Exception e) {
            LogE("Exception in logTimedEventWithLabelBegin", e);
        }
    }

    /**
     * Picks the BaseSdk.onEvent overload from eventInfo: null or empty sends only the id.
     */
    public void customEvent(String eventId, String eventInfo) {
        if (eventInfo != null && eventInfo.length() > 0) {
            BaseSdk.onEvent(mActivity, eventId, eventInfo);
        } else {
            BaseSdk.onEvent(mActivity, eventId);
        }
    }

    // 更新用户信息
    public void updateUserInfo(JSONObject params) {
        // Fills the shared user object in place, as createRoleEvent does, but reports it through
        // updateUserInfo, which takes no context.
        decodeUserInfo(params);
        AnalyticsEvent.updateUserInfo(AnalyticsEvent.UserInfo.sharedUserInfo());
    }

    @Override
    public void onResume() {
        if (isCycleLife)
            BaseSdk.onResume(mActivity);
    }

    @Override
    public void onPause() {
        if (isCycleLife)
            BaseSdk.onPause(mActivity);
    }

    /**
     * The remaining PluginListener callbacks do nothing, and onActivityResult returns false for
     * every request.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
