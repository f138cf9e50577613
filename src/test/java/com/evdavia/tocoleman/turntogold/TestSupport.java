package com.evdavia.tocoleman.turntogold;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

/** Touch events, drawing and timer control shared by the screen tests. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Builds an event whose pointers have the given ids, at the x, y pairs that follow; the action
     * names the pointer at actionIndex.
     */
    static MotionEvent touch(int action, int actionIndex, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger, id 0, at x, y. */
    static MotionEvent touch(int action, float x, float y) {
        return touch(action, 0, new int[] {0}, x, y);
    }

    /**
     * Cancels a view's 50 ms timer so the test steps the game by hand, and waits out a tick that
     * may still be running.
     */
    static void stop(Timer timer) throws InterruptedException {
        timer.cancel();
        Thread.sleep(60);
    }

    /** Draws the view at the given size into a fresh bitmap. */
    static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
