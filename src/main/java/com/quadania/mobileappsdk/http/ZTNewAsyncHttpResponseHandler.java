/*
 * Turns each HTTP response into either a parsed JSON success or a failure shown as a toast.
 * sendResponseMessage decides the outcome from the status code and a server header. The resulting
 * message then reaches onSuccess or onFailure. Both close any progress dialog or page loading
 * indicator before they report. Subclasses see only successful bodies that parse as JSON, through
 * handleHttpResponse.
 */
package com.quadania.mobileappsdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZTGiant系统（异步结果）HTTP响应处理handler
 */
@SuppressWarnings("deprecation")
public abstract class ZTNewAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private Activity mActivity = null;
	/** Set only by the constructor taking a dialog; each handler dismisses its own. */
	private ProgressDialog mDialog = null;
	/**
	 * When set, both onSuccess and onFailure run the page script loading('close') on the UI
	 * thread.
	 */
	private WebView mWebview = null;

	public ZTNewAsyncHttpResponseHandler(Activity activity) {
		this.mActivity = activity;
	}
	
	public ZTNewAsyncHttpResponseHandler(Activity activity, ProgressDialog p) {
		this.mActivity = activity;
		mDialog = p;
	}

	public ZTNewAsyncHttpResponseHandler(Activity activity, WebView webview) {
		this.mActivity = activity;		
		this.mWebview = webview;
	}

	public ProgressDialog getProgressDialog(){
		return mDialog;
	}
	
	@Override
	public void onSuccess(final int statusCode, final String content) {
		if(mDialog != null){
			mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	            	try {
						if (mActivity != null && !mActivity.isFinishing() && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        });
		}
		
		if (mWebview != null) {
			mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	            	mWebview.loadUrl("javascript:loading('close');");
	            }
	        });
		}
		
		ZTLog.d("onSuccess ", "status code:" + statusCode + "\ncontent:" + content);

			// A null or empty body never reaches handleHttpResponse. A JSONException thrown by
			// handleHttpResponse gets the same parse-error toast as a malformed body.
			if (content != null && content.length() >= 0 && !content.equals("")) {
				try {
					JSONObject jsonData = new JSONObject(content);
					handleHttpResponse(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
					ZTToast.showLong(mActivity, "JSON解析错误");
				}
			} else {
				ZTToast.showLong(mActivity, "response内容为空");
			}
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		if(mDialog != null){
			try {
				if (mActivity != null && !mActivity.isFinishing() && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		if (mWebview != null) {
			mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	            	mWebview.loadUrl("javascript:loading('close');");
	            }
	        });
		}
		
		super.onFailure(error, content);
		// A null or empty body, or the literal text "null", shows the connection-error toast. A
		// JSON body shows its "detail" value if present and otherwise its whole text, so
		// {"code":1} shows {"code":1}. A non-JSON body is shown raw.
		if (content!= null && !"null".equals(content) && content.length() > 0) {
		try {			
			JSONObject json = new JSONObject(content);	
			
					if(json.has("detail")) {
						ZTToast.showLong(mActivity, "" + json.getString("detail"));
					} else {
							ZTToast.showLong(mActivity, "" + json.toString());
					}
		} catch (Exception e) {
			e.printStackTrace();
			ZTToast.showLong(mActivity, "" + content);
		}
		
		} else {
			ZTToast.showLong(mActivity, "连接异常");
		}
	}
	
	public abstract void handleHttpResponse(JSONObject data) throws JSONException;

	@Override
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		
		String responseBody = null;
		try {
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				responseBody = EntityUtils.toString(new BufferedHttpEntity(temp), "UTF-8");
			}
			
			// responses without the SDK server header are treated as failures
			Header header = response.getFirstHeader("X-SDK-Server");
			if (status.getStatusCode() >= 300 || header == null) {
				sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
				return;
			}
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		sendSuccessMessage(status.getStatusCode(), responseBody);
	}

	
}
