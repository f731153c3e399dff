/*
 * Derives a local session and ticket from a name and password without any network call, and
 * reports them to the callback set beforehand. The same inputs always give the same values.
 */
package com.calnelor.platform.template;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The template's own account step: the session and ticket are computed from the name and the
 * password. A name or password of spaces only is refused.
 */
public class YokaTemplateLogin {
    public static final int ERROR_BAD_ACCOUNT = 1;
    private static YokaTemplateLogin sInstance = null;

    private Activity mActivity;
    private YokaTemplateCallback mCallback;

    public static YokaTemplateLogin getInstance() {
        if (sInstance == null) {
            sInstance = new YokaTemplateLogin();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(YokaTemplateCallback callback) {
        mCallback = callback;
    }

    public void login(String name, String password) {
        // Both strings must be non-null and setCallback must have been called; input that is blank
        // after trimming fails with ERROR_BAD_ACCOUNT.
        if (name.trim().isEmpty() || password.trim().isEmpty()) {
            mCallback.onFail(ERROR_BAD_ACCOUNT, "用户名或密码错误");
            return;
        }
        // The session is the 64-character hex SHA-256 of the name and password joined by a colon.
        String session = sha256(name + ":" + password);
        // The ticket is the untrimmed name, then ".", then the first 16 hex digits of the second
        // hash, e.g. "ann." followed by 16 characters.
        String ticket = name + "." + sha256(session + ":" + name).substring(0, 16);
        mCallback.onSuccess(new YokaAccountInfo(session, ticket, "1"));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two unsigned hex digits, so the 32-byte digest gives 64
                // lowercase characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
