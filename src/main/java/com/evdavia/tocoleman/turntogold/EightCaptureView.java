/*
 * Runs a four-player touch game in which each player steers one car, one per screen side, toward a
 * shared target circle. The activity first calls storeSize, which lays out cars, target and
 * buttons from the real screen size and starts a 50 ms timer, and then forwards every touch to
 * onTouchFromActivity. Holding one of a player's two zones puts that car into a circular turn, and
 * releasing it sends the car straight along its current heading; both changes go through
 * applyChangeToTraveler. Each timer step scores target hits, moves the cars and posts a redraw,
 * and once a score reaches maxScore the end sequence grows the winner before asking the activity
 * for the next level.
 */
package com.evdavia.tocoleman.turntogold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Touch handling and each timer step run while holding this view's lock, so the per-car states,
 * pointer ids and scores below are changed by one of those threads at a time.
 */
public class EightCaptureView extends View {
    final String LOG_TAG = "CarCaptureView";

    /**
     * Set to 5 whenever a car returns to straight travel, and decremented on each onDraw call.
     */
    int traceCountRemaining = 0;
    /**
     * Set by storeSize; winSequence calls its advanceLevel when the end sequence finishes.
     */
    EightCaptureActivity activity;
    int screenWidth;
    int screenHeight;

    /**
     * Touch zones, in pixels, tested by onTouchFromActivity; storeSize builds each as an enlarged
     * copy of a drawn button so a finger near a button still counts. They stay null until
     * storeSize runs, so touches must not be forwarded before then.
     */
    RectF topLeftButton;
    RectF topRightButton;
    RectF bottomLeftButton;
    RectF bottomRightButton;
    RectF leftLeftButton;
    RectF leftRightButton;
    RectF rightLeftButton;
    RectF rightRightButton;

    boolean initIsDone = false;
    Timer timer = new Timer();
    /**
     * Becomes true in moveItems when any score reaches maxScore; from then on moveItems counts no
     * more points and winSequence runs its steps.
     */
    boolean isGameOver = false;
    int timeOfEndSequence = 0; // counts steps of the end sequence once the game is over

    /**
     * Each holds one of the TRAVELER_ constants for its car; onTouchFromActivity lets a finger
     * claim a car only while its state is TRAVELER_NO_TURN.
     */
    int travelerTopState = 0;
    int travelerBottomState = 0;
    int travelerLeftState = 0;
    int travelerRightState = 0;

    /**
     * Raised by one in each step in which the car overlaps the target, and drawn as a bar between
     * the car's two buttons.
     */
    int travelerTopScore = 0;
    int travelerBottomScore = 0;
    int travelerLeftScore = 0;
    int travelerRightScore = 0;

    /**
     * Score that ends the game. winSequence tests score > 5 rather than this field, so the two
     * agree only while it is 6.
     */
    int maxScore = 6;

    /**
     * Id of the pointer holding this car's turn, or -1 when no finger holds it; a car takes at
     * most one finger at a time.
     */
    int travelerTopPointerId = -1;
    int travelerBottomPointerId = -1;
    int travelerLeftPointerId = -1;
    int travelerRightPointerId = -1;

    /**
     * Values stored in the traveler*State fields: 0 sends a car straight, 1 turns it left, 2 turns
     * it right.
     */
    final int TRAVELER_NO_TURN = 0;
    final int TRAVELER_TURN_LEFT = 1;
    final int TRAVELER_TURN_RIGHT = 2;


    /**
     * Pixels per step along the heading when a car goes straight after a turn; the init methods
     * start the cars at 5 instead.
     */
    int carSpeedStraight = 10;
    /**
     * Distance at which applyChangeToTraveler places the turn center from the car, also passed to
     * setRotation as the radius.
     */
    float carTurnRadius = 150;

    float carTurnRotationSpeed = 0.1f; // radians/step

    /**
     * Covers the whole view and is set as the parent of all four cars; storeSize resizes it to the
     * measured size.
     */
    Bouncer screen;
    Bouncer travelerTop;
    Bouncer travelerBottom;
    Bouncer travelerLeft;
    Bouncer travelerRight;

    /**
     * The drawn squares, two per car; the hit zones above are enlarged copies of these.
     */
    Bouncer travelerTopTurnLeftButton;
    Bouncer travelerTopTurnRightButton;
    Bouncer travelerBottomTurnLeftButton;
    Bouncer travelerBottomTurnRightButton;
    Bouncer travelerLeftTurnLeftButton;
    Bouncer travelerLeftTurnRightButton;
    Bouncer travelerRightTurnLeftButton;
    Bouncer travelerRightTurnRightButton;

    /**
     * The circle all cars race for; storeSize makes it a bSize square and randomlyPositionItem
     * moves it after each hit.
     */
    Bouncer target;


    /**
     * Each car and its two buttons share one paint: top red, bottom blue, left black, right green.
     */
    Paint travelerTopPaint;
    Paint travelerBottomPaint;
    Paint travelerLeftPaint;
    Paint travelerRightPaint;

    Paint targetPaint;
    Paint buttonPaint;
    Paint whitePaint;
    Paint blackPaint;

