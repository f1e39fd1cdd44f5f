/*
 * Handles the login reply: code "0" forwards the message through ZTQueryVip and closes the view,
 * any other code toasts the error value, and a failure forwards a message with what -1 and toasts
 * the response.
 */
package com.valrovo.queryvip;

import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;

public class QueryVipResponseHandler extends AsyncHttpResponseHandler {

	public QueryVipResponseHandler() {

	}

	@Override
	public void onSuccess(String response) {

		super.onSuccess(response);
		Log.e("VIP", response);
		// ZTQueryVip.newInstance must have run, because getInstance returns the stored instance
		// without creating one.
		MZTMessage message = new MZTMessage(MZTConsts.INFO_VERIFY_SUCCESS,
				response);

		message.parseJson();

		String code = message.getString("code");
		if ("0".equals(code)) {
			ZTQueryVip.getInstance().sendMessage(message);
			QueryVipView.closeView();
		} else {
			Toast.makeText(ZTQueryVip.getInstance().getParentActivity(),
					message.getString("error"), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onFailure(Throwable error, String response) {

		super.onFailure(error, response);
		MZTMessage msg = new MZTMessage(-1,
				response);
		ZTQueryVip.getInstance().sendMessage(msg);
		Toast.makeText(ZTQueryVip.getInstance().getParentActivity(), response,
				Toast.LENGTH_LONG).show();

	}
}
