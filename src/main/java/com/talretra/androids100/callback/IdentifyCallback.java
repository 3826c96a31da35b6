/*
 * Identification callback that receives a count and an int array of results.
 */
package com.talretra.androids100.callback;

public interface IdentifyCallback {

	void onCount(int count);
	
	void onResults(int[] results);
	
}
