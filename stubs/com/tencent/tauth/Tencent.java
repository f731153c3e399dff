// Stand-in for the QQ SDK (sign-in is not rebuilt). As with the real app, each request starts QQ
// (package com.tencent.mobileqq) for a result; QQ's answer comes back as an activity result whose
// extra "key_response" holds the JSON answer, or "key_error_code"/"key_error_msg" on an error.
// onActivityResultData hands it to the listener given with that request.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one token per instance. startQQ records the listener under its request code in a static
 * map, so a later request with the same code replaces it, then starts QQ for a result.
 * onActivityResultData takes that listener out, or else uses the one passed, and calls onCancel,
 * onError or onComplete depending on the result's extras.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_USER_INFO = 10104;

    private static final Map<Integer, IUiListener> sPending = new HashMap<Integer, IUiListener>();
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void startQQ(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
        sPending.put(requestCode, listener);
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("appid", mToken.getAppId());
        params.putString("scope", scope);
        startQQ(activity, "com.tencent.qq.LOGIN", REQUEST_LOGIN, params, listener);
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, "com.tencent.qq.SHARE", REQUEST_QQ_SHARE, params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener pending = sPending.remove(requestCode);
        if (pending != null) {
            listener = pending;
        }
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"), null));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(response == null ? null : new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
