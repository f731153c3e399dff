/*
 * Bridges a captcha dialog SDK to the game's plugin layer: initSdk initializes the VFBase
 * singleton with the "appKey" entry, after which either show method opens its dialog on the main
 * thread. Both dialogs answer through the one shared vfResultsListener, which turns the user's
 * result into an action result on mAdapter, and onDestroy tears the singleton down.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import com.calnelor.vfcode.VFBase;
import com.calnelor.vfcode.dialog.VFIResultsListener;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginVfCode extends PluginUserBase implements PluginListener {

    public PluginVfCode(Context context) {
        super(context);
        TAG = "PluginVfCode";
        // Registers this object with PluginWrapper as a PluginListener, the interface whose
        // lifecycle methods are implemented at the end of the class.
        PluginWrapper.addListener(this);
    }

    @Override
    public void initSdk(Hashtable<String, String> cpInfo) {
        final String appKey = cpInfo.get("appKey");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().init(mContext, appKey);
            }
        });
    }

    public void showWordCaptchaDialog() {
        // A null singleton is reported as code 1001 with "not init" and no dialog is shown;
        // showVFBlockDialog keeps the same guard.
        if (VFBase.getInstance() == null) {
            UserWrapper.onActionResult(mAdapter, 1001, "not init");
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().showWordCaptchaDialog(mContext, vfResultsListener);
            }
        });

    }

    public void showVFBlockDialog() {
        if (VFBase.getInstance() == null) {
            UserWrapper.onActionResult(mAdapter, 1001, "not init");
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().showVFBlockDialog(mContext, vfResultsListener);
            }
        });
    }

    /**
     * Shared by both dialogs, so results from either one arrive on the same codes and in the same
     * format.
     */
    private VFIResultsListener vfResultsListener = new VFIResultsListener() {
        @Override
        public void onResultsClick(String token, String captchaVerification) {
            try {
                // Both strings must be non-null and non-empty, otherwise code 1002 "failed" is
                // sent; for token "t1" and captchaVerification "v1" the game instead gets code
                // 1003 with {"token":"t1","captchaVerification":"v1"}, and a JSON error while
                // building that object is sent as code 1004 with the exception text.
                if (token == null || token.length() == 0 || captchaVerification == null || captchaVerification.length() == 0) {
                    UserWrapper.onActionResult(mAdapter, 1002, "failed");
                } else {
                    JSONObject json = new JSONObject();
                    json.put("token", token);
                    json.put("captchaVerification", captchaVerification);
                    UserWrapper.onActionResult(mAdapter, 1003, json.toString());
                }
            } catch (JSONException e) {
                UserWrapper.onActionResult(mAdapter, 1004, e.toString());
            }
        }
    };

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        VFBase.getInstance().destory();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart(Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the activity result as handled.
        return true;
    }
}
