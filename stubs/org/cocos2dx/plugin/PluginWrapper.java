// Stand-in for the cocos2d-x plugin framework's PluginWrapper: keeps the GL view, fans the
// activity's lifecycle out to the plugins' listeners and runs work on the main or GL thread.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * init creates the main-thread handler that runOnMainThread posts to and clears the listeners.
 * Each fan-out iterates over a copy of the list, so a listener may add listeners while it is being
 * called. onActivityResult calls every listener and returns true if any of them took the result.
 */
public class PluginWrapper {
    private static Cocos2dxGLSurfaceView sGLSurfaceView = null;
    private static Handler sMainThreadHandler = null;
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

    public static void init(Context context) {
        sMainThreadHandler = new Handler(Looper.getMainLooper());
        sListeners.clear();
    }

    public static void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    private static List<PluginListener> listeners() {
        return new ArrayList<PluginListener>(sListeners);
    }

    public static void onStart(Intent intent) {
        for (PluginListener l : listeners()) l.onStart(intent);
    }

    public static void onResume() {
        for (PluginListener l : listeners()) l.onResume();
    }

    public static void onPause() {
        for (PluginListener l : listeners()) l.onPause();
    }

    public static void onStop() {
        for (PluginListener l : listeners()) l.onStop();
    }

    public static void onDestroy() {
        for (PluginListener l : listeners()) l.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener l : listeners()) l.onNewIntent(intent);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean taken = false;
        for (PluginListener l : listeners()) {
            taken |= l.onActivityResult(requestCode, resultCode, data);
        }
        return taken;
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainThreadHandler.post(runnable);
    }

    public static void runOnGLThread(Runnable runnable) {
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(runnable);
        } else {
            runOnMainThread(runnable);
        }
    }
}
