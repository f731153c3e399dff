/*
 * Writes text to and reads text from the system clipboard through the activity's ClipboardManager.
 * Writes are posted to the main thread, while reads run on the caller's thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class DeviceUtilCopyAndPaste {

    private Context mContext;
    private Activity mActivity;

    public DeviceUtilCopyAndPaste(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void copyStr(final String copyStr){

        // Because the write is queued, a getCopyStr call made right after may still see the
        // previous clipboard text.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip;
                clip = ClipData.newPlainText(null, copyStr);
                cmb.setPrimaryClip(clip);
            }
        });
    }

    public String getCopyStr(){
        String pastStr = "";
        try{
            ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip;
            clip = cmb.getPrimaryClip();
            // An empty clipboard (null clip) or a first item with no text throws, and the catch
            // returns the empty default.
            if(clip.getItemCount() > 0){
                ClipData.Item item = clip.getItemAt(0);
                pastStr = item.getText().toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pastStr;
    }
}
