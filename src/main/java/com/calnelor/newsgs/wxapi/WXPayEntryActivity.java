/*
 * Payment counterpart of WXEntryActivity, with the same relay: incoming intents go to
 * UserWeiXin.api.handleIntent. The request and response callbacks go to UserWeiXin.instance. The
 * screen finishes once a response has been handed over.
 */
package com.calnelor.newsgs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.plugin.UserWeiXin;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without setIntent, getIntent() would keep returning the intent from the first launch.
        setIntent(intent);
        UserWeiXin.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        UserWeiXin.instance.onWXReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        UserWeiXin.instance.onWXResp(resp);
        // Closes this screen after the payment response is delivered.
        this.finish();
    }

}
