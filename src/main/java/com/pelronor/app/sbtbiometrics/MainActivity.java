/*
 * Launches the finger-vein enroll and identify screens and reacts to their results. Enrollment
 * must come first. Its result carries a template string, which is kept in fingerVeinTemplate and
 * sent back as a one-element array when identify starts. Each result is judged by the exit code
 * extra rather than the Activity result code, and VeinConstants.getMsg turns failure codes into
 * toast text.
 */
package com.pelronor.app.sbtbiometrics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.pelronor.app.sbtbiometrics.vein.VeinConstants;
import com.pelronor.app.sbtbiometrics.vein.VeinEnrollActivity;
import com.pelronor.app.sbtbiometrics.vein.VeinIdentifyActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell which of the two launched screens has returned.
     */
    private static final int REQUEST_CODE_FINGER_VEIN = 1000;
    private static final int REQUEST_CODE_FINGER_VEIN_ENROLL = 1001;

    /** 指静脉模板 */
    private String fingerVeinTemplate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.finger_vein_btn).setOnClickListener(this);
        findViewById(R.id.finger_vein_enroll_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finger_vein_btn:
                startFingerVein();
                break;
            case R.id.finger_vein_enroll_btn:
                startFingerVeinEnroll();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; success or failure comes from the exit code extra inside
        // data.
        switch (requestCode) {
            case REQUEST_CODE_FINGER_VEIN:
                onFingerVeinReturn(data);
                break;
            case REQUEST_CODE_FINGER_VEIN_ENROLL :
                onFingerVeinEnrollReturn(data);
                break;
        }
    }

    /**
     * 指静脉认证
     */
    private void startFingerVein() {
        // Without a stored template there is nothing to compare against, so only a toast is shown.
        // The check guards identify even if the button is enabled.
        if (fingerVeinTemplate != null) {
            //启动指静脉认证
            Intent intent = new Intent(this, VeinIdentifyActivity.class);
            intent.putExtra(VeinConstants.KEY_TEMPLATES, new String[]{fingerVeinTemplate});
            intent.putExtra(VeinConstants.KEY_CMN_KEY, "0102030405060708090a0b0c0d0e0f10");
            // Lowercase level name. SecurityLevelUtils maps "middle" to -2 and returns null for
            // anything outside its five names.
            intent.putExtra(VeinConstants.KEY_SECURITY_LEVEL, "middle"); /*指静脉比对安全等级，小写英文*/
            intent.putExtra(VeinConstants.KEY_TIMEOUT, 30000); /*指静脉比对超时时间*/
            startActivityForResult(intent, REQUEST_CODE_FINGER_VEIN);
        } else {
            Toast.makeText(this, "还未采集过指静脉", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFingerVeinReturn(Intent data) {
        int[] identifyResult = data.getIntArrayExtra(VeinConstants.RESULT_IDENTIFY_RESULT);
        // A missing exit code reads as -1, the value of EXIT_CODE_FAIL, so it takes the failure
        // branch.
        int code = data.getIntExtra(VeinConstants.RESULT_EXIT_CODE, -1);
        if (code == VeinConstants.EXIT_CODE_SUCCESS) {
            // A success exit with an absent or empty match array means the scan worked but matched
            // none of the given templates.
            if (identifyResult == null || identifyResult.length == 0) {
                Toast.makeText(this, "认证失败，信息不匹配", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "认证成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "认证失败，" + VeinConstants.getMsg(code), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 指静脉登记
     */
    private void startFingerVeinEnroll() {
        Intent intent = new Intent(this, VeinEnrollActivity.class);
        intent.putExtra(VeinConstants.KEY_CMN_KEY, "0102030405060708090a0b0c0d0e0f10");
        intent.putExtra(VeinConstants.KEY_TIMEOUT, 20000);
        startActivityForResult(intent, REQUEST_CODE_FINGER_VEIN_ENROLL);
    }

    private void onFingerVeinEnrollReturn(Intent data) {
        String template = data.getStringExtra(VeinConstants.RESULT_TEMPLATE);
        int code = data.getIntExtra(VeinConstants.RESULT_EXIT_CODE, -1);
        // Only a success exit code with a non-empty template is stored; anything else leaves the
        // earlier template in place.
        if (code == VeinConstants.EXIT_CODE_SUCCESS && template != null && !template.isEmpty()) {
            Toast.makeText(this, "采集成功:" + template, Toast.LENGTH_SHORT).show();
            fingerVeinTemplate = template;
            // Identify becomes available once a template exists. The template lives only in this
            // field, for as long as this Activity instance does.
            findViewById(R.id.finger_vein_btn).setEnabled(true);

        } else {
            Toast.makeText(this, "采集失败，" + VeinConstants.getMsg(code), Toast.LENGTH_SHORT).show();
        }
    }
}
