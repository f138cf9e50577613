/*
 * Hosts the two-car level as a full-screen activity. onCreate reads the display's pixel size,
 * builds a CarCaptureView, hands it that size and makes this activity its touch listener. Every
 * touch on the view then returns through onTouch to the view's own handler, and finishing the
 * activity ends the level.
 */
package com.evdavia.tocoleman.turntogold;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Two-car level screen whose content view is sized from the display metrics. The level ends
 * through advanceLevel, which brings the menu back.
 */
public class CarCaptureActivity extends Activity implements View.OnTouchListener {
    CarCaptureView contentView;

    public void advanceLevel () {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        contentView = new CarCaptureView(this);
        contentView.setOnTouchListener(this);
        contentView.storeSize(this, metrics.widthPixels, metrics.heightPixels);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);
    }

    public boolean onTouch(View v, MotionEvent event) {
        return contentView.onTouchFromActivity(event);
    }
}
