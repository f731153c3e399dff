// Stand-in for the analytics SDK's device id callback.
package com.dobest.analyticssdk;

public interface ObtainDeviceidCallback {
    void onReceived(String deviceId);
}
