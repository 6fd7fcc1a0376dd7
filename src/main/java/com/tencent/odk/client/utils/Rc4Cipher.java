/*
 * Implements the RC4 stream cipher with two fixed built-in keys. It also decodes bodies whose
 * content encoding names a mix of inflation through CompressUtils and RC4. Because RC4 XORs the
 * data with a key-derived keystream, encrypting and decrypting are the same operation, so the
 * decrypt methods just call rc4Crypt. The decode methods apply their steps in the order the
 * encoding string lists them, then build a String with the platform default charset.
 */
package com.tencent.odk.client.utils;

/**
 * 使用RC4加密算法对字符串加密 .
 * 
 */
public class Rc4Cipher {

	final static byte[] primaryKey = "RC4_PRIMARY_KEY_PLACEHOLDER"
			.getBytes();

	final static byte[] secondaryKey = "RC4_SECONDARY_KEY_PLACEHOLDER"
			.getBytes();

	public static byte[] encryptSecondaryKey(byte[] inputData) {
		return rc4Crypt(inputData, secondaryKey);
	}

	public static byte[] decryptSecondaryKey(byte[] inputData) {
		return rc4Decrypt(inputData, secondaryKey);
	}

	public static byte[] encryptPrimaryKey(byte[] inputData) {
		return rc4Crypt(inputData, primaryKey);
	}

	public static byte[] decryptPrimaryKey(byte[] inputData) {
		return rc4Decrypt(inputData, primaryKey);
	}

	/**
	 * Builds fresh state on every call, so each message restarts the keystream from its beginning.
	 * The output always has the input's length.
	 */
	static byte[] rc4Crypt(byte[] inputData, byte[] key) {
		// initialize
		int keyLength = key.length;
		int[] S = new int[256];
		int[] T = new int[256];
		if (keyLength < 1 || keyLength > 256) {
			throw (new IllegalArgumentException(
					"key must be between 1 and 256 bytes"));
		} else {
			// initialize S[] lexicographically
			// (required by the RC4 Key Scheduling Algorithm [KSA])
			for (int i = 0; i < 256; i++) {
				S[i] = i;
				// T repeats the key to fill 256 slots; with a 3-byte key, T[3] is key[0] and T[4]
				// is key[1].
				T[i] = key[i % keyLength];
			}
			int j = 0, temp = 0;
			// using T[], permute S[]
			for (int i = 0; i < 256; i++) {
				j = (j + S[i] + T[i]) & 0xFF;
				temp = S[i];
				S[i] = S[j];
				S[j] = temp;
			}
			byte[] resultData = new byte[inputData.length];
			int t = 0;
			int k = 0;
			// main processing and return array
			for (int n = 0; n < inputData.length; n++) {
				// k and t are the two RC4 output-phase indexes; masking with 0xFF keeps both
				// inside the 256-entry state.
				k++;
				k &= 0xFF;
				t += S[k];
				t &= 0xFF;
				temp = S[k];
				S[k] = S[t];
				S[t] = temp;
				resultData[n] = (byte) (inputData[n] ^ S[(S[k] + S[t]) & 0xFF]);
			}
			return resultData;
		}
	}

	static byte[] rc4Decrypt(byte[] inputData, byte[] key) {
		return rc4Crypt(inputData, key);
	}

	public static String decodeContent(String content_encoding, byte[] body) {
		if (content_encoding != null) {
			// "gzip,rc4" inflates before decrypting, while "rc4,gzip" decrypts first. A null or
			// unrecognised encoding leaves the body as it is.
			if (content_encoding.equalsIgnoreCase("gzip,rc4")) {
				body = CompressUtils.inflate(body);
				body = Rc4Cipher.decryptPrimaryKey(body);
			} else if (content_encoding.equalsIgnoreCase("rc4,gzip")) {
				body = Rc4Cipher.decryptPrimaryKey(body);
				body = CompressUtils.inflate(body);
			} else if (content_encoding.equalsIgnoreCase("gzip")) {
				body = CompressUtils.inflate(body);
			} else if (content_encoding.equalsIgnoreCase("rc4")) {
				body = Rc4Cipher.decryptPrimaryKey(body);
			}
		}
		return new String(body);
	}

	public static String decodeContentSecondaryKey(String content_encoding,
			byte[] body) {
		if (content_encoding != null) {
			if (content_encoding.equalsIgnoreCase("gzip,rc4")) {
				body = CompressUtils.inflate(body);
				body = Rc4Cipher.decryptSecondaryKey(body);
			} else if (content_encoding.equalsIgnoreCase("rc4,gzip")) {
				body = Rc4Cipher.decryptSecondaryKey(body);
				body = CompressUtils.inflate(body);
			} else if (content_encoding.equalsIgnoreCase("gzip")) {
				body = CompressUtils.inflate(body);
			} else if (content_encoding.equalsIgnoreCase("rc4")) {
				body = Rc4Cipher.decryptSecondaryKey(body);
			}
		}
		return new String(body);
	}
}
