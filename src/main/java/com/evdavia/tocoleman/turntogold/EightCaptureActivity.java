/*
 * Hosts a full-screen EightCaptureView sized to the display's pixel dimensions and forwards every
 * touch on it to that view. The activity ends itself when paused or when advanceLevel is called,
 * and it ignores the back button, so the screen is left only through those paths.
 */
package com.evdavia.tocoleman.turntogold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class EightCaptureActivity extends Activity implements View.OnTouchListener {
    final String LOG_TAG = "EightCaptureActivity";
    int mainViewWidth;
    int mainViewHeight;
    EightCaptureView contentView;

    /**
     * Ends this activity, which returns control to whichever activity started it.
     */
    public void advanceLevel () {
        finish();
    }

    public EightCaptureActivity () {
        Log.e(LOG_TAG, "constructor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(LOG_TAG, "on create");
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mainViewWidth = metrics.widthPixels;
        mainViewHeight = metrics.heightPixels;
        contentView = new EightCaptureView(this);
        contentView.setOnTouchListener(this);
        // Passes this activity and the display size in pixels to the view before the view becomes
        // the content view.
        contentView.storeSize(this, mainViewWidth, mainViewHeight);
        // Android requires the no-title feature to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);
    }

    /**
     * Does not call super, so pressing back leaves the activity running.
     */
    @Override public void onBackPressed () {
        Log.e(LOG_TAG, "back navigation ignored");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(LOG_TAG, "on pause *******************************************");
        // Finishing on pause means that switching away ends the level instead of keeping it in the
        // background.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(LOG_TAG, "on resume *******************************************");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the view's own result, which decides whether the rest of the gesture keeps arriving
     * here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return contentView.onTouchFromActivity(event);
    }
}
