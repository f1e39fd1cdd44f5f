/*
 * Holds a Base64 key string and integer status codes; INFO_VERIFY_SUCCESS is the what value
 * QueryVipResponseHandler gives a successful reply.
 */
package com.valrovo.queryvip;

public class MZTConsts {

	public static final String PublickeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5CZmuJ4tlBpL97UNrBty1RkIj/XpabeSUS8bAKyuBOBTuO8+iArXgwj1uOiNh06F/67dyDY/C0dz1D1m10/9c3AAYUHBgase2/beubA18qnrxNgfe2ZTsvcpJNXVZ5QLwMliuYQsZay0j5rUrHpVtxjRHZIhX2CQQT9wVdKLjXwIDAQAB";

	public static final int INFO_VERIFY_SUCCESS = 0;

	public static final int INFO_FUNCTION_NOT_SUPPORT = 1;

	public static final int INFO_INVALID_USERINFO = 2;

	public static final int ERROR_NETWORK_UNWORK = 3;
}
