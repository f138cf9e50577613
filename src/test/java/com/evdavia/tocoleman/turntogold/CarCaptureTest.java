/*
 * Drives the two-car level through a real CarCaptureActivity under Robolectric with native
 * graphics. Setup stops the view's timer, so each test advances the game itself by calling
 * moveItems and winSequence. Touches go in through dispatchTouchEvent as the framework would send
 * them, and drawn pixels come from TestSupport.draw.
 */
package com.evdavia.tocoleman.turntogold;

import static com.evdavia.tocoleman.turntogold.TestSupport.stop;
import static com.evdavia.tocoleman.turntogold.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarCaptureTest {
    CarCaptureActivity activity;
    CarCaptureView view;
    int width;
    int height;

    @Before
    public void start() throws Exception {
        // setup runs the lifecycle through onCreate, so contentView is already built and sized.
        activity = Robolectric.buildActivity(CarCaptureActivity.class).setup().get();
        view = activity.contentView;
        // Stopping first keeps a background tick from moving cars between the test's own steps.
        stop(view.timer);
        width = view.screenWidth;
        height = view.screenHeight;
        // the first target may have landed on a car before the timer was stopped
        view.travelerTopScore = view.travelerBottomScore = 0;
    }

    @Test
    public void holdTurnsLiftGoesStraightAndSixPointsEndTheLevel() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The view's size must be the display size that onCreate read.
        assertEquals(metrics.widthPixels, width);
        assertEquals(metrics.heightPixels, height);
        Bouncer car = view.travelerTop;

        // holding the top-left corner turns the top car right on a 150 px radius
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, 2));
        assertEquals(view.TRAVELER_TURN_RIGHT, view.travelerTopState);
        assertEquals(150f, car.getRotationRadius(), 0);
        double angle = car.getRotationAngleRadians();
        view.moveItems();
        // A right turn steps the angle by -0.1 on each move.
        assertEquals(angle - 0.1, car.getRotationAngleRadians(), 1e-6);

        // lifting sends it straight at speed 10
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2, 2));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerTopState);
        assertEquals(0f, car.getRotationRadius(), 0);
        assertEquals(10f, car.getSpeeds().length(), 1e-3);

        // Each pass puts the target on the top car, so one move scores one point; the level must
        // end at six and not before.
        for (int point = 1; point <= 6; point++) {
            assertFalse(view.isGameOver);
            putTargetOn(car);
            view.moveItems();
            assertEquals(point, view.travelerTopScore);
        }
        assertTrue(view.isGameOver);
        Bitmap shown = TestSupport.draw(view, width, height);
        // A yellow pixel at the middle of the top edge marks the top car's win.
        assertEquals(Color.YELLOW, shown.getPixel(width / 2, 2));

        float size = car.getRect().width();
        // 139 win ticks grow the winner while the loser stays 32 px and the activity stays open;
        // the 140th tick finishes it.
        for (int tick = 1; tick < 140; tick++) {
            view.winSequence();
        }
        assertTrue(car.getRect().width() > size);
        assertEquals(32f, view.travelerBottom.getRect().width(), 0);
        assertFalse(activity.isFinishing());
        view.winSequence();
        assertTrue(activity.isFinishing());
    }

    private void putTargetOn(Bouncer car) {
        // Matching the target's corner to the car's makes the two overlap on the next move.
        view.target.setPosition(car.getRect().left, car.getRect().top);
    }

    @Test
    public void eachZoneTurnsItsCarAndAnotherZoneChangesTheTurn() {
        // The top-right zone turns the top car left, with rotation speed +0.1.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, width - 2, 2));
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerTopState);
        assertEquals(0.1, view.travelerTop.getRotationSpeed(), 1e-6);

        // The second finger, id 1 at index 1, lands in the bottom-left zone while finger 0 still
        // holds the top-right one; the bottom car turns left and records id 1 as its pointer.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1},
                width - 2, 2, 2, height - 2));
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerBottomState);
        assertEquals(0.1, view.travelerBottom.getRotationSpeed(), 1e-6);
        assertEquals(1, view.travelerBottomPointerId);

        // the bottom finger slides into the bottom right zone and presses again as finger 2
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 2},
                width - 2, 2, width - 2, height - 2));
        assertEquals(view.TRAVELER_TURN_RIGHT, view.travelerBottomState);
        assertEquals(150f, view.travelerBottom.getRotationRadius(), 0);
        assertEquals(-0.1, view.travelerBottom.getRotationSpeed(), 1e-6);

        // a finger that is gone without its up event lets its car go straight
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, new int[] {2}, width - 2, height - 2));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerTopState);
        assertEquals(0f, view.travelerTop.getRotationRadius(), 0);
        assertEquals(view.TRAVELER_TURN_RIGHT, view.travelerBottomState);
    }

    @Test
    public void carLeftOffScreenIsPutBackWhenItsZoneIsPressed() {
        view.travelerTop.setPosition(-50, 100);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, 2));
        // Pressing the zone of an off-screen car resets it to width/2 - 16 across, which centres a
        // 32 px car, and two tenths of the height down.
        assertEquals(width / 2 - 16, view.travelerTop.getRect().left, 0);
        assertEquals(height / 10 * 2, view.travelerTop.getRect().top, 0);
    }

    @Test
    public void carPastAnEdgeWrapsToTheOtherSide() {
        Bouncer car = view.travelerTop;
        car.setPosition(width + 5, 100);
        car.setSpeed(10, 0);
        view.moveItems();
        // From width + 5 at speed 10 the car is expected at 10, the same step measured from the
        // left edge; the vertical case below matches it.
        assertEquals(10f, car.getRect().left, 0);
        car.setPosition(100, height + 5);
        car.setSpeed(0, 10);
        view.moveItems();
        assertEquals(10f, car.getRect().top, 0);
    }

    @Test
    public void hitTargetMovesAtLeastAFifthOfTheScreenAway() {
        for (int hit = 1; hit <= 5; hit++) {
            putTargetOn(view.travelerBottom);
            RectF before = view.target.getRect();
            view.moveItems();
            assertEquals(hit, view.travelerBottomScore);
            RectF after = view.target.getRect();
            // Each hit must move the target by at least a fifth of the screen on both axes, and
            // five hits stay below the six that end the level.
            assertTrue(Math.abs(after.left - before.left) >= width / 5);
            assertTrue(Math.abs(after.top - before.top) >= height / 5);
        }
        assertEquals(0, view.travelerTopScore);
        assertFalse(view.isGameOver);
    }

    @Test
    public void bottomWinnerIsTheOneThatGrows() {
        // Five points already, so the next hit wins for the bottom car.
        view.travelerBottomScore = 5;
        putTargetOn(view.travelerBottom);
        view.moveItems();
        assertTrue(view.isGameOver);
        view.winSequence();
        // One win tick grows the bottom winner from 32 to 40 px while the top car stays at 32.
        assertEquals(40f, view.travelerBottom.getRect().width(), 0);
        assertEquals(32f, view.travelerTop.getRect().width(), 0);
        Bitmap shown = TestSupport.draw(view, width, height);
        assertEquals(Color.YELLOW, shown.getPixel(width / 2, height - 2));
        // The yellow mark appears only on the winner's edge.
        assertNotEquals(Color.YELLOW, shown.getPixel(width / 2, 2));
    }

    @Test
    public void otherTouchHandlersTurnAndStraightenAsWritten() {
        // onTouchFromActivity_recent and onTouchFromActivityOld are called directly with presses
        // on button centres, not through dispatchTouchEvent.
        RectF topLeft = view.travelerTopTurnLeftButton.getRect();
        view.onTouchFromActivity_recent(touch(MotionEvent.ACTION_DOWN, topLeft.centerX(), topLeft.centerY()));
        assertEquals(view.TRAVELER_TURN_LEFT, view.travelerTopState);
        // no pointer on a button: the car goes straight
        view.onTouchFromActivity_recent(touch(MotionEvent.ACTION_MOVE, width / 2, height / 2));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerTopState);
        assertEquals(0f, view.travelerTop.getRotationRadius(), 0);

        RectF bottomRight = view.travelerBottomTurnRightButton.getRect();
        view.onTouchFromActivityOld(touch(MotionEvent.ACTION_DOWN, bottomRight.centerX(), bottomRight.centerY()));
        assertEquals(view.TRAVELER_TURN_RIGHT, view.travelerBottomState);
        // a release outside the buttons changes nothing, one inside goes straight
        view.onTouchFromActivityOld(touch(MotionEvent.ACTION_UP, width / 2, height / 2));
        assertEquals(view.TRAVELER_TURN_RIGHT, view.travelerBottomState);
        view.onTouchFromActivityOld(touch(MotionEvent.ACTION_UP, bottomRight.centerX(), bottomRight.centerY()));
        assertEquals(view.TRAVELER_NO_TURN, view.travelerBottomState);
        PointF speed = view.travelerBottom.getSpeeds();
        // Going straight after the turn keeps speed 10.
        assertEquals(10f, speed.length(), 1e-3);
    }
}
