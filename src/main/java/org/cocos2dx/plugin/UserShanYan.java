/*
 * Wraps a one-key phone-number login SDK. initSdk starts SDK init on the main thread, and when
 * init reports 1022 it fetches phone info ahead of time, storing the number, carrier and raw JSON
 * and reporting 20001 or 20002. login and startAuthentication each store a token parsed from their
 * result and report loginSucess or loginFail. All SDK calls are posted to the main thread, and the
 * fields stay null until the matching callback fills them.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.AuthenticationExecuteListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONObject;

public class UserShanYan extends PluginUserBase implements PluginListener {
	/**
	 * phoneNumber, telecom and phoneInfo are written only by the success branch of
	 * preGetPhonenumber.
	 */
	private String phoneNumber;
	private String telecom;
	private String phoneInfo;
	/**
	 * Written by login on code 1000 and by startAuthentication on code 2000; the last one to
	 * succeed wins.
	 */
	private String token;

	public UserShanYan(Context context){
		super(context);
		// Registers for lifecycle and activity-result callbacks, none of which do any work in this
		// class.
		PluginWrapper.addListener(this);
		TAG = "UserShanYan";
	}

	@Override
	public void onStart(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void initSdk(Hashtable<String, String> userInfo) {
		final String appId = userInfo.get("appId");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				OneKeyLoginManager.getInstance().init(UserShanYan.mContext, appId, new InitListener() {
					@Override
					public void getInitStatus(int code, String result) {
						// Pre-fetch the phone number once init succeeded
						if (code == 1022) {
							preGetPhonenumber();
						}
					}
				});
			}
		});
		// Runs right after the init runnable is posted, so success is reported before the SDK init
		// or the phone prefetch has finished.
		initSucess();
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
					@Override
					public void getLoginTokenStatus(int code, String result) {
						// 注① 当接口调用结果码为1000时，可以放心获取token参数，用来一键登录使用；
						if (code == 1000) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// If the token key is missing, the exception is logged, token
								// keeps its old value, and loginSucess is still reported.
								token = jsonObject.getString("token");
							} catch (Exception e) {
								LogE("Exception in jsonObject", e);
							}
							loginSucess();
						} else {
							loginFail();
						}
					}
				});
			}
		});
	}

	@Override
	public void logout() {
	
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// No activity result is consumed here.
		return false;
	}

	@Override
	public String getAccessToken() {
		return token;
	}

	public String getNumber() {
		return phoneNumber;
	}

	public String getTelecom() {
		return telecom;
	}

	public String getPhoneInfo() {
		return phoneInfo;
	}

	/**
	 * Also public, so it can be called again after init. Any code other than 1022 forwards the raw
	 * result under 20002.
	 */
	public void preGetPhonenumber() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
					@Override
					public void getPhoneInfoStatus(int code, String result) {
						// 根据返回码的参数进行下一步的处理操作，code = 1022（取号成功）
						if (code == 1022) {
							// result 返回的是json串
							try {
								JSONObject jsonObject = new JSONObject(result);
								phoneNumber = jsonObject.getString("number");
								telecom = jsonObject.getString("telecom");
								// Assigned only after number and telecom are read. A missing
								// telecom key leaves phoneInfo unchanged, although phoneNumber has
								// already been updated.
								phoneInfo = result;
							} catch (Exception e) {
								LogE("Exception in jsonObject", e);
							}
							// 20001 is reported even when parsing the result failed.
							UserWrapper.onActionResult(mAdapter, 20001, result);
						} else {
							UserWrapper.onActionResult(mAdapter, 20002, result);
						}
					}
				});
			}
		});
	}

	/**
	 * Follows the same steps as login, but success is code 2000 instead of 1000.
	 */
	public void startAuthentication() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				OneKeyLoginManager.getInstance().startAuthentication(new AuthenticationExecuteListener() {
					@Override
					public void authenticationRespond(int code, String result) {
						if (code == 2000) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								token = jsonObject.getString("token");
							} catch (Exception e) {
								LogE("Exception in jsonObject", e);
							}
							loginSucess();
						} else {
							loginFail();
						}
					}
				});
			}
		});
	}
}
