// Stand-in for the QQ SDK's user info request: asks QQ for the session's profile, which comes back
// as an activity result like every QQ answer (see Tencent).
package com.tencent.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final Context mContext;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mContext = context;
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("openid", mToken.getOpenId());
        params.putString("access_token", mToken.getAccessToken());
        Tencent.startQQ((Activity) mContext, "com.tencent.qq.USER_INFO", Tencent.REQUEST_USER_INFO, params, listener);
    }
}
