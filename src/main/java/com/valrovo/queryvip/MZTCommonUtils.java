/*
 * Builds an MD5 fingerprint of the app's signing certificates as lowercase hex pairs joined by
 * colons, returning null if the package lookup or the digest fails.
 */
package com.valrovo.queryvip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MZTCommonUtils {

	/***
	 * 用来获取当前测试包的MD5
	 * @param ctx
	 * @return
	 */
	public static String queryMD5FingerPrint(Context ctx) {
		StringBuilder sbBuilder = new StringBuilder();
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] arrSignatures = packageInfo.signatures;
			// Each signature adds its 16-byte digest as 47 characters; several signatures run
			// together without a separator, since only each trailing colon is removed.
			for (Signature sig : arrSignatures) {
				byte[] rawCert = sig.toByteArray();
				try {

					char charArrays[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
							'f' };
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(rawCert);
					byte[] md5 = md.digest();
					for (int i = 0; i < md5.length; i++) {
						byte md5Byte = md5[i];
						// Masking after the shift handles negative bytes: 0xA3 is -93, -93 >> 4 is
						// -6, -6 & 0xf is 10 (a), and -93 & 0xf is 3, giving a3.
						sbBuilder.append(charArrays[md5Byte >> 4 & 0xf]);
						sbBuilder.append(charArrays[md5Byte & 0xf]);
						sbBuilder.append(":");

					}
					sbBuilder.delete(sbBuilder.length() - 1, sbBuilder.length());
					Log.i("VIP", "md5 string " + sbBuilder.toString());
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
					return null;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sbBuilder.toString();
	}
}
