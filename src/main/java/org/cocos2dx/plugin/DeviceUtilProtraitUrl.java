/*
 * Opens a web page in a portrait WebView activity from a JSON request carrying url, scheme and
 * title, passed on as Intent extras under the same names.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.plugin.WebView.WebViewPortraitActivity;
import org.json.JSONObject;

public class DeviceUtilProtraitUrl
{

	private Context mContext = null;
	private Activity mActivity = null;
	
	public DeviceUtilProtraitUrl(Context context, Activity activity)
	{
		this.mContext = context;
		this.mActivity = activity;
	}
	
	public void openUrl(JSONObject jsonObj) 
	{		
		try 
		{	
	    	// All three keys are required; getString throws when one is missing, and the catch
	    	// below only logs, so no activity starts.
	    	String url = jsonObj.getString("url");
	    	String scheme = jsonObj.getString("scheme");
	    	String title = jsonObj.getString("title");
            Intent intent = new Intent(mActivity, WebViewPortraitActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("scheme", scheme);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
		}
		catch (Exception e) 
		{
			Log.e("DeviceUtilProtraitUrl", e.toString());
		}
	}
}
