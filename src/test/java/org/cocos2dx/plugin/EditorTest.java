/*
 * Robolectric tests that drive PluginEditor from a freshly launched activity. They cover the
 * floating location button, entering and leaving the Unity editor scene, and broadcasts in both
 * directions between game and Unity. Enter, exit and frame-size changes only show their effect
 * after Game.idle runs the queued main-thread work; the second test checks this before and after
 * one idle. tearDown clears the static receiver registration so that it does not carry into the
 * next test.
 */
package org.cocos2dx.plugin;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calnelor.editor.AppGameMutualCommunicate;
import com.unity3d.player.UnityBridge;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private AppActivityBase activity;
    private PluginEditor editor;

    @Before
    public void setUp() throws Exception {
        activity = Game.launch();
        editor = (PluginEditor) Game.plugin("PluginEditor", activity);
        Game.idle();
    }

    @After
    public void tearDown() {
        // The registration is static and outlives this test instance, so it must be undone here or
        // later tests would still get results from the Unity side.
        AppGameMutualCommunicate.unregistermutualCommunicateReceiver();
    }

    @Test
    public void setButtonShowsOnceAndReportsClick() throws Exception {
        // This gives UnityBridge stored info, which the button click is later expected to clear.
        UnityBridge.onCreate(activity, new JSONObject("{\"scene\":1}"));
        // The spec is left;top;width;height. Here 10;20;100;50 becomes margins 10 and 20 and a 100
        // by 50 size, on a button attached to the decor view.
        editor.createSetButton("10;20;100;50");
        Button button = editor.mLocationButton;
        assertSame(activity.getWindow().getDecorView(), button.getParent());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals("10,20,100,50", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
        assertEquals(org.cocos2dx.libPluginEditor.R.drawable.u_btn, shadowOf(button.getBackground()).getCreatedFromResId());
        // A second call while the button exists keeps the same instance, so the 0;0;1;1 spec is
        // ignored.
        editor.createSetButton("0;0;1;1");
        assertSame(button, editor.mLocationButton);

        // One click reports the reload event with tag false, clears the bridge info, detaches the
        // button and nulls the field, so the next createSetButton builds a new button.
        button.performClick();
        assertEquals("PluginEditor|1001|{\"tag\":false,\"key\":\"EVENT_ACCESS_SYNC_RELOAD_CLICK\"}", Game.last("UserWrapper"));
        assertNull(UnityBridge.getInfo());
        assertNull(button.getParent());
        assertNull(editor.mLocationButton);
    }

    @Test
    public void enterExitAndFrameSizeReachUnityOnMainThread() throws Exception {
        // Tag true with env 2 sets up Unity and the shared environment, but isUnityInited stays
        // false until the queued work runs.
        editor.enterSgsEditor(new JSONObject("{\"tag\":true,\"env\":2}"));
        assertFalse(editor.isUnityInited());
        Game.idle();
        assertTrue(editor.isUnityInited());
        assertTrue(editor.isInUnity());
        assertEquals(2, AppGameMutualCommunicate.GetEnvironment());
        editor.setSgsEditorFrameSize(new JSONObject("{\"tag\":true}"));
        Game.idle();
        assertTrue(UnityBridge.isSmallFrame());

        editor.createSetButton("1;2;3;4");
        Button button = editor.mLocationButton;
        // Exit with tag false only leaves Unity and removes the button, and Unity stays
        // initialised. The later exit with tag true tears it down.
        editor.exitSgsEditor(new JSONObject("{\"tag\":false}"));
        Game.idle();
        assertNull(button.getParent());
        assertFalse(editor.isInUnity());
        assertTrue(editor.isUnityInited());
        editor.enterSgsEditor(new JSONObject("{\"tag\":false}"));
        Game.idle();
        assertTrue(editor.isInUnity());
        editor.exitSgsEditor(new JSONObject("{\"tag\":true}"));
        Game.idle();
        assertFalse(editor.isUnityInited());
    }

    @Test
    public void broadcastsCrossBetweenGameAndUnity() throws Exception {
        editor.enterSgsEditor(new JSONObject("{\"tag\":true}"));
        Game.idle();
        // With className and funcName given, the whole JSON goes to that class and function.
        // Without them it falls back to SgsEditor.Manager and OnMutualCommunicate.
        editor.sendSgsEditorBroadcast(new JSONObject("{\"className\":\"Ui.Root\",\"funcName\":\"Open\",\"v\":1}"));
        Game.idle();
        assertEquals("Ui.Root|Open|{\"className\":\"Ui.Root\",\"funcName\":\"Open\",\"v\":1}", Game.last("UnityPlayer"));
        editor.sendSgsEditorBroadcast(new JSONObject("{\"v\":2}"));
        Game.idle();
        assertEquals("SgsEditor.Manager|OnMutualCommunicate|{\"v\":2}", Game.last("UnityPlayer"));

        // This is the reverse direction: a key and param from the Unity side reach the game as
        // code 1001 with both fields in JSON.
        assertTrue(AppGameMutualCommunicate.onCallMutualCommunicate("save", "p1"));
        Game.idle();
        assertEquals("PluginEditor|1001|{\"key\":\"save\",\"param\":\"p1\"}", Game.last("UserWrapper"));

        editor.exitSgsEditor(new JSONObject("{\"tag\":true}"));
        Game.idle();
        // After a full exit, broadcasts to Unity are dropped, so the UnityPlayer log count must
        // not grow.
        int toUnity = Game.logs("UnityPlayer").size();
        editor.sendSgsEditorBroadcast(new JSONObject("{\"v\":3}"));
        Game.idle();
        assertEquals(toUnity, Game.logs("UnityPlayer").size());

        editor.unregisterSgsEditorReceiver();
        Game.idle();
        // Once the receiver is unregistered, calls from the Unity side add no result to the game.
        int toGame = Game.results().size();
        AppGameMutualCommunicate.onCallMutualCommunicate("save", "p2");
        Game.idle();
        assertEquals(toGame, Game.results().size());
    }
}
