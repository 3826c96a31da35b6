/*
 * Callback pair: results arrive as an int array, failures as an int code.
 */
package com.talretra.androids100.callback;

public interface ExtractCallback {

	void onExtracted(int[] results);

	void onError(int code);
}
