// Stand-in for the install attribution SDK's wake-up listener.
package com.calnelor.ykinstall;

public interface YkWakeUpListener {
    void onWakeUpFinish(String data);
}
