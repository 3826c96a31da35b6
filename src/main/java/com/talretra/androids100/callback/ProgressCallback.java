/*
 * Callback that signals a start and then int progress values.
 */
package com.talretra.androids100.callback;

public interface ProgressCallback {

	void onStart();

	void onProgress(int value);
}
