/*
 * Tracks whether a user plugin is initialised and logged in, and reports each change to the game
 * through UserWrapper.onActionResult with mAdapter as the source. initSdk succeeds at once and
 * sends code 0 unless a subclass overrides it. A subclass's own login calls loginSucess or
 * loginFail, which set the flag and send code 3 or 4. logout only clears the flag and sends
 * nothing.
 */
package org.cocos2dx.plugin.extend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.cocos2dx.plugin.UserWrapper;

/**
 * Base of the user plugins. The plugin itself is the adapter that identifies it to the game.
 */
public class PluginUserBase {
    public static final int ACTION_RET_INIT_SUCCESS = 0;
    public static final int ACTION_RET_LOGIN_SUCCESS = 3;
    public static final int ACTION_RET_LOGIN_FAIL = 4;

    /**
     * These are static, so each newly built plugin replaces the context and activity that every
     * instance sees.
     */
    protected static Context mContext = null;
    protected static Activity mActivity = null;
    protected String TAG = "PluginUserBase";
    /**
     * A subclass may assign another object here so that its results reach the game under that
     * object instead.
     */
    protected Object mAdapter = this;
    private boolean mInited = false;
    private boolean mLogined = false;

    public PluginUserBase(Context context) {
        mContext = context;
        mActivity = (Activity) context;
    }

    public void initSdk(Hashtable<String, String> info) {
        initSucess();
    }

    public void login() {
    }

    public void logout() {
        mLogined = false;
    }

    public boolean isLogined() {
        return mLogined;
    }

    public boolean isInited() {
        return mInited;
    }

    public String getSessionID() {
        return "";
    }

    public String getAccessToken() {
        return "";
    }

    protected void initSucess() {
        mInited = true;
        UserWrapper.onActionResult(mAdapter, ACTION_RET_INIT_SUCCESS, "init success");
    }

    protected void loginSucess() {
        mLogined = true;
        UserWrapper.onActionResult(mAdapter, ACTION_RET_LOGIN_SUCCESS, "login success");
    }

    protected void loginFail() {
        mLogined = false;
        UserWrapper.onActionResult(mAdapter, ACTION_RET_LOGIN_FAIL, "login fail");
    }

    protected void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
