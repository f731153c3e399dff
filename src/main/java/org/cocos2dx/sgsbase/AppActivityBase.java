/*
 * Base activity for a cocos2d-x game: it sets up a full-screen immersive window and a screen-on
 * flag, and it forwards lifecycle and activity-result events to PluginWrapper. Static helpers
 * reach the live activity through instance, which onCreate sets, so none of them may run before
 * that. Battery broadcasts are turned into JSON strings and pushed to a registered Lua function on
 * the GL thread. A web view overlay is built by displayWebView, torn down in onPause and rebuilt
 * in onResume from saved geometry. The URL query of each launching or new intent is stored by
 * scheme for GetSchemeByKey.
 */
package org.cocos2dx.sgsbase;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivityBase extends Cocos2dxActivity{
    /**
     * Holds the most recently created activity; every static helper dereferences it without a null
     * check, except SetEditboxVisible.
     */
    protected static AppActivityBase instance = null;
    
    /**
     * Both addresses are cached on the first lookup and never refreshed for the life of the
     * process.
     */
    protected static String hostIPAdress = null;
    protected static String netIPAdress = null;
    /**
     * Zero means not read yet, so getAppVersion repeats the package lookup while the stored code
     * is still 0.
     */
    static int appVersionCode = 0;
    /**
     * Start at 0 and nothing in this class assigns them; being protected, subclasses can.
     */
    protected static int platformId = 0;
    protected static int subPlatformId = 0;
    
    /**
     * Request code shared by every permission request made here, both the two-permission batch and
     * the single requests.
     */
    public static final int REQUEST_CRITICAL_PERMISSIONS = 10;
    public static final String[] CRITICAL_PERMISSION_ARRAY = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    
    private View mContentView = null;
    private Handler mTimerHandler = null;
    private Runnable mTimerRunnable = null;
    /**
     * Zero means the system bars are hidden or not yet seen; otherwise it holds the time the timer
     * first saw them shown.
     */
    private long mStartShowTime = 0;

    private BroadcastReceiver batteryLevelRcvr = null;
    private IntentFilter batteryLevelFilter = null;
    private int mBatteryLevel = 0;
    private int mBatteryStatus = 0;
    /**
     * Lua function handle from the Lua bridge; 0 means no listener, and battery updates are then
     * only stored.
     */
    private int mBatteryListener = 0;

    private static WebView _webView = null;
    private static LinearLayout _webLayout = null;
    /**
     * Geometry and URL from the last displayWebView call, kept so onResume can rebuild the same
     * overlay.
     */
    private static int _webViewX = 0;
    private static int _webViewY = 0;
    private static int _webViewW = 0;
    private static int _webViewH = 0;
    private static String _webViewUrl = null;
    /**
     * Set in onPause only when a web view existed, and checked by onResume to decide on a rebuild.
     */
    private static boolean _bWebShownBeforePause = false;

    /**
     * Maps a URI scheme to the query string of the last intent that carried it; Hashtable methods
     * are synchronized.
     */
    public static Hashtable<String,String> schemeHashTable = new Hashtable<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        // The timer runnable reads the bar visibility from this decor view.
        mContentView = getWindow().getDecorView();
        hideSystemUI();

        initTimer();
        monitorBatteryState();

        // The screen stays on from creation onward; keepScreenOn(false) can clear the flag later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ImagePicker gets this activity now and receives every activity result in
        // onActivityResult.
        ImagePicker.getInstance().init(this);
        // Full-screen overlay layout placed above the GL view to hold the web view.
        _webLayout = new LinearLayout(this);
        // Replaced on each onCreate, so a recreated activity gets a fresh overlay layout.
        instance.addContentView(_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On API 28 and later the window may draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
        // must call this
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);

        return glSurfaceView;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        PluginWrapper.onDestroy();

        // The receiver exists only after monitorBatteryState ran in onCreate.
        if (batteryLevelRcvr != null)
            unregisterReceiver(batteryLevelRcvr);
    }

    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Converts the raw level to a percentage, e.g. level 45 on scale 50 gives 90; when
                // either extra is missing the previous level is kept.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                if (rawlevel >= 0 && scale > 0) {
                    mBatteryLevel = (rawlevel * 100) / scale;
                }
                // Collapses the system states into 0 unknown, 1 discharging or not charging, 2
                // charging and 3 full.
                if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                    mBatteryStatus = 0;
                } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    mBatteryStatus = 2;
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    mBatteryStatus = 1;
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    mBatteryStatus = 1;
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    mBatteryStatus = 3;
                } else {
                    mBatteryStatus = 0;
                }
                
                // For example {"level":90, "status":2}; registerBatteryListener builds the same
                // format.
                final String strInfo = "{\"level\":" + mBatteryLevel + ", \"status\":" + mBatteryStatus + "}";
                if (mBatteryListener != 0) {
                    // The receiver runs on the main thread, so the Lua call is posted to the GL
                    // thread where the Lua state lives.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBatteryListener, strInfo);
                        }
                    });
                }
            }
        };
        
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registering, not only on the next change.
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }
    
    public static String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) instance.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // Each >>>= shifts ip in place, and Java evaluates the concatenation left to right, so
        // every term reads the next byte.
        String ipStr = (ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + 
                ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF);
        return ipStr;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        PackageManager manager = instance.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void initTimer() {
        // Below KitKat no timer is made, so the null checks in onResume and onPause skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        
        mTimerHandler = new Handler();
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContentView != null) {
                    int uiOptions = mContentView.getSystemUiVisibility();
                    // Both flags set means the bars are hidden, so the shown-time clock resets.
                    if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0 && (uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0) {
                        mStartShowTime = 0;
                    } else {
                        // The first tick that sees the bars records the time; a later tick
                        // re-hides them once more than 3000 ms have passed, so with 1000 ms ticks
                        // the bars stay up for about 4 seconds.
                        if (mStartShowTime <= 0) {
                            mStartShowTime = System.currentTimeMillis();
                        } else {
                            if (System.currentTimeMillis() - mStartShowTime > 3000) {
                                hideSystemUI();
                                mStartShowTime = 0;
                            }
                        }
                    }
                }
                // Reschedules itself every second; only removeCallbacks in onPause stops the
                // chain.
                mTimerHandler.postDelayed(this, 1000);
            }
        };
        // The first check runs 5 seconds after creation.
        mTimerHandler.postDelayed(mTimerRunnable, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PluginWrapper.onResume();

        if (mTimerHandler != null && mTimerRunnable != null) {
            // Resetting the clock gives the bars a fresh grace period after resuming.
            mStartShowTime = 0;
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        }

        // _webView is normally null here because removeWebView, called from onPause on the UI
        // thread, ran at once.
        if (_bWebShownBeforePause && _webView == null && !"".equals(_webViewUrl) && _webViewW > 0 && _webViewH > 0)
            displayWebView(_webViewUrl, _webViewX, _webViewY, _webViewW, _webViewH);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PluginWrapper.onPause();

        if (mTimerHandler != null && mTimerRunnable != null)
            mTimerHandler.removeCallbacks(mTimerRunnable);

        // Saves the page currently shown, which can differ from the URL first loaded after in-page
        // navigation.
        _bWebShownBeforePause = false;
        if (_webView != null) {
            _bWebShownBeforePause = true;
            _webViewUrl = _webView.getUrl();
        }
        removeWebView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PluginWrapper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PluginWrapper sees the result first and the base class only when it returns false;
        // ImagePicker gets every result either way.
        if (false == PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MMJNIUtilities.handleOnWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns after dialogs or app switches, which can bring the bars back.
            hideSystemUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PluginWrapper.onStart(getIntent());
        // getIntent() returns the launching intent, or the newest one that onNewIntent set.
        AddSchemeAppData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent in onStart would still return the original
        // launching intent.
        setIntent(intent);
        PluginWrapper.onNewIntent(intent);
        AddSchemeAppData(intent);
    }

    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        View decorView = getWindow().getDecorView();
        if (decorView == null)
            return;
        
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);
    }

    /**
     * The vibration is started on the UI thread, so callers on any thread can use it.
     */
    public static void startVibrate(final int milliseconds) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator)instance.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(milliseconds);
            }
        });
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private void keepWakeUp(boolean keepWake) {
        if (keepWake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void keepScreenOn(final boolean keepWake) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.keepWakeUp(keepWake);
            }
        });
    }

    public static String getLocalIpAddress() {
        if (hostIPAdress == null) hostIPAdress = getHostIpAddress();
        return hostIPAdress;
    }

    public static int getAppVersion() {
        if (appVersionCode == 0) appVersionCode = getAppVersionCode();
        return appVersionCode;
    }

    public static void registerBatteryListener(final int listener) {
        instance.mBatteryListener = listener;
        // A level above 0 means at least one broadcast arrived, so the new listener gets the
        // current state at once instead of waiting for a change.
        if (listener != 0 && instance.mBatteryLevel > 0) {
            final String strInfo = "{\"level\":" + instance.mBatteryLevel + ", \"status\":" + instance.mBatteryStatus + "}";
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, strInfo);
                }
            });
        }
    }

    /**
     * Returns silently for a missing file; otherwise adds it to the MediaStore image collection
     * and asks the media scanner to index the path.
     */
    public static void saveImageToGallery(String imagePath) {
        File appDir = new File(imagePath);
        if (!appDir.exists()) {
            return;
        }

        try {
            MediaStore.Images.Media.insertImage(instance.getContentResolver(), appDir.getAbsolutePath(), appDir.getName(), null);
        } catch (FileNotFoundException e) {
        }

        instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
    }

    public boolean isNetworkConnected_() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network.
        return manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo().isAvailable() : false;
    }

    public static boolean isNetworkConnected() {
        return instance.isNetworkConnected_();
    }

    public static int getPlatformId() {
        return platformId;
    }

    public static int getSubPlatformId() {
        return subPlatformId;
    }

    /**
     * Reads an application meta-data value and returns it via toString, e.g. an integer 5 becomes
     * "5"; a missing key or failed lookup gives "".
     */
    public static String getMetaDataValue(String key)
    {
        Object value = null;
        Context context = instance;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (applicationInfo.metaData != null)
                {
                    value = applicationInfo.metaData.get(key);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (value == null)
        {
            value = "";
        }
        return value.toString();
    }

    /**
     * Each call replaces the view shown before with a new one in the overlay layout. x and y
     * become margins inside that full-screen layout. The geometry and URL are saved so onResume
     * can rebuild the view.
     */
    public static void displayWebView(final String url, final int x, final int y, final int w, final int h) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) removeWebView();
                _webView = new NewWebView(instance);
                _webLayout.addView(_webView);
                
                // After addView the view carries LinearLayout params from its parent; they are
                // overwritten with the requested size in pixels and with x and y as margins.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)_webView.getLayoutParams();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.width = w;
                layoutParams.height = h;
                _webView.setLayoutParams(layoutParams);
                _webView.setBackgroundColor(Color.TRANSPARENT);
                // Pages load without cache, with JavaScript and DOM storage on, and cookies are
                // accepted process-wide.
                _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                _webView.getSettings().setAppCacheEnabled(false);
                _webView.getSettings().setJavaScriptEnabled(true);
                _webView.getSettings().setDomStorageEnabled(true);
                CookieManager.getInstance().setAcceptCookie(true);
                
                _webViewX = x;
                _webViewY = y;
                _webViewW = w;
                _webViewH = h;
                _webViewUrl = url;
                // Returning false keeps every link inside this web view instead of handing it to
                // another app.
                _webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                        return false;
                    }
                });
                _webView.loadUrl(url);
            }
        });
    } 
    
    /**
     * Like reload and the two navigation helpers below, does nothing when no web view is shown.
     */
    public static void updateURL(final String url){
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null!=_webView) {
                    _webView.loadUrl(url);
                }
            }
        });
    }

    public static void reload() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null!=_webView) {
                    _webView.reload();
                }
            }
        });
    }

    public static void webGoForward() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null != _webView) {
                    _webView.goForward();
                }
            }
        });
    }

    public static void webGoBack() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null != _webView) {
                    _webView.goBack();
                }
            }
        });
    }

    /**
     * Unhooks the view from the overlay and destroys it; onPause and displayWebView rely on
     * _webView being null afterwards.
     */
    public static void removeWebView() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null!=_webView) {
                    _webLayout.removeView(_webView);
                    _webView.destroy();
                    _webView = null;
                } else {
                    System.out.println("浏览器已经不被销毁");
                }
            }
        });
    }

    public static void loadWebData(final String str) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null!=_webView) {
                    // The string is loaded as HTML in UTF-8 into the current web view, if any.
                    String mimeType = "text/html; charset=UTF-8";
                    String encoding = "UTF-8";
                    _webView.loadData(str, mimeType, encoding);
                    System.out.println("====load web data====");
                }
            }
        });
    }

    /**
     * Free space in the data partition in whole megabytes, truncated, e.g. 3,221,225,472 bytes
     * gives 3072.
     */
    public static int getAvailableSize() {
        return (int)(getAvailSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024);
    }

    public static long getAvailSpace(String path) {
        StatFs stat = new StatFs(path);
        // Block size is held as a long, so the product is computed in long arithmetic.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Asks for both critical permissions from the UI thread, using REQUEST_CRITICAL_PERMISSIONS as
     * the request code.
     */
    public static void reqPermission() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(instance, CRITICAL_PERMISSION_ARRAY, REQUEST_CRITICAL_PERMISSIONS);
            }
        });
    }

    /**
     * Same request as reqPermission, but made on the caller's thread.
     */
    public static void reqPermission2() {
        ActivityCompat.requestPermissions(instance, CRITICAL_PERMISSION_ARRAY, REQUEST_CRITICAL_PERMISSIONS);
    }

    public static boolean checkPermission() {
        // Below API 23 permissions are granted at install time, so this reports true; otherwise it
        // returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        for (int i = 0; i < CRITICAL_PERMISSION_ARRAY.length; i++) {
            if (ContextCompat.checkSelfPermission(instance, CRITICAL_PERMISSION_ARRAY[i]) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean checkShouldShowRequestPermissionRationale(String pName){
        return ActivityCompat.shouldShowRequestPermissionRationale(instance, pName);
    }

    /**
     * Same rule as checkPermission, for one named permission.
     */
    public static boolean checkSinglePermission(String pName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (ContextCompat.checkSelfPermission(instance, pName) != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }

    public static void requestSinglePermission(final String fPer) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(instance,new String[]{fPer}, REQUEST_CRITICAL_PERMISSIONS);
            }
        });
    }

    public static void requestSinglePermission2(String pName) {
        ActivityCompat.requestPermissions(instance, new String[]{pName}, REQUEST_CRITICAL_PERMISSIONS);
    }

    /**
     * 1 selects landscape, 2 portrait and 3 sensor-driven rotation; other values leave the
     * orientation unchanged, and it returns 0 in every case.
     */
    public static int setOrientation(int orientation) {
        if (orientation == 1) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        } else if (orientation == 2) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        } else if (orientation == 3) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//传感器控制
        }
        return 0;
    }

    public static boolean isCpuEmulator() {
        return SimulatorCheck.isCpuEmulator();
    }

    /**
     * Checks only that the manifest declares the permission, not that it was granted.
     */
    public static boolean checkManifestPremission(String permission) {
        return getManifestPermissions().contains(permission);
    }

    /**
     * Returns the manifest's requested permissions, or an empty list when there are none or the
     * lookup fails.
     */
    public static List<String> getManifestPermissions() {
        List<String> permissions = new ArrayList<String>();
        try {
            PackageInfo packageInfo = AppActivityBase.getContext().getPackageManager().getPackageInfo(
                    AppActivityBase.getContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS
            );

            if (packageInfo.requestedPermissions != null)
                for (String p : packageInfo.requestedPermissions)
                    permissions.add(p);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public static String getNetIpAddress() {
        if (netIPAdress == null) netIPAdress = getNetIp();
        return netIPAdress;
    }

    //获取当前IP
    public static String getNetIp()  {
        InputStream inputStream = null;
        BufferedReader read = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://ipinfo.io/ip");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();
            read = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder result = new StringBuilder();
            while ((line = read.readLine()) != null) {
                result.append(line);
            }
            read.close();
            inputStream.close();
            connection.disconnect();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "0.0.0.0";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Queries the URI with str as the only selection argument and reads column col of the first
     * row; the value is read only when the result has more than four columns, and any exception or
     * null value gives "".
     */
    public static String getContentResolver(String content, String str, int col) {
        String result = "";
        Uri uri = Uri.parse(content);
        ContentResolver resolver = instance.getContentResolver();
        String arg[] = new String[] {str};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, arg, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getColumnCount() > 4) {
                    String query = cursor.getString(col);
                    if (query != null) {
                        result = query;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores the query string ("" when there is none) under the scheme. A later intent with the
     * same scheme overwrites the earlier entry. The host must be present but is not stored.
     */
    public static void AddSchemeAppData(Intent lIntent)
    {
        // Intents without a data URI, scheme or host leave the table unchanged.
        Uri loUri = lIntent.getData();

        if (null != loUri) {
            String lSchame = lIntent.getScheme();
            String lHost = loUri.getHost();
            String lQuery = loUri.getQuery();

            if (null!=lSchame && null!=lHost) {
                schemeHashTable.put(lSchame, null != lQuery ? lQuery : "");
            }
        }
    }

    /**
     * Returns "" when no intent with this scheme has arrived.
     */
    public static String GetSchemeByKey(String key)
    {
        String lValue = schemeHashTable.get(key);

        if (null != lValue) {
            return lValue;
        } else {
            return "";
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE; it does nothing when the activity or
     * edit box is absent.
     */
    public static void SetEditboxVisible(int visibilityValue)
    {
        if (AppActivityBase.instance != null && AppActivityBase.instance.getEditbox() != null) {
            AppActivityBase.instance.getEditbox().setVisibility(visibilityValue);
        }
    }

}
