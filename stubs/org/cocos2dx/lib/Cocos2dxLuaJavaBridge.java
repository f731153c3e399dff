// Stand-in for the cocos2d-x Lua bridge: hands the string to the game's Lua function, which here
// means logging it under the tag "Cocos2dxLuaJavaBridge" as "<function id>:<value>".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionId + ":" + value);
        return 0;
    }
}
