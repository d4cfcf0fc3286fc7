// Stand-in for com.parse.codec.binary.Hex (commons-codec's Hex repackaged in the Parse SDK): lowercase hex.
package com.parse.codec.binary;

public class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static char[] encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = DIGITS[data[i] & 0xf];
		}
		return out;
	}

	public static String encodeHexString(byte[] data) {
		return new String(encodeHex(data));
	}
}