    /**
     * Gives every object a first rect so it exists before storeSize; the cars, target and buttons
     * made here are all resized or replaced by storeSize. Cars are drawn with the Paint fields set
     * here, not with the colors given to their Bouncers.
     */
    public EightCaptureView(Context context) {
        super(context);

        screen = new Bouncer("screen", new Rect(0, 0, 1080, 1780), 0, 0, 0, 0);


        travelerTop = new Bouncer("travelerTop", new RectF(90, 90, 110, 220));
        travelerTop.setParent(screen);
        travelerTop.setBounce(false);
        travelerTop.setColor(Color.GRAY);

        travelerBottom = new Bouncer("travelerBottom", new RectF(90, 1190, 110, 1320));
        travelerBottom.setParent(screen);
        travelerBottom.setBounce(false);
        travelerBottom.setColor(Color.GRAY);

        travelerLeft = new Bouncer("travelerLeft", new RectF(10, 500, 50, 550));
        travelerLeft.setParent(screen);
        travelerLeft.setBounce(false);
        travelerLeft.setColor(Color.GRAY);

        travelerRight = new Bouncer("travelerRight", new RectF(900, 500, 950, 550));
        travelerRight.setParent(screen);
        travelerRight.setBounce(false);
        travelerRight.setColor(Color.GRAY);


        // Zero-size placeholders that onDraw can draw until storeSize builds the real buttons.
        travelerTopTurnLeftButton = new Bouncer("travelerTopTurnLeftButton", new RectF(0, 0, 0, 0));
        travelerTopTurnRightButton = new Bouncer("travelerTopTurnRightButton", new RectF(0, 0, 0, 0));
        travelerBottomTurnLeftButton = new Bouncer("travelerBottomTurnLeftButton", new RectF(0, 0, 0, 0));
        travelerBottomTurnRightButton = new Bouncer("travelerBottomTurnRightButton", new RectF(0, 0, 0, 0));
        travelerLeftTurnLeftButton = new Bouncer("travelerLeftTurnLeftButton", new RectF(0, 0, 0, 0));
        travelerLeftTurnRightButton = new Bouncer("travelerLeftTurnRightButton", new RectF(0, 0, 0, 0));
        travelerRightTurnLeftButton = new Bouncer("travelerRightTurnLeftButton", new RectF(0, 0, 0, 0));
        travelerRightTurnRightButton = new Bouncer("travelerRightTurnRightButton", new RectF(0, 0, 0, 0));

        target = new Bouncer("target", new Rect(90, 90, 110, 220), 0, 0, 0, 0);
        target.setColor(Color.GREEN);

        travelerTopPaint = new Paint();
        travelerTopPaint.setColor(Color.RED);

        travelerBottomPaint = new Paint();
        travelerBottomPaint.setColor(Color.BLUE);

        travelerLeftPaint = new Paint();
        travelerLeftPaint.setColor(Color.BLACK);

        travelerRightPaint = new Paint();
        travelerRightPaint.setColor(Color.GREEN);

        targetPaint = new Paint();
        targetPaint.setColor(Color.YELLOW);

        buttonPaint = new Paint();
        buttonPaint.setColor(Color.GREEN);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

    }

    /**
     * Puts the top car back at its start: a square one tenth of the screen width, centered across,
     * two tenths down, moving down at 5 per step with zero rotation radius, angle and speed. For a
     * 1080 by 1780 screen the size is 108 and the corner is at (486, 356), since screenWidth/10
     * and screenHeight/10 are integer divisions.
     */
    private void initTopCar() {
        float travelerSize  = screenWidth/10;
        travelerTop.setSize(travelerSize, travelerSize);
        travelerTop.setPosition(screenWidth/2 - travelerSize/2, screenHeight/10*2);
        travelerTop.setSpeed(0, 5);
        travelerTop.setBounceDirection(Bouncer.BOUNCENONE);
        travelerTop.setRotation(0, 0, 0);
    }

    /**
     * Mirror of initTopCar for the bottom car: same size and column, eight tenths down, moving up
     * at 5 per step; with a height of 1780 its top edge is at 1424.
     */
    private void initBottomCar() {
        float travelerSize  = screenWidth/10;
        travelerBottom.setSize(travelerSize, travelerSize);
        travelerBottom.setPosition(screenWidth/2 - travelerSize/2, screenHeight/10*8);
        travelerBottom.setSpeed(0, -5);
        travelerBottom.setBounceDirection(Bouncer.BOUNCENONE);
        travelerBottom.setRotation(0, 0, 0);
    }

    /**
     * Starts the left car two tenths across and halfway down, moving right at 5 with a y speed of
     * 0.1, so its y speed starts nonzero for the x / y ratio taken in applyChangeToTraveler. For
     * 1080 by 1780 the corner is (162, 890).
     */
    private void initLeftCar() {
        float travelerSize  = screenWidth/10;
        travelerLeft.setSize(travelerSize, travelerSize);
        travelerLeft.setPosition(screenWidth/10*2 - travelerSize/2, screenHeight/10*5);
        travelerLeft.setSpeed(5, .1f);
        travelerLeft.setBounceDirection(Bouncer.BOUNCENONE);
        travelerLeft.setRotation(0, 0, 0);
    }

