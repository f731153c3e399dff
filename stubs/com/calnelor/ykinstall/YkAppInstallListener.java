// Stand-in for the install attribution SDK's install listener.
package com.calnelor.ykinstall;

public interface YkAppInstallListener {
    void onInstallFinish(String data);

    void onInstallError(int ret, String data);
}
