/*
 * String helpers for null handling and for checking that strings decode as Base64.
 */
package com.talretra.androids100.util;

import android.text.TextUtils;
import android.util.Base64;

public class StringUtils {

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	public static boolean allBase64(String[] strs) {
		// A null or empty array counts as not all Base64.
		if (strs == null || strs.length < 1) {
			return false;
		}
		for (int i = 0 ; i < strs.length; i++) {
			if (!isBase64(strs[i])) {
				return false;
			}
		}
		return true;
	}

	public static boolean isBase64(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		try {
			// Valid here means only that this decode call did not throw.
			Base64.decode(str, Base64.DEFAULT);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
