/*
 * Receives the template login's account info, or its error code and message.
 */
package com.calnelor.platform.template;

public interface YokaTemplateCallback {
    void onSuccess(YokaAccountInfo accountInfo);

    void onFail(int errorCode, String msg);
}
