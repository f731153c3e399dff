/*
 * Holds the payment singleton and runs the first half of a payment. pay records the order id and
 * ext, sends the order map through a RequestOrderAction, and on success hands the same map and
 * listener to the subclass's thirdPay. init must be called first, since the action is built with
 * the stored activity.
 */
package com.calnelor.platform;

import android.app.Activity;

import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestOrderAction;
import com.calnelor.platform.executor.PaymentExecutor;

import java.util.List;
import java.util.Map;

/**
 * The platform's payment. pay asks the order server for a trade code, then the executor's
 * thirdPay takes the order it filled.
 */
public abstract class PaymentInterface {
    /**
     * Reported to pay's listener when the order request fails, with the message formed as
     * "errorCode|msg".
     */
    public static final int PAY_FAIL = 201;

    private static PaymentInterface sInstance = null;
    private static PlatformSdkListener sListener = null;

    protected Activity mActivity = null;
    protected String mOrderId = null;
    private String mExtContent = null;

    /**
     * Creates a PaymentExecutor on first use and returns that same object on every later call.
     */
    public static PaymentInterface getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentExecutor();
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

    public void pay(final Map<String, String> order, final PlatformSdkListener listener) {
        // Stored before the request starts, so getExtContent reflects the latest pay call even
        // while its request is still running.
        mOrderId = order.get("order_id");
        mExtContent = order.get("ext");
        RequestOrderAction action = new RequestOrderAction(mActivity);
        action.putCustomData(order);
        PlatformObserver observer = new PlatformObserver() {
            @Override
            public void onSuccess(Object obj) {
                thirdPay(order, listener);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                listener.onCallBack(PAY_FAIL, errorCode + "|" + msg);
            }
        };
        // The observer reads the result from its action, so the two must be linked before the
        // request begins.
        observer.setAction(action);
        action.addObserver(observer);
        action.beginDoRequest();
    }

    public String getExtContent() {
        return mExtContent;
    }

    /**
     * Addresses of the Aliyun order servers; null while the normal host is used.
     */
    public List<String> getAliYunIps() {
        return null;
    }

    public boolean isAliYunFlag() {
        return false;
    }

    public abstract void thirdPay(Map<String, String> payOrders, PlatformSdkListener listener);

    public abstract Object getExt();

    public abstract String parseObject(String extra);
}