    /**
     * Starts the right car eight tenths across and halfway down, moving left at 5 with y speed
     * -0.1, the mirror of the left car; for a width of 1080 its left edge is at 810.
     */
    private void initRightCar() {
        float travelerSize  = screenWidth/10;
        travelerRight.setSize(travelerSize, travelerSize);
        travelerRight.setPosition(screenWidth/10*8 - travelerSize/2, screenHeight/10*5);
        travelerRight.setSpeed(-5, -.1f);
        travelerRight.setBounceDirection(Bouncer.BOUNCENONE);
        travelerRight.setRotation(0, 0, 0);
    }



    /**
     * Must run before touches are forwarded: it records the activity and screen size, resets all
     * four cars, places the target, builds the eight drawn buttons and their enlarged touch zones,
     * then starts the timer through init. bSize is screenWidth/8 in integer arithmetic, 135 for a
     * width of 1080, and sets both the target size and the button size.
     */
    public void storeSize(EightCaptureActivity a, int w, int h) {
        activity = a;
        screenWidth = w;
        screenHeight = h;
        screen.setSize(w, h);

        initTopCar();
        initBottomCar();
        initLeftCar();
        initRightCar();


        float bSize = screenWidth/8;
        target.setSize(bSize, bSize);
        // Places the target's corner at a random point from a third to five sixths of each
        // dimension; for a width of 1080, x falls in [360, 900).
        target.setPosition(
                (float)(Math.random() * screenWidth/2 + screenWidth/3),
                (float)(Math.random() * screenHeight/2 + screenHeight/3) );

        // The top and bottom pairs sit in the screen's corners; the side pairs sit on their own
        // edges, three to four button heights in from the top and from the bottom.
        travelerTopTurnLeftButton = new Bouncer("travelerTopTurnLeftButton", new RectF(screenWidth - bSize, 0, screenWidth, bSize));
        travelerTopTurnRightButton = new Bouncer("travelerTopTurnRightButton", new RectF(0, 0, bSize, bSize));
        travelerBottomTurnLeftButton = new Bouncer("travelerBottomTurnLeftButton", new RectF(0, screenHeight -bSize, bSize, screenHeight));
        travelerBottomTurnRightButton = new Bouncer("travelerBottomTurnRightButton", new RectF(screenWidth - bSize, screenHeight - bSize, screenWidth, screenHeight));
        travelerLeftTurnLeftButton= new Bouncer("travelerLeftTurnLeftButton", new RectF(0, bSize*3, bSize, bSize*4));
        travelerLeftTurnRightButton = new Bouncer("travelerLeftTurnRightButton", new RectF(0, screenHeight - bSize*4, bSize, screenHeight - bSize*3));
        travelerRightTurnLeftButton = new Bouncer("travelerRightTurnLeftButton", new RectF(screenWidth - bSize, screenHeight - bSize*4, screenWidth, screenHeight - bSize*3));
        travelerRightTurnRightButton = new Bouncer("travelerRightTurnRightButton", new RectF(screenWidth - bSize, bSize*3, screenWidth, bSize*4));


        topLeftButton = new RectF(travelerTopTurnLeftButton.getRect());
        topRightButton = new RectF(travelerTopTurnRightButton.getRect());

        bottomLeftButton = new RectF(travelerBottomTurnLeftButton.getRect());
        bottomRightButton = new RectF(travelerBottomTurnRightButton.getRect());

        leftLeftButton = new RectF(travelerLeftTurnLeftButton.getRect());
        leftRightButton = new RectF(travelerLeftTurnRightButton.getRect());

        rightLeftButton = new RectF(travelerRightTurnLeftButton.getRect());
        rightRightButton = new RectF(travelerRightTurnRightButton.getRect());

        // Top and bottom zones grow by three buttons sideways and one vertically: with bSize 135
        // the top-left button (945, 0, 1080, 135) becomes (540, -135, 1485, 270) and the top-right
        // one (-405, -135, 540, 270), so they meet at the screen center, and a touch at x 540
        // lands only in the left zone because RectF.contains excludes the right edge.
        topLeftButton.inset(-bSize * 3, -bSize * 1);
        topRightButton.inset(-bSize * 3, -bSize * 1);

        bottomLeftButton.inset(-bSize * 3, -bSize * 1);
        bottomRightButton.inset(-bSize * 3, -bSize * 1);

        // Side zones grow by one button on every side, then shift onto the screen and toward the
        // middle of the edge; for 135 and a height of 1780 the left car's left zone becomes (0,
        // 405, 405, 810) and its right zone (0, 970, 405, 1375).
        leftLeftButton.inset(-bSize * 1, -bSize * 1);
        leftLeftButton.offset(bSize, bSize);
        leftRightButton.inset(-bSize * 1, -bSize * 1);
        leftRightButton.offset(bSize, -bSize);

        // The right car's zones mirror the left car's, shifted left onto the screen and toward the
        // middle of the right edge.
        rightLeftButton.inset(-bSize * 1, -bSize * 1);
        rightLeftButton.offset(-bSize, -bSize);
        rightRightButton.inset(-bSize * 1, -bSize * 1);
        rightRightButton.offset(-bSize, bSize);

        init();
    }


