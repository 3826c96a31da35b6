/*
 * Encodes a string to UTF-8 bytes; a null string throws NullPointerException.
 */
package com.talretra.androids100.util;

import java.nio.charset.Charset;

public class Utf8Utils {

	public static byte[] toBytes(String str) {
		return str.getBytes(Charset.forName("UTF-8"));
	}
	
}
