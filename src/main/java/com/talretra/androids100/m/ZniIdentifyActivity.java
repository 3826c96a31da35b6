/*
 * 1:N identification screen that matches one capture against the template array held by
 * ToSetTemplateArrayUtil and returns the match array. On each intent it reloads timeout, cmnKey
 * and security level, then checks the stored templates: none means exit code -19, otherwise
 * VerifyTaskRunner checks them and a true state starts CaptureController in mode 2. The single
 * capture goes to FeatureExtractor, whose result or error ends the activity with result code 2.
 * The cancelled flag, set by the cancel button, stops late callbacks from finishing or releasing
 * the provider.
 */
package com.talretra.androids100.m;

import android.content.Intent;
import android.view.View;

import com.talretra.androids100.callback.CaptureCallback;
import com.talretra.androids100.callback.ExtractCallback;
import com.talretra.androids100.callback.StartCallback;
import com.talretra.androids100.callback.StateCallback;
import com.talretra.androids100.core.CaptureController;
import com.talretra.androids100.core.EnrollActivity;
import com.talretra.androids100.core.FeatureExtractor;
import com.talretra.androids100.core.ProviderReleaser;
import com.talretra.androids100.core.VerifyTaskRunner;

/**
 * 
 * 识别比对
 * 
 *			 
 */

public class ZniIdentifyActivity extends EnrollActivity {
	
	private boolean cancelled = false;
	private int timeout = -1;
	private String cmnKey;
	private String securityLevel;
	private String [] templates;
	
	/**
	 * 带返回值结束交互
	 * 
	 * @param exitcode
	 * @param result
	 */
	private void finishWithResult(int exitcode, int [] result) {
		Intent data = new Intent();
		data.putExtra("exitcode", exitcode);
		data.putExtra("identifyResult", result);
		// Result code 2 marks identification; identifyResult is null unless extraction succeeded.
		setResult(2, data);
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
		bindViews();
	}
	
	private void bindViews() {
		capturingCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = true;
				stopCapture();
				finishWithResult(-18, null);
			}
		});
		
		// Get templates
		templates = ToSetTemplateArrayUtil.getUtil().getTemplateArray(); 
		
		// A null or empty array never reaches VerifyTaskRunner; the activity finishes at once with
		// -19, the same code a false verify state gives.
		if(templates == null || templates.length == 0) {
			finishWithResult(-19, null);
		} else {
			VerifyTaskRunner.getInstance().verify(templates, new StateCallback() {

				@Override
				public void onStateChanged(boolean result) {
					if(result) {
						// Start the capture procedure
						CaptureController.getInstance().
								start(ZniIdentifyActivity.this, cmnKey, securityLevel, null, timeout, 2, 
										new StartCallback() {

											@Override
											public void onReady() {
												// Reset here so a cancel from an earlier session
												// does not suppress this session's results.
												cancelled = false;
												showCapturing();
												startIdentify();
											}

											@Override
											public void onError(int errorCode) {
												finishWithResult(errorCode, null);
											}
								});
					} else {
						finishWithResult(-19, null);
					}
				}
			});
		}
	}
	
	/**
	 * Start to identify
	 */
	private void startIdentify() {
		CaptureController.getInstance().capture(new CaptureCallback() {

			@Override
			public void onError(int errorCode) {
				// Capture errors are not gated by cancelled, so they release the provider and
				// finish even after a cancel.
				ProviderReleaser.getInstance().release();
				finishWithResult(errorCode, null);
			}

			@Override
			public void onCaptured(byte[] identifyData) {
				// Checked again in both extraction callbacks because a cancel can come while
				// extraction runs; by then the activity has already finished with -18.
				if(cancelled) {
					return;
				}
				FeatureExtractor.getInstance().extract(cmnKey, securityLevel, identifyData, templates, new ExtractCallback() {

					@Override
					public void onError(int errorCode) {
						if(cancelled) {
							return;
						} else {
							ProviderReleaser.getInstance().release();
							finishWithResult(errorCode, null);
						}
					}

					@Override
					public void onExtracted(int [] result) {
						if(cancelled) {
							return;
						} else {
							ProviderReleaser.getInstance().release();
							finishWithResult(0, result);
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
