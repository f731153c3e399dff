// Stand-in for the captcha SDK's result listener.
package com.calnelor.vfcode.dialog;

public interface VFIResultsListener {
    void onResultsClick(String token, String captchaVerification);
}
