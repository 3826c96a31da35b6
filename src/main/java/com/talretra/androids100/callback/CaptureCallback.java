/*
 * Capture callback that receives either an error code or the captured bytes.
 */
package com.talretra.androids100.callback;

public interface CaptureCallback {
	
	void onError(int code);
	
	void onCaptured(byte[] data);

}
