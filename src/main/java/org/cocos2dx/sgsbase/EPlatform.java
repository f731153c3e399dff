/*
 * Plain int constants that label platform variants for code comparing platform ids; zero means
 * unknown, and the rest run from 1 to 10 with 3 unused.
 */
package org.cocos2dx.sgsbase;

public class EPlatform {
    public static final int UNKONW = 0;

    public static final int IOS_YOU_KA = 1;
    public static final int ANDROID_ANYSDK = 2;
    public static final int ANDROID_ANYSDK_MULTI = 4;

    public static final int ANDROID_YOKA_2 = 5;
    public static final int ANDROID_YOKA_3 = 6;
    public static final int ANDROID_YOKA_4 = 7;
    public static final int ANDROID_YOKA_5 = 8;
    public static final int ANDROID_YOKA_6 = 9;
    public static final int ANDROID_YOKA_7 = 10;
}