    /**
     * Tracks up to one finger per car. A lift releases the car the lifted pointer held; a press
     * inside a zone claims an idle car, and since the left-zone test runs first, a press lying in
     * both zones of one car turns it left. A sweep then releases any car whose pointer is absent
     * from the event, and each car whose state changed is passed on to be re-steered. The method
     * always returns true.
     */
    public synchronized boolean onTouchFromActivity(MotionEvent event) {
        boolean changeTurningStateOfTop = false;
        boolean changeTurningStateOfBottom = false;
        boolean changeTurningStateOfLeft = false;
        boolean changeTurningStateOfRight = false;

        // Move events match neither branch below and reach only the sweep, so sliding a finger out
        // of its zone keeps the turn until the finger lifts.
        int actionIndex = event.getActionIndex();
        int actionPerformed = event.getActionMasked();


        final int pointerId = event.getPointerId(actionIndex);

        final float x = event.getX(actionIndex);
        final float y = event.getY(actionIndex);


        if (actionIndex > 0) {
            Log.e(LOG_TAG, "action masked = " + actionPerformed);
        }
        // ACTION_UP covers the last finger and ACTION_POINTER_UP any other; the lifted pointer is
        // still present in this event, so the sweep below would not catch it and this explicit
        // release is needed.
        if (actionPerformed == MotionEvent.ACTION_UP || actionPerformed == MotionEvent.ACTION_POINTER_UP) {
            if (pointerId == travelerTopPointerId) {
                travelerTopPointerId = -1;
                travelerTopState = TRAVELER_NO_TURN;
                changeTurningStateOfTop = true;
            }
            if (pointerId == travelerBottomPointerId) {
                travelerBottomPointerId = -1;
                travelerBottomState = TRAVELER_NO_TURN;
                changeTurningStateOfBottom = true;
            }
            if (pointerId == travelerLeftPointerId) {
                travelerLeftPointerId = -1;
                travelerLeftState = TRAVELER_NO_TURN;
                changeTurningStateOfLeft = true;
            }
            if (pointerId == travelerRightPointerId) {
                travelerRightPointerId = -1;
                travelerRightState = TRAVELER_NO_TURN;
                changeTurningStateOfRight = true;
            }
        }
        // A claim needs both a free pointer slot and the NO_TURN state, so a second finger on the
        // other zone of a turning car is ignored rather than switching its direction.
        if (actionPerformed == MotionEvent.ACTION_DOWN || actionPerformed == MotionEvent.ACTION_POINTER_DOWN) {

            if (topLeftButton.contains(x, y)) {
                Log.e(LOG_TAG, "action down in rect ttl " + travelerTopPointerId);
                if (travelerTopPointerId == -1 && travelerTopState == TRAVELER_NO_TURN) {
                    travelerTopPointerId = pointerId;
                    travelerTopState = TRAVELER_TURN_LEFT;
                    changeTurningStateOfTop = true;
                }
            }
            if (topRightButton.contains(x, y) && travelerTopPointerId == -1 && travelerTopState == TRAVELER_NO_TURN) {
                travelerTopPointerId = pointerId;
                travelerTopState = TRAVELER_TURN_RIGHT;
                changeTurningStateOfTop = true;
            }

            if (bottomLeftButton.contains(x, y) && travelerBottomPointerId == -1 && travelerBottomState == TRAVELER_NO_TURN) {
                travelerBottomPointerId = pointerId;
                travelerBottomState = TRAVELER_TURN_LEFT;
                changeTurningStateOfBottom = true;
            }
            if (bottomRightButton.contains(x, y) && travelerBottomPointerId == -1 && travelerBottomState == TRAVELER_NO_TURN) {
                travelerBottomPointerId = pointerId;
                travelerBottomState = TRAVELER_TURN_RIGHT;
                changeTurningStateOfBottom = true;
            }
            if (leftLeftButton.contains(x, y) && travelerLeftPointerId == -1 && travelerLeftState == TRAVELER_NO_TURN) {
                travelerLeftPointerId = pointerId;
                travelerLeftState = TRAVELER_TURN_LEFT;
                changeTurningStateOfLeft = true;
            }
            if (leftRightButton.contains(x, y) && travelerLeftPointerId == -1 && travelerLeftState == TRAVELER_NO_TURN) {
                travelerLeftPointerId = pointerId;
                travelerLeftState = TRAVELER_TURN_RIGHT;
                changeTurningStateOfLeft = true;
            }

            if (rightLeftButton.contains(x, y) && travelerRightPointerId == -1 && travelerRightState == TRAVELER_NO_TURN) {
                travelerRightPointerId = pointerId;
                travelerRightState = TRAVELER_TURN_LEFT;
                changeTurningStateOfRight = true;
            }
            if (rightRightButton.contains(x, y) && travelerRightPointerId == -1 && travelerRightState == TRAVELER_NO_TURN) {
                travelerRightPointerId = pointerId;
                travelerRightState = TRAVELER_TURN_RIGHT;
                changeTurningStateOfRight = true;
            }
        }

        // Releases a held car whose pointer id does not appear in this event; findPointerIndex
        // returns a negative index for an absent id, so such a claim cannot keep a car turning.
        if (travelerTopState != TRAVELER_NO_TURN) {
            int index = event.findPointerIndex(travelerTopPointerId);
            if (index < 0) {
                travelerTopState = TRAVELER_NO_TURN;
                travelerTopPointerId = -1;
                changeTurningStateOfTop = true;
            }
        }
        if (travelerBottomState != TRAVELER_NO_TURN) {
            int index = event.findPointerIndex(travelerBottomPointerId);
            if (index < 0) {
                travelerBottomState = TRAVELER_NO_TURN;
                travelerBottomPointerId = -1;
                changeTurningStateOfBottom = true;
            }
        }
        if (travelerLeftState != TRAVELER_NO_TURN) {
            int index = event.findPointerIndex(travelerLeftPointerId);
            if (index < 0) {
                travelerLeftState = TRAVELER_NO_TURN;
                travelerLeftPointerId = -1;
                changeTurningStateOfLeft = true;
            }
        }
        if (travelerRightState != TRAVELER_NO_TURN) {
            int index = event.findPointerIndex(travelerRightPointerId);
            if (index < 0) {
                travelerRightState = TRAVELER_NO_TURN;
                travelerRightPointerId = -1;
                changeTurningStateOfRight = true;
            }
        }

        // Top and bottom cars go through changeCarTurning and the side cars through
        // changeCarTurning_LeftRight; each call ends in applyChangeToTraveler with the state just
        // set.
        if (changeTurningStateOfTop) {
            changeCarTurning(true);
        }
        if (changeTurningStateOfBottom) {
            changeCarTurning(false);
        }
        if (changeTurningStateOfLeft) {
            changeCarTurning_LeftRight(true);
        }
        if (changeTurningStateOfRight) {
            changeCarTurning_LeftRight(false);
        }
        return true;
    }

