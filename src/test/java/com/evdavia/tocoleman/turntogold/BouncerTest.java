/*
 * Exercises Bouncer directly: each test builds 10 by 10 shapes inside a 1000 by 1000 parent, sets
 * speeds, orbits, limits or sizes, calls move, and checks the rectangle and speeds it reports.
 * Expected values are written as the sums they come from, so a failing assertion shows which term
 * is off.
 */
package com.evdavia.tocoleman.turntogold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BouncerTest {
    private final Bouncer area = new Bouncer("area", new Rect(0, 0, 1000, 1000), 0, 0, 0, 0);

    private Bouncer shape(float left, float top) {
        return new Bouncer("shape", new RectF(left, top, left + 10, top + 10)).setParent(area);
    }

    @Test
    public void shapeTurnsIntoAnOrbitAndBackToAStraightLine() {
        Bouncer car = shape(100, 100);
        car.setSpeed(0, 5);
        car.move();
        assertEquals(105f, car.getRect().top, 0);

        // heading down, a left turn orbits a centre one radius toward +x
        car.transitionToRotation(150, 0.1f, false);
        assertEquals(0f, car.getSpeeds().length(), 0);
        assertEquals(3 * Math.PI / 2, car.getRotationAngleRadians(), 1e-6);
        car.move();
        double angle = 3 * Math.PI / 2 + 0.1;
        assertEquals(angle, car.getRotationAngleRadians(), 1e-6);
        // After the first move the square spans 100 to 110 across and 105 to 115 down. The
        // expected left puts the orbit centre at x 260, the right edge plus the radius, subtracts
        // the width 10 and adds 150 times the sine. The expected top uses centre y 115, minus 10,
        // plus 150 times the cosine.
        assertEquals(110 + 150 - 10 + 150 * Math.sin(angle), car.getRect().left, 1e-3);
        assertEquals(115 - 10 + 150 * Math.cos(angle), car.getRect().top, 1e-3);

        car.transitionToLinear(10);
        assertEquals(0f, car.getRotationRadius(), 0);
        PointF speed = car.getSpeeds();
        // Leaving the orbit at angle 3π/2 + 0.1 splits speed 10 as 10·sin 0.1 across and 10·cos
        // 0.1 down, so the car still heads mostly downward.
        assertEquals(10 * Math.sin(0.1), speed.x, 1e-3);
        assertEquals(10 * Math.cos(0.1), speed.y, 1e-3);

        // a right turn runs the other way
        car.transitionToRotation(150, 0.1f, true);
        assertEquals(-0.1, car.getRotationSpeed(), 1e-6);
    }

    @Test
    public void shapeBouncesOffTheParentsEdges() {
        Bouncer ball = shape(995, 10);
        ball.setSpeed(3, -4);
        ball.move();
        // The square starts at 995, past the right edge at 1000; it is expected flush at 990 and
        // then stepped back by the reversed speed 3, giving 987.
        assertEquals(990f - 3, ball.getRect().left, 0);
        assertEquals(-3f, ball.getSpeeds().x, 0);
        ball.setPosition(50, -2);
        ball.move();
        // Above the top it is likewise expected at 0 plus the reversed speed 4.
        assertEquals(0f + 4, ball.getRect().top, 0);
        assertEquals(4f, ball.getSpeeds().y, 0);
    }

    @Test
    public void orbitFollowsItsCentreAndWrapsInsideTheParent() {
        Bouncer moon = shape(0, 0);
        moon.setRotationCenter(500, 500);
        moon.setRotation(100, 0, 0.5f);
        // a linear speed carries the centre along
        moon.setSpeed(2, 0);
        moon.move();
        // The centre moves with the linear speed from 500 to 502 before angle 0.5 applies, so the
        // left is 502 minus 10 plus 100·sin 0.5.
        assertEquals(492 + 100 * Math.sin(0.5), moon.getRect().left, 1e-3);
        assertEquals(490 + 100 * Math.cos(0.5), moon.getRect().top, 1e-3);

        Bouncer planet = new Bouncer("planet", new RectF(200, 300, 220, 320));
        moon.setRotationCenterBouncer(planet);
        moon.move();
        // Tied to the planet, the orbit uses the planet's centre 210, 310, and the angle has moved
        // on by another 0.5 to 1.0.
        assertEquals(210 - 5 + 100 * Math.sin(1.0), moon.getRect().left, 1e-3);
        assertEquals(310 - 5 + 100 * Math.cos(1.0), moon.getRect().top, 1e-3);

        // without bouncing, a centre past the right edge comes back one parent width
        Bouncer car = shape(0, 0);
        car.setBounce(false);
        car.setSpeed(0, 0);
        car.setRotationCenter(1100, 500);
        car.setRotation(100, 0, 0.5f);
        car.move();
        // The centre 1100 comes back to 100, so the left is 100 minus 10 plus the orbit offset.
        assertEquals(90 + 100 * Math.sin(0.5), car.getRect().left, 1e-3);
    }

    @Test
    public void speedLimitsClampRaiseReverseAndCap() {
        Bouncer b = shape(500, 500);
        b.setSpeed(8, -8);
        b.setMaxSpeeds(5, 6);
        assertEquals(new PointF(5, -6), b.getSpeeds());
        // over the max reverses to the opposite max
        b.setSpeed(7, -7);
        assertEquals(new PointF(-5, 6), b.getSpeeds());

        b.setSpeed(0.5f, 0);
        b.setMinSpeeds(2, 2);
        // A zero component is not raised: x 0.5 becomes 2 while y stays 0; below, -1 becomes -2
        // with its sign kept.
        assertEquals(new PointF(2, 0), b.getSpeeds());
        b.setSpeed(-1, 0.5f);
        b.setMinSpeeds(2, 2);
        assertEquals(new PointF(-2, 2), b.getSpeeds());

        b.setUltimateSpeed(3);
        b.setSpeed(4, -4);
        // The overall cap 3 applies to both components and keeps their signs.
        assertEquals(new PointF(3, -3), b.getSpeeds());

        // without reversal, a speed over the max (5, 6) slows toward it in both directions
        b.setUltimateSpeed(-1);
        b.setBounceAtMaxSpeed(false);
        b.setSpeed(60, -60);
        assertEquals(60 - 0.36f, b.getSpeeds().x, 1e-4);
        assertEquals(-60 + 0.3f, b.getSpeeds().y, 1e-4);
    }

    @Test
    public void sizeGrowsBetweenItsMinAndMax() {
        Bouncer b = shape(500, 500);
        b.setDimension(true, true, 14);
        b.changeDimension(false, true, 4);
        b.setGrowSpeed(3, 3);
        b.move();
        // The first move leaves 13 on each side, and the next move takes off another 3, the grow
        // speed.
        assertEquals(13f, b.getRect().width(), 0);
        assertEquals(13f, b.getRect().height(), 0);
        b.move();
        assertEquals(10f, b.getRect().width(), 0);
        assertEquals(10f, b.getRect().height(), 0);
    }

    @Test
    public void randomSpeedsAndLocationsStayInRange() {
        Bouncer b = shape(500, 500);
        for (int i = 0; i < 200; i++) {
            b.setRandomSpeed(-5, 5, 1, 2);
            PointF speed = b.getSpeeds();
            // Checked over 200 draws, x must lie in (-5, 5] and y in (1, 2].
            assertTrue(speed.x > -5 && speed.x <= 5);
            assertTrue(speed.y > 1 && speed.y <= 2);
            b.setRandomLocation();
            RectF at = b.getRect();
            // Random placement keeps the corner in [10, 980) on both axes.
            assertTrue(at.left >= 10 && at.left < 980 && at.top >= 10 && at.top < 980);
        }
        Bouncer loose = new Bouncer("loose", new RectF(7, 8, 17, 18));
        loose.setRandomLocation();
        assertEquals(new RectF(7, 8, 17, 18), loose.getRect());
    }
}
