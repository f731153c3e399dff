/*
 * Receives an HTTP request's result: the body, or an error code and message.
 */
package com.calnelor.platform.action;

public interface ActionCallBack {
    void onComplete(String response);

    void onError(int errCode, String msg);
}
