// Stand-in for com.parse.ParseObject (Parse SDK). The app only reads one, in a method nothing calls;
// no Parse backend exists here, so every key reads as absent (0 / null, as in Parse).
package com.parse;

public class ParseObject {

	public int getInt(String key) {
		return 0;
	}

	public String getString(String key) {
		return null;
	}
}
