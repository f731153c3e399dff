/*
 * Answers whether the game may call a named device-helper function by an exact, case-sensitive
 * match against a fixed list; null and unknown names give false.
 */
package org.cocos2dx.plugin.util;

import java.util.Arrays;
import java.util.List;

/**
 * The calls PluginDeviceHelper offers to the game.
 */
public class UtilSupportDefined {
    private static final List<String> FUNCS = Arrays.asList("initSdk", "isSupportFunc",
            "copyStrFromGame", "getCopyStrFromGame", "openPhoto", "openPortraitUrl");

    public static boolean isSupport(String funcName) {
        return FUNCS.contains(funcName);
    }
}
