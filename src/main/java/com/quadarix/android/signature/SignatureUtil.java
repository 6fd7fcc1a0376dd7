/*
 * Every public method ends in digestHex, which runs a MessageDigest over the bytes and writes each
 * byte as two hex digits, high nibble first. Null input or any exception gives an empty string.
 */
package com.quadarix.android.signature;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * Digests of signing certificates, as lower-case hex strings; an empty string when the digest
 * cannot be computed.
 */
public final class SignatureUtil {

	private SignatureUtil() {
	}

	public static String md5Hex(byte[] data) {
		return digestHex("MD5", data);
	}

	public static String getCertSha1(X509Certificate cert) {
		try {
			return digestHex("SHA1", cert.getEncoded());
		} catch (Exception e) {
			return "";
		}
	}

	/** The bytes are an encoded certificate, as android.content.pm.Signature holds it. */
	public static String getCertSha1FromBytes(byte[] certBytes) {
		return digestHex("SHA1", certBytes);
	}

	private static String digestHex(String algorithm, byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf keeps sign extension out. For example, byte 0xA5 (-91) gives
				// 'a' and then '5'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
