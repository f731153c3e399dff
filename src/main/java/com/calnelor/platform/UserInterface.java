/*
 * Holds the login singleton and the third-party login info. A subclass fills the info through
 * assembleThirdInfo, then sendThirdLoginInfoResult merges it with extra keys and posts it in a
 * RequestLoginAction. The answer sets the pid and isLogin and reaches mPlatformSdkListener as
 * LOGIN_SUCCESS or LOGIN_FAIL. That listener and the activity from init must be in place before
 * the request is sent.
 */
package com.calnelor.platform;

import android.app.Activity;
import android.widget.Toast;

import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestLoginAction;
import com.calnelor.platform.common.ThirdLoginMessage;
import com.calnelor.platform.executor.UserExecutor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's login. The login server confirms the third-party account and answers with the
 * player's data.
 */
public abstract class UserInterface {
    public static final int LOGIN_SUCCESS = 104;
    public static final int LOGIN_FAIL = 105;

    private static UserInterface sInstance = null;
    private static PlatformSdkListener sListener = null;

    protected Activity mActivity = null;
    protected PlatformSdkListener mPlatformSdkListener = null;
    protected boolean isLogin = false;
    /**
     * Starts as an empty message whose toJson yields no keys, so a send before assembleThirdInfo
     * carries only the extension's keys.
     */
    protected ThirdLoginMessage mThirdLoginMessage = new ThirdLoginMessage();

    public static UserInterface getInstance() {
        if (sInstance == null) {
            sInstance = new UserExecutor();
        }
        return sInstance;
    }

    public static PlatformSdkListener getListener() {
        return sListener;
    }

    public static void setListener(PlatformSdkListener listener) {
        sListener = listener;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public abstract void thirdLogin(PlatformSdkListener listener);

    public ThirdLoginMessage getThirdLoginMessage() {
        return mThirdLoginMessage;
    }

    /**
     * Replaces the whole message, so a pid or real-name status set on the earlier one is dropped.
     */
    public void assembleThirdInfo(String platformName, String platformId, String appId, String scope,
            String permissions, String token) {
        mThirdLoginMessage = new ThirdLoginMessage(platformName, platformId, appId, scope, permissions, token);
    }

    /**
     * Sends the third-party info with the extension's keys to the login server.
     */
    public void sendThirdLoginInfoResult(JSONObject extension) throws JSONException {
        JSONObject data = mThirdLoginMessage.toJson();
        // Extension values overwrite same-named fields: an extension {"token":"x"} replaces the
        // stored token in the request.
        for (java.util.Iterator<String> keys = extension.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, extension.get(key));
        }
        final RequestLoginAction action = new RequestLoginAction(mActivity);
        action.putCustomData(data);
        PlatformObserver observer = new PlatformObserver() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject result = (JSONObject) obj;
                // The result is taken to be a JSONObject; a missing pid is stored as an empty
                // string.
                mThirdLoginMessage.setPid(result.optString("pid"));
                isLogin = true;
                Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                mPlatformSdkListener.onCallBack(LOGIN_SUCCESS, result.toString());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure clears isLogin even if an earlier login succeeded.
                isLogin = false;
                mPlatformSdkListener.onCallBack(LOGIN_FAIL, errorCode + "|" + msg);
            }
        };
        observer.setAction(action);
        action.addObserver(observer);
        action.beginDoRequest();
    }

    /**
     * Addresses of the Aliyun login servers; null while the normal host is used.
     */
    public List<String> getAliYunIps() {
        return null;
    }

    public boolean isAliYunFlag() {
        return false;
    }

    public Object getExt() {
        return null;
    }
}
