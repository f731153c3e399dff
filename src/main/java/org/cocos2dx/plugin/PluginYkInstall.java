/*
 * Reports install and wake-up data from the InstallUtils SDK to the game. initSdk asks for install
 * data once and reports it as code 30001, or an error as code 30002; onStart and onNewIntent both
 * pass their intent to InstallUtils with the shared wake-up listener, which reports code 30003.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import com.calnelor.ykinstall.InstallUtils;
import com.calnelor.ykinstall.YkAppInstallListener;
import com.calnelor.ykinstall.YkWakeUpListener;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginYkInstall extends PluginUserBase implements PluginListener {
    public PluginYkInstall(Context context) {
        super(context);
        TAG = "PluginYkInstall";
        PluginWrapper.addListener(this);
    }


    @Override
    public void initSdk(Hashtable<String, String> cpInfo) {
        InstallUtils.getInstall(mContext, new YkAppInstallListener() {
            @Override
            public void onInstallFinish(String data) {
                // A null or empty payload is sent as "", so code 30001 always carries a string.
                if (data != null && !data.isEmpty()) {
                    UserWrapper.onActionResult(mAdapter, 30001, data);
                } else {
                    UserWrapper.onActionResult(mAdapter, 30001, "");
                }
            }

            @Override
            public void onInstallError(int ret, String data) {
                // The error goes out as JSON with "ret" and, only when non-empty, "data"; ret 2
                // with no data gives {"ret":2}.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ret", ret);
                    if (data != null && !data.isEmpty()) {
                        obj.put("data", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserWrapper.onActionResult(mAdapter, 30002, obj.toString());
            }
        });

    }

    /**
     * Shared by onStart and onNewIntent, so both entry points report on code 30003 and send "" for
     * a null or empty payload.
     */
    YkWakeUpListener listener = new YkWakeUpListener() {
        @Override
        public void onWakeUpFinish(String data) {
            if (data != null && !data.isEmpty()) {
                UserWrapper.onActionResult(mAdapter, 30003, data);
            } else {
                UserWrapper.onActionResult(mAdapter, 30003, "");
            }
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        InstallUtils.getSchemeAppData(intent, listener);
    }

    @Override
    public void onStart(Intent intent) {
        InstallUtils.getSchemeAppData(intent, listener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {

    }
}
