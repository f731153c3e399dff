// Stand-in for the Unity editor's bridge: keeps the state the calls give it (created, inside
// Unity, frame size, environment, info) without running Unity. As the host does, Unity's start
// (onCreate) registers Unity's side of the editor broadcasts with that context, and Unity's end
// (onDestroy, onKill) unregisters it.
package com.unity3d.player;

import android.content.Context;

import com.calnelor.editor.AppGameMutualCommunicate;

import org.json.JSONObject;

public class UnityBridge {
    private static boolean sInited = false;
    private static boolean sInUnity = false;
    private static boolean sSmallFrame = false;
    private static int sEnv = 0;
    private static JSONObject sInfo = null;

    public static int getEnv() {
        return sEnv;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isInUnity() {
        return sInUnity;
    }

    public static boolean isSmallFrame() {
        return sSmallFrame;
    }

    public static JSONObject getInfo() {
        return sInfo;
    }

    public static void onCreate(Context context, JSONObject info) {
        sInited = true;
        AppGameMutualCommunicate.registerMutualCommunicateReceiver(context);
        onStart(info);
    }

    public static void onStart(JSONObject info) {
        sInfo = info;
        sEnv = info.optInt("env", sEnv);
        sInUnity = sInited;
    }

    public static void onPreDestroy() {
        sInUnity = false;
    }

    public static void onDestroy() {
        sInUnity = false;
        sInited = false;
        AppGameMutualCommunicate.unregistermutualCommunicateReceiver();
    }

    public static void onKill() {
        onDestroy();
    }

    public static void setFrameSize(boolean small) {
        sSmallFrame = small;
    }

    public static void clearInfo() {
        sInfo = null;
    }
}
