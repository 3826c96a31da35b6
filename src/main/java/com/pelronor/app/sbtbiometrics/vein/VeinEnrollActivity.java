/*
 * Enrollment screen that reports a back-key exit as EXIT_CODE_CANCELED.
 */
package com.pelronor.app.sbtbiometrics.vein;

import android.content.Intent;

import com.talretra.androids100.m.ZniEnrollActivity;

public class VeinEnrollActivity extends ZniEnrollActivity {

    @Override
    public void onBackPressed() {
        // Set before super, so the result is in place if super finishes the activity.
        setResult(RESULT_CANCELED, new Intent().putExtra(VeinConstants.RESULT_EXIT_CODE, VeinConstants.EXIT_CODE_CANCELED));
        super.onBackPressed();
    }
}
