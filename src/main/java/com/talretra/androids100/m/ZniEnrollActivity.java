/*
 * Enrollment screen that collects three fingerprint captures and returns a base64 template to the
 * caller. Each new intent reloads timeout and cmnKey, rebinds the buttons and starts
 * CaptureController in mode 0, whose onReady resets the capture list. Each press of the capture
 * button captures once, and the third capture hands all captured data to TemplateUploader, whose
 * template ends the activity with exit code 0. The cancel buttons stop capture and finish with
 * -18, while a start or capture error finishes with its own code.
 */
package com.talretra.androids100.m;

import android.content.Intent;
import android.view.View;

import com.talretra.androids100.callback.CaptureCallback;
import com.talretra.androids100.callback.StartCallback;
import com.talretra.androids100.callback.TemplateCallback;
import com.talretra.androids100.core.CaptureController;
import com.talretra.androids100.core.EnrollActivity;
import com.talretra.androids100.core.ProviderReleaser;
import com.talretra.androids100.core.TemplateUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 注册
 * 
 *			 
 */

public class ZniEnrollActivity extends EnrollActivity {
	
	private int timeout = -1;
	private String cmnKey;
	private int captureCount = 0;
	private List<byte[]> templates;
	
	/**
	 * 带返回值结束交互
	 * 
	 * @param errorCode
	 * @param result
	 */
	private void finishWithResult(int errorCode, String result) {
		Intent data = new Intent();
		data.putExtra("exitcode", errorCode);
		data.putExtra("template", result);
		// Result code 0 marks an enrollment result; the template extra is null on every path
		// except a successful upload.
		setResult(0, data);
		finish();
	}
	
	@Override
	protected void startEnroll() {
		// Reuses the new-intent path so the launching intent and any later intent are handled the
		// same way.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		timeout = intent.getIntExtra("timeout", -1);
		cmnKey = intent.getStringExtra("cmnKey");
		bindViews();
	}
	
	private void bindViews() {
		captureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCapturing();
				startCapture();
			}
		});
		
		captureCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopCapture();
				finishWithResult(-18, null);
			}
		});
		
		capturingCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopCapture();
				finishWithResult(-18, null);
			}
		});
		
		// Start the capture procedure
		CaptureController.getInstance().start(this, cmnKey, null, null, timeout, 0, new StartCallback() {

			@Override
			public void onReady() {
				// A new list and count per session, so captures from an earlier session are not
				// uploaded.
				templates = new ArrayList<byte[]>();
				captureCount = 0;
				showFingerRest();
			}

			@Override
			public void onError(int errorCode) {
				finishWithResult(errorCode, null);
			}
		});
	}
	
	/**
	 * Start to Enroll
	 * 
	 * It will be invoked repeatable
	 */
	private void startCapture() {
		// Capture finger
		CaptureController.getInstance().capture(new CaptureCallback() {

			@Override
			public void onError(int errorCode) {
				// The provider is released on the capture-error and upload-success paths before
				// finishing; the cancel buttons instead call CaptureController.cancel.
				ProviderReleaser.getInstance().release();
				finishWithResult(errorCode, null);
			}

			@Override
			public void onCaptured(byte[] capturedData) {
				// Save captured data
				templates.add(capturedData);
				captureCount++;
				// After more than two captures, create the template
				if (captureCount > 2) {
					TemplateUploader.getInstance().upload(cmnKey, templates, new TemplateCallback() {

						@Override
						public void onTemplate(String templateBase64) {
							ProviderReleaser.getInstance().release();
							finishWithResult(0, templateBase64);
						}
					});
				} else {
					showFingerRest();
				}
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
