/*
 * Robolectric tests that launch the game activity before each test through Game, call
 * AppActivityBase's static entry points and check what changes on the Android side: window flags,
 * requested orientation, broadcasts, permission requests and the web overlay. Lua-bound results
 * are checked through the Cocos2dxLuaJavaBridge log tag, whose last message Game.last reads back.
 * The static calls are checked against the activity that launch creates, so each test relies on
 * that setup running first. Robolectric shadows stand in for the battery, Wi-Fi, vibrator,
 * connectivity and package manager.
 */
package org.cocos2dx.sgsbase;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import sdkserver.SdkServerStub;
import testutil.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {
    /**
     * Replaced before each test; schemeDataEditboxAndFocus later points it at the second activity
     * it builds.
     */
    private AppActivityBase activity;

    @Before
    public void launch() {
        activity = Game.launch();
    }

    /**
     * Sends ACTION_BATTERY_CHANGED with the three extras, then runs the main looper so the
     * delivery and anything it posts are handled before the caller asserts.
     */
    private void battery(int level, int scale, int status) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
        Game.idle();
    }

    @Test
    public void batteryReachesLuaOnGlThread() {
        // With id 0 the broadcast below logs nothing to the bridge.
        AppActivityBase.registerBatteryListener(0);
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(Game.last("Cocos2dxLuaJavaBridge"));
        // Registering id 9 posts its first report rather than logging at once; after idle it
        // reports the last broadcast, 45 of 50, as level 90 with charging as status 2.
        AppActivityBase.registerBatteryListener(9);
        assertNull("posted to the GL thread", Game.last("Cocos2dxLuaJavaBridge"));
        Game.idle();
        assertEquals("9:{\"level\":90, \"status\":2}", Game.last("Cocos2dxLuaJavaBridge"));
        // A scale of -1 keeps the previous level of 90, and full is reported as status 3.
        battery(-1, -1, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("9:{\"level\":90, \"status\":3}", Game.last("Cocos2dxLuaJavaBridge"));
        // A scale of 0 also keeps level 90; not charging is reported as status 1.
        battery(10, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        assertEquals("9:{\"level\":90, \"status\":1}", Game.last("Cocos2dxLuaJavaBridge"));
        // A status the code does not recognise is reported as 0, while 20 of 100 gives level 20.
        battery(20, 100, 99);
        assertEquals("9:{\"level\":20, \"status\":0}", Game.last("Cocos2dxLuaJavaBridge"));
    }

    /**
     * The expected numbers depend on how the test build is configured; an unknown meta-data key is
     * expected to give an empty string, not null.
     */
    @Test
    public void deviceFacts() throws Exception {
        assertEquals(Build.MODEL, AppActivityBase.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, AppActivityBase.getSystemVersion());
        assertEquals(35, AppActivityBase.getAndroidSdkVersion());
        assertEquals(317, AppActivityBase.getAppVersion());
        assertEquals("351", AppActivityBase.getMetaDataValue("YOKA_APP_ID"));
        assertEquals("", AppActivityBase.getMetaDataValue("NO_SUCH_KEY"));
        assertTrue(AppActivityBase.checkManifestPremission(Manifest.permission.RECORD_AUDIO));
        assertFalse(AppActivityBase.checkManifestPremission(Manifest.permission.CAMERA));
        assertTrue(AppActivityBase.getAvailableSize() >= 0);
        assertEquals(0, AppActivityBase.getPlatformId());
        assertEquals(0, AppActivityBase.getSubPlatformId());

        assertTrue(AppActivityBase.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // Clearing the active network info is enough to make isNetworkConnected report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppActivityBase.isNetworkConnected());

        // Setting Build.SUPPORTED_ABIS by reflection chooses the ABI list isCpuEmulator sees: an
        // arm-only list gives false, a list with x86_64 first gives true.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"arm64-v8a"});
        assertFalse(AppActivityBase.isCpuEmulator());
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64", "arm64-v8a"});
        assertTrue(AppActivityBase.isCpuEmulator());
    }

    @Test
    public void addressesFromWifiAndLookup() throws Exception {
        WifiManager wifi = (WifiManager) activity.getSystemService(WifiManager.class);
        android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
        ((ShadowWifiInfo) Shadow.extract(info)).setInetAddress(java.net.InetAddress.getByName("192.168.1.10"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("192.168.1.10", AppActivityBase.getHostIpAddress());

        SdkServerStub.start();
        try {
            assertEquals("127.0.0.1", AppActivityBase.getNetIp());
        } finally {
            SdkServerStub.stop();
        }
        // Routing HTTP through a proxy at local port 1 is meant to make the lookup fail, so
        // getNetIp falls back to 0.0.0.0. The properties are JVM-wide, so they are cleared in
        // finally.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals("0.0.0.0", AppActivityBase.getNetIp());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void vibrateScreenAndOrientation() {
        // The shadow vibrator records the duration passed to startVibrate.
        AppActivityBase.startVibrate(300);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(android.os.Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());

        // keepScreenOn sets or clears FLAG_KEEP_SCREEN_ON on the activity's window.
        AppActivityBase.keepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppActivityBase.keepScreenOn(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setOrientation maps 1 to landscape, 2 to portrait and 3 to sensor; 7 returns 0 and
        // leaves the last orientation in place.
        AppActivityBase.setOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The battery listener is registered before the rotation to show that it still reports
        // afterwards.
        AppActivityBase.registerBatteryListener(5);
        AppActivityBase.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        turned.screenWidthDp = 360;
        turned.screenHeightDp = 640;
        // configurationChange returning the same instance shows that the activity handles the
        // change itself instead of being recreated.
        assertSame(activity, Game.controller.configurationChange(turned).get());
        // After the change, the listener with id 5 still logs 30 of 100 as level 30, with charging
        // as status 2.
        battery(30, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("5:{\"level\":30, \"status\":2}", Game.last("Cocos2dxLuaJavaBridge"));
        AppActivityBase.setOrientation(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(0, AppActivityBase.setOrientation(7));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesExistingImageToGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A path with no file behind it sends no broadcast.
        AppActivityBase.saveImageToGallery(new File(app.getCacheDir(), "missing.png").getPath());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        File image = new File(app.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AppActivityBase.saveImageToGallery(image.getPath());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + image.getPath(), scan.getDataString());
    }

    /**
     * Reads the private static _webLayout that holds the web overlay; the tests count its children
     * to see whether a WebView is shown.
     */
    private static LinearLayout overlay() {
        return ReflectionHelpers.getStaticField(AppActivityBase.class, "_webLayout");
    }

    @Test
    public void webOverlayIsPlacedDrivenAndRebuiltAfterPause() {
        // The four numbers become the WebView's left margin, top margin, width and height.
        AppActivityBase.displayWebView("http://game.example/a", 10, 20, 300, 200);
        assertEquals(1, overlay().getChildCount());
        WebView web = (WebView) overlay().getChildAt(0);
        assertTrue(web instanceof NewWebView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals("10,20,300,200", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://game.example/a", shadow.getLastLoadedUrl());

        AppActivityBase.updateURL("http://game.example/b");
        assertEquals("http://game.example/b", shadow.getLastLoadedUrl());
        AppActivityBase.reload();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.setCanGoBack(true);
        AppActivityBase.webGoBack();
        assertEquals(1, shadow.getGoBackInvocations());
        // webGoForward has no assertion; the call only has to complete.
        AppActivityBase.webGoForward();
        AppActivityBase.loadWebData("<p>hi</p>");
        assertEquals("<p>hi</p>", shadow.getLastLoadData().data);

        // Pausing removes the WebView. Resuming builds a new one that loads the last URL given to
        // updateURL and keeps the earlier placement.
        Game.controller.pause();
        assertEquals(0, overlay().getChildCount());
        Game.controller.resume();
        WebView rebuilt = (WebView) overlay().getChildAt(0);
        assertNotSame(web, rebuilt);
        assertEquals("http://game.example/b", shadowOf(rebuilt).getLastLoadedUrl());
        assertEquals(20, ((LinearLayout.LayoutParams) rebuilt.getLayoutParams()).topMargin);

        // After removeWebView, neither updateURL nor a pause and resume brings an overlay back.
        AppActivityBase.removeWebView();
        assertEquals(0, overlay().getChildCount());
        AppActivityBase.updateURL("http://game.example/c");
        Game.controller.pause().resume();
        assertEquals(0, overlay().getChildCount());
    }

    @Test
    public void permissionsFollowGrantsAndRequestsCarryTheCode() {
        // checkPermission is expected true only once both READ_PHONE_STATE and
        // READ_EXTERNAL_STORAGE are granted; granting one leaves it false.
        assertFalse(AppActivityBase.checkPermission());
        assertFalse(AppActivityBase.checkSinglePermission(Manifest.permission.READ_PHONE_STATE));
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(AppActivityBase.checkSinglePermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(AppActivityBase.checkPermission());
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(AppActivityBase.checkPermission());
        // The rationale check follows the package manager's flag for that permission.
        assertFalse(AppActivityBase.checkShouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(AppActivityBase.checkShouldShowRequestPermissionRationale(Manifest.permission.CAMERA));

        // reqPermission asks for two permissions under REQUEST_CRITICAL_PERMISSIONS;
        // requestSinglePermission asks for the one named.
        AppActivityBase.reqPermission();
        assertEquals(AppActivityBase.REQUEST_CRITICAL_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        AppActivityBase.requestSinglePermission(Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // reqPermission2 has no assertion of its own; requestSinglePermission2 is checked by the
        // permission it asks for last.
        AppActivityBase.reqPermission2();
        AppActivityBase.requestSinglePermission2(Manifest.permission.RECORD_AUDIO);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Provider for contentResolverReadsFirstRowColumn. Column i holds the first selection argument
     * followed by i, so argument "v" gives v0 to v4. columns and empty are static so the test can
     * reshape the answer between calls; they also persist across tests, which is why the test sets
     * both first.
     */
    public static class Provider extends ContentProvider {
        static int columns = 5;
        static boolean empty = false;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            String[] names = new String[columns];
            for (int i = 0; i < columns; i++) names[i] = "c" + i;
            MatrixCursor cursor = new MatrixCursor(names);
            Object[] row = new Object[columns];
            for (int i = 0; i < columns; i++) row[i] = args[0] + i;
            if (!empty) cursor.addRow(row);
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contentResolverReadsFirstRowColumn() {
        Robolectric.setupContentProvider(Provider.class, "game.data");
        Provider.columns = 5;
        Provider.empty = false;
        // With argument "v" and index 3, the first row's fourth column, "v3", is returned.
        assertEquals("v3", AppActivityBase.getContentResolver("content://game.data/x", "v", 3));
        // An empty cursor gives an empty string.
        Provider.empty = true;
        assertEquals("", AppActivityBase.getContentResolver("content://game.data/x", "v", 3));
        Provider.empty = false;
        // With four columns the same call is expected to give an empty string.
        Provider.columns = 4;
        assertEquals("", AppActivityBase.getContentResolver("content://game.data/x", "v", 3));
        // An authority that no provider answers also gives an empty string.
        assertEquals("", AppActivityBase.getContentResolver("content://none/x", "v", 1));
    }

    @Test
    public void schemeDataEditboxAndFocus() {
        // GetSchemeByKey returns the query of the last view intent whose scheme matches the key,
        // and an empty string for any other scheme.
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=12")));
        assertEquals("room=12", AppActivityBase.GetSchemeByKey("game"));
        assertEquals("", AppActivityBase.GetSchemeByKey("other"));
        // An opaque Uri such as game:nohost leaves the stored query unchanged.
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game:nohost")));
        assertEquals("room=12", AppActivityBase.GetSchemeByKey("game"));

        // A new activity built with a launch intent shows that the scheme is also read from the
        // starting intent; Game.controller is replaced so later lifecycle calls drive this
        // activity.
        Game.controller = Robolectric.buildActivity(AppActivityBase.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("link://open?room=1"))).setup();
        assertEquals("room=1", AppActivityBase.GetSchemeByKey("link"));
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("link://open?room=2")));
        // The query from the new intent survives a stop and restart.
        Game.controller.pause().stop().restart().resume();
        assertEquals("room=2", AppActivityBase.GetSchemeByKey("link"));
        // A matching Uri with no query clears the stored value to an empty string.
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("link://open")));
        assertEquals("", AppActivityBase.GetSchemeByKey("link"));
        // activity now refers to the second activity, so the editbox check targets it.
        activity = Game.controller.get();

        // SetEditboxVisible applies the given visibility to the activity's editbox.
        AppActivityBase.SetEditboxVisible(View.GONE);
        assertEquals(View.GONE, activity.getEditbox().getVisibility());

        // onWindowFocusChanged mirrors the focus into the static MMJNIUtilities.sHasWindowFocus.
        activity.onWindowFocusChanged(false);
        assertFalse(MMJNIUtilities.sHasWindowFocus);
        activity.onWindowFocusChanged(true);
        assertTrue(MMJNIUtilities.sHasWindowFocus);
    }
}
