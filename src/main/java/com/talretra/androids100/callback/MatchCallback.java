/*
 * Callback pair: an int score on success, an int code on failure.
 */
package com.talretra.androids100.callback;

public interface MatchCallback {

	void onMatched(int score);

	void onMatchError(int code);
}
