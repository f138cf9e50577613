/*
 * Shows the level-select screen: a full-screen MainView whose two buttons launch the car-capture
 * and eight-capture activities. The view is sized from the display metrics before it is shown.
 * When a finger lifts off the screen, the view's button hit-test decides which activity to start.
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

public class MainActivity extends Activity implements View.OnTouchListener {
    final String LOG_TAG = "MainActivity";
    int mainViewWidth;
    int mainViewHeight;
    MainView contentView;

    /**
     * Starts CarCaptureActivity with request code 1, the same code that startLevel uses for both
     * levels.
     */
    public void advanceLevel () {
        Intent intentToLaunchWith = new Intent(MainActivity.this, CarCaptureActivity.class);
        startActivityForResult(intentToLaunchWith, 1);
    }

    public MainActivity () {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(LOG_TAG, "on create");
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mainViewWidth = metrics.widthPixels;
        mainViewHeight = metrics.heightPixels;
        contentView = new MainView(this);
        contentView.setOnTouchListener(this);
        // storeSize builds the buttons and starts the view's animation timer, so it must run
        // before the view is drawn or touched.
        contentView.storeSize(this, mainViewWidth, mainViewHeight);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);
    }

    /**
     * Returns true for every event, so ACTION_DOWN is consumed and the later ACTION_UP of the same
     * gesture is still delivered here. Only the lift of the first pointer selects a level.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        if (pointerIndex == 0 && action == MotionEvent.ACTION_UP) {
            startLevel(event.getX(), event.getY());
        }
        return true;
    }

    public void startLevel (float x, float y) {
        // The index is -1 when the point is in neither button, and then no activity starts; a tap
        // in the gap between the buttons, for example, does nothing.
        int index = contentView.getButtonIndexFromPoint(x, y);
        if (index == 0) {
            Intent intentToLaunchWith = new Intent(MainActivity.this, CarCaptureActivity.class);
            startActivityForResult(intentToLaunchWith, 1);
        }
        if (index == 1) {
            Intent intentToLaunchWith = new Intent(MainActivity.this, EightCaptureActivity.class);
            startActivityForResult(intentToLaunchWith, 1);
        }
    }
}
