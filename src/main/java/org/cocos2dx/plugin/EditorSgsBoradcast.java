/*
 * Receives a broadcast and forwards its "data" string extra to the PluginEditor singleton with
 * result code 1001; broadcasts without that extra, or arriving when no editor instance exists, are
 * ignored.
 */
package org.cocos2dx.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EditorSgsBoradcast extends BroadcastReceiver
 {
  @Override
  public void onReceive(Context context, Intent intent) {
   String msg = intent.getStringExtra("data");
   if ( msg != null)
   {
    Log.i("EditorSgsBoradcast", "Received message: " + msg);

    PluginEditor inst = PluginEditor.shareInstance();
    if ( null != inst )
    {
     inst.onActionResult( 1001, msg);
    }
   }
  }
 }
