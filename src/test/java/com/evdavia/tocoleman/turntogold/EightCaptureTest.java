/*
 * Drives the four-car level through EightCaptureActivity under Robolectric. Setup keeps the
 * ActivityController so a test can pause the activity, stops the view's timer so tests step
 * moveItems and winSequence by hand, and zeroes all four scores. Press points are absolute pixels,
 * so they assume the screen size the test environment reports.
 */
package com.evdavia.tocoleman.turntogold;

import static com.evdavia.tocoleman.turntogold.TestSupport.stop;
import static com.evdavia.tocoleman.turntogold.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EightCaptureTest {
    ActivityController<EightCaptureActivity> controller;
    EightCaptureActivity activity;
    EightCaptureView view;
    int width;
    int height;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(EightCaptureActivity.class).setup();
        activity = controller.get();
        view = activity.contentView;
        stop(view.timer);
        width = view.screenWidth;
        height = view.screenHeight;
        // the first target may have landed on a car before the timer was stopped
        view.travelerTopScore = view.travelerBottomScore = view.travelerLeftScore = view.travelerRightScore = 0;
    }

    @Test
    public void oneFingerHoldsACarAndSixPointsEndTheLevel() {
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, width);
        Bouncer car = view.travelerLeft;
        // 10, 150 lies in the left car's turn-left zone.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 150));
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerLeftState);
        assertEquals(150f, car.getRotationRadius(), 0);
        // a second finger on the car's other zone is ignored, and lifting it lets nothing go
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 10, 150, 10, 300));
        // Lifting index 1 concerns id 1, not the car's id 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, new int[] {0, 1}, 10, 150, 10, 300));
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerLeftState);
        assertEquals(0, view.travelerLeftPointerId);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 150));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerLeftState);
        // Release sends the car straight at speed 10.
        assertEquals(10f, car.getSpeeds().length(), 1e-3);

        // Six hits by the right car end the level, one point per move.
        for (int point = 1; point <= 6; point++) {
            assertFalse(view.isGameOver);
            view.target.setPosition(view.travelerRight.getRect().left, view.travelerRight.getRect().top);
            view.moveItems();
            assertEquals(point, view.travelerRightScore);
        }
        assertTrue(view.isGameOver);

        float size = view.travelerRight.getRect().width();
        // The four-car win runs 159 ticks, with the winner growing and a loser kept at 32 px; the
        // 160th tick finishes the activity.
        for (int tick = 1; tick < 160; tick++) {
            view.winSequence();
        }
        assertTrue(view.travelerRight.getRect().width() > size);
        assertEquals(32f, view.travelerTop.getRect().width(), 0);
        assertFalse(activity.isFinishing());
        view.winSequence();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachOfTheEightZonesTurnsItsCar() {
        // Eight press points, one per zone, each paired by index with a row of expected states for
        // the top, bottom, left and right cars.
        float[][] presses = {{300, 20}, {20, 20}, {20, 450}, {300, 450},
                {10, 150}, {10, 300}, {310, 300}, {310, 150}};
        int l = view.TRAVELER_TURN_LEFT;
        int r = view.TRAVELER_TURN_RIGHT;
        // Entries of 0 mean no turn, which holds only while TRAVELER_NO_TURN is 0.
        int[][] turns = {{l, 0, 0, 0}, {r, 0, 0, 0}, {0, l, 0, 0}, {0, r, 0, 0},
                {0, 0, l, 0}, {0, 0, r, 0}, {0, 0, 0, l}, {0, 0, 0, r}};
        for (int i = 0; i < presses.length; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, presses[i][0], presses[i][1]));
            assertArrayEquals("zone " + i, turns[i], states());
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, presses[i][0], presses[i][1]));
            // Lifting the same finger must release the car again before the next zone is tried.
            assertArrayEquals("zone " + i, new int[4], states());
        }
    }

    /**
     * The order matches the columns of turns.
     */
    private int[] states() {
        return new int[] {view.travelerTopState, view.travelerBottomState,
                view.travelerLeftState, view.travelerRightState};
    }

    @Test
    public void carIsReleasedWhenItsFingerIsGone() {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 20, 20, 20, 450));
        // Only id 1 remains in the move, so the top car loses finger 0: its state, pointer id -1
        // and zero radius show the release, while the bottom car keeps turning.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, new int[] {1}, 20, 450));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerTopState);
        assertEquals(-1, view.travelerTopPointerId);
        assertEquals(0f, view.travelerTop.getRotationRadius(), 0);
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerBottomState);
    }

    @Test
    public void scoreBarsGrowOnAllFourSides() {
        // Three of the six points fill half of each bar; the target at 140, 200 is kept away from
        // the sample points.
        view.travelerTopScore = view.travelerBottomScore = view.travelerLeftScore = view.travelerRightScore = 3;
        view.target.setPosition(140, 200);
        Bitmap shown = TestSupport.draw(view, width, height);
        // each bar fills half the gap between its car's buttons, from the turn-left button
        int[][] filled = {{220, 20}, {100, 450}, {20, 200}, {300, 280}};
        // Each empty point lies on the same line as its filled one, in the half still unfilled.
        int[][] empty = {{100, 20}, {220, 450}, {20, 280}, {300, 200}};
        for (int i = 0; i < filled.length; i++) {
            assertEquals("side " + i, Color.YELLOW, shown.getPixel(filled[i][0], filled[i][1]));
            assertNotEquals("side " + i, Color.YELLOW, shown.getPixel(empty[i][0], empty[i][1]));
        }
    }

    @Test
    public void backIsIgnoredAndLeavingEndsTheLevel() {
        // Back is swallowed, while a pause finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.pause();
        assertTrue(activity.isFinishing());
    }
}
