/*
 * Gives payment plugins their host activity and two helpers that report the outcome of a payment
 * to the game through UserWrapper.onActionResult, naming this plugin as the source, with code 6
 * for success and 7 for failure. payForProduct does nothing unless a subclass overrides it.
 */
package org.cocos2dx.plugin.extend;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import org.cocos2dx.plugin.UserWrapper;

/**
 * Base of the payment plugins; results reach the game as the user plugins' do.
 */
public class PluginIAPBase {
    public static final int PAY_RESULT_SUCCESS = 6;
    public static final int PAY_RESULT_FAIL = 7;

    protected Activity mActivity = null;
    protected String TAG = "PluginIAPBase";

    public PluginIAPBase(Context context) {
        // The cast throws ClassCastException unless the context is an Activity.
        mActivity = (Activity) context;
    }

    public void payForProduct(Hashtable<String, String> info) {
    }

    protected void paySucess() {
        UserWrapper.onActionResult(this, PAY_RESULT_SUCCESS, "pay success");
    }

    protected void payFail() {
        UserWrapper.onActionResult(this, PAY_RESULT_FAIL, "pay fail");
    }
}
