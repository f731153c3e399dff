// Stand-in for the ShanYan one-key login SDK (sign-in is not rebuilt). It answers from the device:
// init needs an app id (1022, else 1023); the number prefetch reads the SIM's number and operator
// (1022 with {"number","telecom"}, else 1023); login and authentication give a token made from the
// app id and the number (1000 / 2000) once a number was fetched, else 1023.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.AuthenticationExecuteListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

/**
 * One shared instance holds the context, app id and fetched number. Before init, getPhoneInfo
 * answers 1023, and init clears the number again. loginAuth and startAuthentication answer 1023
 * until a prefetch succeeds. The number sent back is masked after its first three digits, so
 * 13812345678 becomes 138****5678, while the token holds the unmasked number.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();
    private Context mContext;
    private String mAppId;
    private String mNumber;

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitListener listener) {
        mContext = context;
        mAppId = appId;
        mNumber = null;
        if (appId == null || appId.isEmpty()) {
            listener.getInitStatus(1023, "{\"message\":\"appId is empty\"}");
        } else {
            listener.getInitStatus(1022, "{\"message\":\"init success\"}");
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        TelephonyManager tm = mContext == null ? null : (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (mAppId == null || mAppId.isEmpty() || number == null || number.isEmpty()) {
            listener.getPhoneInfoStatus(1023, "{\"message\":\"no phone number\"}");
            return;
        }
        mNumber = number;
        try {
            JSONObject json = new JSONObject();
            json.put("number", number.replaceAll("^(\\+?\\d{3})\\d{4}", "$1****"));
            json.put("telecom", tm.getNetworkOperatorName());
            listener.getPhoneInfoStatus(1022, json.toString());
        } catch (Exception e) {
            listener.getPhoneInfoStatus(1023, "{\"message\":\"" + e + "\"}");
        }
    }

    private String token() {
        return Base64.encodeToString((mAppId + ":" + mNumber + ":" + System.currentTimeMillis()).getBytes(), Base64.NO_WRAP);
    }

    public void loginAuth(LoginAuthListener listener) {
        if (mNumber == null) {
            listener.getLoginTokenStatus(1023, "{\"message\":\"no phone number\"}");
        } else {
            listener.getLoginTokenStatus(1000, "{\"token\":\"" + token() + "\"}");
        }
    }

    public void startAuthentication(AuthenticationExecuteListener listener) {
        if (mNumber == null) {
            listener.authenticationRespond(1023, "{\"message\":\"no phone number\"}");
        } else {
            listener.authenticationRespond(2000, "{\"token\":\"" + token() + "\"}");
        }
    }
}
