/*
 * Passes messages between the Unity game and other components through Android broadcasts.
 * registerMutualCommunicateReceiver must be called first: it stores the Context that every send
 * uses and registers a MutualCommunicateBoradcast listening on BORADCAST_NAME. Outgoing calls are
 * wrapped as {"key","param"} JSON and broadcast on RECEIVER_NAME. Because that is a different
 * action, this process's own receiver does not pick up its own sends. Incoming payloads come back
 * through onMutualCommunicateResult, which hands them to a Unity object with UnitySendMessage.
 */
package com.calnelor.editor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppGameMutualCommunicate {
    private static String BORADCAST_NAME = "MC_TEST";
    private static String RECEIVER_NAME = "DEVICE_TEST";

    private static Context mContext;
    private static MutualCommunicateBoradcast mutualCommunicateReceiver;


    public static int GetEnvironment() {
        return UnityBridge.getEnv();
    }

    /**
     * Returns false while no receiver has been registered, since there is no Context to send with.
     * True only means the JSON was built; a failed send is just logged inside
     * sendMutualCommunicateBroadcast.
     */
    public static boolean onCallMutualCommunicate(String key, String param)
    {
        if (mContext == null)
            return false;
        try {
            JSONObject data = new JSONObject();
            data.put("key", key);
            data.put("param", param);
            sendMutualCommunicateBroadcast(data);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void exitSgsEditor()
    {
    }
    public static void onMutualCommunicateResult(String jString)
    {
        try {
            JSONObject jObject = new JSONObject(jString);
            String className = "SgsEditor.Manager";
            String funcName = "OnMutualCommunicate";
            // The target is overridden only when both keys are present. If either is missing, the
            // default SgsEditor.Manager.OnMutualCommunicate is used. The whole original string is
            // forwarded either way, not only the parsed fields.
            if(jObject.has("className") && jObject.has("funcName")){
                className = jObject.getString("className");
                funcName = jObject.getString("funcName");
            }

            UnityPlayer.UnitySendMessage(className, funcName, jString);
        } catch (Exception e) {
            Log.e("onMutualCommunicateResult", e.toString());
        }
    }

    public static void registerMutualCommunicateReceiver(Context mContext)
    {
        // Only the first call has any effect until the receiver is unregistered, so a later
        // Context passed in is ignored.
        if(mutualCommunicateReceiver != null)
            return;
        // The parameter shadows the field, so the class name is needed here. The Context is stored
        // even if registration below throws, so sends still work in that case.
        AppGameMutualCommunicate.mContext = mContext;
        try {
            IntentFilter filter = new IntentFilter(BORADCAST_NAME);
            mutualCommunicateReceiver = new MutualCommunicateBoradcast();
            // Only this app may send to the receiver: NOT_EXPORTED from Android 13, before that a
            // permission that only apps signed like this one hold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppGameMutualCommunicate.mContext.registerReceiver(mutualCommunicateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppGameMutualCommunicate.mContext.registerReceiver(mutualCommunicateReceiver, filter,
                        mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }catch (Exception e)
        {
            Log.e("registerMutualCommunicateReceiver",e.toString());
        }
    }

    public static void unregistermutualCommunicateReceiver()
    {
        try {
            if(mutualCommunicateReceiver != null){
                mContext.unregisterReceiver(mutualCommunicateReceiver);
                // Clearing the field lets a later register call create and register a new
                // receiver; the stored Context is kept.
                mutualCommunicateReceiver = null;
            }
        }catch (Exception e)
        {
            Log.e("unregistermutualCommunicateReceiver",e.toString());
        }
    }

    public static void sendMutualCommunicateBroadcast(JSONObject jObject)
    {
        try {
            // The payload travels as the string extra "data", which is the extra
            // MutualCommunicateBoradcast reads on the receiving side.
            Intent i = new Intent(RECEIVER_NAME);
            i.putExtra("data", jObject.toString());
            mContext.sendBroadcast(i);
        }catch (Exception e){
            Log.e("showMutualCommunicate",e.toString());
        }
    }


}
