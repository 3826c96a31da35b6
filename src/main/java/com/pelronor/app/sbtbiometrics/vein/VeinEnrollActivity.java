package com.pelronor.app.sbtbiometrics.vein;

import android.content.Intent;

import com.talretra.androids100.m.ZniEnrollActivity;

public class VeinEnrollActivity extends ZniEnrollActivity {

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("exitcode", -18));
        super.onBackPressed();
    }
}
