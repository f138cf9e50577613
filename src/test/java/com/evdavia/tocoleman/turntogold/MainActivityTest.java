/*
 * Checks the menu as a launcher would open it: the test resolves the manifest's launch intent,
 * builds that activity and stops its MainView's timer. The tests then check the full-screen window
 * and drawn colours, that a car touching a preview target makes it jump within its button, and
 * which touches start a level, read back from the started-intent queue.
 */
package com.evdavia.tocoleman.turntogold;

import static com.evdavia.tocoleman.turntogold.TestSupport.stop;
import static com.evdavia.tocoleman.turntogold.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    MainActivity activity;
    MainView menu;

    /** Starts the app as a launcher does, from the manifest's launch intent. */
    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loading the class named by the launch intent makes the cast below fail unless the
        // launcher activity is MainActivity.
        Class<? extends Activity> started =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (MainActivity) Robolectric.buildActivity(started, launch).setup().get();
        menu = activity.contentView;
        stop(menu.timer);
    }

    @Test
    public void launcherStartsMenu() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, menu.screenWidth);
        assertEquals(metrics.heightPixels, menu.screenHeight);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The menu must be the first child of the content frame, which is the view passed to
        // setContentView.
        assertSame(menu, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        Bitmap shown = TestSupport.draw(menu, menu.screenWidth, menu.screenHeight);
        RectF top = menu.levelButtons[0].getRect();
        RectF bottom = menu.levelButtons[1].getRect();
        // The corner shows the blue background, and points near the left edges show the white top
        // button and the cyan bottom button.
        assertEquals(Color.BLUE, shown.getPixel(1, 1));
        assertEquals(Color.WHITE, shown.getPixel((int) top.left + 2, (int) top.centerY()));
        assertEquals(Color.CYAN, shown.getPixel((int) bottom.left + 2, (int) bottom.centerY()));
        // each button holds its preview: a red turn zone in the top one, a yellow one in the bottom
        assertEquals(Color.RED, shown.getPixel((int) top.left + 2, (int) top.top + 2));
        // eightCaptures[4] is a turn zone of the four-car preview.
        RectF leftZone = menu.eightCaptures[4].getRect();
        assertEquals(Color.YELLOW, shown.getPixel((int) leftZone.left + 2, (int) leftZone.top + 2));
    }

    @Test
    public void carTouchingTargetMakesItJumpInBothPreviews() {
        // In carCaptures the target is index 4 and the cars are 5 and 6; in eightCaptures the
        // target is 8 and the cars are 9 to 12.
        int[] twoCarCars = {5, 6};
        for (int car : twoCarCars) {
            assertTargetJumps(menu.carCaptures, 4, car);
        }
        int[] fourCarCars = {9, 10, 11, 12};
        for (int car : fourCarCars) {
            assertTargetJumps(menu.eightCaptures, 8, car);
        }
    }

    private void assertTargetJumps(Bouncer[] preview, int target, int car) {
        parkCars(preview, target);
        RectF before = preview[target].getRect();
        // Putting the car's corner on the target's makes the two touch on the next move.
        preview[car].setPosition(before.left, before.top);
        menu.moveItems();
        RectF after = preview[target].getRect();
        // The target's parent is the preview's button, so the jump must land inside it.
        RectF button = preview[target].getParent().getRect();
        assertNotEquals("car " + car, before, after);
        assertTrue("car " + car, button.contains(after.left, after.top));
        // no car on it: the target stays where it is
        parkCars(preview, target);
        menu.moveItems();
        assertEquals(after, preview[target].getRect());
    }

    /** Moves every car of the preview, which follow its target in the array, far off. */
    private static void parkCars(Bouncer[] preview, int target) {
        // Entries up to and including the target stay in place.
        for (int i = target + 1; i < preview.length; i++) {
            // At -1000, -1000 no car can overlap the target.
            preview[i].setPosition(-1000, -1000);
        }
    }

    @Test
    public void liftingFirstFingerOnAButtonStartsItsLevel() {
        RectF top = menu.levelButtons[0].getRect();
        RectF bottom = menu.levelButtons[1].getRect();
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, top.centerX(), top.centerY()));
        // A press alone starts nothing; the level starts on the lift.
        assertNull(shadowOf(activity).getNextStartedActivity());
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, top.centerX(), top.centerY()));
        assertStarted(CarCaptureActivity.class);

        // A lift starts a level even without a press before it.
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bottom.centerX(), bottom.centerY()));
        assertStarted(EightCaptureActivity.class);

        // Calling advanceLevel on the menu is expected to start the two-car level.
        activity.advanceLevel();
        assertStarted(CarCaptureActivity.class);
    }

    @Test
    public void otherTouchesStartNothing() {
        RectF top = menu.levelButtons[0].getRect();
        // the gap between the buttons
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, top.centerX(), top.bottom + 2));
        // a second finger lifted on a button
        menu.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, new int[] {0, 1},
                1, 1, top.centerX(), top.centerY()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertStarted(Class<? extends Activity> level) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check the
        // starts in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(level.getName(), started.getComponent().getClassName());
    }
}
