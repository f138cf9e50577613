/*
 * Draws the level-select screen: two stacked button rectangles, each holding a small animated
 * preview of squares moving around a round target. storeSize must be called first. It records the
 * screen size, lays out the buttons, builds the preview sprites in carCaptures and eightCaptures,
 * and starts a timer. Every 50 ms the timer thread calls moveItems, which moves each target that a
 * car touches and then advances every sprite. It then calls postInvalidate, which schedules
 * onDraw. MainActivity uses getButtonIndexFromPoint to turn a tap into a level choice.
 */
package com.evdavia.tocoleman.turntogold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MainView extends View {
    final String LOG_TAG = "MainView";
    MainActivity activity;
    Bouncer screen;
    int screenWidth;
    int screenHeight;
    /**
     * Index 0 is the upper button and index 1 the lower; getButtonIndexFromPoint reports this
     * order back to MainActivity.
     */
    Bouncer[] levelButtons;
    /**
     * Sprites for the upper button; moveItems relies on the target being at index 4 and the moving
     * cars at 5 and 6.
     */
    Bouncer[] carCaptures;
    /**
     * Sprites for the lower button; the target is at index 8 and the four moving cars at 9 to 12.
     */
    Bouncer[] eightCaptures;
    Timer timer;
    /**
     * Guards init so that the timer task is scheduled only once, even if storeSize runs again.
     */
    boolean initIsDone = false;
    Paint buttonPaint;
    Paint redPaint;
    Paint greenPaint;
    Paint yellowPaint;
    Paint bluePaint;
    Paint grayPaint;
    Paint dkGrayPaint;
    Paint cyanPaint;

    public MainView(Context context) {
        super(context);
        this.timer = new Timer();
        screen = new Bouncer("screen", new Rect(), 0, 0, 0, Color.BLUE);
        // Empty rects keep levelButtons filled until storeSize runs; createButtons then replaces
        // every entry with a laid-out one.
        levelButtons = new Bouncer[2];
        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i] = new Bouncer("level_button_"+i, new Rect(), 0, 0, 0, Color.WHITE);
        }
        buttonPaint = new Paint();
        buttonPaint.setColor(Color.WHITE);
        cyanPaint = new Paint();
        cyanPaint.setColor(Color.CYAN);
        yellowPaint = new Paint();
        yellowPaint.setColor(Color.YELLOW);
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);
        grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);
        dkGrayPaint = new Paint();
        dkGrayPaint.setColor(Color.DKGRAY);
        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
    }

    /**
     * Builds the sprite set for one level button inside that button's rect. Every square has a
     * side equal to size, which is two fifteenths of the screen width in integer division: for a
     * 1080-pixel-wide screen, 1080/15 = 72, so size is 144. Corner squares sit at the button's
     * corners. Edge squares run down the left and right sides and end at 6/15 and 15/20 of the
     * button height.
     */
    private void createCarCaptureButton (Bouncer buttonBouncer, boolean isEight, boolean isSoccor) {
        float buttonLeft = buttonBouncer.getRect().left;
        float buttonTop = buttonBouncer.getRect().top;
        float buttonWidth = buttonBouncer.getRect().width();
        float buttonHeight = buttonBouncer.getRect().height();
        float size = ((screenWidth/15)*2);
        Bouncer travelerTopTurnLeftButton = new Bouncer("travelerTopTurnLeftButton",
                new RectF(buttonLeft+buttonWidth-size, buttonTop,
                        buttonLeft+buttonWidth, buttonTop+size));
        Bouncer travelerTopTurnRightButton = new Bouncer("travelerTopTurnRightButton",
                new RectF(buttonLeft, buttonTop, buttonLeft+size, buttonTop+size));
        travelerTopTurnLeftButton.setColor(Color.RED);
        travelerTopTurnRightButton.setColor(Color.RED);
        Bouncer travelerBottomTurnLeftButton = new Bouncer("travelerBottomTurnLeftButton",
                new RectF(buttonLeft, buttonTop+buttonHeight-size, buttonLeft+size, buttonTop+buttonHeight));
        Bouncer travelerBottomTurnRightButton = new Bouncer("travelerBottomTurnRightButton",
                new RectF(buttonLeft+buttonWidth-size, buttonTop+buttonHeight-size,
                        buttonLeft+buttonWidth, buttonTop+buttonHeight));
        travelerBottomTurnLeftButton.setColor(Color.BLUE);
        travelerBottomTurnRightButton.setColor(Color.BLUE);
        Bouncer travelerLeftTurnLeftButton = new Bouncer("travelerLeftTurnLeftButton",
                new RectF(buttonLeft, buttonTop+(6.0f*buttonHeight/15)-size,
                        buttonLeft+size, buttonTop+(6.0f*buttonHeight/15)));
        Bouncer travelerLeftTurnRightButton = new Bouncer("travelerLeftTurnRightButton",
                new RectF(buttonLeft, buttonTop+(15.0f*buttonHeight/20)-size,
                        buttonLeft+size, buttonTop+(15.0f*buttonHeight/20)));
        travelerLeftTurnLeftButton.setColor(Color.YELLOW);
        travelerLeftTurnRightButton.setColor(Color.YELLOW);
        Bouncer travelerRightTurnLeftButton = new Bouncer("travelerRightTurnLeftButton",
                new RectF(buttonLeft+buttonWidth-size, buttonTop+(6.0f*buttonHeight/15)-size,
                        buttonLeft+buttonWidth, buttonTop+(6.0f*buttonHeight/15)));
        Bouncer travelerRightTurnRightButton = new Bouncer("travelerRightTurnRightButton",
                new RectF(buttonLeft+buttonWidth-size, buttonTop+(15.0f*buttonHeight/20)-size,
                        buttonLeft+buttonWidth, buttonTop+(15.0f*buttonHeight/20)));
        travelerRightTurnLeftButton.setColor(Color.GREEN);
        travelerRightTurnRightButton.setColor(Color.GREEN);
        // Centres a size-by-size square in the button. For a button at left 86, top 76, width 908
        // and height 864: oLeft = 454 + 86 - 72 = 468 and oTop = 432 + 76 - 72 = 436.
        float oLeft = ((buttonWidth/2)+buttonLeft)-(size/2);
        float oTop = ((buttonHeight/2)+buttonTop)-(size/2);
        Log.e(LOG_TAG, "set value of target");
        Bouncer carTarget = new Bouncer("carTarget",
                new RectF(oLeft, oTop, oLeft+size, oTop+size));
        carTarget.setColor(Color.YELLOW);
        carTarget.setParent(buttonBouncer);
        carTarget.setShape(Bouncer.CIRCLE);
        carTarget.setSpeed(0, 0);
        Bouncer carTargetOuter = new Bouncer("carTarget",
                new RectF(oLeft-2, oTop-2, oLeft+size+2, oTop+size+2));
        carTargetOuter.setColor(Color.BLACK);
        carTargetOuter.setParent(buttonBouncer);
        carTargetOuter.setSpeed(0, 0);
        // Each car starts on the target's own square with bouncing off, so the first moveItems
        // call finds them overlapping and moves the target.
        Bouncer carTop = new Bouncer("carTop",
                new RectF(oLeft,oTop, oLeft+size, oTop+size));
        carTop.setColor(Color.RED);
        carTop.setSpeed(-0.2f, 2);
        carTop.setBounce(false);
        carTop.setParent(buttonBouncer);
        Bouncer carBottom = new Bouncer("carBottom",
                new RectF(oLeft,oTop, oLeft+size, oTop+size));
        carBottom.setColor(Color.BLUE);
        carBottom.setSpeed(2, 0.2f);
        carBottom.setBounce(false);
        carBottom.setParent(buttonBouncer);
        Bouncer carLeft = new Bouncer("carLeft",
                new RectF(oLeft,oTop, oLeft+size, oTop+size));
        carLeft.setColor(Color.YELLOW);
        carLeft.setSpeed(2, -0.2f);
        carLeft.setBounce(false);
        carLeft.setParent(buttonBouncer);
        Bouncer carRight = new Bouncer("carRight",
                new RectF(oLeft,oTop, oLeft+size, oTop+size));
        carRight.setColor(Color.GREEN);
        carRight.setSpeed(-2, 0.2f);
        carRight.setBounce(false);
        carRight.setParent(buttonBouncer);
        // Slot positions are fixed, because moveItems and onDraw index these arrays directly;
        // reordering them changes which sprite is treated as the target.
        if (isEight) {
            eightCaptures = new Bouncer[13];
            eightCaptures[0] = travelerTopTurnLeftButton;
            eightCaptures[1] = travelerTopTurnRightButton;
            eightCaptures[2] = travelerBottomTurnLeftButton;
            eightCaptures[3] = travelerBottomTurnRightButton;
            eightCaptures[4] = travelerLeftTurnLeftButton;
            eightCaptures[5] = travelerLeftTurnRightButton;
            eightCaptures[6] = travelerRightTurnLeftButton;
            eightCaptures[7] = travelerRightTurnRightButton;
            eightCaptures[8] = carTarget;
            eightCaptures[9] = carTop;
            eightCaptures[10] = carBottom;
            eightCaptures[11] = carLeft;
            eightCaptures[12] = carRight;
        } else {
            // create list box of car capture button objects.
            carCaptures = new Bouncer[7];
            carCaptures[0] = travelerTopTurnLeftButton;
            carCaptures[1] = travelerTopTurnRightButton;
            carCaptures[2] = travelerBottomTurnLeftButton;
            carCaptures[3] = travelerBottomTurnRightButton;
            Log.e(LOG_TAG, "store value of target in carCaptures[4]");
            carCaptures[4] = carTarget;
            carCaptures[5] = carTop;
            carCaptures[6] = carBottom;
        }
    }

    /**
     * Returns the first button whose rect contains the point, or -1 if none does; RectF.contains
     * counts the left and top edges but not the right and bottom. In a 1080x1920 layout, a tap at
     * (500, 1100) returns 1, and a tap at (500, 980) falls in the gap and returns -1.
     */
    public int getButtonIndexFromPoint (float x, float y) {
        int result = -1;
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].getRect().contains(x, y)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Lays out the buttons in one column. Each button is 90% of half the screen height tall, with
     * side margins of 8% of the width and vertical gaps of 4% of the height, all in integer
     * arithmetic. For a 1080x1920 screen this gives the upper button (86, 76, 994, 940) and the
     * lower button (86, 1016, 994, 1880).
     */
    private void createButtons () {
        // create list box of 2 button objects for level screen
        int screenW = screenWidth;
        int screenH = screenHeight;
        int rowCount = 2;
        int colCount = 1;
        int levelButtonPaddingHorz = (screenW*8)/100;
        int levelButtonPaddingVert = (screenH*4)/100;
        int levelButtonMaxHeight = ((screenH/rowCount)*90)/100;
        int levelButtonMaxWidth = ((screenW/colCount)*90)/100;
        int j = 0;
        int top = (0*(levelButtonMaxHeight+levelButtonPaddingVert))+levelButtonPaddingVert;
        int bottom = top+levelButtonMaxHeight;
        int left = (j*(levelButtonMaxWidth+levelButtonPaddingHorz))+levelButtonPaddingHorz;
        int right = screenWidth - levelButtonPaddingHorz;
        Rect levelButtonRect_0 = new Rect(left, top, right, bottom);
        levelButtons[0] = new Bouncer("level_button_"+0, levelButtonRect_0,
                        7.0f, 0, 0, Color.WHITE);
        top = (1*(levelButtonMaxHeight+levelButtonPaddingVert))+levelButtonPaddingVert;
        bottom = top+levelButtonMaxHeight;
        left = (j*(levelButtonMaxWidth+levelButtonPaddingHorz))+levelButtonPaddingHorz;
        right = screenWidth - levelButtonPaddingHorz;
        Rect levelButtonRect_1 = new Rect(left, top, right, bottom);
        levelButtons[1] = new Bouncer("level_button_"+1, levelButtonRect_1,
                        7.0f, 0, 0, Color.WHITE);
        // The sprites are built only after both buttons exist, because each set is placed inside
        // its button's rect and keeps that button as its parent.
        createCarCaptureButton(levelButtons[0], false, false);
        createCarCaptureButton(levelButtons[1], true, false);
    }

    /**
     * Must run before the view is drawn or moved, because carCaptures and eightCaptures stay null
     * until createButtons runs. init starts the timer only after they are built.
     */
    public void storeSize(MainActivity activity, int w, int h) {
        this.activity = activity;
        screenWidth = w;
        screenHeight = h;
        screen.setSize(w, h);
        createButtons();
        init();
    }

    private void init () {
        if (!this.initIsDone) {
            this.initIsDone = true;
            int delay = 0;
            int period = 50;
            // The task runs on the Timer's own thread, so it uses postInvalidate to have onDraw
            // run on the UI thread. A period of 50 ms gives about 20 steps per second.
            this.timer.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            moveItems();
                            postInvalidate();
                        }
                    },
                    delay, period);
        }
    }

    public void moveItems() {
        boolean bTreasureHit = false;
        if (carCaptures[4].getRect().intersect(carCaptures[5].getRect())) {
            bTreasureHit = true;
        }
        if (carCaptures[4].getRect().intersect(carCaptures[6].getRect())) {
            bTreasureHit = true;
        }
        // The new position is the parent's left and top plus 0.2 to 0.7 of its width and height,
        // since Math.random()/2 lies in [0, 0.5). For a parent at left 86 with width 908 and a
        // random value of 0.5: ox = 86 + 908 * 0.45 = 494.6.
        if (bTreasureHit) {
            float ox = carCaptures[4].getParent().getRect().left;
            ox += carCaptures[4].getParent().getRect().width() * (0.2f+(Math.random()/2));
            float oy = carCaptures[4].getParent().getRect().top;
            oy += carCaptures[4].getParent().getRect().height() * (0.2f+(Math.random()/2));
            carCaptures[4].setPosition(ox,oy);
        }
        for (int j = 0; j < carCaptures.length; j++) {
            carCaptures[j].move();
        }
        bTreasureHit = false;
        // The lower preview checks its target in slot 8 against all four cars in slots 9 to 12.
        if (eightCaptures[8].getRect().intersect(eightCaptures[9].getRect())) {
            bTreasureHit = true;
        }
        if (eightCaptures[8].getRect().intersect(eightCaptures[12].getRect())) {
            bTreasureHit = true;
        }
        if (eightCaptures[8].getRect().intersect(eightCaptures[10].getRect())) {
            bTreasureHit = true;
        }
        if (eightCaptures[8].getRect().intersect(eightCaptures[11].getRect())) {
            bTreasureHit = true;
        }
        if (bTreasureHit) {
            float ox = eightCaptures[8].getParent().getRect().left;
            ox += eightCaptures[8].getParent().getRect().width() * (0.2f+(Math.random()/2));
            float oy = eightCaptures[8].getParent().getRect().top;
            oy += eightCaptures[8].getParent().getRect().height() * (0.2f+(Math.random()/2));
            eightCaptures[8].setPosition(ox,oy);
        }
        for (int j = 0; j < eightCaptures.length; j++) {
            eightCaptures[j].move();
        }
    }

    /**
     * Returns one of the shared paints for a colour; any colour not listed, such as black, falls
     * back to red.
     */
    private Paint getPaintFromColor (int color) {
        Paint result = redPaint;
        if (color == Color.BLUE) {
            result = bluePaint;
        }
        if (color == Color.YELLOW) {
            result = yellowPaint;
        }
        if (color == Color.GREEN) {
            result = greenPaint;
        }
        if (color == Color.RED) {
            result = redPaint;
        }
        if (color == Color.GRAY) {
            result = grayPaint;
        }
        if (color == Color.DKGRAY) {
            result = dkGrayPaint;
        }
        return result;
    }

     @Override
    protected void onDraw(Canvas canvas) {
        // Order matters here: background, then buttons, then sprites, and last the blue margins.
        // The margins cover everything outside the buttons and so hide any sprite that has moved
        // past its button's edge.
        canvas.drawColor(Color.BLUE);
        for (int i = 0; i < levelButtons.length; i++) {
            canvas.drawRect(levelButtons[i].getRect(), buttonPaint);
            // The lower button is painted white and then covered in cyan, so it shows as cyan.
            if (i == 1) {
                canvas.drawRect(levelButtons[i].getRect(), cyanPaint);
            }
        }
        for (int j = 0; j < carCaptures.length; j++) {
            Paint carPaint = getPaintFromColor(carCaptures[j].getColor());
            // A CIRCLE shape is drawn centred on the rect, with its diameter equal to the rect's
            // width.
            if (carCaptures[j].getShape() == Bouncer.CIRCLE) {
                canvas.drawCircle(carCaptures[j].getRect().centerX(), carCaptures[j].getRect().centerY(), carCaptures[j].getRect().width()/2, carPaint);
            } else {
                canvas.drawRect(carCaptures[j].getRect(), carPaint);
            }
        }
        for (int j = 0; j < eightCaptures.length; j++) {
            Paint carPaint = getPaintFromColor(eightCaptures[j].getColor());
            if (eightCaptures[j].getShape() == Bouncer.CIRCLE) {
                canvas.drawCircle(eightCaptures[j].getRect().centerX(), eightCaptures[j].getRect().centerY(), eightCaptures[j].getRect().width()/2, carPaint);
            } else {
                canvas.drawRect(eightCaptures[j].getRect(), carPaint);
            }
        }
        // The margins are computed from the button rects, so they follow whatever layout
        // createButtons produced. The left and right strips use the upper button's edges, which
        // match the lower button's edges.
        RectF cLevel1ButtonRect = levelButtons[0].getRect();
        RectF cLevel2ButtonRect = levelButtons[1].getRect();
        // paint the far left section
        RectF cRectF = new RectF(0, 0, cLevel1ButtonRect.left, screenHeight);
        canvas.drawRect(cRectF, bluePaint);
        // paint the far right section
        cRectF = new RectF(cLevel1ButtonRect.right, 0, screenWidth, screenHeight);
        canvas.drawRect(cRectF, bluePaint);
        // paint the far top section
        cRectF = new RectF(0, 0, screenWidth, cLevel1ButtonRect.top);
        canvas.drawRect(cRectF, bluePaint);
        // paint the center section
        cRectF = new RectF(0, cLevel1ButtonRect.bottom, screenWidth, cLevel2ButtonRect.top);
        canvas.drawRect(cRectF, bluePaint);
        // paint the bottom section
        cRectF = new RectF(0, cLevel2ButtonRect.bottom, screenWidth, screenHeight);
        canvas.drawRect(cRectF, bluePaint);
    }
}
