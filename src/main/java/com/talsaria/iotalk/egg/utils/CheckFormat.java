/*
 * Tests whether a whole char sequence matches Android's email address pattern; null gives false.
 */
package com.talsaria.iotalk.egg.utils;

import android.util.Patterns;

public class CheckFormat {

	public final static boolean isValidEmailPattern(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
