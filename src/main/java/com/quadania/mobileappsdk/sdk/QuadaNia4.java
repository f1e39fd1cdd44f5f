/*
 * Carries out the version 4 login and payment steps. convertAccount builds a GET to the v4 login
 * URL from device data, the channel, an optional promoter and ad id, and every non-empty extra
 * entry. On a code 0 reply it stores openid and token in the user info, builds a login message
 * with entity and sign when present, and reports to the listener and, by default, to ztBase.
 * payQuadaNia fills a payment request using the accid that login stored. A shared field holds the
 * progress dialog that dismiss closes.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class QuadaNia4 implements QuadaNiaListener{
	
	private ProgressDialog mProgress;

	@Override
	public int getCurrentVersion() {
		return 4;
	}

	@Override
	public String getPayUrl() {
		return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL;
	}

	@Override
	public String getConvertUrl() {
		// The v4 login address is the configured base with "/service/v2/login" appended.
		return ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/v2/login";
	}

	@Override
	public void convertAccount(final Activity mActivity, final IZTLibBase ztBase,  
			final HashMap<String, Object> extraMap, final HashMap<String, Boolean> controlSuccessMap,
			final ZTConvertSimple listener) {
		ZTLog.d("convertAccount", "开始登陆。。。");

		final RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())){
			params.put("adapter", IZTLibBase.getInstance().getAdapter());
		}
		params.put("channel_id", String.valueOf(IZTLibBase.getInstance().getPlatform()));   //根据渠道设置
		params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));	                    //[游戏产品ID]
		// Fixed value asking the server for both verification methods.
		params.put("verify_type","offline_sign,http_token");
		params.put("os_type", "android");  
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());               //设备型号
		params.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());                  //设备IMEI
		// The ad id is read here but added only after the promoter id, and only when non-null.
		String adId = IZTLibBase.getUserInfo().get("config.ad_id");
		System.out.println("测试数据-----" + params.toString());
		
		// The promoter utility is initialised before its id is read. An empty id is left out of
		// the request.
		ZTPromoterUtils.getInstance().init();
		String promoterId = ZTPromoterUtils.getPromoterId();
		if(!TextUtils.isEmpty(promoterId)){
			params.put("promoter_id", promoterId);
		}
		if (adId != null) {
			params.put("ad_id", adId);
		}
		// Unlike version 3, extra entries are copied under their own names with no renaming of
		// "token" or "openid". A null value is sent as the text "null".
		if(extraMap != null && extraMap.size() > 0){
			for(String key:extraMap.keySet()){
				if (!TextUtils.isEmpty(""+extraMap.get(key))){
					params.put(key, ""+extraMap.get(key));
				}
			}
		}

		ZTLog.d("convertAccount", "请求参数：" + params.toString());

		AsyncHttpClient client = new AsyncHttpClient();

		// The dialog appears only with a non-null controlSuccessMap lacking "isVisiableProgress".
		// A failure to show it is logged and ignored.
		if(controlSuccessMap != null){
			if(!controlSuccessMap.containsKey("isVisiableProgress")){
				try{
					ZTLog.d("convertAccount ", " mProgress 是否在主线程： " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
					mProgress = ZTProgressUtil.show(mActivity, "", "登录中...");
					ZTLog.d("convertAccount ", " mProgress success ");
				}catch(Exception e){
					ZTLog.d("convertAccount ", " mProgress exception");
				}
			}
		}

		client.get(getConvertUrl(), params, new AsyncHttpResponseHandler(){  

			@Override  
			public void onSuccess(String response) {  
				// Any exception, including a null or non-JSON body, is logged and passed to the
				// listener's onFailure.
				try {  
					// The dialog is closed before parsing, so it also closes when the body is bad.
					dismiss(mActivity);
					JSONObject jsonObject = new JSONObject(response);									
					ZTLog.d("convertAccount ", "response: " + response);

					// A missing "code" stays -1 and is reported through the code overload of
					// onSuccess.
					int code = -1;
					if(jsonObject.has("code")) {
						code = jsonObject.getInt("code");
					}

					if (code == 0) { 
						ZTSDK sdk = ParseJson.parseJson4(jsonObject); 
						// accid and token are always overwritten here, and payQuadaNia later sends
						// this accid as openid.
						IZTLibBase.getUserInfo().set("accid", sdk.openid);
						IZTLibBase.getUserInfo().set("token", sdk.token);
						// Passing "account" in controlSuccessMap keeps the stored account
						// unchanged.
						if(controlSuccessMap == null || !controlSuccessMap.containsKey("account")){
							ZTLog.d("convertAccount", "convertAccount accout put value...");
							ZTSharedPrefs.putPair(mActivity, "account", sdk.account);
						}

						ZTMessage msg = new ZTMessage();
						msg.errcode = 0;
						msg.put("action", "login");
						msg.put("channel", IZTLibBase.getInstance().getPlatform());
						msg.put("accid", sdk.openid);
						msg.put("account", "默认账号");
						msg.put("token", sdk.token);
						// Entity and sign are forwarded only when the reply contains them.
						// getJSONObject throws if "entity" is not an object, which goes to
						// onFailure.
						if(jsonObject.has("entity")) {
							JSONObject entity = jsonObject.getJSONObject("entity");
							msg.put("entity", entity);
						}
						if(jsonObject.has("sign")) {
							String sign = jsonObject.getString("sign");
							msg.put("sign", sign);
						}
						try {
							msg.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
						} catch (Exception ee) {
						}
						msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
						msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
						msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
						// By default the listener runs first and then ztBase.sendMessage(1, msg).
						// With "send_message" set, the message is only attached to sdk.message.
						if(controlSuccessMap == null || !controlSuccessMap.containsKey("send_message")){
							if(listener != null){
								listener.onSuccess(sdk, ztBase);
							}
							ztBase.sendMessage(1, msg);
						}else{
							sdk.message = msg;
							if(listener != null){
								listener.onSuccess(sdk, ztBase);
							}
						}                     					
						ZTLog.e("convertAccount", "登陆成功，发送ZTGAME_LOGIN成功信息 ");
					} else { 
						if(listener != null){
							listener.onSuccess(code, ztBase);
						}
						ZTLog.e("convertAccount", "登陆失败，发送ZTGAME_LOGIN失败信息： " + jsonObject.toString());
					}  
				} catch (Exception e) {  
					e.printStackTrace();  
					ZTLog.e("convertAccount", "登陆异常： " + e.getMessage());
					if(listener != null){
						listener.onFailure(e, response, ztBase);
					}
				}  
			}

			@Override  
			public void onFailure(Throwable error, String content) {  
				// The dialog is closed before the listener hears of the failure.
				dismiss(mActivity);
				if(listener != null){
					listener.onFailure(error, content, ztBase);
				}
				ZTLog.e("convertAccount", "登陆失败");
			}  
		});  
	}

	@Override
	public void payQuadaNia(Activity mActivity, final RequestParams params, final int getPlatform, 
			final ZTPayInfo payInfo, final ZTUserInfo userInfo, final IZTLibBase libBase) {
		if(!TextUtils.isEmpty(libBase.getAdapter())){
			params.put("adapter", libBase.getAdapter());
		}
		params.put("channel_id", String.valueOf(getPlatform));
		params.put("openid", userInfo.get("accid"));
		params.put("os_type", "android");  
		String adId = IZTLibBase.getUserInfo().get("config.ad_id");
		if (adId != null) {
			params.put("ad_id", adId);
		}
		params.put("server_name", userInfo.get("zoneName"));
		params.put("character", userInfo.get("charname"));
		if(payInfo.getToken() != null){
			params.put("vendor_access_token", payInfo.getToken());
		}
	}

	/**
	 * Does nothing when the activity is null or finishing, and swallows any exception from
	 * dismissing.
	 */
	private void dismiss(Activity a){		
		if(mProgress != null) {
			try {
				if(a != null && !a.isFinishing()) {
					mProgress.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}

}
