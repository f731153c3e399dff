package com.calnelor.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calnelor.platform.common.SdkBaseInfo;
import com.calnelor.platform.common.SpecialScreen;
import com.calnelor.platform.common.SystemUtils;
import com.calnelor.platform.executor.PlatformExecutor;

/**
 * Entry of the platform SDK. init sets up the user and payment parts; the executor reports the
 * result to their listeners.
 */
public abstract class PlatformSdk {
    private static PlatformSdk sInstance = null;
    protected static Activity mActivity = null;

    public static PlatformSdk getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformExecutor();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        SdkBaseInfo.init(activity);
        UserInterface.getInstance().init(activity);
        PaymentInterface.getInstance().init(activity);
    }

    /**
     * The environment from the manifest's YOKA_SDK_ENV meta-data; "debug" picks the test hosts.
     */
    public String getEvn() {
        return SystemUtils.getMetaData(mActivity, "YOKA_SDK_ENV");
    }

    public static void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public abstract SpecialScreen getScreenInfo();

    public abstract String getPlatformId();

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();
}
