/*
 * Sorts strings in natural order. Each string is split into alternating runs of digits and
 * non-digits, and the first pair of runs that differ decides. Digit runs compare by numeric value
 * and other runs compare in plain String order. A string that is wholly an int is first reduced to
 * its bare value.
 */
package com.talsaria.iotalk.egg.utils;

import java.math.BigInteger;
import java.util.Comparator;

public class AlphanumericSorting implements Comparator<String> {
	@Override
	public int compare(String firstObjToCompare, String secondObjToCompare) {

		String s1 = removePadding(firstObjToCompare.toString());
		String s2 = removePadding(secondObjToCompare.toString());

		if (s2 == null || s1 == null) {
			return 0;
		}

		int lengthFirstStr = s1.length();
		int lengthSecondStr = s2.length();

		int index1 = 0;
		int index2 = 0;
		// Example: "file9" against "file10" gives the runs "file" and "file", which are equal,
		// then 9 against 10, so the result is negative.
		while (index1 < lengthFirstStr && index2 < lengthSecondStr) {
			char ch1 = s1.charAt(index1);
			char ch2 = s2.charAt(index2);

			char[] space1 = new char[lengthFirstStr];
			char[] space2 = new char[lengthSecondStr];

			int loc1 = 0;
			int loc2 = 0;

			do {
				space1[loc1++] = ch1;
				index1++;

				if (index1 < lengthFirstStr) {
					ch1 = s1.charAt(index1);
				}
				else {
					break;
				}
			} while (Character.isDigit(ch1) == Character.isDigit(space1[0]));

			do {
				space2[loc2++] = ch2;
				index2++;

				if (index2 < lengthSecondStr) {
					ch2 = s2.charAt(index2);
				}
				else {
					break;
				}
			} while (Character.isDigit(ch2) == Character.isDigit(space2[0]));

			String str1 = new String(space1, 0, loc1);
			String str2 = new String(space2, 0, loc2);

			int result;

			// Digit runs compare as numbers, of any length.
			if (Character.isDigit(space1[0]) && Character.isDigit(space2[0])) {
				BigInteger firstNumberToCompare = new BigInteger(str1.trim());
				BigInteger secondNumberToCompare = new BigInteger(str2.trim());
				result = firstNumberToCompare.compareTo(secondNumberToCompare);
			}
			else {
				result = str1.compareTo(str2);
			}

			if (result != 0) {
				return result;
			}

		}
		// Every compared run was equal, so the shorter string sorts first: "a01" against "a1" ties
		// on "a" and on 1, then returns 3 - 2 = 1.
		return lengthFirstStr - lengthSecondStr;
	}

	/**
	 * Only a string that is entirely an int after trim changes: "007" becomes "7", while "a7" or a
	 * value beyond int range is returned as is.
	 */
	private String removePadding(String string) {
		String regString = new String("");
		try {
			// This will use the Integer parser to remove any leading zeros.
			regString = regString + Integer.parseInt(string.trim());
		}
		catch (Exception e) {
			regString = string;
		}
		return regString;
	}
}
