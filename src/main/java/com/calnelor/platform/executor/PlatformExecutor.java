/*
 * Platform entry for this channel: init runs the base setup, then reports success with null data,
 * 100 to the user listener and 205 to the payment listener. The getters return fixed identity
 * strings and no screen info.
 */
package com.calnelor.platform.executor;

import android.app.Activity;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SpecialScreen;

public class PlatformExecutor extends PlatformSdk {

    @Override
    public void init(Activity activity) {
        super.init(activity);

        // 初始化成功回调
        UserInterface.getListener().onCallBack(100,
                null);

        // 初始化成功回调
        PaymentInterface.getListener().onCallBack(205,
                null);
    }

    @Override
    public SpecialScreen getScreenInfo() {
        return null;
    }

    @Override
    public String getPlatformId() {
        return "50001";
    }

    @Override
    public String getPlatformName() {
        return "dobest";
    }

    @Override
    public String getPlatformVersion() {
        return "1.0.0";
    }

}
