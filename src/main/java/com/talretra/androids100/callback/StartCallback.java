/*
 * Callback pair: onReady carries no data, onError carries an int code.
 */
package com.talretra.androids100.callback;

public interface StartCallback {

	void onReady();

	void onError(int code);
}
