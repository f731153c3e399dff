/*
 * Runs an authorization flow for the game: authV2 hands the "auth_info" string to AuthTask on a
 * worker thread, and the resulting map comes back through mHandler on the main thread. There it
 * becomes code 5000001 with the auth code or code 5000002 with a failure text. initSdk only sets
 * the flag that isInited reports.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;

import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONObject;

public class UserAli extends PluginUserBase {
    /**
     * Message what-value that handleMessage matches to recognise an authorization result.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private String tag = "UserAli";
    private boolean isInit = false;

    public UserAli(Context context) {
        super(context);
        TAG = "UserAli";
        // The Handler is built inside a main-thread runnable because its no-argument constructor
        // binds it to the looper of the creating thread, so handleMessage later runs on the main
        // thread.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initUIHandle();
            }
        });
    }

    @Override
    public void initSdk(Hashtable<String, String> kv) {
        Log.w(tag, "initSdk");
        isInit = true;
    }

    @Override
    public boolean isInited() {
        return isInit;
    }

    private Handler mHandler = null;

    private void initUIHandle() {
        // 创建消息处理器
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_AUTH_FLAG:
                        // msg.obj is the map returned by authTask.authV2 in authV2.
                        AuthResult authResult = new AuthResult((Map<String, String>) (msg.obj), true);
                        // Success needs both result status "9000" and result code "200"; any other
                        // outcome is code 5000002 carrying the first non-empty of memo, result
                        // code and result status, so an empty memo with result code "1005" sends
                        // "1005".
                        if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(
                                authResult.getResultCode(),
                                "200")) {
                            UserWrapper.onActionResult(mAdapter, 5000001, authResult.getAuthCode());
                        } else if (authResult.getMemo() != null && authResult.getMemo().length() > 0) {
                            // 其他状态值则为授权失败
                            UserWrapper.onActionResult(mAdapter, 5000002, authResult.getMemo());
                        } else if (authResult.getResultCode() != null && authResult.getResultCode().length() > 0) {
                            UserWrapper.onActionResult(mAdapter, 5000002, authResult.getResultCode());
                        } else {
                            UserWrapper.onActionResult(mAdapter, 5000002, authResult.getResultStatus());
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    // 调用方式：alipay.authV2(new JSONObject().put('auth_info':'xxx')
    // 异步请求授权后的AuthCode会通过5000001和5000002这两个回传码进行异步通知
    public void authV2(final JSONObject args) {
        try {
            // A missing "auth_info" throws here; the catch only logs it, so neither 5000001 nor
            // 5000002 is sent for that call.
            final String authInfo = args.getString("auth_info");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(mActivity);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(authInfo, true);

                            // The map is wrapped in a SDK_AUTH_FLAG message so that its handling
                            // moves from the worker thread to the main thread through mHandler.
                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;

                            mHandler.sendMessage(msg);
                        }
                    };
                    // A new thread per call keeps the wait for authV2's result off the main thread
                    // that runs this runnable.
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
                }
            });
        } catch (Exception ex) {
            Log.w(tag, ex.toString());
        }
    }
}
