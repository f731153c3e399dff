/*
 * Connects the plugin user interface to the Tencent QQ SDK for login, sharing and profile lookup.
 * initSdk creates mTencent on the main thread, and most later calls depend on it. Login results
 * come back through onActivityResult, which sends login request codes to loginListener; on success
 * it stores the open id, token and expiry and then reports loginSucess. Both share methods report
 * through shareListener, and reqUserInfo sends its profile result through mHandler, which the
 * constructor creates on the main thread.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.plugin.extend.PluginUserBase;
import org.json.JSONObject;

public class UserQQ extends PluginUserBase implements PluginListener {
	/**
	 * Stays null until the runnable posted by initSdk runs. Login, logout, the getters and the
	 * share calls use it directly, so initSdk must run first; only onActivityResult and
	 * reqUserInfo check it for null.
	 */
	private Tencent mTencent;
	/**
	 * Holds the expiry string exactly as received, from either the login response or
	 * setOpenIdAndAccessToken; null until one of them succeeds.
	 */
	private String mTokenExpires;
	/**
	 * Receives the user-info response posted by reqUserInfo's listener and handles it on the main
	 * thread.
	 */
	private Handler mHandler;

	public UserQQ(Context context){
		super(context);
		// Registering as a PluginListener is how onActivityResult gets called, which the QQ login
		// result depends on.
		PluginWrapper.addListener(this);
		TAG = "UserQQ";

		// The handler must be created on the main thread
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				initUIHandle();
			}
		});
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
		// mTencent is assigned later on the main thread, and initSucess is reported only then.
		final String appId = userInfo.get("appId");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The SDK instance is built with the application context rather than the activity.
				mTencent = Tencent.createInstance(appId, UserQQ.mActivity.getApplicationContext() );
				// Runs only after mTencent is assigned, so a caller reacting to init success can
				// call login at once.
				initSucess();
			}
		});
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The login result does not come back here; it arrives through onActivityResult
				// and goes to loginListener.
				mTencent.login(UserQQ.mActivity, "all", loginListener);
			}
		});
	}

	@Override
	public void logout() {
		// Unlike login, this runs on the calling thread.
		mTencent.logout(UserQQ.mActivity);
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		// The open id stored by initOpenidAndToken or setOpenIdAndAccessToken serves as the
		// session id.
		return mTencent.getOpenId();
	}

	@Override
	public String getAccessToken() {
		return mTencent.getAccessToken();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initSdk has created the instance are ignored.
        if (mTencent == null) {
            return false;
        }
        // Login request codes go to the login listener, everything else to the generic one
        if (requestCode != 11101 && requestCode != 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, otherListener);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
		// Returns false in both branches, whether or not the SDK handled the result.
		return false;
	}

    /**
     * An error, a null response or an empty JSON object ends in loginFail; a cancel reports
     * nothing.
     */
    private IUiListener loginListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
			loginFail();
        }

        @Override
        public void onComplete(Object ret) {
            if (ret == null) {
                loginFail();
                return;
            }
            JSONObject jsonObj = (JSONObject) ret;
            // For example, a response of {} has length 0 and counts as a failed login.
            if (jsonObj != null && jsonObj.length() == 0) {
				loginFail();
                return;
            }
			// Credentials are stored before loginSucess, so getters called from the success
			// callback already see them. If a field is missing, nothing is stored but loginSucess
			// is still reported.
			initOpenidAndToken(jsonObj);
			loginSucess();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Both shareToQQ and shareScreenToQQ use this listener: an error reports 10001, completion
     * 10002 and a cancel 10003.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
			UserWrapper.onActionResult(mAdapter, 10001, "share error");
        }

        @Override
        public void onComplete(Object response) {
			UserWrapper.onActionResult(mAdapter, 10002, "share succ");
        }

        @Override
        public void onCancel() {
			UserWrapper.onActionResult(mAdapter, 10003, "share cancel");
        }
    };

    /**
     * Catches results for request codes other than the two login codes and ignores them.
     */
    private IUiListener otherListener = new IUiListener() {
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onCancel() {
        }
    };

	/**
	 * All three values must be non-empty before any are applied. A missing key throws
	 * JSONException, which is swallowed and leaves the previous credentials in place.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)){
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
				mTokenExpires = expires;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Restores a session from caller-supplied keys openId, accessToken and expires, which differ
     * from the login response's keys. All three are read before anything is set, so a missing key
     * changes nothing and is only logged.
     */
    public void setOpenIdAndAccessToken(JSONObject jsonObject) {
        try {
            String openId = jsonObject.getString("openId");
            String accessToken = jsonObject.getString("accessToken");
			String expires = jsonObject.getString("expires");
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(accessToken, expires);
			mTokenExpires = expires;
        } catch (Exception e) {
			LogE("Exception in shareToQQ", e);
        }
    }

	/**
	 * Returns null until credentials have been stored by either path.
	 */
	public String getAccessTokenExpires() {
		return mTokenExpires;
	}

	/**
	 * A missing title, desc, url, imageUrl or tofriend key throws inside the runnable; it is
	 * logged and nothing is shared or reported.
	 */
	public void shareToQQ(final JSONObject newParam) {
		Log.w(TAG, "shareToQQ param" + newParam.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bundle params = new Bundle();
					String title = newParam.getString("title");
					String desc = newParam.getString("desc");
					String url = newParam.getString("url");
					String imageUrl = newParam.getString("imageUrl");
					boolean tofriend = newParam.getBoolean("tofriend");
					// desc is sent under "summary" and url under "targetUrl". tofriend true sets
					// cflag 6, false sets 1.
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", desc);
					params.putString("targetUrl", url);
					params.putString("imageUrl" , imageUrl);
					if (tofriend) {
						params.putInt("cflag", 6);
					} else {
						params.putInt("cflag", 1);
					}
					mTencent.shareToQQ(UserQQ.mActivity, params, shareListener);
				} catch (Exception e) {
					LogE("Exception in shareToQQ", e);
				}
			}
		});
	}

	public void reqUserInfo() {
		// Does nothing, and sends no callback, when there is no instance or the session is not
		// valid.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onComplete(final Object response) {
					// what 0 is the only value handleMessage acts on.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				@Override
				public void onCancel() {
				}
			};
			UserInfo info = new UserInfo(UserQQ.mActivity, mTencent.getQQToken());
			info.getUserInfo(listener);
		}
	}

	/**
	 * Decodes the image at path, writes it again as a PNG in the external cache through
	 * saveImageToGallery, and shares that local file.
	 */
	public void shareScreenToQQ(final JSONObject newParam) {
		Log.w(TAG, "shareScreenToQQ param" + newParam.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = newParam.getString("path");
					String name = newParam.getString("name");
					boolean tofriend = newParam.getBoolean("tofriend");

					String fileName = null;
					// fileName is optional; null makes saveImageToGallery use "share.png".
					if (newParam.has("fileName")) {
						fileName = newParam.getString("fileName");
					}

					Bitmap bitmap = BitmapFactory.decodeFile(path);
					String filePath = saveImageToGallery(bitmap, fileName);
					File curFile = new File(filePath);
					// If no file exists at the returned path, it returns without sharing or
					// reporting anything.
					if (!curFile.exists()) {
						return;
					}
					final Bundle params = new Bundle();
					params.putString("imageLocalUrl", filePath);
					params.putString("appName", name);
					params.putInt("req_type", 5);
					if (tofriend) {
						params.putInt("cflag", 6);
					} else {
						params.putInt("cflag", 1);
					}
					mTencent.shareToQQ(UserQQ.mActivity, params, shareListener);
				} catch (Exception e) {
					LogE("Exception in shareToQQ", e);
				}
			}
		});
	}

	/**
	 * Writes bmp as a PNG at quality 100 into the external cache directory. An IOException is only
	 * printed and the path is still returned, so callers must check the file exists. With a null
	 * name the result is "<cache dir>/share.png".
	 */
	public String saveImageToGallery(Bitmap bmp, String fileName) {
		String path = "" + mContext.getExternalCacheDir();
		File appDir = new File(path);
		if (!appDir.exists()) {
			// mkdir creates only the last directory level.
			appDir.mkdir();
		}
		if (fileName == null) {
			fileName = "share.png";
		}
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
     * pkgstr is a semicolon-separated list of package names, so "a;b" checks for a and b. Returns
     * true as soon as any installed package name exactly equals one entry.
     */
    public boolean isQQAppInstalled(String pkgstr) {
        String[] pkgarr = pkgstr.split(";");
        List<PackageInfo> pkgs = mContext.getPackageManager().getInstalledPackages(0);
        if (pkgs != null) {
            for (int i = 0; i < pkgs.size(); ++i) {
                String pkgNameTmp = pkgs.get(i).packageName;
                for (int j = 0; j < pkgarr.length; ++j) {
                    if (pkgNameTmp.equals(pkgarr[j])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A Handler built without a Looper binds to the current thread's Looper, so this must run on
     * the main thread, as the constructor arranges.
     */
    private void initUIHandle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				if (msg.what == 0) {
					JSONObject response = (JSONObject)msg.obj;
					// Only a response that contains a nickname is reported, under action 100, as
					// its JSON text; any other response is dropped.
					if (response.has("nickname")) {
						UserWrapper.onActionResult(mAdapter, 100, response.toString());
					}
				}
			}
		};
	}
}
