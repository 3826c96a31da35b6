/*
 * Callback that receives a boolean ready flag whenever a state changes.
 */
package com.talretra.androids100.callback;

public interface StateCallback {

	void onStateChanged(boolean ready);
}
