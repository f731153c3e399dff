/*
 * Sends the login request as a JSON POST. The body holds the shared base fields, UserInterface's
 * ext and the caller's first argument. getUrl picks a test, release or IP-based endpoint from the
 * environment and UserInterface's IP list. On success the response's "data" object becomes mData,
 * and an object-valued "ext" becomes mResExt.
 */
package com.calnelor.platform.action;

import android.content.Context;

import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SystemUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/** 
* @ClassName: RequestLoginAction 
*/
public class RequestLoginAction extends BaseAction {

	public RequestLoginAction(Context context) {
		super(context);

	}

	@Override
	protected String getUrl() {
		if(PlatformSdk.getInstance().getEvn().equals("debug")){
			//测试
			mUrl = LOGIN_TEST_HOST;
		}else{
			//正式
			List<String> ips = UserInterface.getInstance().getAliYunIps();
			if(ips == null){
				//非阿里云服务
				mUrl = LOGIN_RELEASE_HOST;
			}
			else if(ips.size() > 0 && UserInterface.getInstance().isAliYunFlag()){
				//阿里云
				if(ips.size() == 1)
					mUrl = "https://" + ips.get(0) + "/v1/login";
				else{
					Random random = new Random();
					mUrl = "https://" + ips.get(random.nextInt(ips.size())) + "/v1/login";
				}

			}
			else{
				//走普通域名
				mUrl = LOGIN_RELEASE_HOST;
			}
		}
		return mUrl;
	}

	@Override
	public void putCustomData(Object... data) {
		try {
			/**构造json结构 */
			JSONObject json = new JSONObject();
			putBaseData(json);
			json.put("ext", UserInterface.getInstance().getExt());
			// Calling with no arguments throws here; the error is only logged, and mRequestContent
			// stays unset, so the request then goes out without a body.
			json.put("data", formatType(data[0]));
			mRequestContent = json.toString();
		} catch (Exception e) {
			SystemUtils.showAllLog("登录json出错");
			e.printStackTrace();
		}
	}

	@Override
	protected void changeSuccessResult(JSONObject json) throws Exception {
		/**添加 渠道标识*/
		json.put("platform_id", PlatformSdk.getInstance().getPlatformId());
		json.put("platform_name", PlatformSdk.getInstance().getPlatformName());
		// getJSONObject throws if "data" is missing or not an object, and run() turns that into
		// FAILURE with -1000.
		mData = json.getJSONObject("data");
		// Only an object-valued ext overrides what run() already stored; any other type leaves
		// that value in place.
		if (json.opt("ext") instanceof JSONObject) {
			mResExt = json.getJSONObject("ext").toString();
		}
		
	}

	/**
	 * A string that parses as a JSON object is nested as an object rather than a quoted string:
	 * "{\"a\":1}" becomes {"a":1}, while "abc" stays "abc". Non-strings pass through unchanged.
	 */
	private Object formatType(Object object) {
		if (object instanceof String)
			try {
				return new JSONObject(String.valueOf(object));
			} catch (Exception e) {
				return object;
			}
		return object;
			
	}

	@Override
	protected boolean getAliYunFlag() {
		return false;
	}
	@Override
	protected Map<String, String> getRequestGetData() {
		return null;
	}

	@Override
	protected int getRequestType() {
		return HttpAction.TYPE_POST;
	}

}
