/*
 * Links the game's plugin calls to an embedded Unity player through UnityBridge and places a
 * tappable overlay button on the activity window. The enter, exit and frame-size calls each read
 * the boolean "tag" from a JSON object and post the matching UnityBridge call to the main thread.
 * The constructor stores the latest instance, registers as a listener and posts registration of a
 * broadcast receiver to the GL thread. sendSgsEditorBroadcast sends the JSON as an intent extra.
 * The button's click reports code 1001 through UserWrapper, clears UnityBridge info and removes
 * itself. sgsEditorReceiver and mLocationButton are shared between these paths, and onDestroy
 * unregisters the receiver before killing UnityBridge.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityBridge;

import java.util.Hashtable;

import org.cocos2dx.libPluginEditor.R;
import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener lifecycle callbacks, only onDestroy does any work here; the others are empty.
 */
public class PluginEditor extends PluginUserBase implements
        PluginListener {

    /**
     * Action the registered receiver filters on; sendSgsEditorBroadcast uses RECEIVER_NAME
     * instead, so this instance's own broadcasts do not match its own filter.
     */
    private static String BORADCAST_NAME = "DEVICE_TEST";

    private static String RECEIVER_NAME = "MC_TEST";


    /**
     * Non-null exactly while a receiver is registered; registration checks it to avoid registering
     * twice, and both unregister paths reset it.
     */
    BroadcastReceiver sgsEditorReceiver = null;

    /**
     * Overwritten by every constructor call, so shareInstance returns the most recently built
     * instance, or null before any is built.
     */
    public static PluginEditor m_instance = null;


    public PluginEditor(Context context)
    {
        super(context);
        this.TAG = "PluginEditor";
        m_instance = this;
        PluginWrapper.addListener(this);
        // Registration is only posted to the GL thread, so the receiver is not yet active when the
        // constructor returns.
        this.registerSgsEditorReceiver();
    }

    public static PluginEditor shareInstance(){
        return m_instance;
    }

    /**
     * Sends a result to the adapter this plugin belongs to; the overlay button uses it to report
     * its click with code 1001.
     */
    public void onActionResult(int ret,String msg)
    {
        UserWrapper.onActionResult(
                mAdapter,
                ret,
                msg);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters directly on the calling thread, whereas unregisterSgsEditorReceiver posts
        // the same work to the GL thread.
        if (sgsEditorReceiver != null) {
            mContext.unregisterReceiver(sgsEditorReceiver);
            sgsEditorReceiver = null;
        }

        UnityBridge.onKill();
    }

    @Override
    public void onResume()
    {

    }

    public boolean isUnityInited(){

        return UnityBridge.isInited();

    }

    public boolean isInUnity(){

        return UnityBridge.isInUnity();

    }

    @Override
    public void initSdk(Hashtable<String, String> userInfo) {

    }

    /**
     * create or resume EditorSgs!
    * */

    // in UI Thread
    public void enterSgsEditor(JSONObject jsonObj)
    {

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // True creates the Unity view with this context, false restarts an existing
                    // one; a missing "tag" throws JSONException, which is only logged, so neither
                    // call happens.
                    boolean first = jsonObj.getBoolean("tag");

                    if(first){
                        UnityBridge.onCreate(mContext,jsonObj);
                    }else{
                        UnityBridge.onStart(jsonObj);
                    }
                }
                catch (Exception e) {
                    Log.e("enterSgsEditor", e.toString());
                }
            }
        });


    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void onStart(Intent intent)
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onPause()
    {

    }

    /**
     * destroy or pause EditorSgs!
     * */

    // in UI Thread
    public void exitSgsEditor(JSONObject jsonObj)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The overlay button is removed before Unity is torn down, and the field is
                    // nulled even when the button had no parent, so createSetButton can build a
                    // fresh one later.
                    if(mLocationButton != null)
                    {
                        ViewGroup father = (ViewGroup)mLocationButton.getParent();
                        if(father != null) {
                            father.removeView(mLocationButton);
                        }
                    }
                    mLocationButton = null;

                    // True fully destroys the Unity side, false only pre-destroys it; the button
                    // is removed in both cases.
                    boolean destroy = jsonObj.getBoolean("tag");

                    if(destroy){
                        UnityBridge.onDestroy();
                    }else{
                        UnityBridge.onPreDestroy();
                    }
                }
                catch (Exception e) {
                    Log.e("exitSgsEditor", e.toString());
                }
            }
        });

    }


    // in UI Thread
    public void setSgsEditorFrameSize(JSONObject jsonObj){

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {

                    boolean smallSize = jsonObj.getBoolean("tag");

                    // The "tag" value is passed straight through as the small-size flag.
                    UnityBridge.setFrameSize(smallSize);
                }
                catch (Exception e) {
                    Log.e("setSgsEditorFrameSize", e.toString());
                }
            }
        });

    }

    /**
     * Receiver!
     * */

    public void registerSgsEditorReceiver()
    {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs inside the posted task, so a repeated call that arrives after
                    // registration finds the field set and returns.
                    if(sgsEditorReceiver != null){
                        return;
                    }

                    IntentFilter filter = new IntentFilter(BORADCAST_NAME);

                    sgsEditorReceiver = new EditorSgsBoradcast();

                    // From Android 13 the export flag can be passed, and NOT_EXPORTED keeps
                    // broadcasts from other apps away from this receiver. Before that, a
                    // permission that only apps signed like this one hold does the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        mContext.registerReceiver(sgsEditorReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mContext.registerReceiver(sgsEditorReceiver, filter,
                                mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                    }
                }
                catch (Exception e) {
                    Log.e("registerSgsEditorReceiver", e.toString());
                }
            }
        });


    }

    public void unregisterSgsEditorReceiver()
    {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null guard makes a repeated unregister, or one after onDestroy, do
                    // nothing.
                    if(sgsEditorReceiver != null)
                    {
                        mContext.unregisterReceiver(sgsEditorReceiver);
                        sgsEditorReceiver = null;
                    }
                }
                catch (Exception e) {
                    Log.e("unregisterSgsEditorReceiver", e.toString());
                }
            }
        });

    }

    public void sendSgsEditorBroadcast(JSONObject jsonObj)
    {
        try {
            Log.w("sendSgsEditorBroadcast", jsonObj.toString());
            Intent intent = new Intent(RECEIVER_NAME);
            // The JSON travels as a string extra named "data", so receivers must parse it back
            // into an object.
            intent.putExtra("data", jsonObj.toString());
            mContext.sendBroadcast(intent);
        }
        catch (Exception e) {
            Log.e("showSgsEditor", e.toString());
        }
    }

    public void test(){
        Log.w("test", "AAAAAAAAAAAAAAAAAAA");
    }

    /**
     * 按钮:修改开关!
     * */
    int mLocationButtonX = 0;
    Button mLocationButton = null;

    public void ClearInfo(){
        UnityBridge.clearInfo();
    }

    /**
     * bounds has the form "x;y;width;height" in pixels, such as "10;20;120;60". Fewer than four
     * fields or a non-integer field throws here on the caller's thread, since this method has no
     * try block.
     */
    public void createSetButton(String bounds){
        if(mLocationButton != null)
        {
            return;
        }
        String[] array = bounds.split(";");
        final int x = Integer.valueOf(array[0]);
        final int y =  Integer.valueOf(array[1]);
        final int width =  Integer.valueOf(array[2]);
        final int height =  Integer.valueOf(array[3]);

        mLocationButtonX = x;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {

                mLocationButton = createSetButton(x, y, width, height);
                mLocationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        JSONObject jsonObj = new JSONObject();
                        try {
                            // The click sends
                            // {"tag":false,"key":"EVENT_ACCESS_SYNC_RELOAD_CLICK"}; a
                            // JSONException is only printed, and the possibly partial object is
                            // still sent.
                            jsonObj.put("tag", false);
                            jsonObj.put("key", "EVENT_ACCESS_SYNC_RELOAD_CLICK");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The action result is reported first, then the bridge info is cleared,
                        // then the button removes itself, leaving the field null so a later
                        // createSetButton can succeed.
                        onActionResult(1001,jsonObj.toString());

                        ClearInfo();

                        ViewGroup father = (ViewGroup)mLocationButton.getParent();
                        if(father != null)
                        {
                            father.removeView(mLocationButton);
                        }
                        mLocationButton = null;
                    }
                });
            }
        });
    }

    public Button createSetButton(final int x,final int y,final int width,final int height){
        // The cast throws ClassCastException if the window's decor view is not a FrameLayout.
        FrameLayout win = (FrameLayout)((Activity)mContext).getWindow().getDecorView();
        Button button = new Button(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // With LEFT|TOP gravity, the margins put the button's top-left corner at (x, y), and width
        // and height replace WRAP_CONTENT. For "10;20;120;60" the button spans 10 to 130 across
        // and 20 to 80 down.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        button.setLayoutParams(layoutParams);
        // Adding the button as the last child of the decor view draws it above the existing
        // content.
        win.addView(button, layoutParams);

        button.setBackgroundResource(R.drawable.u_btn);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reports every activity result as handled, whatever the request code.
        return true;
    }
}
