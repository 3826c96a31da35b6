package com.talretra.androids100.m;

import android.content.Intent;
import android.view.View;

import com.talretra.androids100.b.FingerCallBack;
import com.talretra.androids100.b.IdentifyCallBack;
import com.talretra.androids100.b.PrepareCallBack;
import com.talretra.androids100.b.SessionCallBack;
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
		// Result code 2 for identify. The outcome is in exitcode, and identifyResult holds match
		// results only on success.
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
		// The extra key is lower-case "securitylevel".
		securityLevel = intent.getStringExtra("securitylevel");
		bindViews();
	}
	
	private void bindViews() {
		capturingCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before cancelling, so capture or match results arriving later are dropped
				// instead of finishing over the -18 result.
				cancelled = true;
				stopCapture();
				finishWithResult(-18, null);
			}
		});
		
		// Get templates
		templates = ToSetTemplateArrayUtil.getUtil().getTemplateArray(); 
		
		// Templates must be stored in ToSetTemplateArrayUtil before launch. None gives -19, as
		// does a failed prepare.
		if(templates == null || templates.length == 0) {
			finishWithResult(-19, null);
		} else {
			VerifyTaskRunner.getInstance().verify(templates, new PrepareCallBack() {

				@Override
				public void onPrepared(boolean result) {
					if(result) {
						// Start the capture procedure
						CaptureController.getInstance().
								start(ZniIdentifyActivity.this, cmnKey, securityLevel, null, timeout, 2, 
										new SessionCallBack() {

											@Override
											public void onSessionStart() {
												// Cleared when a new session starts, so an earlier
												// cancel does not suppress its results.
												cancelled = false;
												showCapturing();
												startIdentify();
											}

											@Override
											public void onSessionError(int errorCode) {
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
		CaptureController.getInstance().capture(new FingerCallBack() {

			@Override
			public void onFingerError(int errorCode) {
				ProviderReleaser.getInstance().release();
				finishWithResult(errorCode, null);
			}

			@Override
			public void onFingerCaptured(byte[] identifyData) {
				if(cancelled) {
					return;
				}
				FeatureExtractor.getInstance().extract(cmnKey, securityLevel, identifyData, templates, new IdentifyCallBack() {

					@Override
					public void onIdentifyError(int errorCode) {
						if(cancelled) {
							return;
						} else {
							finishWithResult(errorCode, null);
						}
					}

					@Override
					public void onIdentified(int [] result) {
						if(cancelled) {
							return;
						} else {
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
