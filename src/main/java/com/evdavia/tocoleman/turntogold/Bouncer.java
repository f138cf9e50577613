/*
 * Models a rectangular shape that moves inside its parent shape's rectangle, either in a straight
 * line with per-axis speeds or by orbiting a rotation center. A caller links it to a parent with
 * setParent and then calls move() once per step. move() first grows or shrinks the size, then runs
 * fixShapeLocation() to bounce or wrap the shape against the parent's inset rectangle, and then
 * advances the position. The speed setters route through adjustToMaxSpeed, so the limits are
 * applied again on every change. Linear shapes also take on the speeds of up to 20 ancestors in
 * the parent chain.
 */
package com.evdavia.tocoleman.turntogold;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Bouncer {
	final String LOG_TAG = "Bouncer";

	// Shapes
	static final int SQUARE = 0;
	static final int TRIANGLE = 1;
	static final int CIRCLE = 2;

	// Flicker
	static final int SOLID = 0;

	// Bounce Direction
	static final int BOUNCEROTATE = 0;
	/**
	 * move() reads these values to pick which axes get the orbit offset: BOUNCEROTATE uses both
	 * axes, BOUNCELEFTRIGHT only x, BOUNCEUPDOWN only y, and BOUNCENONE neither.
	 */
	static final int BOUNCELEFTRIGHT = 2;
	static final int BOUNCEUPDOWN = 1;
	static final int BOUNCENONE = 3;

	// Alternating direction
	static final int HORIZONTAL = 2;
	static final int VERTICAL = 1;
	static final int ALTERNATING = 3;

	private String name = "";
	private int color = Color.WHITE;
	private int borderColor = Color.WHITE;
	private int fromColor = Color.WHITE;
	private int toColor = Color.WHITE;
	private int failColor = Color.WHITE;
	private float inX = 90;
	private float inY = 130;
	private float inH = 100;
	private float inW = 60;
	private float inMargin = 10;
	/**
	 * Speeds are pixels added to the position on each move() call, and the sign gives the
	 * direction; positive y is downward on screen.
	 */
	private float inXDelta = 1;
	private float inYDelta = 3;
	private float inRotationCenterX = 0;
	private float inRotationCenterY = 0;
	private float inRotationRadius = 0;
	/**
	 * Radians; move() wraps the angle back into 0 to 2 PI after each step.
	 */
	private double inRotationAngleRadians = 0;
	private double inRotationSpeed = 0;
	/**
	 * Only changeRotationSpeed clamps to these limits; setRotation stores any value as given.
	 */
	private double inRotationSpeedMax = 0.4;
	private double inRotationSpeedMin = -0.4;
	private Bouncer centerOfRotationBouncer = null;
	private float maxXDelta = 50;
	private float maxYDelta = 50;
	private float minXDelta = 10;
	private float minYDelta = 10;
	/**
	 * A negative value turns the cap off; any positive value is a hard limit on both axes, applied
	 * at the end of adjustToMaxSpeed.
	 */
	private float ultimateDelta = -1;
	/**
	 * Used only when reverseAtMaxSpeed is false, as the base rate in amountToSlow.
	 */
	private float speedDecayRate = 0.01f;
	private boolean reverseAtMaxSpeed = true;
	private boolean bouncesOffEdges = true;
	private boolean allowOffScreen = false;
	private boolean capturedAwaitingDecay = false;
	/**
	 * Limits that move() checks before applying the grow deltas; the no-argument constructor
	 * leaves all four at zero.
	 */
	private float inMinHeight = 0;
	private float inMaxHeight = 0;
	private float inMinWidth = 0;
	private float inMaxWidth = 0;
	private float inWidthDelta = 0;
	private float inHeightDelta = 0;
	private int shape = SQUARE;
	private int flicker = SOLID;
	private int bounceDirection = BOUNCEROTATE;
	private boolean erased = false;
	private int progress = 0;
	private boolean isShapeUnderDecay = false;
	/**
	 * isDrawDecayZero() is true only from 0 down to -98, so a positive count passed to
	 * causeDrawDecay steps down and stops at 0. The starting value of -100 lies outside that
	 * window.
	 */
	private int drawDecay = -100;
	/**
	 * The boundary shape for move() and fixShapeLocation, and the head of the chain whose speeds
	 * are added to this shape's linear movement.
	 */
	private Bouncer parent = null;

	public Bouncer() {

	}

	/**
	 * The double velocities are narrowed to float. Min and max width and height start equal to the
	 * rectangle's size.
	 */
	public Bouncer(String name, Rect location, float margin, double xVelocity,
			double yVelocity, int color) {
		this.name = name;
		this.color = color;
		inX = location.left;
		inY = location.top;
		inH = location.height();
		inW = location.width();
		inMargin = margin;
		inXDelta = (float) xVelocity;
		inYDelta = (float) yVelocity;
		inMinHeight = inH;
		inMaxHeight = inH;
		inMinWidth = inW;
		inMaxWidth = inW;
	}

	public Bouncer(String name, Rect location, float margin, float xVelocity,
			float yVelocity, int color) {

		this.name = name;
		this.color = color;
		inX = location.left;
		inY = location.top;
		inH = location.height();
		inW = location.width();
		inMargin = margin;
		inXDelta = xVelocity;
		inYDelta = yVelocity;
		inMinHeight = inH;
		inMaxHeight = inH;
		inMinWidth = inW;
		inMaxWidth = inW;
	}

	/**
	 * Margin, speeds and colors keep their field defaults.
	 */
	public Bouncer(String name, RectF location) {
		this.name = name;
		inX = location.left;
		inY = location.top;
		inH = location.height();
		inW = location.width();
		inMinHeight = inH;
		inMaxHeight = inH;
		inMinWidth = inW;
		inMaxWidth = inW;
	}
	
	/**
	 * Min and max dimensions are left unchanged, so move() may push the size back toward them.
	 */
	public void setSize(float width, float height) {
		inW = width;
		inH = height;
	}
	
	public void setSize(PointF p) {
		setSize(p.x, p.y);
	}
	
	public void setPosition(float x, float y) {
		inX = x;
		inY = y;
	}
	
	public void setRandomLocation() {
		try {
			if (parent == null) {
				Log.e(LOG_TAG, "parent must be set before setting a random location.");
			} else {
				// The position is measured from 0 using only the parent's size, not its offset.
				// For example, a width of 500 and a margin of 10 give x in [10, 480).
				inX = (float) (Math.random() * (parent.inW - inMargin * 3) + inMargin);
				inY = (float) (Math.random() * (parent.inH - inMargin * 3) + inMargin);		
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, e.toString());
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, "-----------------------");
			Log.e(LOG_TAG, e.getMessage());
		}
	}
	
	public void setMaxSpeed(float maxSpeed) {
		setMaxSpeeds(maxSpeed, maxSpeed);
	}
	
	public void setMinSpeed(float minSpeed) {
		setMinSpeeds(minSpeed, minSpeed);
	}
	
	/**
	 * Limits are stored as magnitudes, and the current speed is clamped into [-max, max] keeping
	 * its sign. adjustToMaxSpeed instead may reverse it.
	 */
	public void setMaxSpeeds(float maxXSpeed, float maxYSpeed) {
		maxXDelta = Math.abs(maxXSpeed);
		maxYDelta = Math.abs(maxYSpeed);
		if (inXDelta > maxXDelta) {
			inXDelta = maxXDelta;
		}
		if (inXDelta < -maxXDelta) {
			inXDelta = -maxXDelta;
		}
		if (inYDelta > maxYDelta) {
			inYDelta = maxYDelta;
		}
		if (inYDelta < -maxYDelta) {
			inYDelta = -maxYDelta;
		}
	}
	
	/**
	 * Raises the magnitude of a nonzero speed to the minimum and keeps its sign. A speed of
	 * exactly 0 stays 0.
	 */
	public void setMinSpeeds(float minXSpeed, float minYSpeed) {
		minXDelta = Math.abs(minXSpeed);
		minYDelta = Math.abs(minYSpeed);
		if (inXDelta > 0 && inXDelta < minXDelta) {
			inXDelta = minXDelta;
		}
		if (inXDelta < 0 && inXDelta > -minXDelta) {
			inXDelta = -minXDelta;
		}
		if (inYDelta > 0 && inYDelta < minYDelta) {
			inYDelta = minYDelta;
		}
		if (inYDelta < 0 && inYDelta > -minYDelta) {
			inYDelta = -minYDelta;
		}		
	}
	
	/**
	 * Flips the sign of one axis only when it points the wrong way. A speed of zero is left as it
	 * is.
	 */
	public void setMoveDirection(boolean setX, boolean movingPositive) {
		if (setX) {
			if (movingPositive && inXDelta < 0) {
				inXDelta = -inXDelta;
			}
			if (!movingPositive && inXDelta > 0) {
				inXDelta = -inXDelta;
			}
		} else {
			if (movingPositive && inYDelta < 0) {
				inYDelta = -inYDelta;
			}
			if (!movingPositive && inYDelta > 0) {
				inYDelta = -inYDelta;
			}			
		}		
	}
	
	public void transitionToLinear(float linearSpeed) {
		// Get the last rotation data before doing anything else.
		double angle = getRotationAngleRadians();
		double rotationSpeed = getRotationSpeed();

		// Splits linearSpeed along the orbit angle. For example, angle PI/4 with speed 10 gives
		// magnitudes of about 7.07 on each axis.
		float totalSpeed = linearSpeed;
		float xSpeed = Math.abs((float) (totalSpeed * Math.cos(angle)));
		float ySpeed = Math.abs((float) (totalSpeed * Math.sin(angle)));
		// x points left in the left half of the circle, and y becomes negative (upward) for angles
		// in (0, PI).
		if (angle > Math.PI / 2 && angle < 3 * Math.PI / 2) {
			xSpeed = -xSpeed;
		}
		if (angle > 0 && angle < Math.PI) {
			ySpeed = -ySpeed;
		}
		// A negative rotation speed means the orbit runs the other way, so the tangent direction
		// flips on both axes.
		if (rotationSpeed < 0) {
			ySpeed = -ySpeed;
			xSpeed = -xSpeed;
		}

		// The position is read before setRotation zeroes the radius, which sends move() down its
		// linear branch.
		float x = getRect().left;
		float y = getRect().top;

		// setSpeed runs adjustToMaxSpeed, so a linearSpeed above the max may be capped or
		// reversed.
		setSpeed(xSpeed, ySpeed);
		setPosition(x, y);
		setBounceDirection(Bouncer.BOUNCENONE);
		setRotation(0, 0, 0);
	}
	
	public void transitionToRotation(float radius, float turnSpeed, boolean turnRight) {
		// Get the direction of the current linear movement.
		PointF speeds = getSpeeds();
		// The heading comes from atan(x/y). When y is 0 the division gives an infinity, and atan
		// returns ±PI/2. For example, speeds (0, 5) give 0 + PI - PI = 0, and speeds (0, -5) give
		// PI.
		double angle = Math.atan(speeds.x / speeds.y);
		angle = angle + Math.PI;
		if (speeds.y > 0) {
			angle = angle - Math.PI;
		}

		float turnArmAngle;
		// The turn arm is perpendicular to the heading, on the right or the left side. A right
		// turn also negates turnSpeed so the angle decreases.
		if (turnRight) {
			turnArmAngle = (float) (Math.PI / 2 + angle);
			// clockwise
			turnSpeed = -turnSpeed;
		} else {
			turnArmAngle = (float) (angle - Math.PI / 2);
		}
		// Re-center the turnArmAngle to be within 0 and 2 PI
		while (turnArmAngle > 2 * Math.PI) {
			turnArmAngle = (float) (turnArmAngle - 2 * Math.PI);
		}
		while (turnArmAngle < 0) {
			turnArmAngle = (float) (turnArmAngle + 2 * Math.PI);
		}
		// Place the rotation center one radius away from the shape, against
		// the turn arm.
		float centerX = (getRect().left + getRect().width());
		float centerY = (getRect().top + getRect().height());
		// The center is offset from the shape's right and bottom corner by minus radius times
		// (sin, cos) of the arm angle. move() later adds radius times (sin, cos) back, so the
		// shape starts on the circle.
		float changeX = (float) (radius * Math.sin(turnArmAngle));
		float changeY = (float) (radius * Math.cos(turnArmAngle));
		changeX = -changeX;
		changeY = -changeY;
		setRotationCenter(centerX + changeX, centerY + changeY);
		setRotation(radius, turnArmAngle, turnSpeed);
		setBounceDirection(Bouncer.BOUNCEROTATE);
		// Speeds are zeroed because move() adds them to the rotation center; a nonzero speed would
		// make the orbit drift.
		setSpeed(0, 0);		
	}

	public RotationData getRotation() {
		return new RotationData(inRotationRadius, inRotationAngleRadians,
				inRotationSpeed);
	}

	public void setRotation(RotationData rd) {
		setRotation(rd.radius, (float) rd.angle, (float) rd.rotationSpeed);
	}

	public void setRotation(float radius, float angle, float rotationSpeed) {
		inRotationRadius = radius;
		inRotationAngleRadians = angle;
		inRotationSpeed = rotationSpeed;
	}

	public float getRotationRadius() {
		return inRotationRadius;
	}

	public double getRotationAngleRadians() {
		return inRotationAngleRadians;
	}

	public double getRotationSpeed() {
		return inRotationSpeed;
	}

	public void setRotationCenter(float x, float y) {
		inRotationCenterX = x;
		inRotationCenterY = y;
	}

	public void setRotationCenterAsSelf() {
		inRotationCenterX = inX + inW / 2;
		inRotationCenterY = inY + inH / 2;
	}

	/**
	 * For example, speed 0.35 plus 0.1 is clamped to 0.4 radians per step.
	 */
	public void changeRotationSpeed(float deltaRotationSpeed) {
		inRotationSpeed += deltaRotationSpeed;
		if (inRotationSpeed > inRotationSpeedMax) {
			inRotationSpeed = inRotationSpeedMax;
		}
		if (inRotationSpeed < inRotationSpeedMin) {
			inRotationSpeed = inRotationSpeedMin;
		}
	}

	/**
	 * When set, move() takes this shape's center as the orbit origin instead of the stored
	 * rotation center.
	 */
	public void setRotationCenterBouncer(Bouncer centerOfRotationBouncer) {
		this.centerOfRotationBouncer = centerOfRotationBouncer;
	}

	public Bouncer getRotationCenterBouncer() {
		return centerOfRotationBouncer;
	}
	
	public void setUltimateSpeed(float ultimateSpeed) {
		ultimateDelta = ultimateSpeed;
	}
	
	public void setSpeedDecay(float decayRate) {
		speedDecayRate = decayRate;
	}
	
	public void setBounceAtMaxSpeed(boolean bounceAtMaxSpeed) {
		reverseAtMaxSpeed = bounceAtMaxSpeed;
	}
	
	/**
	 * Returns 0 while speed is within max; otherwise the amount grows with the overshoot. For
	 * example, speed 60, max 50 and rate 0.01 give 0.01 × 1.2 × 3 = 0.036.
	 */
	public float amountToSlow(float speed, float max, float rate) {
		float slow = 0;
		if (Math.abs(speed) > Math.abs(max)) {
			float ratio = Math.abs(speed) / Math.abs(max);
			slow = rate * ratio * 3;
		}
		return slow;
	}
	
	// NOTE: A little clever / confusing because of negative numbers and subtracting
	public void adjustToMaxSpeed() {
		// Reverse mode jumps to the opposite limit. For example, 60 with a max of 50 becomes -50,
		// and -60 becomes 50.
		if (reverseAtMaxSpeed) {
			if (inXDelta > maxXDelta) {
				inXDelta = -maxXDelta;
			}
			if (inYDelta > maxYDelta) {
				inYDelta = -maxYDelta;
			}
			if (inXDelta < -maxXDelta) {
				inXDelta = maxXDelta;
			}
			if (inYDelta < -maxYDelta) {
				inYDelta = maxYDelta;
			}
		} else {
			// Decay mode shrinks the magnitude a little each call toward the limit, subtracting
			// from positive speeds and adding to negative ones.
			if (inXDelta > 0)
				inXDelta -= amountToSlow(inXDelta, maxXDelta, speedDecayRate);
			if (inYDelta > 0)
				inYDelta -= amountToSlow(inYDelta, maxYDelta, speedDecayRate);
			if (inXDelta < 0)
				inXDelta += amountToSlow(inXDelta, maxXDelta, speedDecayRate);
			if (inYDelta < 0)
				inYDelta += amountToSlow(inYDelta, maxYDelta, speedDecayRate);
		}
		if (ultimateDelta > 0) {
			if (inXDelta > ultimateDelta) {
				inXDelta = ultimateDelta;
			}
			if (inXDelta < -ultimateDelta) {
				inXDelta = -ultimateDelta;
			}
			if (inYDelta > ultimateDelta) {
				inYDelta = ultimateDelta;
			}
			if (inYDelta < -ultimateDelta) {
				inYDelta = -ultimateDelta;
			}
		}
	}
	
	public void setRandomSpeedWithNegative(float minX, float maxX, float minY, float maxY) {
		setRandomSpeed(minX, maxX, minY, maxY);
		// Each axis independently has a one-in-two chance of having its sign flipped.
		if (Math.random() > .5) 
			inXDelta = inXDelta * -1;
		if (Math.random() > .5) 
			inYDelta = inYDelta * -1;
	}
	
	public void setRandomSpeed(float maxSpeed) {
		setRandomSpeed(-maxSpeed, maxSpeed, -maxSpeed, maxSpeed);
	}

	public void setRandomSpeed(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
		// Math.random() is in [0, 1), so each speed falls in (min, max]. adjustToMaxSpeed then
		// applies the limits.
		inXDelta = maxSpeedX - (float) Math.random() * (maxSpeedX - minSpeedX);
		inYDelta = maxSpeedY - (float) Math.random() * (maxSpeedY - minSpeedY);
		adjustToMaxSpeed();
	}

	public void setSpeed(float speedX, float speedY) {
		inXDelta = speedX;
		inYDelta = speedY;
		adjustToMaxSpeed();
	}
	
	public PointF getSpeeds() {
		PointF p = new PointF();
		p.x = inXDelta;
		p.y = inYDelta;
		return p;
	}

	/**
	 * The sum is passed through adjustToMaxSpeed. In reverse mode, an overshoot therefore flips
	 * direction rather than capping.
	 */
	public void deltaSpeed(float speedX, float speedY) {
		inXDelta += speedX;
		inYDelta += speedY;
		adjustToMaxSpeed();
	}

	public boolean isMoving() {
		return (inXDelta != 0 || inYDelta != 0);
	}
	
	public void deltaSpeed(PointF delta) {
		deltaSpeed(delta.x, delta.y);
	}

	public void setColorNoRotateChange(int newColor) {
		color = newColor;
	}
	
	/**
	 * Zeroing the rotation radius also stops any orbit. setColorNoRotateChange keeps the rotation.
	 */
	public void setColor(int newColor) {
		color = newColor;
		setRotation(0, 0, 0);
	}

	public void setBorderColor(int newColor) {
		borderColor = newColor;
	}
	
	public void setFromColor(int newColor) {
		fromColor = newColor;
	}
	
	public void setToColor(int newColor) {
		toColor = newColor;
	}
	
	public void setFailColor(int newColor) {
		failColor = newColor;
	}
	
	public void setCaptured(boolean isCaptured) {
		capturedAwaitingDecay = isCaptured;
	}
	
	public boolean isCaptured() {
		return capturedAwaitingDecay;
	}
	
	/**
	 * When false, fixShapeLocation wraps the shape to the opposite edge instead of clamping and
	 * reversing it.
	 */
	public void setBounce(boolean willBounceWhenHittingAnEdge) {
		bouncesOffEdges = willBounceWhenHittingAnEdge;		
	}
	
	/**
	 * When true, fixShapeLocation does nothing, and move() skips wrapping the orbit position.
	 */
	public void setAllowOffScreen(boolean allowOffScreen) {
		this.allowOffScreen = allowOffScreen;
	}
	
	public void setGrowSpeed(float width, float height) {
		inWidthDelta = width;
		inHeightDelta = height;
	}
	
	/**
	 * Returns this so that calls can be chained.
	 */
	public Bouncer setParent(Bouncer parent) {
		this.parent = parent;
		return this;
	}
	
	public Bouncer getParent() {
		return this.parent;
	}
	
	public boolean isAncestorOf(Bouncer shape) {
		boolean result = false;
		// Walks up from the given shape, itself included, with the same 20-step cap as move().
		int maxStep = 20;
		// Scanning continues after a match; once result is set true it stays true.
		while (maxStep-- > 0 && shape != null) {
			if (this == shape) {
				result = true;
			}
			shape = shape.parent;
		}
		return result; 
	}
	
	// Copies name, position, size, margin and speed from the source.
	public Bouncer copy(Bouncer source) {
		// Color, rotation, parent, size limits and flags keep this instance's values. Returns this
		// for chaining.
		this.name = source.name;
		this.inX = source.inX;
		this.inY = source.inY;
		this.inH = source.inH;
		this.inW = source.inW;
		this.inMargin = source.inMargin;
		this.inXDelta = source.inXDelta;
		this.inYDelta = source.inYDelta;
		return this;
	}

	public String getName() {
		return this.name;
	}

	public RectF getRect() {
		// Builds a new RectF on each call, so callers such as fixShapeLocation can inset it
		// without changing this shape.
		RectF location = new RectF();
		location.set(inX, inY, inX + inW, inY + inH);
		return location;
	}
	
	public void setRect(RectF rect) {
		this.inX = rect.left;
		this.inY = rect.top;
		this.inW = rect.width();
		this.inH = rect.height();
	}

	public void insetRect(float inset) {
		// RectF.inset moves each side inward. For example, an inset of 5 on a width of 100 shifts
		// x by 5 and leaves a width of 90, while a negative inset grows the shape.
		RectF rect = new RectF(inX, inY, inX + inW, inY + inH);
		rect.inset(inset, inset);
		inX = rect.left;
		inY = rect.top;
		inW = rect.width();
		inH = rect.height();
	}

	public boolean isErased() {
		return erased;
	}

	public void erase() {
		erased = true;
	}

	public void unErase() {
		erased = false;
	}

	public int getColor() {
		return this.color;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getFromColor() {
		return fromColor;
	}

	public int getToColor() {
		return toColor;
	}

	public int getFailColor() {
		return failColor;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setFlicker(int flicker) {
		this.flicker = flicker;
	}

	public int getFlicker() {
		return flicker;
	}

	public void setBounceDirection(int bounce) {
		bounceDirection = bounce;
	}

	public int getBounceDirection() {
		return bounceDirection;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setUnderDecay(boolean underDecay) {
		this.isShapeUnderDecay = underDecay;
	}

	public boolean isUnderDecay() {
		return isShapeUnderDecay;
	}

	public void setDrawDecay(int decay) {
		drawDecay = decay;
	}

	public int getDrawDecay() {
		return drawDecay;
	}

	public void causeDrawDecay() {
		if (!isDrawDecayZero()) {
			drawDecay--;
		}
	}

	public boolean isDrawDecayZero() {
		return (drawDecay < 1 && drawDecay > -99);
	}

	enum direction {
		up, down, left, right
	}

	/**
	 * Forces the velocity on one axis to point the given way, with up meaning negative y. A zero
	 * speed stays zero.
	 */
	public Bouncer bounce(direction d) {
		switch (d) {
		case up:
			if (inYDelta > 0)
				inYDelta *= -1;
			break;
		case down:
			if (inYDelta < 0)
				inYDelta *= -1;
			break;
		case right:
			if (inXDelta < 0)
				inXDelta *= -1;
			break;
		case left:
			if (inXDelta > 0)
				inXDelta *= -1;
			break;
		}
		return this;
	}
	
	public void move() {
		// A shape without a parent never moves or resizes.
		if (this.parent != null) {
			RectF boundaries = parent.getRect();
			
			// The grow delta's sign is flipped when the next step would pass a limit, and then the
			// step is applied.
			if (inH + inHeightDelta > inMaxHeight) {
				inHeightDelta = -Math.abs(inHeightDelta);
			}
			if (inH + inHeightDelta < inMinHeight) {
				inHeightDelta = Math.abs(inHeightDelta);
			}
			inH += inHeightDelta;
			
			
			if (inW + inWidthDelta > inMaxWidth) {
				inWidthDelta = -Math.abs(inWidthDelta);
			}
			if (inW + inWidthDelta < inMinWidth) {
				inWidthDelta = Math.abs(inWidthDelta);
			}
			inW += inWidthDelta;
			
			
			// Bounds are enforced on the position from the previous step. A shape can therefore
			// sit past an edge until the next call.
			fixShapeLocation();
			// Move it based on its X/Y speeds or rotation method.
			if (this.inRotationRadius == 0) {
				this.inX += this.inXDelta;
				this.inY += this.inYDelta;
				// The parents might be moving on their own, so add their
				// movement to this shape's movement.
				Bouncer parent = this.parent;
				// For example, own speed (3, 3), parent (2, 0) and grandparent (1, 1) move the
				// shape by (6, 4).
				int maxStep = 20;
				while (maxStep-- > 0 && parent != null) {
					this.inX += parent.inXDelta;
					this.inY += parent.inYDelta;
					parent = parent.parent;
				}
				// Make sure it isn't going too fast.
				if (!reverseAtMaxSpeed)
					adjustToMaxSpeed();
			} else {
				// Move the rotation center so other bouncers can follow this
				// one.
				inRotationCenterX += this.inXDelta;
				inRotationCenterY += this.inYDelta;
				// The orbit angle advances by the rotation speed each step.
				this.inRotationAngleRadians += inRotationSpeed;
				// Keep the angle within 0 and 2 PI.
				if (this.inRotationAngleRadians > 2 * Math.PI) {
					this.inRotationAngleRadians -= 2 * Math.PI;

				}
				if (this.inRotationAngleRadians < 0) {
					this.inRotationAngleRadians += 2 * Math.PI;
				}
				// Make this shape rotate about the center.
				this.inX = inRotationCenterX - getRect().width()
						/ 2;
				this.inY = inRotationCenterY
						- getRect().height() / 2;

				// The other bouncer's center replaces the computed base position, so this shape
				// orbits it as it moves.
				if (centerOfRotationBouncer != null) {
					this.inX = centerOfRotationBouncer.getRect()
							.left
							+ (centerOfRotationBouncer.getRect()
									.width() / 2);
					this.inY = centerOfRotationBouncer.getRect().top
							+ (centerOfRotationBouncer.getRect()
									.height() / 2);
				}

				// With radius 100 and angle PI/2, x gains 100 and y gains about 0. At angle 0, y
				// gains 100, placing the shape below the center.
				if (bounceDirection == BOUNCEROTATE
						|| bounceDirection == BOUNCELEFTRIGHT)
					inX += inRotationRadius
							* Math.sin(inRotationAngleRadians);
				if (bounceDirection == BOUNCEROTATE
						|| bounceDirection == BOUNCEUPDOWN)
					inY += inRotationRadius
							* Math.cos(inRotationAngleRadians);
				// Only full rotation subtracts half the size here, on top of the half-size
				// subtracted when the base position was set.
				if (this.bounceDirection == BOUNCEROTATE) {
					// Adjust for WIDTH
					this.inX = this.inX
							- this.getRect().width()
							/ 2;
					// Adjust for HEIGHT
					this.inY = this.inY
							- (this.getRect().height() / 2);
				}
				// Unless it may leave the screen, wrap the shape back on-screen
				if (!allowOffScreen) {
					// All four loops share one budget of 200 condition checks, which bounds the
					// work for far-off values. For example, width 480 takes x from 1000 to 520 and
					// then to 40.
					int maxTry = 200;
					while (maxTry-- > 0 && inX > boundaries.width())
						inX -= boundaries.width();
					while (maxTry-- > 0 && inX < 0)
						inX += boundaries.width();
					while (maxTry-- > 0 && inY < 0)
						inY += boundaries.height();
					while (maxTry-- > 0 && inY > boundaries.height())
						inY -= boundaries.height();
				}
			}
		}
	}
	
	/**
	 * Applies a drag offset directly without checking bounds. The next move() pulls the shape back
	 * in through fixShapeLocation.
	 */
	public void moveDraggedShape(float deltaX, float deltaY) {
		inX += deltaX;
		inY += deltaY;
	}

	// Fix the location so that it doesn't take the shape off-screen.
	public void fixShapeLocation() {
		if (parent != null && !this.allowOffScreen) {
			// The allowed area is the parent's absolute rectangle, shrunk on each side by the
			// parent's margin.
			RectF boundaries = parent.getRect();
			boundaries.inset(parent.inMargin, parent.inMargin);
			boolean parentMoving = parent.isMoving();
			// The grandparent's size sets the wrap distance while the parent moves; without a
			// grandparent, the parent's own size is used.
			RectF gpRect = parent.getRect();
			if(parent.parent != null) {
				gpRect = parent.parent.getRect();
			}
			int grandParentWidth = (int) gpRect.width();
			int grandParentHeight = (int) gpRect.height();
			if (bouncesOffEdges) {
				if (parentMoving) {
					// While the parent moves, a shape past an edge is shifted by a whole
					// grandparent width if that lands it inside. Otherwise it is clamped to the
					// edge and bounced.
					if (inX < boundaries.left) {
						if (inX + gpRect.width() < boundaries.right) {
							inX = inX + grandParentWidth;
						} else {
							inX = boundaries.left;
							bounce(direction.right);
						}
					} else if (inX + inW > boundaries.right) {
						if (inX - grandParentWidth > boundaries.left) {
							inX = inX - grandParentWidth;
						} else {
							inX = boundaries.right - inW;
							bounce(direction.left);
						}
					}
					if (inY < boundaries.top) {
						if (inY + grandParentHeight < boundaries.bottom) {
							inY = inY + grandParentHeight;
						} else {
							inY = boundaries.top;
							bounce(direction.down);
						}
					} else if (inY + inH > boundaries.bottom) {
						if (inY - grandParentHeight > boundaries.top) {
							inY = inY - grandParentHeight;
						} else {
							if (inY > boundaries.bottom * 2)
								Log.e(LOG_TAG, "inY = " + inY + ", gpH = "
										+ grandParentHeight
										+ ", boundaries.top = "
										+ boundaries.top);
							inY = boundaries.bottom - inH;
							bounce(direction.up);
						}
					}
				} else {
					// For example, with left 10, right 490 and width 20, an x of 5 becomes 10 and
					// x speed turns positive. An x of 480 becomes 470 and x speed turns negative.
					if (inX < boundaries.left) {
						inX = boundaries.left;
						bounce(direction.right);
					} else if (inX + inW > boundaries.right) {
						inX = boundaries.right - inW;
						bounce(direction.left);
					}
					if (inY < boundaries.top) {
						inY = boundaries.top;
						bounce(direction.down);
					} else if (inY + inH > boundaries.bottom) {
						inY = boundaries.bottom - inH;
						bounce(direction.up);
					}
				}

			} else {
				// Linear shapes jump to the opposite edge. Orbiting shapes shift their rotation
				// center by the full width or height, so the orbit continues elsewhere.
				if (inRotationRadius == 0) {
					if (inX < boundaries.left) {
						inX = boundaries.right;
					} else if (inX > boundaries.right) {
						inX = boundaries.left;
					}
					if (inY < boundaries.top) {
						inY = boundaries.bottom;
					} else if (inY > boundaries.bottom) {
						inY = boundaries.top;
					}
				} else {
					if (inRotationCenterX < boundaries.left) {
						inRotationCenterX += boundaries.width();
					} else if (inRotationCenterX > boundaries.right) {
						inRotationCenterX -= boundaries.width();
					}
					if (inRotationCenterY < boundaries.top) {
						inRotationCenterY += boundaries.height();
					} else if (inRotationCenterY > boundaries.bottom) {
						inRotationCenterY -= boundaries.height();
					}
				}
			}
		}
	}

	/**
	 * The flags pick width or height and max or min. This method adds the amount, while
	 * setDimension replaces the value.
	 */
	public void changeDimension(boolean changingWidth, boolean changingMax, float amount) {
		if (changingWidth) {
			if (changingMax) {
				inMaxWidth += amount;
			} else {
				inMinWidth += amount;
			}
		} else {
			if (changingMax) {
				inMaxHeight += amount;
			} else {
				inMinHeight += amount;
			}
		}		
	}
	
	public void setDimension(boolean changingWidth, boolean changingMax, float amount) {
		if (changingWidth) {
			if (changingMax) {
				inMaxWidth = amount;
			} else {
				inMinWidth = amount;
			}
		} else {
			if (changingMax) {
				inMaxHeight = amount;
			} else {
				inMinHeight = amount;
			}
		}		
	}
	
	/**
	 * An inner, non-static class, so instances belong to a Bouncer. getRotation returns a new
	 * snapshot on each call, and setRotation(RotationData) narrows the doubles to float.
	 */
	class RotationData {
		float radius;
		double angle;
		double rotationSpeed;

		public RotationData(float r, double a, double rs) {
			radius = r;
			angle = a;
			rotationSpeed = rs;
		}
	}
}
