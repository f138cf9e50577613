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
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class CarCaptureView extends View {

	final String LOG_TAG = "CarCaptureView";

	int traceCountRemaining = 0;

	CarCaptureActivity activity;
	boolean initIsDone = false;
	
	Timer timer = new Timer();	
	
	boolean isGameOver =false;
	int timeOfEndSequence = 0;

	/**
	 * winningScore only scales the score bars in onDraw, so changing it alone does not change when
	 * the game ends.
	 */
	int winningScore = 6;
	
	// who's turning in which direction
	int travelerTopState = 0;
	int travelerBottomState = 0;
	int travelerTopScore = 0;
	int travelerBottomScore = 0;
	/**
	 * -1 means no pointer holds this car's turn.
	 */
	int travelerTopPointerId = -1;
	int travelerBottomPointerId = -1;
	final int TRAVELER_NO_TURN = 0;
	final int TRAVELER_TURN_LEFT = 1;
	final int TRAVELER_TURN_RIGHT = 2;

	// The speed the car moves forward
	int carSpeedStraight = 10;
	// The sharpness (radius) of the car's turns
	float carTurnRadius = 150f;
	// how fast to turn
	float carTurnRotationSpeed = .1f;

	// the playing area
    Bouncer screen;

	Bouncer travelerTop;
	Bouncer travelerBottom;

	Bouncer travelerTopTurnLeftButton;
	Bouncer travelerTopTurnRightButton;
	Bouncer travelerBottomTurnLeftButton;
	Bouncer travelerBottomTurnRightButton;

	// this is the treasure (or meteorite, or flower in the meadow)
	Bouncer target;

	// these are all the paint colors
	Paint travelerTopPaint;
	Paint travelerBottomPaint;
	Paint targetPaint;
	Paint buttonPaint;

	int screenWidth;
	int screenHeight;

	public CarCaptureView(Context context) {
		super(context);
		
		// set up the tokens that will move or interact
		// screen represents the entire playing area.  
		// The position does not matter.  the Width and Height represent the layout's width and height
		screen = new Bouncer("screen", new Rect(0, 0, 1080, 1780), 0, 0, 0, 0);

		// and the player's cars
		travelerTop = new Bouncer("travelerTop", new RectF( 90, 90, 110,220 ));
		travelerTop.setParent(screen);
		travelerTop.setBounce(false);
		travelerTop.setColor(Color.GRAY);
		
		travelerBottom = new Bouncer("travelerBottom", new RectF( 90, 1190, 110,1320));
		travelerBottom.setParent(screen);
		travelerBottom.setBounce(false);
		travelerBottom.setColor(Color.GRAY);

		// the player directional inputs are the corners of the screen
		travelerTopTurnLeftButton = new Bouncer("travelerTopTurnLeftButton",new RectF(0,0,0,0));
		travelerTopTurnLeftButton.setColor(Color.GREEN);

		travelerTopTurnRightButton = new Bouncer("travelerTopTurnRightButton",new RectF(0,0,0,0));

		travelerBottomTurnLeftButton = new Bouncer("travelerBottomTurnLeftButton",new RectF(0,0,0,0));
		travelerBottomTurnRightButton = new Bouncer("travelerBottomTurnRightButton",new RectF(0,0,0,0));
	
		target = new Bouncer("target", new Rect(90, 90, 110, 220), 0, 0, 0, 0);
		target.setColor(Color.GREEN);

		// paint to be used when drawing each of the objects
		// we will also draw the cars again if parts of the car are offscreen
		// this is for creating the "wrap-around" effect on the edges of the screen 
		travelerTopPaint = new Paint();
		travelerTopPaint.setColor(Color.RED);
		travelerBottomPaint = new Paint();
		travelerBottomPaint.setColor(Color.BLUE);
		targetPaint = new Paint();
		targetPaint.setColor(Color.YELLOW);
		buttonPaint = new Paint(); 
		buttonPaint.setColor(Color.GREEN);
	}

	private void initTopCar(){
		
		// Integer division happens first: 1080 / 10 gives 108.
		float travelerSize = screenWidth / 10;

		// centered horizontally, near the top, heading down
		travelerTop.setSize(travelerSize,travelerSize);
		travelerTop.setPosition(
				screenWidth / 2 - travelerSize / 2,
				screenHeight / 10* 2);
		travelerTop.setSpeed(0,5);
		travelerTop.setBounceDirection(Bouncer.BOUNCENONE);
		travelerTop.setRotation(0,0,0);
		
	}

	private void initBottomCar(){
		float travelerSize = screenWidth / 10;
		// centered horizontally, near the bottom, heading up
		travelerBottom.setSize(travelerSize,travelerSize);
		travelerBottom.setPosition(
				screenWidth / 2 - travelerSize / 2,
				screenHeight / 10* 8);
		travelerBottom.setSpeed(0,-5);
		travelerBottom.setBounceDirection(Bouncer.BOUNCENONE);
		travelerBottom.setRotation(0,0,0);
	}
	
	
	// takes the screen width and height, so here we can set the sizes of everything that relates to the screen size
	public void storeSize(CarCaptureActivity activity, int width, int height) {
			
		this.activity = activity;
		
		screenWidth = width;
		screenHeight = height;
		// we'll let the screen object represent the logical width and height
		screen.setSize(screenWidth, screenHeight);

		// The cars 
		initTopCar();
		initBottomCar();

		// set the target's size and position
		float bSize = screenWidth / 10;
		target.setSize(bSize, bSize);
		// The target's x lies in [w/3, w/3 + w/2), which at 1080 is [360, 900).
		target.setPosition((float) (Math.random() * screenWidth / 2 + screenWidth/3), (float) (Math.random() * screenHeight/2 + screenHeight/3));

		// a square in each corner of the screen to the left or right of the car
		travelerTopTurnLeftButton = new Bouncer("travelerTopTurnLeftButton",new RectF(screenWidth - bSize, 0, screenWidth, bSize));
		travelerTopTurnRightButton = new Bouncer("travelerTopTurnRightButton",new RectF(0, 0, bSize, bSize));
		travelerBottomTurnLeftButton = new Bouncer("travelerBottomTurnLeftButton",new RectF(0, screenHeight - bSize, bSize, screenHeight));
		travelerBottomTurnRightButton = new Bouncer("travelerBottomTurnRightButton",new RectF(screenWidth - bSize, screenHeight - bSize, screenWidth, screenHeight));

		// the touch areas are larger than the drawn buttons
		topLeftButton = new RectF(travelerTopTurnLeftButton.getRect());
		topRightButton = new RectF(travelerTopTurnRightButton.getRect());
		bottomLeftButton = new RectF(travelerBottomTurnLeftButton.getRect());
		bottomRightButton = new RectF(travelerBottomTurnRightButton.getRect());

	    // A negative inset grows each touch area by 3 * bSize on every side. At a width of 1080,
	    // bSize is 108, so each 108 square becomes 756 wide. topRightButton then spans -324..432
	    // and topLeftButton spans 648..1404, so the two do not overlap.
	    topLeftButton.inset(-bSize * 3, -bSize * 3);
	    topRightButton.inset(-bSize * 3, -bSize * 3);
	    bottomLeftButton.inset(-bSize * 3, -bSize * 3);
	    bottomRightButton.inset(-bSize * 3, -bSize * 3);
	    

		// start the game loop
		init();
	}

	/**
	 * These stay null until storeSize runs, so touches must not reach onTouchFromActivity before
	 * that.
	 */
	RectF topLeftButton;
	RectF topRightButton;
	RectF bottomLeftButton;
	RectF bottomRightButton;
	
	public synchronized boolean onTouchFromActivity(MotionEvent event) 
	{
		boolean changeTurningTop = false;
		boolean changeTurningBottom = false;
		
        int actionIndex = event.getActionIndex();         
        int actionMasked = event.getActionMasked();
        // Pointer ids stay stable across events while indices shift, so the turning car is tied to
        // the id.
        int pointerId = event.getPointerId(actionIndex);
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        
        if ( actionIndex > 0 )
        {
        	Log.e(LOG_TAG,"action masked = " + actionMasked);
        }

        if ( (actionMasked == MotionEvent.ACTION_UP) || (actionMasked == MotionEvent.ACTION_POINTER_UP)  )
        {
            if ( pointerId == travelerTopPointerId )
            {
            	travelerTopPointerId = -1;
            	travelerTopState = TRAVELER_NO_TURN ;
            	changeTurningTop = true;
            }
            if ( pointerId == travelerBottomPointerId )
            {
            	travelerBottomPointerId = -1;
            	travelerBottomState = TRAVELER_NO_TURN;
            	changeTurningBottom = true;
            }
        }
        
        
        if ( (actionMasked == MotionEvent.ACTION_DOWN) || (actionMasked == MotionEvent.ACTION_POINTER_DOWN)  )
        {
        	// touching
           if ( topLeftButton.contains(x,y))
            {
                travelerTopPointerId = pointerId;
                travelerTopState = TRAVELER_TURN_LEFT ;
            	changeTurningTop = true;
            }
    		if (topRightButton.contains(x,y))
            {
                travelerTopPointerId = pointerId;
                travelerTopState = TRAVELER_TURN_RIGHT ;
            	changeTurningTop = true;
            }
    		if (bottomLeftButton.contains(x,y))
            {
                travelerBottomPointerId = pointerId;
                travelerBottomState = TRAVELER_TURN_LEFT ;
            	changeTurningBottom = true;
            }
    		if (bottomRightButton.contains(x,y))
    		{
               	Log.e(LOG_TAG,"action down in rect " + travelerBottomPointerId);
                travelerBottomPointerId = pointerId;
                travelerBottomState = TRAVELER_TURN_RIGHT ;
            	changeTurningBottom = true;
            }
        }

        // stop turning if the pointer that started the turn is gone
        if ( travelerTopState != TRAVELER_NO_TURN )
        {
	        int pointerIndex = event.findPointerIndex(travelerTopPointerId);
	        if ( pointerIndex < 0 )
	        {
	        	travelerTopState = TRAVELER_NO_TURN;
	        	travelerTopPointerId =-1;
	        	changeTurningTop = true;
	        }
        }

        if ( travelerBottomState != TRAVELER_NO_TURN )
        {
	        int pointerIndex = event.findPointerIndex(travelerBottomPointerId);
	        if ( pointerIndex < 0 )
	        {
	        	travelerBottomState = TRAVELER_NO_TURN;
	        	travelerBottomPointerId =-1;
	        	changeTurningBottom = true;
	        }
        }
        

        if ( changeTurningTop)
        {
        	changeCarTurning(true);
        }
        if ( changeTurningBottom)
        {
        	changeCarTurning(false);
        }
        
		return true;
	}

	
	/**
	 * Every pointer is polled. A turn starts only from NO_TURN, and a car whose turn was not
	 * started by this event is set back to straight.
	 */
	public synchronized boolean onTouchFromActivity_recent(MotionEvent event) 
	{
		int pointerCount = event.getPointerCount();
		
		boolean changeTurningTop = false;
		boolean changeTurningBottom = false;
		
		String actionType = "move";
		
		if ( event.getAction() == 0 )
		{
			actionType = "down";
		}
		if ( event.getAction() == 1 )
		{
			actionType = "up";
		}
		
		PointerCoords coords;
		Log.e(LOG_TAG, "count: " + pointerCount + " : " + actionType);
	
		for ( int i=0; i < pointerCount; i++ )
		{
			coords = new PointerCoords();
			event.getPointerCoords(i, coords);
			
			float x = coords.x;
			float y = coords.y;
			
			if (travelerTopTurnLeftButton.getRect().contains(x, y) && ( travelerTopState == TRAVELER_NO_TURN ))
			{
				travelerTopState = TRAVELER_TURN_LEFT;
				changeTurningTop = true;
			} 
			if (travelerTopTurnRightButton.getRect().contains(x, y) && ( travelerTopState == TRAVELER_NO_TURN ) ) 
			{
				travelerTopState = TRAVELER_TURN_RIGHT;
				changeTurningTop = true;
			} 
			if (travelerBottomTurnLeftButton.getRect().contains(x, y) && ( travelerBottomState == TRAVELER_NO_TURN ) )
			{
				travelerBottomState = TRAVELER_TURN_LEFT;
				changeTurningBottom = true;
			} 
			if (travelerBottomTurnRightButton.getRect().contains(x, y) && ( travelerBottomState == TRAVELER_NO_TURN ) )
			{
				travelerBottomState = TRAVELER_TURN_RIGHT;
				changeTurningBottom = true;
			} 

		}

		if ( changeTurningTop )
		{
			changeCarTurning(true);
		}
		else
		{
			if ( travelerTopState != TRAVELER_NO_TURN )
			{
				travelerTopState = TRAVELER_NO_TURN;
				changeCarTurning(true);
			}
		}
		if ( changeTurningBottom )
		{
			changeCarTurning(false);
		}
		else
		{
			if ( travelerBottomState != TRAVELER_NO_TURN )
			{
				travelerBottomState = TRAVELER_NO_TURN;
				changeCarTurning(false);
			}
		}

		return true;
	}

	
	/**
	 * Only the pointer at the action index counts, and a release changes the state only when it
	 * lands inside a button rect.
	 */
	public synchronized boolean onTouchFromActivityOld(MotionEvent event) 
	{
		int actionMasked = event.getActionMasked();

		int pointerIndex = event.getActionIndex();

		int x = (int) event.getX(pointerIndex);
		int y = (int) event.getY(pointerIndex);

		boolean changeTurningTop = false;
		boolean changeTurningBottom = false;
		
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			if (travelerTopTurnLeftButton.getRect().contains(x, y)) 
			{
				travelerTopState = TRAVELER_TURN_LEFT;
				changeTurningTop = true;
			} 
			if (travelerTopTurnRightButton.getRect().contains(x, y)) 
			{

				travelerTopState = TRAVELER_TURN_RIGHT;
				changeTurningTop = true;
			} 
			if (travelerBottomTurnLeftButton.getRect().contains(x, y)) 
			{
				travelerBottomState = TRAVELER_TURN_LEFT;
				changeTurningBottom = true;
			} 
			if (travelerBottomTurnRightButton.getRect().contains(x, y)) 
			{
				travelerBottomState = TRAVELER_TURN_RIGHT;
				changeTurningBottom = true;
			} 
		}
		if (actionMasked == MotionEvent.ACTION_UP) 
		{
			if (travelerTopTurnLeftButton.getRect().contains(x, y)) 
			{
				travelerTopState = TRAVELER_NO_TURN;
				changeTurningTop = true;
			} 
			if (travelerTopTurnRightButton.getRect().contains(x, y)) 
			{
				travelerTopState = TRAVELER_NO_TURN;
				changeTurningTop = true;
			} 
			if (travelerBottomTurnLeftButton.getRect().contains(x, y)) 
			{
				travelerBottomState = TRAVELER_NO_TURN;
				changeTurningBottom = true;
			} 
			if (travelerBottomTurnRightButton.getRect().contains(x, y)) 
			{
				travelerBottomState = TRAVELER_NO_TURN;
				changeTurningBottom = true;
			} 
		}
		if (changeTurningTop ) 
		{
			changeCarTurning(true);
		}
		if (changeTurningBottom)
		{
			changeCarTurning(false);
		}
		return true;
	}

	
	/**
	 * When the player taps, they are either changing their turning direction or
	 * resetting it back to straight.  The turning direction is stored in
	 * travelerXState, and this method adjusts the car to the new turning state.
	 * 
	 * Going straight turns the car's current rotation angle into a straight
	 * speed.  Turning takes the heading from the current speed and starts a
	 * rotation with a fixed radius around a center 90 degrees to the left or
	 * right of that heading.
	 */
	private void changeCarTurning(boolean topCar) 
	{
		
		Bouncer guyToChange;
		float rotationRadius;
		double rotationAngleRadians;
		double rotationSpeed;
		PointF carSpeed;
		int state;
		
		int finalHackConvertStateTo = -1;
		
		float resetWidth = 0f;	
		
		// a car that has left the screen is put back to its start
		if ( topCar )
		{
			guyToChange = travelerTop;
			resetWidth = screenWidth;
			// The car is reset when its left edge is below -1 or when it is at least as wide as
			// the screen, as after the end-sequence growth.
			if ( !(( guyToChange.getRect().left > -1 ) && ( guyToChange.getRect().width() < resetWidth)) )
			{
				initTopCar();
			}
			rotationRadius = travelerTop.getRotationRadius();
			rotationAngleRadians = travelerTop.getRotationAngleRadians();
			rotationSpeed = travelerTop.getRotationSpeed();
			carSpeed = travelerTop.getSpeeds();

			state = travelerTopState;
		}
		else
		{
			guyToChange = travelerBottom;
			resetWidth = screenWidth;
			if ( !(( guyToChange.getRect().left > -1 ) && ( guyToChange.getRect().width() < resetWidth ))) 
			{
				initBottomCar();
			}
			rotationRadius = travelerBottom.getRotationRadius();
			rotationAngleRadians = travelerBottom.getRotationAngleRadians();
			rotationSpeed = travelerBottom.getRotationSpeed();
			carSpeed = travelerBottom.getSpeeds();

			state = travelerBottomState;
		}
				
		// if the car is already turning and a new turn is requested, first straighten it out,
		// then apply the requested turn on a second pass at the end of this method
		if ( ( rotationRadius != 0) && ( state != TRAVELER_NO_TURN ) )
		{
			finalHackConvertStateTo = state;
			state = TRAVELER_NO_TURN;
			Log.e(LOG_TAG, "direct direction change 1, top: " + topCar + ", direction: " + finalHackConvertStateTo);
		}
		
		
		if ( state == TRAVELER_NO_TURN )
		{
			// stop any turning and move straight along the current rotation angle
			float totalSpeed = carSpeedStraight;
			
			// split the straight speed into x and y components
			float xSpeed = Math.abs((float) (totalSpeed * Math.cos(rotationAngleRadians)));
			float ySpeed = Math.abs((float) (totalSpeed * Math.sin(rotationAngleRadians)));
			
			// signs of the components depend on the quadrant of the angle and the rotation direction
			if ( ( rotationAngleRadians > (Math.PI/2) ) && ( rotationAngleRadians < ((3*Math.PI) /2 )) )
			{
				xSpeed = -xSpeed;
			}
			
			if ( (rotationAngleRadians > 0) && (rotationAngleRadians < Math.PI) )
			{
				ySpeed = -ySpeed;
			}
			
			// A negative rotation speed is a right turn, which runs around the circle the other
			// way, so both components flip.
			if ( rotationSpeed < 0 )
			{
				xSpeed = -xSpeed;
				ySpeed = -ySpeed;
			}

			// keep the car where it is
			float newX = guyToChange.getRect().left;
			float newY = guyToChange.getRect().top;
			
			traceCountRemaining = 5;
			guyToChange.setSpeed(xSpeed, ySpeed);

			guyToChange.setPosition(newX, newY);

			guyToChange.setBounceDirection(Bouncer.BOUNCENONE);
			
			// and zero it out the rotation values 
			guyToChange.setRotation(0, 0, 0);

		}
		else
		{
			// the rotation speed is constant; its sign depends on the turn direction
			float rotationNewSpeed = carTurnRotationSpeed ;

			// heading of the car, taken from its current speed
			double heading = Math.atan(carSpeed.x / carSpeed.y) + Math.PI;
			
			if ( carSpeed.y > 0 )
			{
				heading -= Math.PI;
			}

			float turningArmAngle = 0;

			// the turn arm is 90 degrees to the left or right of the heading
			if ( state == TRAVELER_TURN_LEFT )
			{
				// The left arm is heading - pi/2 and the right arm is heading + pi/2. Only the
				// right turn negates the rotation speed.
				turningArmAngle = (float) (heading - Math.PI / 2);
			}
			else
			{				
				turningArmAngle = (float) (Math.PI / 2 + heading  );
				rotationNewSpeed =  -rotationNewSpeed;				
			}
			
			// keep the turningArmAngle within [0, 2pi]
			while ( turningArmAngle > 2*Math.PI )
			{
				turningArmAngle -= 2* Math.PI;
			}
			
			while ( turningArmAngle < 0 )
			{
				turningArmAngle += 2* Math.PI;
			}

			// the rotation center is one turn radius away from the car, against the turn arm
			float xTurn = guyToChange.getRect().left + guyToChange.getRect().width();
			float yTurn = guyToChange.getRect().top + guyToChange.getRect().height();
			
			float turn_x_movement = (float) (carTurnRadius * Math.sin(turningArmAngle));
			float turn_y_movement = (float) (carTurnRadius * Math.cos(turningArmAngle));
			
			turn_x_movement = -turn_x_movement ;
			turn_y_movement = -turn_y_movement;
			
			guyToChange.setRotationCenter( xTurn + turn_x_movement, yTurn + turn_y_movement );

			// While turning, the straight speed is zeroed and the motion comes from the rotation
			// set here.
			guyToChange.setRotation(carTurnRadius, turningArmAngle, rotationNewSpeed);
			guyToChange.setBounceDirection(Bouncer.BOUNCEROTATE);
			guyToChange.setSpeed(0,0);
		}
		if ( finalHackConvertStateTo > -1 )
		{
			// second pass: apply the requested turn now that the car goes straight
			Log.e(LOG_TAG,"direct direction change 2, top: " + topCar + ", direction: " + finalHackConvertStateTo);
			if ( topCar )
			{
				travelerTopState = finalHackConvertStateTo;
			}
			else
			{
				travelerBottomState = finalHackConvertStateTo;
			}
			changeCarTurning(topCar);
		}	
	}

	

	private void init() 
	{
		if (!initIsDone) 
		{
			initIsDone = true;
			// The task runs every 50 ms on the Timer's own thread, so the view is redrawn with
			// postInvalidate. initIsDone keeps a repeated storeSize from scheduling a second task.
			timer.scheduleAtFixedRate(new TimerTask() 
			{
				@Override
				public void run() 
				{
					// The touch handlers are synchronized on the view too, so a tick never
					// interleaves with a turn change.
					synchronized (CarCaptureView.this)
					{
						winSequence();
						moveItems();
					}
					postInvalidate();

				}
			}, 0, 50);
		}
	}

	/**
	 * End-sequence growth per dimension: ticks 1-59 add 8 px each, ticks 60-89 add 14, and ticks
	 * 90-139 add 20, for 1892 px before tick 140. After that, growth is 4 px per tick while
	 * isGameOver stays true.
	 */
	public void winSequence() 
	{
		if (isGameOver){
				timeOfEndSequence++;
				
		
			// the winner's car grows until the next level starts
			Bouncer guyToGrow = travelerTop;
			// If both scores pass 5 in the same tick, the bottom car is the one grown.
			if ( travelerBottomScore > 5 )
			{
				guyToGrow = travelerBottom;
			}
			
			int amountToInset = -2;
			
			if (timeOfEndSequence < 60)
			{
				amountToInset = -4;
			}
			else
			{
				if (timeOfEndSequence < 90)
				{
					amountToInset = -7;
				}
				else
				{
					if (timeOfEndSequence < 140)
					{
						amountToInset = -10;
					}
				}
			}
			
			RectF carRect = guyToGrow.getRect();
			carRect.inset(amountToInset, amountToInset);
			guyToGrow.setRect(carRect);
			
			if ( timeOfEndSequence == 140)
			{
				// This runs exactly once, at tick 140, and on the timer thread rather than the UI
				// thread.
				activity.advanceLevel();
			}
			
		}
	}
	
	public void moveItems() 
	{
		RectF topCarRect = travelerTop.getRect();

		RectF bottomCarRect = travelerBottom.getRect();

		boolean hit = false;
		
		if (!isGameOver) 
		{
			// RectF.intersect changes the rect it is called on to the overlap when it returns
			// true. Both checks run, so both cars can score in the same tick.
			if ( target.getRect().intersect(topCarRect))
			{
				hit = true;
				travelerTopScore++;
				// Reaching 6 points ends the game. This is hardcoded and separate from
				// winningScore.
				if ( travelerTopScore > 5 )
				{
					isGameOver = true;
				}
			}
			if ( target.getRect().intersect(bottomCarRect))
			{
				hit = true;
				travelerBottomScore++;
				if ( travelerBottomScore > 5 )
				{
					isGameOver = true;
				}
			}
		}

		// The cars keep moving during the end sequence.
		travelerTop.move();
		travelerBottom.move();
		
		if (hit) 
		{
			randomlyPositionItem(target);
		}
	}

	private void randomlyPositionItem(Bouncer b) {

		// first get the old position
		float oldX = target.getRect().left;
		float oldY = target.getRect().top;

		float newX = oldX;
		float newY = oldY;
		
		// move at least a fifth of the screen away, with 100 tries shared by both axes
		int maxTry = 100;
		// The 100 tries are shared by both axes, so if x uses them all, y keeps its old value. At
		// a width of 1080, x is drawn from [108, 864) and must differ by at least 216.
		while ( maxTry-- > 0 && Math.abs(oldX - newX) < screenWidth / 5 )
		{
			newX = screenWidth * 1 / 10 + (float) Math.random() * screenWidth * 7f / 10f;
		}

		while ( maxTry-- > 0 && Math.abs(oldY - newY) < screenHeight / 5 )
		{
			newY = screenHeight * 1 / 10 + (float) Math.random() * screenHeight * 7f / 10f;
		}
		target.setPosition(newX, newY);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		canvas.drawRect(travelerBottomTurnLeftButton.getRect(),
				travelerBottomPaint);
		canvas.drawRect(travelerBottomTurnRightButton.getRect(),
				travelerBottomPaint);
		canvas.drawRect(travelerTopTurnLeftButton.getRect(), travelerTopPaint);
		canvas.drawRect(travelerTopTurnRightButton.getRect(), travelerTopPaint);
		canvas.drawCircle(target.getRect().left + target.getRect().width()/2, target.getRect().top + target.getRect().height()/2, target.getRect().width()/2, targetPaint);
		
		// reusables for placement and scaling
		int left ;
		int right ;
		int width ;

		
		
		// draw top score
		left = (int) travelerTopTurnRightButton.getRect().right;
		right = (int) travelerTopTurnLeftButton.getRect().left;
		// Integer division: (972 - 108) / 6 gives 144 px of bar per point at a width of 1080.
		width = ( right - left ) / winningScore ;
		width = travelerTopScore * width;
		right = left + width;	
		
		canvas.drawRect(left, travelerTopTurnLeftButton.getRect().top, right, travelerTopTurnLeftButton.getRect().bottom, targetPaint);
		
		// draw bottom score
		left = (int) travelerBottomTurnLeftButton.getRect().right;
		right = (int) travelerBottomTurnRightButton.getRect().left;
		width = ( right - left ) / winningScore ;
		width = travelerBottomScore * width;
		right = left + width;	
		
		canvas.drawRect(left, travelerBottomTurnLeftButton.getRect().top, right, travelerBottomTurnLeftButton.getRect().bottom, targetPaint);
		
		// one box per bottom point along the bottom edge
		left = screenWidth * 18 / 100;
		int i=0;
	
		for ( i=0; i < travelerBottomScore ; i++ )
		{
			float size = target.getRect().width();
			float boxLeft = left + i * target.getRect().width() * 11 / 10;
			float boxTop = screenHeight - size - 5;
			
			RectF rf = new RectF(boxLeft, boxTop, boxLeft+size, boxTop+size);
			canvas.drawRect(rf, targetPaint);
		}

		
		
		canvas.drawRect(travelerTop.getRect(), travelerTopPaint);
		// The copy is drawn one screen width or height back so the part past the edge reappears on
		// the opposite side. Only the right and bottom edges are handled.
		if (travelerTop.getRect().right > screenWidth) {
			RectF r = travelerTop.getRect();
			r.offset(-screenWidth, 0);
			canvas.drawRect(r, travelerTopPaint);
			if ( r.bottom > screenHeight)
			{
				r.offset(0, -screenHeight);
				canvas.drawRect(r, travelerTopPaint);
				r.offset(screenWidth, 0);
				canvas.drawRect(r, travelerTopPaint);
			}
			
		}
		else
		{
			if ( travelerTop.getRect().bottom > screenHeight )
			{
				RectF r = travelerTop.getRect();
				r.offset(0, -screenHeight);
				canvas.drawRect(r, travelerTopPaint);
			}

		}

		canvas.drawRect(travelerBottom.getRect(), travelerBottomPaint);
		if (travelerBottom.getRect().right > screenWidth) {

			RectF r = travelerBottom.getRect();
			r.offset(-screenWidth, 0);
			canvas.drawRect(r, travelerBottomPaint);
			if ( r.bottom > screenHeight)
			{
				r.offset(0, -screenHeight);
				canvas.drawRect(r, travelerBottomPaint);
				r.offset(screenWidth, 0);
				canvas.drawRect(r, travelerBottomPaint);
			}
		}
		else
		{
			if ( travelerBottom.getRect().bottom > screenHeight )
			{
				RectF r2 = travelerBottom.getRect();
				r2.offset(0, -screenHeight);
				canvas.drawRect(r2, travelerBottomPaint);
			}
		}
		
		
		
		if (traceCountRemaining-- > 0) {
		}

	}

}
