// Stand-in for com.parse.codec.digest.DigestUtils (commons-codec's DigestUtils repackaged in the Parse SDK).
package com.parse.codec.digest;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	/** MD5 of the UTF-8 bytes of data. */
	public static byte[] md5(String data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
