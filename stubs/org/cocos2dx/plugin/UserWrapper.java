// Stand-in for the cocos2d-x plugin framework's UserWrapper: hands a plugin's result to the game,
// which here means logging it under the tag "UserWrapper" as "<plugin class>|<code>|<message>".
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    public static void onActionResult(Object adapter, int ret, String msg) {
        Log.i("UserWrapper", adapter.getClass().getSimpleName() + "|" + ret + "|" + msg);
    }
}
