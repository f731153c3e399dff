package org.cocos2dx.sgsbase;

/**
 * Keeps the window's focus state for the game.
 */
public class MMJNIUtilities {
    public static boolean sHasWindowFocus = false;

    public static void handleOnWindowFocusChanged(boolean hasFocus) {
        sHasWindowFocus = hasFocus;
    }
}
