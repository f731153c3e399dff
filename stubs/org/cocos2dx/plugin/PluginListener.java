// Stand-in for the cocos2d-x plugin framework's listener of the activity's lifecycle.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    void onStart(Intent intent);
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
