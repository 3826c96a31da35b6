/*
 * Callback with no-argument success and failure notifications.
 */
package com.talretra.androids100.callback;

public interface ResultCallback {

	void onSuccess();

	void onFailure();
}
