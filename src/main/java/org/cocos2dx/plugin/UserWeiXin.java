/*
 * Connects the plugin user interface to the WeChat open SDK for login, payment, web and image
 * sharing, and mini-program launch. initSdk creates the static api only once, and most calls
 * return early while it is null. Each request is posted to the main thread. Results arrive later
 * in onWXResp, reached through the static instance, which dispatches on response type and reports
 * either loginSucess/loginFail or action codes. Image sharing rewrites the picture as a PNG in the
 * external cache and passes a FileProvider URI on Android 11 and later.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWeiXin extends PluginUserBase {
	/**
	 * Used only for this class's own log lines.
	 */
	private String tag = "UserWeiXin";
	/**
	 * Holds the authorization code from the login response, which getAccessToken returns.
	 */
	private String token;
	/**
	 * Set to true only by shareScreenToWX; the constructor and initSdk reset it to false.
	 */
	private boolean isSharing = false;
	/**
	 * Static, so every instance shares one registered API object, and it outlives any single
	 * instance.
	 */
	public static IWXAPI api;
	/**
	 * Points at the most recently constructed instance, so outside code can pass WeChat responses
	 * to onWXResp.
	 */
	public static UserWeiXin instance;
	/**
	 * Set only when this instance's initSdk creates api. On an instance built after api already
	 * exists, it stays null.
	 */
	private String appId;

	public UserWeiXin(Context context){
		super(context);
		this.isSharing = false;
        UserWeiXin.instance = this;
	}

	public boolean isWXAppInstalled () {
		// Returns false before initSdk has run.
		if (null == UserWeiXin.api) {
			return false;
		}
		return UserWeiXin.api.isWXAppInstalled();
	}

	@Override
	public void logout() {
	}

	@Override
    public void initSdk(Hashtable<String, String> userInfo) {

		Log.w(tag,"initSdk");
		// Later calls keep the first api and the appId it was registered with.
		if (UserWeiXin.api == null) {
			Log.w(tag,"initSdk need createNew api");

			appId = userInfo.get("appId");

			// The third argument false turns off the SDK's signature check.
			UserWeiXin.api = WXAPIFactory.createWXAPI(mActivity, appId, false);
			UserWeiXin.api.registerApp(appId);
		}

		this.isSharing = false;
	}
    
	@Override
	public void login() {
		// Without api it returns without reporting loginFail.
		if (null == UserWeiXin.api) {
			return;
		}

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
                SendAuth.Req req = new SendAuth.Req();
                // The result arrives later in onWXResp as response type 1.
                req.scope = "snsapi_userinfo";
                req.state = "none";
                req.openId = appId;
                UserWeiXin.api.sendReq(req);
			}
		});
	}

    /**
     * Reads the lowercase server keys into a PayReq. A missing key throws, the exception is
     * swallowed, and nothing is sent or reported. The payment result arrives in onWXResp as type
     * 5.
     */
    public void payForProduct(final JSONObject info){
    	PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					PayReq req = new PayReq();
					req.appId = info.getString("appid");
					req.partnerId = info.getString("partnerid");
					req.prepayId = info.getString("prepayid");
					req.nonceStr = info.getString("noncestr");
			        req.timeStamp = info.getString("timestamp");
			        req.packageValue = info.getString("package");
			        req.sign = info.getString("sign");
				 	UserWeiXin.api.sendReq(req);
				 	
				 	} catch (Exception e) {
	
				 	}
			}
		});
	   
    }

	@Override
	public String getAccessToken() {
		return this.token;
	}
	
	public void Pay(){
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				PayReq req = new PayReq();       
        		UserWeiXin.api.sendReq(req);
			}
		});
	}

	public void shareToWX(final JSONObject newParam) {
		if (null == UserWeiXin.api) {
			return;
		}

		Log.w(tag, "shareToWX param" + newParam.toString());

		// Keys are read before posting, so a missing key is logged here and nothing is posted.
		try {
			final String title = newParam.getString("title");
			final String desc = newParam.getString("desc");
			final String url = newParam.getString("url");
			final boolean tofriend = newParam.getBoolean("tofriend");
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = desc;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction id is "webpage" followed by the current time in
					// milliseconds.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// tofriend true targets WXSceneSession; false targets WXSceneTimeline.
					if (tofriend) {
						req.scene = SendMessageToWX.Req.WXSceneSession;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					UserWeiXin.api.sendReq(req);
				}
			});
		} catch (Exception e) {
			LogE("Exception in shareToWX", e);
		}
	}

	/**
	 * A null type yields just the millisecond timestamp.
	 */
	private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	public void onWXReq(BaseReq req) {
    }

	//处理微信的回调
	public void onWXResp(BaseResp resp) {
    	// Only types 1, 5, 2 and 19 are handled; responses of any other type are ignored.
    	int type = resp.getType();
  		if (type == 1) { // 登录回调
  			if (resp.errCode == 0) {
  				// The code is stored before loginSucess, so getAccessToken returns it inside the
  				// success callback.
  				this.token = ((SendAuth.Resp) resp).code;
				loginSucess();
  			} else {
				loginFail();
  			}
  		} else if (type == 5) { // 支付回调 
  			if (resp.errCode == 0) {
				UserWrapper.onActionResult(mAdapter, 2000001, "pay sucess!");
  			} else {
				UserWrapper.onActionResult(mAdapter, 2000002, "pay fail!");
  			}
        } else if (type == 2) { // 分享回调
            if (resp.errCode == 0) {			
	            // 分享成功
				UserWrapper.onActionResult(mAdapter, 10002, "share sucess!");
            } else {
				// Every non-zero errCode, including a cancel, is reported as 10003 here.
				UserWrapper.onActionResult(mAdapter, 10003, "share fail!");
            }
        } else if (type == 19) { // mini program launch callback
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            // extMsg is forwarded for both success and failure.
            String extraData = launchMiniProResp.extMsg;
            if (resp.errCode == 0) {
				UserWrapper.onActionResult(mAdapter, 30001, extraData);
            } else {
				UserWrapper.onActionResult(mAdapter, 30002, extraData);
            }
        }
    }

	/**
	 * Unlike shareToWX, keys are read inside the runnable. A JSONException there is printed and
	 * nothing is reported.
	 */
	public void shareScreenToWX(final JSONObject newParam) {
		if (null == UserWeiXin.api) {
			return;
		}

		Log.w(tag, "shareScreenToWX param" + newParam.toString());

		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try{
						String path = newParam.getString("path");
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						// A path that cannot be decoded ends the share silently.
						if (bitmap == null) {
							return;
						}
						String fileName = null;
						if (newParam.has("fileName")) {
							fileName = newParam.getString("fileName");
						}
						String filePath = saveImageToGallery(bitmap, fileName);
						boolean tofriend = newParam.getBoolean("tofriend");
						File curFile = new File(filePath);
						if (!curFile.exists()) {
							return;
						}
						isSharing = true;
						WXImageObject imageObject = new WXImageObject();
						// A FileProvider content URI is used when checkAndroidNotBelowR holds,
						// otherwise a plain file path.
						if (checkAndroidNotBelowR()){
							// getUriForFile needs a provider registered under the authority that
							// getFileUri builds, or FileProvider throws.
							imageObject.setImagePath(getFileUri(mContext, curFile));
						} else {
							imageObject.setImagePath(filePath);
						}

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imageObject;
						// The thumbnail is decoded again from the saved PNG and scaled to exactly
						// 150 by 150 regardless of aspect ratio. The unscaled bitmap is recycled
						// once the copy exists.
						Bitmap thumbBmp = BitmapFactory.decodeFile(filePath);
						Bitmap scaledBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
						thumbBmp.recycle();
						msg.setThumbImage(scaledBmp);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (tofriend) {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						} else {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						}
						UserWeiXin.api.sendReq(req);
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			LogE("Exception in shareScreenToWX", e);
		}
	}

	/**
	 * Returns null for a null or missing file.
	 */
	public String getFileUri(Context context, File file) {
		if (file == null || !file.exists()) {
			return null;
		}

		String authority = context.getPackageName() + ".wechatShare";
		Uri uri = FileProvider.getUriForFile(context, authority, file);
		// Read permission on the URI goes to the package com.tencent.mm, so WeChat can open the
		// file.
		context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return uri.toString();
	}

	private boolean checkAndroidNotBelowR(){
		// True on API level 30 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * Compresses to JPEG at quality 100. The input is recycled only when needRecycle is true;
	 * errors while closing the stream are printed.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same as the QQ version: writes a PNG into the external cache, defaults the name to
	 * "share.png", and returns the path even if writing failed.
	 */
	public String saveImageToGallery(Bitmap bmp, String fileName) {
		String path = "" + mContext.getExternalCacheDir();
		File appDir = new File(path);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		if (fileName == null)
			fileName = "share.png";
		File file = new File(appDir, fileName);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path + "/" + fileName;
	}

	/**
	 * Returns true as soon as the request is posted, before any keys are read. It returns false
	 * only when api is null. The launch result arrives in onWXResp as type 19.
	 */
	public boolean gotoMiniProgram(final JSONObject newParam) {
		if (null == UserWeiXin.api) {
			return false;
		}

		Log.w(tag, "gotoMiniProgram param" + newParam.toString());

		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try{
						String userName = newParam.getString("userName");
						String path = newParam.getString("path");
						boolean debug = newParam.getBoolean("debug");

						WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
						req.userName = userName;
						req.path = path;
						// debug true selects the preview build of the mini program; false selects
						// the release build.
						if (debug) {
							req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
						} else {
							req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
						}
						UserWeiXin.api.sendReq(req);
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			LogE("Exception in gotoMiniProgram", e);
		}

		return true;
	}
}
