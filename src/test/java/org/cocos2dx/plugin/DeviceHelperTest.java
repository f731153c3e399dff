/*
 * Tests PluginDeviceHelper's photo picking, clipboard copy, function-support check, intent-data
 * delivery and portrait web page. Native graphics mode is used so that real PNGs can be written
 * and their thumbnails decoded. setUp initialises the helper with the accepted file types and a
 * thumbnail folder inside the cache directory. Results sent to the game are read back through
 * Game.last("UserWrapper") as "plugin|code|message" strings.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.cocos2dx.plugin.WebView.WebViewPortraitActivity;
import org.cocos2dx.plugin.util.UtilCallbackCodeDefined;
import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import testutil.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceHelperTest {
    private AppActivityBase activity;
    private PluginDeviceHelper helper;
    private File dir;

    @Before
    public void setUp() throws Exception {
        activity = Game.launch();
        helper = (PluginDeviceHelper) Game.plugin("PluginDeviceHelper", activity);
        dir = activity.getCacheDir();
        Hashtable<String, String> info = new Hashtable<String, String>();
        // gif is not among fileTypes, which is why anim.gif is rejected as an unsupported type.
        info.put("fileTypes", "png,mp4");
        info.put("imgTypes", "png,jpg");
        info.put("videoTypes", "mp4");
        info.put("thumbnailPath", new File(dir, "thumbs").getPath());
        helper.initSdk(info);
    }

    /**
     * A .png name gets a real 40x20 image so that a thumbnail can be made from it. Any other name
     * gets the given number of zero bytes, which is what the video-size checks depend on.
     */
    private File file(String name, int bytes) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        if (name.endsWith(".png")) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write(new byte[bytes]);
        }
        out.close();
        return f;
    }

    private String pick(File f) {
        // Plays back the picker's result under request code 70002, the code openPhoto started it
        // with, carrying a file Uri.
        shadowOf(activity).callOnActivityResult(70002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Game.idle();
        return Game.last("UserWrapper");
    }

    @Test
    public void openPhotoPicksImageAndMakesThumbnail() throws Exception {
        // With limit 100, the 50-byte video is accepted later and the 500-byte one is rejected.
        helper.openPhoto(new JSONObject("{\"width\":\"20\",\"height\":\"20\",\"limit\":\"100\"}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(70002, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());

        File image = file("photo.png", 0);
        String result = pick(image);
        assertTrue(result, result.startsWith("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_PHOTO_PICK_SUCC + "|"));
        // indexOf("|{") + 1 starts at the brace, leaving only the JSON body of the result.
        JSONObject json = new JSONObject(result.substring(result.indexOf("|{") + 1));
        assertEquals("image", json.getString("fileType"));
        assertEquals(image.getPath(), json.getString("filePath"));
        assertTrue(json.getString("thumbnailPath").startsWith(new File(dir, "thumbs").getPath()));
        assertTrue(new File(json.getString("thumbnailPath")).length() > 0);

        File square = new File(dir, "square.png");
        FileOutputStream out = new FileOutputStream(square);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        result = pick(square);
        json = new JSONObject(result.substring(result.indexOf("|{") + 1));
        // A 40x40 image fitted to the 20x20 size gives a thumbnail 20 pixels wide.
        assertEquals(20, BitmapFactory.decodeFile(json.getString("thumbnailPath")).getWidth());
    }

    @Test
    public void pickRejectsUnsupportedTypeAndLargeVideo() throws Exception {
        helper.openPhoto(new JSONObject("{\"width\":\"20\",\"height\":\"20\",\"limit\":\"100\"}"));
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL_FILE_TYPE + "|unsupport file types",
                pick(file("anim.gif", 10)));
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL_VIDEO_MEM_LIMIT + "|limit memory",
                pick(file("clip.mp4", 500)));
        // A content Uri that the media store cannot resolve to a file is reported as an
        // unsupported file type.
        shadowOf(activity).callOnActivityResult(70002, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Game.idle();
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_PHOTO_PICK_FAIL_FILE_TYPE + "|unsupport file types",
                Game.last("UserWrapper"));
        String small = pick(file("small.mp4", 50));
        assertTrue(small, small.startsWith("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_PHOTO_PICK_SUCC + "|{\"fileType\":\"video\""));
        int before = Game.results().size();
        // A cancelled pick sends nothing to the game, so the number of results stays the same.
        shadowOf(activity).callOnActivityResult(70002, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals(before, Game.results().size());
    }

    @Test
    public void clipboardSupportAndIntentData() throws Exception {
        helper.copyStrFromGame(new JSONObject("{\"copyStr\":\"room 12\"}"));
        // The copied text is checked only after Game.idle has run the pending tasks.
        Game.idle();
        assertEquals("room 12", helper.getCopyStrFromGame());

        assertTrue(helper.isSupportFunc(new JSONObject("{\"funcName\":\"openPortraitUrl\"}")));
        assertFalse(helper.isSupportFunc(new JSONObject("{\"funcName\":\"launchRocket\"}")));
        // A request without funcName is treated as unsupported.
        assertFalse(helper.isSupportFunc(new JSONObject("{}")));

        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=7")));
        // A new view intent is passed to the game at once with code 40005 and the full address.
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_INTENT_DATA + "|game://open?room=7", Game.last("UserWrapper"));
        int sent = Game.results().size();
        helper.checkIntentData();
        // Calling checkIntentData again sends nothing, so each piece of intent data is delivered
        // only once.
        assertEquals(sent, Game.results().size());

        DeviceUtil.shareInstance().setIntentData("game://late");
        helper.initSdk(new Hashtable<String, String>());
        // Data stored before initSdk runs is delivered by initSdk itself.
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_INTENT_DATA + "|game://late", Game.last("UserWrapper"));
    }

    @Test
    public void portraitPageHandsSchemeAddressToGame() throws Exception {
        helper.openPortraitUrl(new JSONObject("{\"url\":\"http://game.example/bind\",\"scheme\":\"game\",\"title\":\"Bind\"}"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPortraitActivity.class.getName(), intent.getComponent().getClassName());

        WebViewPortraitActivity page = Robolectric.buildActivity(WebViewPortraitActivity.class, intent).setup().get();
        // The content root's first child is the page's vertical layout, with the title at index 0
        // and the web view at index 1.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Bind", ((TextView) layout.getChildAt(0)).getText().toString());
        WebView web = (WebView) layout.getChildAt(1);
        assertEquals("http://game.example/bind", shadowOf(web).getLastLoadedUrl());

        // An ordinary http address loads in the page as usual, and the page stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/next"));
        assertFalse(page.isFinishing());
        // An address that starts with the scheme "game:" is taken over: it goes to the game as
        // intent data and the page finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://done?code=5"));
        assertTrue(page.isFinishing());
        assertEquals("PluginDeviceHelper|" + UtilCallbackCodeDefined.CODE_INTENT_DATA + "|game://done?code=5", Game.last("UserWrapper"));
    }
}
