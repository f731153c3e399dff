package testutil;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Launches the game's activity and reads what reaches the game. */
public class Game {
    public static ActivityController<AppActivityBase> controller;

    public static AppActivityBase launch() {
        ShadowLog.clear();
        controller = Robolectric.buildActivity(AppActivityBase.class).setup();
        return controller.get();
    }

    /** Creates a plugin by class name with the activity as Context, as the engine's plugin manager does. */
    public static Object plugin(String name, android.content.Context context) throws Exception {
        return Class.forName("org.cocos2dx.plugin." + name).getConstructor(android.content.Context.class).newInstance(context);
    }

    public static java.util.Hashtable<String, String> info(String... keysAndValues) {
        java.util.Hashtable<String, String> table = new java.util.Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) table.put(keysAndValues[i], keysAndValues[i + 1]);
        return table;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for background work to post back, then runs the main looper. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
    }

    /** What a tag logged: "<plugin>|<code>|<message>" for UserWrapper, "<id>:<value>" for Lua. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    public static List<String> results() {
        return logs("UserWrapper");
    }

    /** Clicks the button with that text under root; false when there is none. */
    public static boolean click(android.view.View root, String text) {
        if (root instanceof android.widget.Button && ((android.widget.Button) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static String last(String tag) {
        List<String> l = logs(tag);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}
