/*
 * Encrypts a string with an embedded RSA public key and returns Base64 text. encrypt decodes the
 * constant from Base64 into an X.509 key spec, builds the key on every call, and applies RSA with
 * PKCS#1 v1.5 padding to the UTF-8 bytes, so the input may be at most the key's modulus length
 * minus 11 bytes. NO_WRAP keeps the output on a single line.
 */
package com.rentalia.android.yuefm.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RSAUtil {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBJZpKm9WnxeS4YR60ERt/b+8bszv0WOcvSzS2BGHHRyYVXnCkYdrbup8U0QfnyP0BEULNMLiqXF30Jg3ZDDE1oLvAYg3VgTJhUMj76oHJVTPmIngoItdrGeCEH9HtJYGSL85fDoMHPV3ZuX+T7aKOY7RRbZBKJcXw2TD0GvRaAQIDAQAB";

	public static String encrypt(String data) throws Exception {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
