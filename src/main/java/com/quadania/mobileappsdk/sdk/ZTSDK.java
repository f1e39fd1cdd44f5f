package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * The account data of a login answer.
 */
public class ZTSDK {
	public String openid;
	public String token;
	public String account;
	public String auth_code;
	public String uid;
	public String account_3rd;
	/** The login message, when the game asked for it here instead of as message 1. */
	public ZTMessage message;
}
