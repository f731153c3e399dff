/*
 * Robolectric tests for the login, share and pay plugins, in which the test plays the outside app
 * and answers whatever the plugin starts. QQ flows are answered through onActivityResult on the
 * game activity, WeChat flows by building its entry activity with a response bundle, and Alipay by
 * queuing answers on AuthTask and PayTask before each call. Installed-app checks are switched by
 * adding packages to the shadow PackageManager. Native graphics mode lets the share tests write
 * real PNG files.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.calnelor.newsgs.wxapi.WXEntryActivity;
import com.calnelor.newsgs.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import testutil.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private AppActivityBase activity;

    @Before
    public void setUp() {
        activity = Game.launch();
        // The static api is reset so that no test starts with an object left over from another.
        UserWeiXin.api = null;
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // A package with only its name set is registered, which is enough for the installed checks
        // below to flip.
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    /** Plays QQ: answers the last request it was started for. */
    private ShadowActivity.IntentForResult qqAnswers(int resultCode, String key, Object value) {
        // Takes the next intent started for a result, builds reply data with one int or string
        // extra, and delivers it with the same request code.
        ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        if (value instanceof Integer) data.putExtra(key, (Integer) value); else data.putExtra(key, (String) value);
        shadowOf(activity).callOnActivityResult(req.requestCode, resultCode, data);
        Game.idle();
        return req;
    }

    private File png(String name) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // A 300 by 200 bitmap compressed to PNG gives the share methods a real image file.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void qqLoginShareAndUserInfo() throws Exception {
        UserQQ qq = (UserQQ) Game.plugin("UserQQ", activity);
        qq.initSdk(Game.info("appId", "1011"));
        Game.idle();
        assertEquals("UserQQ|0|init success", Game.last("UserWrapper"));

        qq.login();
        Game.idle();
        // The reply's openid, access_token and expires_in become the session id, token and expiry.
        ShadowActivity.IntentForResult req = qqAnswers(Activity.RESULT_OK, "key_response",
                "{\"openid\":\"OID\",\"access_token\":\"TOK\",\"expires_in\":\"7776000\"}");
        assertEquals(11101, req.requestCode);
        assertEquals("com.tencent.mobileqq", req.intent.getPackage());
        assertEquals("UserQQ|3|login success", Game.last("UserWrapper"));
        assertEquals("OID", qq.getSessionID());
        assertEquals("TOK", qq.getAccessToken());
        assertEquals("7776000", qq.getAccessTokenExpires());

        qq.login();
        Game.idle();
        // A reply without openid fails with code 4, while a cancelled login sends nothing.
        qqAnswers(Activity.RESULT_OK, "key_response", "{}");
        assertEquals("UserQQ|4|login fail", Game.last("UserWrapper"));
        int n = Game.results().size();
        qq.login();
        Game.idle();
        qqAnswers(Activity.RESULT_CANCELED, "x", "y");
        assertEquals(n, Game.results().size());

        qq.shareToQQ(new JSONObject("{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://g.example\",\"imageUrl\":\"http://g.example/i.png\",\"tofriend\":true}"));
        Game.idle();
        req = qqAnswers(Activity.RESULT_OK, "key_response", "{\"ret\":0}");
        // tofriend true is expected to set cflag 6 in the share intent.
        assertEquals(6, req.intent.getIntExtra("cflag", 0));
        assertEquals("UserQQ|10002|share succ", Game.last("UserWrapper"));
        // Screen sharing copies the image to share.png in the external cache dir and sends that
        // path. An error code of -6 reports 10001.
        qq.shareScreenToQQ(new JSONObject("{\"path\":\"" + png("screen.png").getPath() + "\",\"name\":\"game\",\"tofriend\":false}"));
        Game.idle();
        req = qqAnswers(Activity.RESULT_OK, "key_error_code", -6);
        assertEquals(activity.getExternalCacheDir() + "/share.png", req.intent.getStringExtra("imageLocalUrl"));
        assertTrue(new File(activity.getExternalCacheDir(), "share.png").exists());
        assertEquals("UserQQ|10001|share error", Game.last("UserWrapper"));
        qq.shareToQQ(new JSONObject("{\"title\":\"t\",\"desc\":\"d\",\"url\":\"u\",\"imageUrl\":\"i\",\"tofriend\":false}"));
        Game.idle();
        // A cancelled share reports 10003, unlike a cancelled login, which stays silent.
        qqAnswers(Activity.RESULT_CANCELED, "x", "y");
        assertEquals("UserQQ|10003|share cancel", Game.last("UserWrapper"));

        // Setting the session directly lets reqUserInfo run without a login round trip.
        qq.setOpenIdAndAccessToken(new JSONObject("{\"openId\":\"O2\",\"accessToken\":\"T2\",\"expires\":\"3600\"}"));
        assertEquals("O2", qq.getSessionID());
        qq.reqUserInfo();
        qqAnswers(Activity.RESULT_OK, "key_response", "{\"nickname\":\"Liu Bei\"}");
        assertEquals("UserQQ|100|{\"nickname\":\"Liu Bei\"}", Game.last("UserWrapper"));
        n = Game.results().size();
        qq.reqUserInfo();
        // A reply with a nonzero ret sends nothing.
        qqAnswers(Activity.RESULT_OK, "key_response", "{\"ret\":100030}");
        assertEquals(n, Game.results().size());

        // Package names are separated by semicolons, and any one installed is enough.
        assertFalse(qq.isQQAppInstalled("com.tencent.mobileqq;com.tencent.tim"));
        install("com.tencent.tim");
        assertTrue(qq.isQQAppInstalled("com.tencent.mobileqq;com.tencent.tim"));
    }

    /** Plays WeChat: checks what it was started with, then answers through the entry activity. */
    private Intent wechatGets(int type) {
        // Reads the next intent the application started and checks that it targets the WeChat
        // package with the expected command type.
        Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getPackage());
        assertEquals(type, req.getIntExtra("_wxapi_command_type", 0));
        return req;
    }

    /**
     * Serialises the response into a Bundle and starts the given entry activity with it, as the
     * WeChat app does on return.
     */
    private void wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        Robolectric.buildActivity(entry, new Intent(activity, entry).putExtras(b)).setup();
        Game.idle();
    }

    @Test
    public void weixinLoginPayShareAndMiniProgram() throws Exception {
        UserWeiXin wx = (UserWeiXin) Game.plugin("UserWeiXin", activity);
        // The check stays false after initSdk until the package is installed.
        assertFalse(wx.isWXAppInstalled());
        wx.initSdk(Game.info("appId", "wx123"));
        assertFalse(wx.isWXAppInstalled());
        install("com.tencent.mm");
        assertTrue(wx.isWXAppInstalled());

        wx.login();
        Game.idle();
        // Auth uses command type 1 and the userinfo scope. The returned code is then stored as the
        // access token.
        assertEquals("snsapi_userinfo", wechatGets(1).getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "CODE1";
        wechatAnswers(WXEntryActivity.class, auth);
        assertEquals("UserWeiXin|3|login success", Game.last("UserWrapper"));
        assertEquals("CODE1", wx.getAccessToken());
        // The same response with errCode -4 becomes a login failure.
        auth.errCode = -4;
        wechatAnswers(WXEntryActivity.class, auth);
        assertEquals("UserWeiXin|4|login fail", Game.last("UserWrapper"));

        wx.payForProduct(new JSONObject("{\"appid\":\"wx123\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}"));
        Game.idle();
        // Pay uses command type 5, and a default PayResp with errCode 0 counts as success.
        assertEquals("pp", wechatGets(5).getStringExtra("_wxapi_payreq_prepayid"));
        wechatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("UserWeiXin|2000001|pay sucess!", Game.last("UserWrapper"));
        PayResp failed = new PayResp();
        failed.errCode = -1;
        wechatAnswers(WXPayEntryActivity.class, failed);
        assertEquals("UserWeiXin|2000002|pay fail!", Game.last("UserWrapper"));
        // A pay object holding only appid starts nothing.
        wx.payForProduct(new JSONObject("{\"appid\":\"wx123\"}"));
        Game.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        wx.shareToWX(new JSONObject("{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://g.example\",\"tofriend\":false}"));
        Game.idle();
        // tofriend false maps to scene 1.
        assertEquals(1, wechatGets(2).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        wechatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals("UserWeiXin|10002|share sucess!", Game.last("UserWrapper"));
        wx.shareScreenToWX(new JSONObject("{\"path\":\"" + png("screen.png").getPath() + "\",\"fileName\":\"wx.png\",\"tofriend\":true}"));
        Game.idle();
        // The image is passed as a content URI that ends in the given fileName.
        String uri = wechatGets(2).getStringExtra("_wximageobject_imagePath");
        assertEquals("content://com.calnelor.newsgs.wechatShare/share/wx.png", uri);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = -2;
        // errCode -2 reports 10003.
        wechatAnswers(WXEntryActivity.class, cancelled);
        assertEquals("UserWeiXin|10003|share fail!", Game.last("UserWrapper"));
        // A missing source file starts nothing.
        wx.shareScreenToWX(new JSONObject("{\"path\":\"/no/such.png\",\"tofriend\":true}"));
        Game.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(wx.gotoMiniProgram(new JSONObject("{\"userName\":\"gh_1\",\"path\":\"p\",\"debug\":true}")));
        Game.idle();
        // debug true selects mini program type 2. extMsg comes back unchanged under 30001, or
        // under 30002 when errCode is nonzero.
        assertEquals(2, wechatGets(19).getIntExtra("_launch_wxminiprogram_type", -1));
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"gift\":1}";
        wechatAnswers(WXEntryActivity.class, mini);
        assertEquals("UserWeiXin|30001|{\"gift\":1}", Game.last("UserWrapper"));
        mini.errCode = -1;
        wechatAnswers(WXEntryActivity.class, mini);
        assertEquals("UserWeiXin|30002|{\"gift\":1}", Game.last("UserWrapper"));
    }

    private void awaitResults(int count) throws InterruptedException {
        // Alipay results can arrive after the looper is idle, so this polls until the result count
        // reaches the given value.
        Game.await(() -> Game.results().size() >= count);
    }

    @Test
    public void alipayAuthAndPay() throws Exception {
        UserAli ali = (UserAli) Game.plugin("UserAli", activity);
        Game.idle();
        // Each answerNext queues one reply for the next call. Status 9000 with result_code 200
        // yields the auth_code.
        AuthTask.answerNext("9000", "success=\"true\"&result_code=\"200\"&auth_code=\"AC9\"", "");
        ali.authV2(new JSONObject("{\"auth_info\":\"app_id=1&scope=auth_user\"}"));
        Game.idle();
        awaitResults(1);
        assertEquals("UserAli|5000001|AC9", Game.last("UserWrapper"));
        // Status 9000 with any other result_code reports that code as a failure.
        AuthTask.answerNext("9000", "result_code=\"1005\"", "");
        ali.authV2(new JSONObject("{\"auth_info\":\"a\"}"));
        Game.idle();
        awaitResults(2);
        assertEquals("UserAli|5000002|1005", Game.last("UserWrapper"));
        // With no reply queued, the failure carries the fixed cancel text.
        ali.authV2(new JSONObject("{\"auth_info\":\"a\"}"));
        Game.idle();
        awaitResults(3);
        assertEquals("UserAli|5000002|用户中途取消", Game.last("UserWrapper"));
        // A status other than 9000 is reported as is.
        AuthTask.answerNext("4000", "", "");
        ali.authV2(new JSONObject("{\"auth_info\":\"a\"}"));
        Game.idle();
        awaitResults(4);
        assertEquals("UserAli|5000002|4000", Game.last("UserWrapper"));

        IAPAlipay pay = (IAPAlipay) Game.plugin("IAPAlipay", activity);
        Game.idle();
        // With no queued PayTask answer the payment fails with 7; after queuing 9000 it reports 6.
        pay.payForProduct(Game.info("orderId", "app_id=1&biz_content=x"));
        Game.idle();
        awaitResults(5);
        assertEquals("IAPAlipay|7|pay fail", Game.last("UserWrapper"));
        PayTask.answerNext("9000", "paid", "");
        pay.payForProduct(Game.info("orderId", "app_id=1&biz_content=x"));
        Game.idle();
        awaitResults(6);
        assertEquals("IAPAlipay|6|pay success", Game.last("UserWrapper"));
    }

    @Test
    public void shanYanPrefetchLoginAndAuthentication() throws Exception {
        UserShanYan sy = (UserShanYan) Game.plugin("UserShanYan", activity);
        sy.initSdk(Game.info("appId", "sy1"));
        Game.idle();
        // Without a line number the prefetch reports no phone number, and login then fails with
        // code 4.
        assertEquals("UserShanYan|20002|{\"message\":\"no phone number\"}", Game.last("UserWrapper"));
        sy.login();
        Game.idle();
        assertEquals("UserShanYan|4|login fail", Game.last("UserWrapper"));

        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // The number is masked to its first three and last four digits, so 13812345678 becomes
        // 138****5678.
        shadowOf(tm).setLine1Number("13812345678");
        shadowOf(tm).setNetworkOperatorName("CMCC");
        sy.initSdk(Game.info("appId", "sy1"));
        Game.idle();
        assertEquals("UserShanYan|20001|{\"number\":\"138****5678\",\"telecom\":\"CMCC\"}", Game.last("UserWrapper"));
        assertEquals("138****5678", sy.getNumber());
        assertEquals("CMCC", sy.getTelecom());
        assertEquals("{\"number\":\"138****5678\",\"telecom\":\"CMCC\"}", sy.getPhoneInfo());
        sy.login();
        Game.idle();
        assertEquals("UserShanYan|3|login success", Game.last("UserWrapper"));
        assertTrue(sy.getAccessToken().length() > 0);
        // startAuthentication reports the same login success string.
        sy.startAuthentication();
        Game.idle();
        assertEquals("UserShanYan|3|login success", Game.last("UserWrapper"));
    }
}
