/*
 * Groups the SDK's HTTP endpoints as constants in the nested Config class, one login URL and one
 * order-creation URL for each of v3 and v4.
 */
package com.quadania.mobileappsdk.common;

public class ZTConsts {
	public static class Config {
		public static final String CONFIG_V3_LOGIN_URL = "http://sdk.example/v3/login";
		public static final String CONFIG_V3_CREATE_ORDER_URL = "http://sdk.example/v3/order";
		/** A base: the login path is appended. */
		public static final String CONFIG_V4_LOGIN_URL = "http://sdk.example/v4";
		public static final String CONFIG_V4_CREATE_ORDER_URL = "http://sdk.example/v4/order";
	}
}
