/*
 * Reads an RSA public key into a static field, then encrypts UTF-8 text with it. Input longer than
 * one RSA block is split into chunks whose ciphertexts are joined in order, so loadKey must run
 * before encrypt.
 */
package com.valrovo.queryvip;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with the passport server's public key: RSA with PKCS#1 padding, block by block.
 */
public class ZTRsa {
	private static RSAPublicKey publicKey;

	/**
	 * Reads a public key given as base64 text, as the asset server.pub holds it.
	 */
	public static void loadKey(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			text.write(buffer, 0, n);
		}
		in.close();
		try {
			byte[] der = Base64.decode(text.toString("UTF-8").trim(), Base64.DEFAULT);
			// Any decode or key-parse failure, including a key that is not RSA, comes out as an
			// IOException carrying the cause.
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			throw new IOException("bad public key", e);
		}
	}

	public static byte[] encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] data = text.getBytes("UTF-8");
			// PKCS#1 padding takes 11 bytes per block. A 2048-bit modulus gives 256 - 11 = 245, so
			// 500 bytes go out as chunks of 245, 245 and 10, producing 3 × 256 = 768 bytes.
			int block = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += block) {
				out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
