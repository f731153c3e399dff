package org.cocos2dx.sgsbase;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that displayWebView places over the game.
 */
public class NewWebView extends WebView {
    public NewWebView(Context context) {
        super(context);
    }
}
