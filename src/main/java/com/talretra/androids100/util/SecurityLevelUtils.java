/*
 * Maps a lowercase security level name to 0 (low) through -4 (high); unknown, differently cased or
 * null names give null.
 */
package com.talretra.androids100.util;

public class SecurityLevelUtils {

	public static Integer toValue(String level){
		if ("low".equals(level)) {
			return 0;
		} else if ("middlelow".equals(level)) {
			return -1;
		} else if ("middle".equals(level)) {
			return -2;
		} else if ("middlehigh".equals(level)) {
			return -3;
		} else if ("high".equals(level)) {
			return -4;
		} 
		return null;
	}
}
