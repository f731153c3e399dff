/*
 * Runs an Alipay payment for the game and maps its outcome to the base class's success or failure
 * callbacks. The constructor and payForProduct both post their work through runOnMainThread, and
 * the Handler is created inside that posted task, so it binds to that thread's looper. doPay runs
 * the blocking PayTask call on a new thread and hands the result map back to that Handler, which
 * reads resultStatus.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.plugin.extend.PluginIAPBase;

public class IAPAlipay extends PluginIAPBase {

    private Handler mHandler = null;

    private final static int SDK_PAY_FLAG = 1;

    @Override
    public void payForProduct(Hashtable<String, String> profileInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                doPay(profileInfo);
            }
        });
    }

    public IAPAlipay(Context context) {
        super(context);
        TAG = "IAPAlipay";
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initUIHandle();
            }
        });
    }

    public void doPay(Hashtable<String, String> profileInfo) {

        // The orderId entry is sent as the whole order string to payV2, which blocks until the
        // payment finishes, so it runs on its own thread below.
        final String orderInfo = profileInfo.get("orderId")  ;//订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // mHandler must already exist here; it is created by the task posted from the
                // constructor.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    private void initUIHandle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // TextUtils.equals compares null-safely, so any status other than "9000",
                        // including null, ends in payFail.
                        String resultInfo = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultInfo, "9000")) {
                            paySucess();
                        } else {
                            payFail();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }
}
