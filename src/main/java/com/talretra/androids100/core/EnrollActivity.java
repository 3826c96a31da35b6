/*
 * Abstract enroll screen. onCreate sets the activity_enroll layout, looks up views through
 * ResourceUtils by resource name, and then calls the subclass's startEnroll. The capturing cancel
 * button's top margin follows orientation, both at creation and on configuration changes.
 * showCapturing and showFingerRest switch which of the layouts is visible.
 */
package com.talretra.androids100.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretra.androids100.util.ResourceUtils;

public abstract class EnrollActivity extends Activity {

    protected Button captureButton;
    protected Button captureCancelButton;
    protected Button capturingCancelButton;
    public TextView mainText;

    private RelativeLayout fingerRestLayout;
    private RelativeLayout againFingerRestLayout;
    private RelativeLayout capturingLayout;

    /**
     * Must run after setContentView, since every lookup searches that layout.
     * capturingCancelButton's layout params are read at once and cast, so the button must exist
     * and its parent must be a LinearLayout.
     */
    private void bindViews() {
        this.mainText = (TextView) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "tv_main"));
        this.capturingLayout = (RelativeLayout) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "in_capturing"));
        this.fingerRestLayout = (RelativeLayout) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "in_finger_rest"));
        this.againFingerRestLayout = (RelativeLayout) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "in_again_finger_rest"));
        this.captureButton = (Button) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "captureBtn"));
        this.captureCancelButton = (Button) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "captureCancelBtn"));
        this.capturingCancelButton = (Button) this.findViewById(ResourceUtils.getResourceId(getApplication(), "id", "capturingCancelBtn"));

        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) capturingCancelButton.getLayoutParams();
        // Here only portrait gets the margin_top offset, while onConfigurationChanged gives it to
        // any orientation that is not landscape, so an undefined orientation is handled
        // differently by the two.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int topMargin = ResourceUtils.getDimensionPixelOffset(getApplication(), ResourceUtils.getResourceId(getApplication(), "dimen", "margin_top"));
            cancelParams.setMargins(0, topMargin, 0, 0);
        } else {
            cancelParams.setMargins(0, 0, 0, 0);
        }
    }

    protected abstract void startEnroll();

    /**
     * Of the four views switched here, only capturingLayout is left visible; no method in this
     * class shows againFingerRestLayout.
     */
    public void showCapturing() {
        this.mainText.setVisibility(View.GONE);
        this.againFingerRestLayout.setVisibility(View.GONE);
        this.capturingLayout.setVisibility(View.VISIBLE);
        this.fingerRestLayout.setVisibility(View.GONE);

    }

    public void showFingerRest() {
        this.mainText.setVisibility(View.GONE);
        this.againFingerRestLayout.setVisibility(View.GONE);
        this.capturingLayout.setVisibility(View.GONE);
        this.fingerRestLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Android calls this only when the activity handles configuration changes itself; otherwise
     * the activity is recreated and bindViews sets the margin instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) capturingCancelButton.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cancelParams.setMargins(0, 0, 0, 0);
        } else {
            int topMargin = ResourceUtils.getDimensionPixelOffset(getApplication(), ResourceUtils.getResourceId(getApplication(), "dimen", "margin_top"));
            cancelParams.setMargins(0, topMargin, 0, 0);
        }
    }


    /**
     * Views are bound before startEnroll so that subclasses can use the fields inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtils.getResourceId(getApplication(), "layout", "activity_enroll"));
        this.bindViews();
        this.startEnroll();
    }

}
