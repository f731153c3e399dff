/*
 * One callback through which the SDK hands back a result code and message.
 */
package com.calnelor.platform;

public interface PlatformSdkListener {
    void onCallBack(int code, String msg);
}
