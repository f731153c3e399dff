/*
 * Holds a context and an activity for resource picking, with no behavior beyond storing them.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

public class DeviceUtilResourcePicker
{
	private Activity mActivity = null;
	private Context mContext = null;
	
	public DeviceUtilResourcePicker(Context context, Activity activity)
	{
		this.mContext = context;
		this.mActivity = activity;
	}
}
