// Stand-in for the WeChat SDK (sign-in and pay are not rebuilt). As with the real app, a request
// starts WeChat (package com.tencent.mm) with the request in the intent's extras, and WeChat
// answers by starting the app's wxapi entry activity with the answer (BaseResp.toBundle), which
// handleIntent reads back and hands to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here, whereas in the real SDK passing true makes it verify the
     * installed WeChat's signature before talking to it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId = null;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return id != null;
            }

            // No argument check runs here, whereas the real sendReq returns false when the
            // request's checkArgs fails, so a request the real SDK would reject still starts
            // WeChat.
            @Override
            public boolean sendReq(BaseReq req) {
                if (mRegisteredAppId == null || !isWXAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent("com.tencent.mm.opensdk.SEND_REQ");
                intent.setPackage(WX_PACKAGE);
                intent.putExtras(bundle);
                intent.putExtra("_wxapi_appid", mRegisteredAppId);
                intent.putExtra("_wxapi_caller_package", context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            // Only answers are handled: a request that WeChat sends the app gives false here and
            // onReq is never called, while the real SDK passes such requests to onReq.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt("_wxapi_command_type")) {
                    case 1: resp = new SendAuth.Resp(); break;
                    case 2: resp = new SendMessageToWX.Resp(); break;
                    case 5: resp = new PayResp(); break;
                    case 19: resp = new WXLaunchMiniProgram.Resp(); break;
                    default: return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
