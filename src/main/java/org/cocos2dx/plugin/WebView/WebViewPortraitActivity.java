package org.cocos2dx.plugin.WebView;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.plugin.DeviceUtil;
import org.cocos2dx.plugin.PluginDeviceHelper;

/**
 * Portrait page that shows the extra "title" and loads "url". When the page goes to an address
 * with the extra "scheme", that address is handed to the game as intent data and the page closes.
 */
public class WebViewPortraitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String scheme = getIntent().getStringExtra("scheme");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        layout.addView(title);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (scheme == null || !url.startsWith(scheme + ":")) {
                    return false;
                }
                DeviceUtil.shareInstance().setIntentData(url);
                if (PluginDeviceHelper.shareInstance() != null) {
                    PluginDeviceHelper.shareInstance().checkIntentData();
                }
                finish();
                return true;
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
