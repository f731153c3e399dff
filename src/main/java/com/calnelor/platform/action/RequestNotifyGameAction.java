/*
 * Posts an order id and amount as JSON to the notify URL given at construction; on success the
 * whole JSON answer is kept as the action's data.
 */
package com.calnelor.platform.action;

import android.app.Activity;

import com.calnelor.platform.common.SystemUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the order's notify address that the order is paid; the address answers "OK".
 */
public class RequestNotifyGameAction extends BaseAction {
    private String mNotifyUrl;
    private String mAmount;

    public RequestNotifyGameAction(Activity activity, String url, String orderId, String amount) {
        super(activity);
        mNotifyUrl = url;
        mAmount = amount;
    }

    @Override
    public void putCustomData(Object... data) {
        try {
            JSONObject json = new JSONObject();
            json.put("order_id", data[0]);
            json.put("amount", mAmount);
            mRequestContent = json.toString();
        } catch (Exception e) {
            SystemUtils.showAllLog("通知json出错");
        }
    }

    @Override
    protected String getUrl() {
        mUrl = mNotifyUrl;
        return mUrl;
    }

    @Override
    protected Map<String, String> getRequestGetData() {
        return null;
    }

    @Override
    protected int getRequestType() {
        return HttpAction.TYPE_POST;
    }

    @Override
    protected boolean getAliYunFlag() {
        return false;
    }

    @Override
    protected void changeSuccessResult(JSONObject json) {
        mData = json;
    }
}
