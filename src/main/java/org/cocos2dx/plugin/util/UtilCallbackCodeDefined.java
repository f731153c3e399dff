/*
 * Result codes sent to the game for photo-pick outcomes and for intent data; the device-helper
 * tests match reported results against them.
 */
package org.cocos2dx.plugin.util;

/**
 * Result codes PluginDeviceHelper reports to the game.
 */
public class UtilCallbackCodeDefined {
    public static final int CODE_PHOTO_PICK_SUCC = 40001;
    public static final int CODE_PHOTO_PICK_FAIL = 40002;
    public static final int CODE_PHOTO_PICK_FAIL_FILE_TYPE = 40003;
    public static final int CODE_PHOTO_PICK_FAIL_VIDEO_MEM_LIMIT = 40004;
    public static final int CODE_INTENT_DATA = 40005;
}
