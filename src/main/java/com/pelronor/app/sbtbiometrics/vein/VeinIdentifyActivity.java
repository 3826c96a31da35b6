/*
 * Identify screen that hands the caller's template array to the parent's shared holder and reports
 * a back-key exit as EXIT_CODE_CANCELED.
 */
package com.pelronor.app.sbtbiometrics.vein;

import android.content.Intent;
import android.os.Bundle;

import com.talretra.androids100.m.ToSetTemplateArrayUtil;
import com.talretra.androids100.m.ZniIdentifyActivity;

public class VeinIdentifyActivity extends ZniIdentifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String[] templates = intent.getStringArrayExtra(VeinConstants.KEY_TEMPLATES);
        // Stored before super.onCreate, so the templates are already set while the parent's
        // onCreate runs; a missing extra passes null.
        ToSetTemplateArrayUtil.getUtil().setTeplateArray(templates);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(VeinConstants.RESULT_EXIT_CODE, VeinConstants.EXIT_CODE_CANCELED));
        super.onBackPressed();
    }
}
