/*
 * Tests the Bugly and BfData analytics plugins on a launched game activity against recording stubs
 * of their libraries. CrashReport, BuglyLog, BaseSdk and AnalyticsEvent keep what they receive in
 * static fields. setUp clears only the BfData-side records, so the Bugly checks compare counts
 * relatively or look for entries with contains.
 */
package org.cocos2dx.plugin;

import android.provider.Settings;

import com.dobest.analyticssdk.AnalyticsEvent;
import com.dobest.analyticssdk.BaseSdk;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Game;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private AppActivityBase activity;

    @Before
    public void setUp() {
        activity = Game.launch();
        AnalyticsEvent.sent.clear();
        BaseSdk.events.clear();
        BaseSdk.initMode = null;
        BaseSdk.resumed = 0;
    }

    @Test
    public void buglyKeepsUserFactsAndLog() throws Exception {
        AnalyticsBugly bugly = new AnalyticsBugly(activity);
        bugly.initSdk(new JSONObject("{\"appId\":\"b-1\"}"));
        // The check runs after Game.idle, which runs any tasks that are still pending on the main
        // looper.
        Game.idle();
        assertEquals("b-1", CrashReport.appId);

        bugly.setUserId(new JSONObject("{\"userid\":\"u7\"}"));
        bugly.setUserSceneTag(new JSONObject("{\"tag\":12}"));
        bugly.putUserData(new JSONObject("{\"userkey\":\"server\",\"uservalue\":\"s3\"}"));
        assertEquals("u7", CrashReport.userId);
        assertEquals(12, CrashReport.userSceneTag);
        assertEquals("s3", CrashReport.userData.get("server"));
        int caught = CrashReport.caughtExceptions.size();
        // A missing userid, a missing uservalue and a missing eventId each end up among the stub's
        // caught exceptions rather than being thrown, which gives three more entries.
        bugly.setUserId(new JSONObject("{}"));
        bugly.putUserData(new JSONObject("{\"userkey\":\"k\"}"));
        bugly.logCountEvent(new JSONObject("{}"));
        assertEquals(caught + 3, CrashReport.caughtExceptions.size());

        // With no entries the user log is an empty string; otherwise the entries are joined like a
        // List's toString, as in [{"a":1}, {"b":2}].
        assertEquals("", bugly.getUserLogString());
        bugly.addUserLog(new JSONObject("{\"a\":1}"));
        bugly.addUserLog(new JSONObject("{\"b\":2}"));
        assertEquals("[{\"a\":1}, {\"b\":2}]", bugly.getUserLogString());
        bugly.clearUserLog();
        assertEquals("", bugly.getUserLogString());

        bugly.logCountEvent(new JSONObject("{\"eventId\":\"open_shop\"}"));
        bugly.logValueEvent(new JSONObject("{\"eventId\":\"buy\",\"valueEventKey\":\"gem60\"}"));
        // Each event is logged as "eventId: value", and a count event's value is empty, giving
        // "open_shop: ".
        assertTrue(BuglyLog.lines.contains("open_shop: "));
        assertTrue(BuglyLog.lines.contains("buy: gem60"));
        try {
            bugly.testCrash();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void bfDataSetsUpOnceAndSendsEvents() throws Exception {
        // The Android ID is set before the plugin is built so that getDeviceId returns "dev-42".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        AnalyticsBfData bf = new AnalyticsBfData(activity);
        // Building the plugin by itself neither requests permissions nor reads the app list.
        assertEquals(0, BaseSdk.requestPermissionsCount);
        assertFalse(BaseSdk.appListGet);
        bf.initSdk(new JSONObject("{\"useChannel\":true,\"appId\":\"a1\",\"channelId\":\"c1\",\"cpsChannel\":\"p1\",\"isCycleLife\":true}"));
        // useChannel with appId, channelId and cpsChannel selects channel mode, and the stub
        // records the three values joined by "|".
        assertEquals("channel|a1|c1|p1", BaseSdk.initMode);
        assertNotNull(AnalyticsEvent.sent.get("launch"));
        assertEquals("dev-42", bf.getDeviceId());
        BaseSdk.initMode = null;
        bf.initSdk(new JSONObject("{}"));
        // A second initSdk on the same instance is ignored, so initMode keeps the null written
        // just before it.
        assertNull("set up once", BaseSdk.initMode);
        Game.controller.pause();
        // With isCycleLife the plugin forwards pause and resume, which move the stub counter from
        // 0 to -1 and back to 0.
        assertEquals(-1, BaseSdk.resumed);
        Game.controller.resume();
        assertEquals(0, BaseSdk.resumed);

        // Without channelId the plugin falls back to plain mode.
        new AnalyticsBfData(activity).initSdk(new JSONObject("{\"useChannel\":true,\"appId\":\"a1\"}"));
        assertEquals("plain", BaseSdk.initMode);
        Game.controller.pause();
        // Only -1, not -2, is seen after this pause, so the second plugin, built without
        // isCycleLife, forwards nothing.
        assertEquals("forwarded only by the plugin with isCycleLife", -1, BaseSdk.resumed);

        bf.loginEvent(new JSONObject("{\"type\":2,\"userName\":\"n\",\"userRoleId\":\"r\",\"userLev\":\"x\",\"vipLev\":\"3\"}"));
        AnalyticsEvent.LoginInfo login = (AnalyticsEvent.LoginInfo) AnalyticsEvent.sent.get("login");
        assertEquals(2, login.type);
        assertEquals("r", login.user.userRoleId);
        // userLev "x" is not a number, so decoding stops there: userRoleId, read earlier, is set
        // while vipLev, read later, stays null.
        assertNull("decoding stops at the bad userLev", login.user.vipLev);
        bf.logoutEvent(new JSONObject("{\"userName\":null}"));
        // A JSON null userName is stored as null rather than as the string "null".
        assertNull(((AnalyticsEvent.LoginInfo) AnalyticsEvent.sent.get("logout")).user.userName);
        bf.registerEvent(new JSONObject("{\"userName\":\"n\",\"areaName\":\"s1\"}"));
        assertEquals("s1", ((AnalyticsEvent.RegisterInfo) AnalyticsEvent.sent.get("register")).user.areaName);
        bf.rechargeEvent(new JSONObject("{\"payPrice\":\"6.9\",\"orderId\":\"o1\",\"isUserNew\":true}"));
        AnalyticsEvent.PurchaseInfo purchase = (AnalyticsEvent.PurchaseInfo) AnalyticsEvent.sent.get("purchase");
        // A payPrice of "6.9" is stored as the whole number 6.
        assertEquals(6, purchase.payPrice);
        assertEquals("o1", purchase.orderId);
        assertTrue(purchase.isUserNew);
        bf.yuanbaoExpendEvent(new JSONObject("{\"type\":\"shop\",\"num\":30}"));
        assertEquals(30, ((AnalyticsEvent.CurrencyInfo) AnalyticsEvent.sent.get("consumeCurrency")).num);
        bf.yuanbaoGot(new JSONObject("{\"type\":\"task\",\"num\":5}"));
        assertEquals("task", ((AnalyticsEvent.CurrencyInfo) AnalyticsEvent.sent.get("getCurrency")).type);
        bf.itemGot(new JSONObject("{\"itemId\":\"1001\",\"itemName\":\"sword\",\"itemNum\":1}"));
        // The string "1001" is parsed into the number 1001.
        assertEquals(1001, ((AnalyticsEvent.ItemInfo) AnalyticsEvent.sent.get("getItem")).itemId);
        bf.consumeItem(new JSONObject("{\"itemId\":\"1001.0\",\"itemName\":\"sword\"}"));
        // "1001.0" fails the integer parse, so itemName, which is read after itemId, stays null.
        assertNull(((AnalyticsEvent.ItemInfo) AnalyticsEvent.sent.get("consumeItem")).itemName);

        bf.customEvent(new JSONObject("{\"eventId\":\"e1\",\"userId\":\"u\",\"eventInfo\":{\"k\":1}}"));
        // A custom event is recorded under "custom|" plus its eventId, and eventInfo may be given
        // as a JSON object or as a string holding JSON.
        AnalyticsEvent.CustomInfo custom = (AnalyticsEvent.CustomInfo) AnalyticsEvent.sent.get("custom|e1");
        assertEquals(1, custom.custom.get("k"));
        assertEquals("u", custom.user.userId);
        bf.customEvent(new JSONObject("{\"eventId\":\"e2\",\"eventInfo\":\"{\\\"k\\\":\\\"v\\\"}\"}"));
        assertEquals("v", ((AnalyticsEvent.CustomInfo) AnalyticsEvent.sent.get("custom|e2")).custom.get("k"));
        int sent = AnalyticsEvent.sent.size();
        bf.customEvent(new JSONObject("{\"eventInfo\":{\"k\":1}}"));
        // A custom event without an eventId sends nothing at all.
        assertEquals(sent, AnalyticsEvent.sent.size());

        bf.customEventOld(new JSONObject("{\"eventId\":\"old\",\"eventInfo\":\"x=1\"}"));
        bf.customEventOld(new JSONObject("{\"eventId\":\"bare\"}"));
        bf.customEventOld(new JSONObject("{\"eventInfo\":\"x\"}"));
        // Old-style events are recorded as "id|info", or as the bare id when there is no info; the
        // one without an eventId is dropped.
        assertEquals("[old|x=1, bare]", BaseSdk.events.toString());

        bf.createRoleEvent(new JSONObject("{\"userName\":\"Guan Yu\",\"userLev\":5}"));
        bf.updateUserInfo(new JSONObject("{\"userLev\":6}"));
        AnalyticsEvent.UserInfo shared = (AnalyticsEvent.UserInfo) AnalyticsEvent.sent.get("updateUserInfo");
        // The role event and the profile update share one UserInfo object, so the update to level
        // 6 keeps the name set when the role was created.
        assertSame(AnalyticsEvent.sent.get("role"), shared);
        assertEquals("Guan Yu", shared.userName);
        assertEquals(6, shared.userLev);
    }
}
