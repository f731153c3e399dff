// Stand-in for the captcha SDK (its server cannot be reached here). getInstance is null until
// init; init and destory are static, so they may be called through that null. Each dialog asks
// the user for the captcha's answer; OK gives a token made from the app key and the answer as the
// verification, Cancel or an empty answer gives empty strings.
package com.calnelor.vfcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calnelor.vfcode.dialog.VFIResultsListener;

import java.util.UUID;

public class VFBase {
    private static VFBase sInstance = null;
    private final String mAppKey;

    private VFBase(String appKey) {
        mAppKey = appKey;
    }

    public static VFBase getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appKey) {
        sInstance = new VFBase(appKey);
    }

    private void show(Context context, String title, final VFIResultsListener listener) {
        final EditText answer = new EditText(context);
        new AlertDialog.Builder(context).setTitle(title).setView(answer)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = answer.getText().toString();
                        String token = text.isEmpty() ? "" : UUID.nameUUIDFromBytes((mAppKey + ":" + text).getBytes()).toString();
                        listener.onResultsClick(token, text);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResultsClick("", "");
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void showWordCaptchaDialog(Context context, VFIResultsListener listener) {
        show(context, "文字点选验证", listener);
    }

    public void showVFBlockDialog(Context context, VFIResultsListener listener) {
        show(context, "滑块验证", listener);
    }

    public static void destory() {
        sInstance = null;
    }
}
