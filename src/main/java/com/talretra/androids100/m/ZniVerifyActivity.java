package com.talretra.androids100.m;

import android.content.Intent;
import android.view.View;

import com.talretra.androids100.b.FingerCallBack;
import com.talretra.androids100.b.SessionCallBack;
import com.talretra.androids100.b.VerifyCallBack;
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
		// Result code 1 for verify. verifyResult is -1 whenever exitcode is non-zero.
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
		// The enrolled template arrives as a base64 string and is passed unchanged to the session
		// and the matcher.
		enrollTemplate = intent.getStringExtra("enrolltemplate");
		bindViews();
	}
	
	private void bindViews() {
		capturingCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopCapture();
				finishWithResult(-18, -1);
			}
		});
		
		// Start the capture procedure
		CaptureController.getInstance().start(this, cmnKey, securityLevel, enrollTemplate, timeout, 1, new SessionCallBack() {

			@Override
			public void onSessionStart() {
				// Reset at session start. The callbacks below drop results while it is set.
				cancelled = false;
				showCapturing();
				startVerify();
			}

			@Override
			public void onSessionError(int errorCode) {
				finishWithResult(errorCode, -1);
			}
		});
	}
	
	/**
	 * Start to verify
	 */
	private void startVerify() {
		CaptureController.getInstance().capture(new FingerCallBack() {

			@Override
			public void onFingerError(int errorCode) {
				ProviderReleaser.getInstance().release();
				finishWithResult(errorCode, -1);
			}

			@Override
			public void onFingerCaptured(byte[] identifyData) {
				if(cancelled) {
					return;
				}
				MatchRunner.getInstance().match(cmnKey, securityLevel, identifyData, enrollTemplate, new VerifyCallBack() {

					@Override
					public void onVerified(int result) {
						if(cancelled) {
							return;
						} else {
							finishWithResult(0, result);
						}
					}

					@Override
					public void onVerifyError(int errorCode) {
						if(cancelled) {
							return;
						} else {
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