    /**
     * Picks the top or bottom car by the flag and hands its rotation angle, rotation speed, speed
     * vector and turn state to applyChangeToTraveler. A car whose left edge is at or below -1, or
     * whose width has reached the screen width, is first reset by initTopCar or initBottomCar, and
     * the values are read after that reset.
     */
    private void changeCarTurning(boolean carAtTop) {
        PointF speeds;
        double rotationAngleRadians;
        double rotationSpeed;
        Bouncer travelerToChange;
        int carState;

        if (carAtTop) {
            travelerToChange = travelerTop;
            if (!(travelerToChange.getRect().left > -1 && travelerToChange.getRect().width() < screenWidth)) {
                initTopCar();
            }
            rotationAngleRadians = travelerTop.getRotationAngleRadians();
            rotationSpeed = travelerTop.getRotationSpeed();
            speeds = travelerTop.getSpeeds();
            carState = travelerTopState;
        } else {
            travelerToChange = travelerBottom;
            if (!(travelerToChange.getRect().left > -1 && travelerToChange.getRect().width() < screenWidth)) {
                initBottomCar();
            }
            rotationAngleRadians = travelerBottom.getRotationAngleRadians();
            rotationSpeed = travelerBottom.getRotationSpeed();
            speeds = travelerBottom.getSpeeds();
            carState = travelerBottomState;
        }
        applyChangeToTraveler(carState, travelerToChange, rotationAngleRadians, rotationSpeed, speeds);

    }

    /**
     * Same as changeCarTurning for the left and right cars, with the same reset test, using
     * initLeftCar and initRightCar.
     */
    private void changeCarTurning_LeftRight(boolean carAtLeft) {
        PointF speeds;
        double rotationAngleRadians;
        double rotationSpeed;
        Bouncer travelerToChange;
        int carState;

        if (carAtLeft) {
            travelerToChange = travelerLeft;
            if (!(travelerToChange.getRect().left > -1 && travelerToChange.getRect().width() < screenWidth)) {
                initLeftCar();
            }
            rotationAngleRadians = travelerLeft.getRotationAngleRadians();
            rotationSpeed = travelerLeft.getRotationSpeed();
            speeds = travelerLeft.getSpeeds();
            carState = travelerLeftState;
        } else { // CarAtRight
            travelerToChange = travelerRight;
            if (!(travelerToChange.getRect().left > -1 && travelerToChange.getRect().width() < screenWidth)) {
                initRightCar();
            }
            rotationAngleRadians = travelerRight.getRotationAngleRadians();
            rotationSpeed = travelerRight.getRotationSpeed();
            speeds = travelerRight.getSpeeds();
            carState = travelerRightState;
        }
        applyChangeToTraveler(carState, travelerToChange, rotationAngleRadians, rotationSpeed, speeds);
    }


