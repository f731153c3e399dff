// Stand-in for the install attribution SDK (its server cannot be reached here). The install data
// comes from the device: the installer and the first install time, as JSON; without a network it
// fails with -2. Wake-up data is the query of the launching intent's data Uri.
package com.calnelor.ykinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.json.JSONObject;

public class InstallUtils {
    public static void getInstall(Context context, YkAppInstallListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            listener.onInstallError(-2, "network unavailable");
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("installer", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            json.put("firstInstallTime", info.firstInstallTime);
            listener.onInstallFinish(json.toString());
        } catch (Exception e) {
            listener.onInstallError(-1, e.toString());
        }
    }

    public static void getSchemeAppData(Intent intent, YkWakeUpListener listener) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            listener.onWakeUpFinish(uri.getQuery());
        }
    }
}
