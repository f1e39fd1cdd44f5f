/*
 * Carries out the version 3 login and payment steps. convertAccount sends device, channel and
 * caller fields as a GET to the v3 login URL and shows a progress dialog while it waits. On a code
 * 0 reply it stores the account and auth_code, then reports the parsed result to the listener and,
 * by default, to ztBase. payQuadaNia adds the channel and the stored auth_code to a payment
 * request. The dialog is held in a field that convertAccount sets and dismiss closes.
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
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaNia3 implements QuadaNiaListener{
	
	/**
	 * One dialog per instance, so a second overlapping convertAccount replaces the reference and
	 * only the newer dialog gets dismissed.
	 */
	private ProgressDialog mProgress;

	@Override
	public int getCurrentVersion() {
		return 3;
	}

	@Override
	public String getPayUrl() {
		return ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL;
	}

	@Override
	public String getConvertUrl() {
		return ZTConsts.Config.CONFIG_V3_LOGIN_URL;
	}

	@Override
	public void convertAccount(final Activity mActivity, final IZTLibBase ztBase, 
			final HashMap<String, Object> extraMap,final HashMap<String, Boolean> controlSuccessMap, 
			final ZTConvertSimple listener) {
		ZTLog.d("convertAccount", "开始登陆。。。");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		// The adapter is sent only when non-empty. The channel is the numeric platform written as
		// text.
		if(!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())){
			params.put("adapter", IZTLibBase.getInstance().getAdapter());
		}
		params.put("channel", String.valueOf(IZTLibBase.getInstance().getPlatform()));
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));	//[游戏产品ID]
		params.put("os_type","android");
		
		// With a non-null "params_self" entry, every entry is copied under its own name, then
		// "params_self" itself is removed from the request. A null value becomes the text "null",
		// which is not empty and so is sent.
		if(extraMap.containsKey("params_self") && extraMap.get("params_self") != null){
			for(String key:extraMap.keySet()){
				if (!TextUtils.isEmpty(""+extraMap.get(key))){
					params.put(key, ""+extraMap.get(key));
				}
			}
			params.remove("params_self");
		}else{
			// Otherwise "token" is sent as session_id and "openid" as account. All other non-empty
			// entries keep their own names.
			if(extraMap.containsKey("token")){
				params.put("session_id", ""+extraMap.get("token"));			//[TOKEN]
			}
			if(extraMap.containsKey("openid")){
				params.put("account", ""+extraMap.get("openid"));			//平台用户ID
			}
			if(extraMap != null && extraMap.size() > 0){
				for(String key:extraMap.keySet()){
					if("token".equals(key) || "openid".equals(key)){
						continue;
					}
					if (!TextUtils.isEmpty(""+extraMap.get(key))){
						params.put(key, ""+extraMap.get(key));
					}
				}
			}
		}
		
		// The dialog is shown only when controlSuccessMap is non-null and lacks
		// "isVisiableProgress". A failure to show it is logged and the login still proceeds.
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
		
		ZTLog.d("convertAccount", "请求参数：" + params.toString());
		client.get(getConvertUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
					ZTLog.e("convertAccount", "登陆返回数据： " + response);
					// The dialog is closed before anything else. A null or empty response then
					// ends here without any listener call.
					dismiss(mActivity);
					
					if(response != null && response.length() >= 0 && !response.equals("")) {
						try {
							JSONObject json_data  = new JSONObject(response);
							// A reply without "code" keeps -1, so it takes the failure branch and
							// the listener gets -1.
							int code = -1;
							if(json_data.has("code")) {
								code = json_data.getInt("code");
							}
							
							if (code == 0) {
								ZTSDK sdk = ParseJson.parseJson3(json_data);
								// The auth_code stored here is what payQuadaNia later reads back
								// for payment requests.
								ZTSharedPrefs.putPair(mActivity, "account", sdk.account);
								ZTSharedPrefs.putPair(mActivity, "auth_code", sdk.auth_code);
								
								//ZTGiant平台用户ID
								if(controlSuccessMap == null || !controlSuccessMap.containsKey("accid"))
								{
									IZTLibBase.getUserInfo().set("accid", sdk.uid);
								}

								ZTMessage msg = new ZTMessage();
								msg.errcode = 0;
								msg.put("action", "login");
								msg.put("channel", IZTLibBase.getInstance().getPlatform());
								msg.put("accid", IZTLibBase.getUserInfo().get("accid"));
								msg.put("account", "默认账号");
								msg.put("token", sdk.token);
								try {
									msg.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
								} catch (Exception ee) {
								}
								msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
								msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
								msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
								msg.put("account_3rd", sdk.account_3rd);

								// By default the listener is told first and then
								// ztBase.sendMessage(1, msg) is sent. With "send_message" present,
								// the message is only attached to sdk.message and delivering it is
								// left to the listener.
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
								// A non-zero code goes to the listener's code overload of
								// onSuccess, not to onFailure.
								if(listener != null){
									listener.onSuccess(code, ztBase);
								}
								
								ZTLog.e("convertAccount", "登陆失败，发送ZTGAME_LOGIN失败信息 ： " + json_data.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ZTLog.e("convertAccount", "登陆异常： " + e.getMessage());
							// A malformed reply is passed to onFailure with the raw response text.
							if(listener != null){
								listener.onFailure(e, response, ztBase);
							}
						}
					} 

				}
				
            @Override
            public void onFailure(Throwable error, String content) {
				ZTLog.e("convertAccount", "登陆失败");
				// Transport or HTTP failures close the dialog and forward the error and body
				// unchanged.
				dismiss(mActivity);
				if(listener != null){
					listener.onFailure(error, content, ztBase);
				}
			}	

		});
	}

	@Override
	public void payQuadaNia(final Activity mActivity, final RequestParams params, 
			final int getPlatform, final ZTPayInfo payInfo,
			final ZTUserInfo userInfo, final IZTLibBase libBase) {
		if(getPlatform == 1){
			params.put("channel", userInfo.get("config.channel_id"));
		}else{
			params.put("channel", String.valueOf(getPlatform));
		}
		params.put("auth_code", ZTSharedPrefs.getString(mActivity, "auth_code"));
	}
	
	/**
	 * Skipped when the activity is null or finishing. Any exception from dismissing is ignored.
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
