/*
 * Base for one-shot HTTP requests whose outcome is reported to observers. A subclass builds
 * mRequestContent in putCustomData, then beginDoRequest asks HttpAction to send it with this
 * object as the callback. onComplete or onError stores the result and runs run() on the UI thread
 * when the Context is an Activity; otherwise run() is called directly. run() parses the JSON and
 * notifies observers with SUCCESS, FAILURE or ERROR. Observers then read getData, getErrorCode,
 * getErrorMsg and getResExt, which hold the state of the last request.
 */
package com.calnelor.platform.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.common.SdkBaseInfo;
import com.calnelor.platform.common.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @ClassName: BaseAction 
* @Description: 请求Yoka Sdk服务的Action基类
 */
public abstract class BaseAction extends PlatformObservable implements
		ActionCallBack, Runnable {
	/**
	 * Written as a side effect of the subclass getUrl(); beginDoRequest sends to whatever this
	 * holds.
	 */
	protected String mUrl;

	/*yokasdk测试地址*/
	public static final String LOGIN_TEST_HOST = "http://login-test.sdk.example:80/v1/login";
	public static final String PAYMENT_TEST_HOST = "http://pay-test.sdk.example/ymn/create";
	/*yokasdk正式地址*/
	public static final String LOGIN_RELEASE_HOST = "https://login.sdk.example/v1/login";
	public static final String PAYMENT_RELEASE_HOST = "https://pay.sdk.example/ymn/create";

	public static final String LOGIN_ALIYUN_IP_HOST = "http://%S/v1/login";
	public static final String PAYMENT_ALIYUN_IP_HOST = "http://%S/ymn/create";


	/**服务器返回错误码，或返回数据解析异常*/
	public static final int FAILURE = 1;
	/**网络请求失败，没有返回数据*/
	public static final int ERROR = 2;
	/**请求成功*/
	public static final int SUCCESS = 0;
	/**表示返回消息是"OK"*/
	public static final String OK_MARK = "OK";
	/**
	 * Empty unless a subclass fills it or overrides getHeaders.
	 */
	protected Map<String, String> mHeaders = new HashMap<String, String>();
	protected HttpAction mHttpAction;
	/**保存返回的数据，通过{@link #getData()}获取*/
	protected Object mData;
	/**自定义返回错误码*/
	public int mErrorCode;
	/**自定义错误描述*/
	public String mErrorMessage;
	/**服务器返回消息*/
	public String mResponse;
	/**
	 * Also decides the callback thread: an Activity gets runOnUiThread, anything else runs inline.
	 */
	public Context mContext;
	/**请求内容（json字符串） */
	protected String mRequestContent;
	/**请求服务器返回扩展字段 */
	protected String mResExt;
	/**是否是阿里云请求*/
	public boolean isAliYunRequest;

	/**
	 * 根据请求类型，构造json字符串格式
	* @Title: putCustomData 
	* @Description: 实现本方法，将自定义请求参数添加进json，
     * 装配一段到mHttpAction.setPostRawContent中
	 */
	public abstract void putCustomData(Object... data);
	protected abstract String getUrl();
	protected abstract Map<String, String> getRequestGetData();
	protected abstract int getRequestType();
	/**
	 * 返回true，表示按阿里云请求处理返回数据，不检查code字段
	* @Title: getAliYunFlag
	 */
	protected abstract boolean getAliYunFlag();
	/**
	 * 解析服务器返回成功时解析内容，处理ext字段
	* @Title: changeSuccessResult
	 */
	protected abstract void changeSuccessResult(JSONObject json) throws Exception;
	
	public BaseAction(Context context) {
		this.mContext = context;
		mHttpAction = new HttpAction(mContext);
		isAliYunRequest = false;
	}
	
	/**
	 * Top-level keys carry app, channel and platform identity, and the nested "base" object
	 * carries device and version details. If a put throws, the remaining keys are skipped, and the
	 * caller keeps the partly filled object without knowing.
	 */
	protected void putBaseData(JSONObject json) {
		JSONObject baseJson = new JSONObject();
		try {
			json.put("appid", SdkBaseInfo.getSdkAppId());
			json.put("channel", SdkBaseInfo.getChannelId());
			json.put("package_id", SdkBaseInfo.getConfigId());
			json.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			json.put("platform_name", PlatformSdk.getInstance().getPlatformName());
			
			baseJson.put("group_id", SdkBaseInfo.getGroupId());
			baseJson.put("device_id", SdkBaseInfo.getDevice_id());
			baseJson.put("version_code", SdkBaseInfo.getVerCode());
			baseJson.put("version_name", SdkBaseInfo.getVerName());
			baseJson.put("device_mobile", SdkBaseInfo.getDevice_mobile());
			baseJson.put("device_network", SdkBaseInfo.getDevice_network());
			baseJson.put("device_os", SdkBaseInfo.getDevice_os());
			baseJson.put("device_os_version", SdkBaseInfo.getDevice_os_version());
			baseJson.put("device_pixel", SdkBaseInfo.getDevice_pixel());
			baseJson.put("device_type", SdkBaseInfo.getDevice_type());
			baseJson.put("device_version_code", SdkBaseInfo.getDevice_version_code());
			json.put("base", baseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	* @Title: getheaders
	* @Description: 构造请求头，可以根据需要继承BaseAction类进行更改
	 */
	protected Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void beginDoRequest() {
		// The return value is discarded on purpose. The call exists to set mUrl, which is the URL
		// sent when getRequestGetData returns null.
		getUrl();
		mHttpAction.setHeaders(getHeaders());
		// A null or empty body is not set, so putCustomData must have run successfully for a body
		// to go out.
		if (!TextUtils.isEmpty(mRequestContent)) {
			mHttpAction.setPostRawContent(mRequestContent);
		}
		if (getRequestGetData() != null) {
			// When query parameters exist, mUrl is replaced by the URL from getUrl() with the
			// parameters packed on by HttpAction.
			mUrl = mHttpAction.packGetUrl(getUrl(), getRequestGetData());
		}
		mHttpAction.doHttpAction(getRequestType(), mUrl, this);
	}
	
	protected String fromatUrl(String url, String ip) {
		return String.format(url, ip);
	}
	
	@Override
	public void onComplete(String response) {
		mResponse = response;
		// isYokaLogin defaults to false, so the observer path through run() is the normal one;
		// subclasses that return true handle the result in parseResponse instead.
		if (!isYokaLogin()) {
			if(mContext instanceof Activity)
				((Activity)mContext).runOnUiThread(this);
			else
				run();
		} else {
			parseResponse();
		}
	}

	/**
	 * 返回true时，请求结束后直接调用parseResponse，不走run
	* @Title: isYokaLogin
	 */
	protected boolean isYokaLogin() {
		return false;
	}


	public void parseResponse() {}

	@Override
	public void onError(int errCode, String msg) {
		mErrorCode = errCode;
		mErrorMessage = msg;
		// A null response is what makes run() report ERROR rather than try to parse.
		mResponse = null;
		if(!isYokaLogin()) {
			if(mContext instanceof Activity)
				((Activity)mContext).runOnUiThread(this);
			else
				run();
		} else {
			parseResponse();
		}
	}

	@Override
	public void run() {
		setChanged();
		if (mResponse != null) {
			// A plain "OK" body counts as success without any JSON parsing.
			if (mResponse.equals(OK_MARK)) {
				notifyObservers(SUCCESS);
				mResExt = OK_MARK;
				return;
			}
			SystemUtils.showAllLog(mResponse, true);
			try {
				JSONObject json = new JSONObject(mResponse);
				// When getAliYunFlag returns true, the "code" field is not checked and any
				// parsable JSON is treated as success.
				if (getAliYunFlag()) {
					changeSuccessResult(json);
					notifyObservers(SUCCESS);
				} else {
					// getInt throws if "code" is absent or not numeric, which lands in the catch
					// and reports FAILURE with -1000.
					int errorCode = json.getInt("code");
					// ext is stored before the code check, so it is available on failure as well
					// as on success.
					JSONObject ext = json.optJSONObject("ext");
					if (ext != null)
						mResExt = ext.toString();

					// For example, {"code":0,"data":{...}} reaches changeSuccessResult and
					// SUCCESS, while {"code":3,"msg":"x"} leaves mErrorCode 3 and mErrorMessage
					// "x" and reports FAILURE.
					if (errorCode == 0) {
						// 请求成功
						changeSuccessResult(json);
						notifyObservers(SUCCESS);
					} else {
						mErrorCode = errorCode;
						mErrorMessage = json.optString("msg");
						notifyObservers(FAILURE);
					}
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				// -1000 covers both malformed JSON and any exception thrown by a subclass's
				// changeSuccessResult.
				mErrorCode = -1000;
				mErrorMessage = "解析服务器数据异常";
				notifyObservers(FAILURE);
			} 
		} else {
			notifyObservers(ERROR);
		}
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorMsg() {
		return mErrorMessage;
	}

	/**直接强转为需要的类型即可*/
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// caller assigns the result.
		return (T) mData;
	}

	public String getResExt() {
		return mResExt;
	}
}
