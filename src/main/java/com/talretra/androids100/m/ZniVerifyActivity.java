/*
 * 1:1 verification screen that matches one capture against the enrolled template passed in the
 * intent and returns the match result to the caller. Each intent reloads timeout, cmnKey, security
 * level and enrolltemplate, then starts CaptureController in mode 1; onReady captures once and
 * MatchRunner compares the capture with the template. The result or error ends the activity with
 * result code 1, and verifyResult is -1 on every path except a successful match.
 */
package com.talretra.androids100.m;

import android.content.Intent;
import android.view.View;

import com.talretra.androids100.callback.CaptureCallback;
import com.talretra.androids100.callback.MatchCallback;
import com.talretra.androids100.callback.StartCallback;
import com.talretra.androids100.core.CaptureController;
import com.talretra.androids100.core.EnrollActivity;
import com.talretra.androids100.core.MatchRunner;
import com.talretra.androids100.core.ProviderReleaser;

/**
 * 
 * 单次比对
 * 
 *			 
 */
public class ZniVerifyActivity extends EnrollActivity {
	
	private int timeout = -1;
	private String cmnKey;
	private String securityLevel;
	private String enrollTemplate;
	
	/**
	 * Set by the cancel button and cleared in onReady; while set, capture and match callbacks
	 * return without finishing, since the activity has already finished with -18.
	 */
	private boolean cancelled = false;
	
	/**
	 * 带返回值结束交互
	 * 
	 * @param exitcode
	 * @param result
	 */
	private void finishWithResult(int exitcode, int result) {
		Intent data = new Intent();
		data.putExtra("exitcode", exitcode);
		data.putExtra("verifyResult", result);
		setResult(1, data);
		finish();
	}
	
	@Override
	protected void startEnroll() {
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		timeout = intent.getIntExtra("timeout", -1);
		cmnKey = intent.getStringExtra("cmnKey");
		securityLevel = intent.getStringExtra("securitylevel");
		// Passed unchanged to both CaptureController.start and MatchRunner; a missing extra gives
		// null.
		enrollTemplate = intent.getStringExtra("enrolltemplate");
		bindViews();
	}
	
	private void bindViews() {
		capturingCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = true;
				stopCapture();
				finishWithResult(-18, -1);
			}
		});
		
		// Start the capture procedure
		CaptureController.getInstance().start(this, cmnKey, securityLevel, enrollTemplate, timeout, 1, new StartCallback() {

			@Override
			public void onReady() {
				cancelled = false;
				showCapturing();
				startVerify();
			}

			@Override
			public void onError(int errorCode) {
				finishWithResult(errorCode, -1);
			}
		});
	}
	
	/**
	 * Start to verify
	 */
	private void startVerify() {
		CaptureController.getInstance().capture(new CaptureCallback() {

			@Override
			public void onError(int errorCode) {
				// A capture error is not gated by cancelled and releases the provider before
				// finishing.
				ProviderReleaser.getInstance().release();
				finishWithResult(errorCode, -1);
			}

			@Override
			public void onCaptured(byte[] identifyData) {
				if(cancelled) {
					return;
				}
				MatchRunner.getInstance().match(cmnKey, securityLevel, identifyData, enrollTemplate, new MatchCallback() {

					@Override
					public void onMatched(int result) {
						if(cancelled) {
							return;
						} else {
							// The provider is released only for match outcomes that arrive before
							// a cancel.
							ProviderReleaser.getInstance().release();
							finishWithResult(0, result);
						}
					}

					@Override
					public void onMatchError(int errorCode) {
						if(cancelled) {
							return;
						} else {
							ProviderReleaser.getInstance().release();
							finishWithResult(errorCode, -1);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Stop capture procedure
	 */
	private void stopCapture() {
		CaptureController.getInstance().cancel();
	}

}
