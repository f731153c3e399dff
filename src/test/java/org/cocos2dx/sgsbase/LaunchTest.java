/*
 * Launches the game activity and checks its start-up window: keep-screen-on and fullscreen flags,
 * an editbox, and a LinearLayout as the last child of the content view. It then registers a
 * PluginListener and drives the lifecycle, expecting each callback, including onActivityResult, to
 * reach the listener in order.
 */
package org.cocos2dx.sgsbase;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Game;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchesWithOverlayAndFansLifecycleToPlugins() {
        AppActivityBase activity = Game.launch();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(activity.getEditbox());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof LinearLayout);

        // The listener is added after launch, so only the lifecycle calls below are recorded.
        final List<String> calls = new ArrayList<String>();
        PluginWrapper.addListener(new PluginListener() {
            public void onStart(Intent intent) { calls.add("start"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result" + requestCode);
                return true;
            }
        });
        // The restart makes the listener report start before resume.
        Game.controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        Game.controller.pause().stop().destroy();
        // The expected order also shows that request code 7 passes through to onActivityResult as
        // result7.
        assertEquals("[pause, stop, start, resume, newIntent, result7, pause, stop, destroy]", calls.toString());
    }
}