    /**
     * Pushes a nonzero value smaller than min out to min with its sign kept and leaves zero
     * unchanged: with min 0.1, 0.05 becomes 0.1, -0.03 becomes -0.1 and 0 stays 0.
     */
    private float setMin(float value, float min) {
        if (value > 0 && value < min) {
            value = min;
        }
        if (value < 0 && value > -min) {
            value = -min;
        }
        return value;
    }
    /**
     * Switches a car between straight travel and circling. With NO_TURN it sets a straight speed
     * of carSpeedStraight along the car's rotation angle and clears the rotation; otherwise it
     * takes the heading from the speed vector, places a turn center carTurnRadius away at right
     * angles to it and sets the car rotating with zero linear speed. The setMin calls modify the
     * passed PointF.
     */
    public void applyChangeToTraveler(int carState, Bouncer travelerToChange,
                                      double rotationAngleRadians,
                                      double rotationSpeed, PointF speeds) {
        speeds.y = setMin(speeds.y, .1f);
        speeds.x = setMin(speeds.x, .1f);
        if (carState == TRAVELER_NO_TURN) {
            float carSpeed = carSpeedStraight;
            // Worked case: angle π/4 gives 7.07 on both axes; the angle lies in (0, π), so y turns
            // negative and the speed is (7.07, -7.07), right and up on a screen whose y grows
            // downward. With a negative rotation speed, as after a right turn, both signs flip to
            // (-7.07, 7.07).
            float xSpeed = Math.abs((float) (carSpeed * Math.cos(rotationAngleRadians)));
            float ySpeed = Math.abs((float) (carSpeed * Math.sin(rotationAngleRadians)));
            // The floor is applied before the signs, so the y speed set here is never smaller than
            // 0.1 in size, keeping it away from zero ahead of the x / y ratio taken when the car
            // next turns.
            if (ySpeed < .1f) {
                ySpeed = .1f;
            }
            if (rotationAngleRadians > Math.PI / 2 && rotationAngleRadians < Math.PI * 3 / 2) {
                xSpeed = -xSpeed;
            }
            if (rotationAngleRadians > 0 && rotationAngleRadians < Math.PI) {
                ySpeed = -ySpeed;
            }
            if (rotationSpeed < 0) {
                ySpeed = -ySpeed;
                xSpeed = -xSpeed;
            }
            traceCountRemaining = 5;
            travelerToChange.setSpeed(xSpeed, ySpeed);
            travelerToChange.setBounceDirection(Bouncer.BOUNCENONE);
            travelerToChange.setRotation(0, 0, 0);

        } else {
            float travelerRadius = carTurnRadius;
            float rotationSpeedNew = carTurnRotationSpeed;
            // The heading is atan(x / y), plus π when y is negative, so a car moving down at (0,
            // 5) has heading 0 and one moving up at (0, -5) has heading π. A zero y with nonzero x
            // gives an infinite ratio, which atan maps to ±π/2.
            double ratioSpeeds = speeds.x / speeds.y;
            double directionRadians = Math.PI + Math.atan(ratioSpeeds);
            if (speeds.y >= 0) {
                directionRadians -= Math.PI;
            }

            // the turn arm points perpendicular to the direction of travel
            float angleRadians;
            // For the top car moving down (heading 0), a left turn gives an arm angle of -π/2,
            // wrapped below to 3π/2, and a right turn gives π/2 with the rotation speed negated to
            // -0.1.
            if (carState == TRAVELER_TURN_LEFT) {
                angleRadians = (float) (directionRadians - Math.PI / 2);
            } else {
                angleRadians = (float) (Math.PI / 2 + directionRadians);
                rotationSpeedNew = -rotationSpeedNew;
            }

            // Wraps the arm angle into the range 0 to 2π; the straight branch above tests angles
            // against that range.
            while (angleRadians > 2 * Math.PI) {
                angleRadians -= 2 * Math.PI;
            }
            while (angleRadians < 0) {
                angleRadians += 2 * Math.PI;
            }

            float travelerCenterX = travelerToChange.getRect().left + travelerToChange.getRect().width();
            float travelerCenterY = travelerToChange.getRect().top + travelerToChange.getRect().height();
            // The center lies at minus (sin, cos) of the arm angle times the radius from the car's
            // reference point: for arm angle 3π/2 that is (+150, 0), and for π/2 it is (-150, 0).
            float rotationCenterXOffset = (float) (travelerRadius * Math.sin(angleRadians));
            float rotationCenterYOffset = (float) (travelerRadius * Math.cos(angleRadians));

            rotationCenterXOffset = -rotationCenterXOffset;
            rotationCenterYOffset = -rotationCenterYOffset;


            travelerToChange.setRotationCenter(travelerCenterX + rotationCenterXOffset,
                    travelerCenterY + rotationCenterYOffset);
            travelerToChange.setRotation(travelerRadius, angleRadians, rotationSpeedNew);
            travelerToChange.setBounceDirection(Bouncer.BOUNCEROTATE);
            // Linear speed is zeroed while the car circles; the turning branch uses the stored
            // speed only when a turn starts, and the straight branch rebuilds it from the angle.
            travelerToChange.setSpeed(0, 0);
        }

    }
    private void init() {
        if (!initIsDone) {
            initIsDone = true;
            // Runs every 50 ms on the Timer's own thread, not the UI thread, hence postInvalidate.
            // Touch handling on the UI thread changes the same fields, so both hold the view's lock.
            // At 20 steps per second, 0.1 rad per step turns a car 2 rad per second. initIsDone
            // stops repeated storeSize calls from scheduling a second task.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // winSequence runs before moveItems, so in the step where a score reaches
                    // maxScore the cars move first and the end sequence starts on the next step.
                    synchronized (EightCaptureView.this) {
                        winSequence();
                        moveItems();
                    }
                    postInvalidate();
                }
            }, 0, 50);
        }
    }

    /**
     * Counts steps once the game is over and grows each car scoring above 5 by 2 pixels per side
     * per step for steps 1 to 39, 4 for steps 40 to 79, then 7 sideways and 8 vertically for steps
     * 80 to 119; steps 120 to 159 hold still. A 108-wide car thus gains 1036 pixels of width. At
     * step 160, eight seconds after the game ended at 50 ms per step, advanceLevel is called on
     * the timer thread while holding this view's lock; the counter keeps rising afterwards, so
     * that call happens once.
     */
    public void winSequence() {
        if (isGameOver) {
            timeOfEndSequence += 1;
            if (timeOfEndSequence < 40) {
                if (travelerTopScore > 5) {
                    RectF r = travelerTop.getRect();
                    r.inset(-2, -2);
                    travelerTop.setRect(r);
                }
                if (travelerBottomScore > 5) {
                    RectF r = travelerBottom.getRect();
                    r.inset(-2, -2);
                    travelerBottom.setRect(r);
                }
                if (travelerLeftScore > 5) {
                    RectF r = travelerLeft.getRect();
                    r.inset(-2, -2);
                    travelerLeft.setRect(r);
                }
                if (travelerRightScore > 5) {
                    RectF r = travelerRight.getRect();
                    r.inset(-2, -2);
                    travelerRight.setRect(r);
                }
            } else if (timeOfEndSequence < 80) {
                if (travelerTopScore > 5) {
                    RectF r = travelerTop.getRect();
                    r.inset(-4, -4);
                    travelerTop.setRect(r);
                }
                if (travelerBottomScore > 5) {
                    RectF r = travelerBottom.getRect();
                    r.inset(-4, -4);
                    travelerBottom.setRect(r);
                }
                if (travelerLeftScore > 5) {
                    RectF r = travelerLeft.getRect();
                    r.inset(-4, -4);
                    travelerLeft.setRect(r);
                }
                if (travelerRightScore > 5) {
                    RectF r = travelerRight.getRect();
                    r.inset(-4, -4);
                    travelerRight.setRect(r);
                }
            } else if (timeOfEndSequence < 120) {
                if (travelerTopScore > 5) {
                    RectF r = travelerTop.getRect();
                    r.inset(-7, -8);
                    travelerTop.setRect(r);
                }
                if (travelerBottomScore > 5) {
                    RectF r = travelerBottom.getRect();
                    r.inset(-7, -8);
                    travelerBottom.setRect(r);
                }
                if (travelerLeftScore > 5) {
                    RectF r = travelerLeft.getRect();
                    r.inset(-7, -8);
                    travelerLeft.setRect(r);
                }
                if (travelerRightScore > 5) {
                    RectF r = travelerRight.getRect();
                    r.inset(-7, -8);
                    travelerRight.setRect(r);
                }
            }
            if (timeOfEndSequence == 160) {
                // next level
                activity.advanceLevel();
            }
        }
    }


    /**
     * Scores before moving: each car whose rect overlaps the target gains a point, several cars
     * can score in one step, and reaching maxScore sets isGameOver, after which no more points are
     * counted though the cars keep moving. The target moves only after all four checks, so each
     * car scores at most once per step, and the next step tests the target's new position.
     */
    public void moveItems() {
        RectF travelerRectTop = travelerTop.getRect();
        RectF travelerRectBottom = travelerBottom.getRect();
        RectF travelerRectRight = travelerRight.getRect();
        RectF travelerRectLeft = travelerLeft.getRect();

        boolean treasureWasHit = false;
        if (!isGameOver) {
            if (target.getRect().intersect(travelerRectTop)) {
                treasureWasHit = true;
                travelerTopScore += 1;
                if (travelerTopScore >= maxScore) {
                    isGameOver = true;
                }
            }
            if (target.getRect().intersect(travelerRectBottom)) {
                treasureWasHit = true;
                travelerBottomScore += 1;
                if (travelerBottomScore >= maxScore) {
                    isGameOver = true;
                }
            }
            if (target.getRect().intersect(travelerRectLeft)) {
                treasureWasHit = true;
                travelerLeftScore += 1;
                if (travelerLeftScore >= maxScore) {
                    isGameOver = true;
                }
            }
            if (target.getRect().intersect(travelerRectRight)) {
                treasureWasHit = true;
                travelerRightScore += 1;
                if (travelerRightScore >= maxScore) {
                    isGameOver = true;
                }
            }
        }

        travelerTop.move();
        travelerBottom.move();
        travelerLeft.move();
        travelerRight.move();
        if (treasureWasHit) {
            randomlyPositionItem(target);
        }
    }

    /**
     * Picks a new corner for the target, drawing x until it lies at least screenWidth/5 from the
     * old x, then y until at least screenHeight/5 from the old y; both start equal to the old
     * values, so each loop draws at least once while tries remain. For a width of 1080, x is drawn
     * from [108, 864) and must be at least 216 from the old x.
     */
    private void randomlyPositionItem(Bouncer bouncer) {

        // prevent target appearing too close
        float oldLeft = target.getRect().left;
        float oldTop = target.getRect().top;
        float left = oldLeft;
        float top = oldTop;
        int maxTry = 100;
        // Both loops share one budget of 100 draws; once it runs out, the last value drawn, or the
        // old one if none was drawn, is kept.
        while (maxTry-- > 0 && Math.abs(oldLeft - left) < screenWidth/5) {
            left = screenWidth * 1/10 + (float) Math.random() * screenWidth * 7/10;
        }
        while (maxTry-- > 0 && Math.abs(oldTop - top) < screenHeight/5) {
            top = screenHeight * 1/10 + (float) Math.random() * screenHeight * 7/10;
        }

        target.setPosition(left, top);
    }


    /**
     * Draws the car, then copies shifted left by the screen width and up by the screen height for
     * whatever part hangs past the right or bottom edge, so a car crossing those edges also
     * appears at the opposite edge. With both edges crossed it draws four rects: original, shifted
     * left, shifted up and left, shifted up; the final bottom test then sees the raised rect and
     * draws nothing more for a car shorter than the screen. Nothing extra is drawn for the left or
     * top edge.
     */
    private void drawTraveler(Canvas canvas, Bouncer traveler, Paint paint) {
        RectF r = traveler.getRect();
        canvas.drawRect(r, paint);
        if (r.right > screenWidth) {
            r.offset(-screenWidth, 0);
            canvas.drawRect(r, paint);
            if (r.bottom > screenHeight) {
                r.offset(0, -screenHeight);
                canvas.drawRect(r, paint);
                r.offset(screenWidth, 0);
                canvas.drawRect(r, paint);
            }
        }
        if (r.bottom > screenHeight) {
            r.offset(0, -screenHeight);
            canvas.drawRect(r, paint);
        }
    }


    /**
     * Draws a score bar in the gap between two button rects, filled in proportion to score / max
     * from fromR toward toR. Direction 0 and 1 mean toR lies right or left of fromR, 2 and 3 below
     * or above; the vertical tests run last and override. For the top car with bSize 135, fromR
     * (945, 0, 1080, 135) and toR (0, 0, 135, 135) give direction 1 and the gap 135 to 945, and a
     * score of 3 fills it from 540 to 945 at heights 0 to 135.
     */
    private void drawScore(Canvas canvas, Paint p, RectF fromR, RectF toR, int score, int max) {
        int direction = 0;
        float left = fromR.left;

        float right = toR.right;
        if (fromR.right < toR.left) {
            direction = 0;
            left = fromR.right;
            right = toR.left;
        }
        if (toR.right < fromR.left) {
            direction = 1;
            left = toR.right;
            right = fromR.left;
        }
        float top = fromR.top;
        float bottom = toR.bottom;

        if (fromR.bottom < toR.top) {
            top = fromR.bottom;
            bottom = toR.top;
            direction = 2;
        }
        if (fromR.top > toR.bottom) {
            direction = 3;
            top = toR.bottom;
            bottom = fromR.top;
        }
        // The span is a float, so score / max is applied without integer truncation: a score of 0
        // leaves an empty bar and a score equal to max fills the gap.
        if (direction == 2) {
            bottom= top + (bottom - top) * score / max;
        }
        if (direction == 3) {
            top = bottom - (bottom - top) * score/ max;
        }
        if (direction == 0) {
            right = left + (right - left) * score/  max;
        }
        if (direction == 1) {
            left = right - (right - left) * score/  max;
        }


        canvas.drawRect(left, top, right, bottom, p);
    }

    /**
     * Paints back to front: background, the eight buttons in their cars' colors, the target as a
     * circle inscribed in its square, score bars in the target's yellow, and the cars last so they
     * stay visible over everything else.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);

        canvas.drawRect(travelerBottomTurnLeftButton.getRect(), travelerBottomPaint);
        canvas.drawRect(travelerBottomTurnRightButton.getRect(), travelerBottomPaint);

        canvas.drawRect(travelerTopTurnLeftButton.getRect(), travelerTopPaint);
        canvas.drawRect(travelerTopTurnRightButton.getRect(), travelerTopPaint);

        canvas.drawRect(travelerLeftTurnLeftButton.getRect(), travelerLeftPaint);
        canvas.drawRect(travelerLeftTurnRightButton.getRect(), travelerLeftPaint);

        canvas.drawRect(travelerRightTurnLeftButton.getRect(), travelerRightPaint);
        canvas.drawRect(travelerRightTurnRightButton.getRect(), travelerRightPaint);

        float targetCenterX = target.getRect().left + target.getRect().width()/2;
        float targetCenterY = target.getRect().top + target.getRect().height()/2;
        canvas.drawCircle(targetCenterX, targetCenterY, target.getRect().width()/2, targetPaint);

        drawScore(canvas, targetPaint, travelerTopTurnLeftButton.getRect(), travelerTopTurnRightButton.getRect(), travelerTopScore, maxScore);
        drawScore(canvas, targetPaint, travelerBottomTurnLeftButton.getRect(), travelerBottomTurnRightButton.getRect(), travelerBottomScore, maxScore);
        drawScore(canvas, targetPaint, travelerLeftTurnLeftButton.getRect(), travelerLeftTurnRightButton.getRect(), travelerLeftScore, maxScore);
        drawScore(canvas, targetPaint, travelerRightTurnLeftButton.getRect(), travelerRightTurnRightButton.getRect(), travelerRightScore, maxScore);

        drawTraveler(canvas, travelerTop, travelerTopPaint);
        drawTraveler(canvas, travelerBottom, travelerBottomPaint);
        drawTraveler(canvas, travelerLeft, travelerLeftPaint);
        drawTraveler(canvas, travelerRight, travelerRightPaint);

        if (traceCountRemaining-- > 0) {

        }

    }

}
