package org.cocos2dx.plugin;

import android.support.v4.content.FileProvider;

// 微信分享专用 provider
public class WXShareProvider extends FileProvider {
}
