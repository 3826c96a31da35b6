/*
 * Callback that receives either a byte array result or an int code.
 */
package com.talretra.androids100.callback;

public interface DataCallback {
	
	void onBytes(byte[] data);

	void onCode(int code);
}
