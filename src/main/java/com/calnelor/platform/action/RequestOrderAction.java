/*
 * Creates an order by POSTing JSON built from the caller's order map plus the shared base fields,
 * the login pid and PaymentInterface's ext. The endpoint is chosen like the login one, but from
 * PaymentInterface's IP list. On success the whole response becomes mData, and four server-issued
 * fields are written back into the same map the caller passed in.
 */
package com.calnelor.platform.action;

import android.content.Context;
import android.text.TextUtils;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SystemUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/** 
* @ClassName: RequestOrderAction 
* @Description: 创建订单api
 */
public class RequestOrderAction extends BaseAction {
	/**
	 * Holds the caller's own map rather than a copy, so values added in changeSuccessResult are
	 * visible to whoever supplied it. It is set only by putCustomData, which must run first.
	 */
	private Map<String, String> mOrder;
	
	public RequestOrderAction(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		// Same choice as the login URL: test host in "debug"; otherwise a random entry from a
		// non-empty list when the flag is set, else the release host.
		if(PlatformSdk.getInstance().getEvn().equals("debug")){
			//测试
			mUrl = PAYMENT_TEST_HOST;
		}else{
			//正式
			List<String> ips = PaymentInterface.getInstance().getAliYunIps();
			if(ips == null){
				//非阿里云服务
				mUrl = PAYMENT_RELEASE_HOST;
			}
			else if(ips.size() > 0 && PaymentInterface.getInstance().isAliYunFlag()){
				//阿里云
				if(ips.size() == 1)
					mUrl = "https://" + ips.get(0) + "/ymn/create";
				else{
					Random random = new Random();
					mUrl = "https://" + ips.get(random.nextInt(ips.size())) + "/ymn/create";
				}

			}
			else{
				//走普通域名
				mUrl = PAYMENT_RELEASE_HOST;
			}
		}
		return mUrl;
	}

	@Override
	public void putCustomData(Object... data) {
		try {
			/**保存所有订单参数 */
			mOrder = (Map<String, String>) data[0];
			/**构造json结构 */
			JSONObject json = new JSONObject();
			putBaseData(json);
			json.put("pid", UserInterface.getInstance().getThirdLoginMessage().getPid());
			json.put("ext", PaymentInterface.getInstance().getExt());
			
			JSONObject dataJson = new JSONObject();
			// org.json drops a key whose value is null, so order fields absent from the map are
			// left out of the request instead of being sent as null.
			dataJson.put("order_id", mOrder.get("order_id"));
			dataJson.put("product_id", mOrder.get("product_id"));
			dataJson.put("product_name", mOrder.get("product_name"));
			dataJson.put("product_price", mOrder.get("product_price"));
			dataJson.put("product_count", mOrder.get("product_count"));
			dataJson.put("role_id", mOrder.get("role_id"));
			dataJson.put("role_name", mOrder.get("role_name"));
			dataJson.put("role_grade", mOrder.get("role_grade"));
			dataJson.put("role_balance", mOrder.get("role_balance"));
			dataJson.put("server_id", mOrder.get("server_id"));
			dataJson.put("notify_url", mOrder.get("notify_url"));
			
			// An order whose "ext" equals the current environment, such as both being "debug", is
			// sent with ext {"debug":"1"}. A map without "ext" throws NullPointerException here,
			// and the body is not built.
			if (mOrder.get("ext").equals(PlatformSdk.getInstance().getEvn())) {
				/**ext与当前环境相同时，标记为调试订单*/
				JSONObject ext = new JSONObject();
				ext.put("debug", "1");//字符串格式
				dataJson.put("ext", ext);
			} else {
				String extContent = PaymentInterface.getInstance().getExtContent();
				String s = PaymentInterface.getInstance().parseObject(extContent);
				// A non-empty parseObject result must be valid JSON object text, or the
				// constructor throws and the body is not built. An empty result sends the map's
				// raw ext string instead.
				if (!TextUtils.isEmpty(s)) {
					JSONObject ext = new JSONObject(s);
					dataJson.put("ext", ext);
				} else
					dataJson.put("ext", mOrder.get("ext"));
			}
			json.put("data", dataJson);
			
			mRequestContent = json.toString();
		} catch (Exception e) {
			SystemUtils.showAllLog("解析支付json信息失败");
			e.printStackTrace();
		}
	}

	@Override
	protected void changeSuccessResult(JSONObject json) throws Exception {
		// Each getString throws if its field is missing, giving FAILURE with -1000. Fields copied
		// before the missing one stay in the map.
		mData = json;
		JSONObject data = json.getJSONObject("data");
		mOrder.put("trade_code", data.getString("trade_code"));
		mOrder.put("client_callback", data.getString("client_callback"));
		mOrder.put("platform_callback", data.getString("platform_callback"));
		mOrder.put("platform_notify_url", data.getString("platform_notify_url"));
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
