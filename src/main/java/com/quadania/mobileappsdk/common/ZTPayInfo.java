package com.quadania.mobileappsdk.common;

/**
 * What the game pays with; the token is the vendor's access token, if it has one.
 */
public class ZTPayInfo {
	protected String token;

	public String getToken() {
		return token;
	}
}
