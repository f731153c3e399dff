/*
 * Bridges the game's device requests to three helpers: photo picking, clipboard copy and paste,
 * and portrait web pages. The constructor builds the helpers, stores itself in the static
 * m_instance and registers as a PluginListener so activity callbacks reach it. onActivityResult
 * hands results to the photo picker, whose outcomes return to the game through onActionResult.
 * Launch-intent Uris from onStart or onNewIntent are stored in DeviceUtil and delivered once by
 * checkIntentData, which initSdk also calls so data stored before setup still reaches the game.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.cocos2dx.plugin.util.UtilCallbackCodeDefined;
import org.cocos2dx.plugin.util.UtilSupportDefined;
import org.json.JSONObject;

public class PluginDeviceHelper extends PluginUserBase implements PluginListener
{
	public static PluginDeviceHelper m_instance = null;
	
	private DeviceUtilPhotoPicker util_picker = null;
	private DeviceUtilCopyAndPaste util_copy = null;
	private DeviceUtilProtraitUrl   util_protraiturl = null;
	
    /**
     * Returns the most recently constructed instance, or null before any construction.
     */
    public static PluginDeviceHelper shareInstance()
	{
		return m_instance;
	}
    
    public PluginDeviceHelper(Context context)
    {
    	super(context);
    	util_picker = new DeviceUtilPhotoPicker(this, context, mActivity);
    	util_copy = new DeviceUtilCopyAndPaste(context, mActivity);
    	util_protraiturl = new DeviceUtilProtraitUrl(context, mActivity);
    	
    	TAG = "PluginDeviceHelper";
        m_instance = this;
        PluginWrapper.addListener(this);
    }
    
    @Override
	public void initSdk(Hashtable<String, String> profileInfo) {
    	// Values are comma-separated lists, e.g. "jpg,png" becomes ["jpg", "png"]; spaces are not
    	// trimmed, so "jpg, png" stores " png", which a lowercased extension never equals.
    	String fileTypes = profileInfo.get("fileTypes");
    	String imgTypes = profileInfo.get("imgTypes");
    	String videoTypes = profileInfo.get("videoTypes");
		String thumbnailPath = profileInfo.get("thumbnailPath");
		
		if (fileTypes != null)
			util_picker.setSupportFileTypes(fileTypes.split(","));
		if (imgTypes != null)
			util_picker.setSupportImgFileTypes(imgTypes.split(","));
		if (videoTypes != null)
			util_picker.setSupportVideFileTypes(videoTypes.split(","));
		if (thumbnailPath != null)
			util_picker.setThumbnailPath(thumbnailPath);
		
		// Delivers any intent data that arrived before the SDK was initialised.
		checkIntentData();
	}
	
	public void onActionResult(int ret, String msg)
	{
		UserWrapper.onActionResult(mAdapter, ret, msg);
	}
    
	//test for support
    public boolean isSupportFunc(JSONObject jsonObj)
    {
    	try {
	    	// A missing funcName key throws and is reported as unsupported.
	    	String funcName = jsonObj.getString("funcName");
	    	return UtilSupportDefined.isSupport(funcName);
    	}
    	catch (Exception ex) {
    		return false;
    	}
    }
    
    //read data from cocos2dx, save it to the clipboard
    public void copyStrFromGame(JSONObject jsonObj)
    {
    	// Failures, such as a missing copyStr key, are dropped without any callback.
    	try {
	    	String str = jsonObj.getString("copyStr");
	    	util_copy.copyStr(str);
    	}
    	catch (Exception ex) {
    	}
    }
    
    //get data from the clipboard
    public String getCopyStrFromGame()
    {
    	return util_copy.getCopyStr();
    }
    
    //open album to get picture
    public void openPhoto(JSONObject jsonObj)
    {
    	try {
	    	// Values arrive as strings and are parsed as floats; a missing or non-numeric one is
	    	// logged and the picker is not opened.
	    	float w = Float.valueOf(jsonObj.getString("width"));
	    	float h = Float.valueOf(jsonObj.getString("height"));
	    	float limit = Float.valueOf(jsonObj.getString("limit"));
	    	
	    	util_picker.openPhoto(w, h, limit);
    	}
		catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
    }
    
    //open url
    public void openPortraitUrl(JSONObject jsonObj)
    {
    	util_protraiturl.openUrl(jsonObj);
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	// Every request code is forwarded, and the picker itself ignores codes other than its own;
    	// the method returns true regardless.
    	util_picker.onActivityResult(requestCode, resultCode, data);
    	return true;
    }
    
    @Override
    public void onDestroy() {
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Stores the Uri string and delivers it at once; onStart does the same.
		Uri uri = intent.getData();
	    if(null!=uri) {
	    	DeviceUtil.shareInstance().setIntentData(uri.toString());
	    	checkIntentData();
	    }
	}
	
	@Override
	public void onStart(Intent intent) {
		Uri uri = intent.getData();
	    if(null!=uri) {
	    	DeviceUtil.shareInstance().setIntentData(uri.toString());
	    	checkIntentData();
	    }
	}
	
	public void checkIntentData()
	{
		// Sends stored data with CODE_INTENT_DATA and then clears it to "", so the same data is
		// delivered only once.
		String data = DeviceUtil.shareInstance().getIntentData();
		if (data!=null && data.length()>0) {
			onActionResult(UtilCallbackCodeDefined.CODE_INTENT_DATA, data);
	    	DeviceUtil.shareInstance().setIntentData("");
		}
	}
}
