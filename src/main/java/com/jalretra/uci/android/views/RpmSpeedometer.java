/*
 * Custom view that draws an RPM dial: a fixed band of colored arcs, white ticks over it up to the
 * current value, the rpm number in the middle, and an RPM label with a dot image below.
 * onSpeedChanged is the entry point: it clamps the value through setCurrentSpeed and calls
 * invalidate so that onDraw repaints. onMeasure picks a square size and sets centerX and centerY,
 * then onSizeChanged builds the oval that every arc uses from that center. The dial value runs
 * from 0 to 120 at 0.67 degrees per unit from -150 degrees, and drawReading converts it back to
 * rpm.
 */
package com.jalretra.uci.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.listener.SpeedChangeListener;
import com.brivetia.crashlog.AndroidLog;

/**
 * An extension to {@link View} that provides speedometer like functionality.
 * 
 */
public class RpmSpeedometer extends View implements SpeedChangeListener {


	private static final String TAG = RpmSpeedometer.class.getSimpleName();

	/**
	 * Initial value of Maximum speed.
	 */
	public static final float DEFAULT_MAX_SPEED = 300;

	/**
	 * {@link Paint} instance used to draw the scale.
	 */

	private Paint scalePaint;

	/**
	 * {@link Paint} instance used to draw the reading indicator text.
	 */
	private Paint readingPaint;

	/**
	 * {@link Paint} instance used to draw the reading unit indicator text.
	 */
	private Paint readingUnitPaint;
	
	/**
	 * {@link Paint} instance used to draw the speed/rpm modes title.
	 */
	private Paint speedRpmTitlePaint;
	


	/**
	 * Bounds for every arc drawn; set in onSizeChanged.
	 */
	final RectF oval = new RectF();
	private float centerX;
	private float centerY;
	private float radius;
	/**
	 * Both paths are reset and refilled for each tick, so a single path holds one arc at a time.
	 */
	private Path offPath;
	private Paint offMarkPaint;
	private Path onPath;
	private Paint onMarkPaint;

	/**
	 * Current speed value/position of Speedometer.
	 */
	private float mCurrentSpeed;

	/**
	 * Maximum Speed value/position of Speedometer.
	 */
	private float mMaxSpeed;

	/**
	 * Defaults that the constructor replaces when the XML sets the matching styleable attributes.
	 */
	private int ON_COLOR = Color.argb(255, 255, 255, 255);
	private int OFF_COLOR = Color.argb(255, 62, 62, 62);
	private int SCALE_COLOR = Color.argb(255, 255, 255, 255);

	private float SCALE_SIZE = 10;
	private float READING_SIZE = 60;
	private Context context;

	/**
	 * Constructor similar to parent class {@link View}.
	 * 
	 * @param context
	 */
	public RpmSpeedometer(final Context context) {
		this(context, null);
		AndroidLog.d(TAG, "Speedometer(Context) called");
	}

	/**
	 * Constructor similar to parent class {@link View}.
	 * 
	 * @param context
	 * @param attrs
	 */
	public RpmSpeedometer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		AndroidLog.d(TAG, "Speedometer(Context, AttributeSet) called: 62");
		// This constructor sets context, mMaxSpeed and the paints that onDraw uses; the
		// context-only constructor delegates here.
		final TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Speedometer, 0, 0);

		try {
			// The clamp limit is always 10000 and is not read from the attributes.
			mMaxSpeed 		= 10000f;
			mCurrentSpeed 	= t.getFloat(R.styleable.Speedometer_currentSpeed, 0);

			ON_COLOR 		= t.getColor(R.styleable.Speedometer_onColor, ON_COLOR);
			OFF_COLOR 		= t.getColor(R.styleable.Speedometer_offColor, OFF_COLOR);
			SCALE_COLOR 	= t.getColor(R.styleable.Speedometer_scaleColor, SCALE_COLOR);
			SCALE_SIZE 		= t.getDimension(R.styleable.Speedometer_scaleTextSize, SCALE_SIZE);
			READING_SIZE 	= t.getDimension(R.styleable.Speedometer_readingTextSize, READING_SIZE);
		} finally {
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			t.recycle();
		}

		initDrawingTools();
	}

	/**
	 * Create objects of type {@link Paint}, which is necessary for drawing,
	 * with specific properties.
	 */
	private void initDrawingTools() {
		onMarkPaint = new Paint();
		onMarkPaint.setStyle(Paint.Style.STROKE);
		onMarkPaint.setColor(ON_COLOR);
		onMarkPaint.setStrokeWidth(2);
		onMarkPaint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.transparent));
		onMarkPaint.setAntiAlias(true);

		// Each later paint is copied from an earlier one, so settings such as anti-aliasing and
		// shadows carry down the chain; the order of these blocks matters.
		offMarkPaint = new Paint(onMarkPaint);
		offMarkPaint.setColor(OFF_COLOR);
		offMarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		offMarkPaint.setShadowLayer(1, 0, 0, getResources().getColor(R.color.black));

		scalePaint = new Paint(offMarkPaint);
		scalePaint.setStrokeWidth(1);
		scalePaint.setTextSize(SCALE_SIZE);
		scalePaint.setShadowLayer(5, 0, 0, 0xffff0000);
		scalePaint.setColor(SCALE_COLOR);

		readingPaint = new Paint(scalePaint);
		readingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		readingPaint.setTextSize(getResources().getDimension(R.dimen.speed_reading_text_size));
		readingPaint.setTypeface(Typeface.SANS_SERIF);
		readingPaint.setColor(Color.WHITE);
		
		speedRpmTitlePaint = new Paint(scalePaint);
		speedRpmTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		speedRpmTitlePaint.setTextSize(getResources().getDimension(R.dimen.speed_rpm_text_size));
		speedRpmTitlePaint.setTypeface(Typeface.SANS_SERIF);
		speedRpmTitlePaint.setColor(Color.WHITE);

		readingUnitPaint = new Paint(scalePaint);
		readingUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Clears the shadow that this paint inherited from scalePaint.
		readingUnitPaint.setShadowLayer(0, 0, 0, 0);
		readingUnitPaint.setTextSize(getResources().getDimension(R.dimen.speed_reading_unit_text_size));
		readingUnitPaint.setTypeface(Typeface.SANS_SERIF);
		readingUnitPaint.setColor(getResources().getColor(R.color.mph_color_rpm));

		onPath = new Path();
		offPath = new Path();
	}

	/**
	 * Returns the current value of speed.
	 * 
	 * @return current speed as a float.
	 */
	public float getCurrentSpeed() {
		return mCurrentSpeed;
	}

	/**
	 * Sets the current value of Speedometer's reading.
	 * 
	 * @param newSpeed
	 *            a float representing the new speed.
	 */
	public void setCurrentSpeed(float newSpeed) {
		// Example: 12000 becomes 10000, -5 becomes 0, and 60 stays 60.
		if (newSpeed > mMaxSpeed)
			mCurrentSpeed = mMaxSpeed;
		else if (newSpeed < 0)
			mCurrentSpeed = 0;
		else
			mCurrentSpeed = newSpeed;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		AndroidLog.d(TAG, "Size changed to " + w + "x" + h);

		// The radius comes from a dimension resource, not from the measured size. The oval's left
		// edge is moved 50px right and its top moved down by a resource margin.
		radius = getResources().getDimension(R.dimen.speed_radius_size);
		oval.set(centerX - radius + 50, centerY - radius + getResources().getDimension(R.dimen.speed_oval_top_margin), centerX + radius, centerY + radius);

	}

	@Override
	protected void onMeasure(final int wm, final int hm) {
		final int wSpecMode = MeasureSpec.getMode(wm);
		final int wSpecSize = MeasureSpec.getSize(wm);
		final int hSpecMode = MeasureSpec.getMode(hm);
		final int hSpecSize = MeasureSpec.getSize(hm);

		final int chosenWidth = chooseDimension(wSpecMode, wSpecSize);
		final int chosenHeight = chooseDimension(hSpecMode, hSpecSize);

		// The view is kept square: a 400x300 measure gives 300x300, with the center at 150,150.
		final int chosenDimension = Math.min(chosenWidth, chosenHeight);

		// Integer division, so an odd size such as 301 gives a center of 150.
		centerX = chosenDimension / 2;
		centerY = chosenDimension / 2;

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	private int chooseDimension(final int mode, final int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		}
	}

	// in case there is no size specified
	private int getPreferredSize() {
		// Used only for an UNSPECIFIED measure spec.
		return 300;
	}

	@Override
	public void onDraw(final Canvas canvass) {
		canvass.save();

		// Background arcs are drawn first so the white ticks and the text land on top of them.
		drawScaleBackground(canvass);
		
		drawScale(canvass);

		drawReading(canvass);
		drawReadingUnit( canvass);
		canvass.restore();

	}


	private void drawScaleBackground(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		AndroidLog.d(TAG, "drawScaleBackground");
		offPath.reset();
		float strockWidth 	= 5;
		int GREEN_PRE 		= 11 ;
		int GREEN_MAX 		= 126 ;
		int GREEN_MIN 		= 11 ;
		int GREEN_COLOR 	= 11;
		// Draws 40 one-degree arcs every 2 degrees, from -150 to -72, with angles measured
		// clockwise from the positive x axis.
		for (int i = -150; i < -70; i += 2) {
		

			offPath.reset();
			offPath.addArc(oval, i, 1);
			
			// Each arc is thicker than the one before it, so the band widens toward the end of the
			// scale.
			strockWidth += getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
			offMarkPaint.setStrokeWidth(strockWidth);
			
			// raise the green component by 3 up to GREEN_MAX, then lower it by 3
			if(GREEN_PRE <= GREEN_COLOR && GREEN_COLOR <GREEN_MAX){
				// Starting from 11, the green drawn runs 14, 17, up to 128 over the first 39 arcs,
				// and the 40th arc gets 125.
				GREEN_PRE = GREEN_COLOR ;
				GREEN_COLOR += 3;
			}else{
				GREEN_PRE = GREEN_COLOR ;
				if(GREEN_COLOR >= GREEN_MIN)
					GREEN_COLOR -= 3;
				else
					GREEN_COLOR += 3;
					
			}
			
			// Red stays at 255 and blue at 30; only green changes from arc to arc.
			int color = Color.argb(255, 255, GREEN_COLOR, 30);
			offMarkPaint.setColor(color);
			canvas.drawPath(offPath, offMarkPaint);
			
		}

	}

	private void drawScale(Canvas canvas) {
		onPath.reset();
		float strockWidth 	= 5;

		// The tick count follows the dial value: 60 gives ticks from -150 to -110 (21 ticks), and
		// 120 reaches -70, which covers the whole background band.
		for (int i = -150; i < (mCurrentSpeed * 0.67) - 150; i += 2) {

			onPath.reset();
			// Ticks are half a degree wide, thinner than the one-degree background arcs, so the
			// background shows between them.
			onPath.addArc(oval, i, 0.5f);
			
			strockWidth += getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
			onMarkPaint.setStrokeWidth(strockWidth);
			canvas.drawPath(onPath, onMarkPaint);
		}

	}

	public float getImperialUnit(final float currentSpeedMetric) {
		// Multiplies by the kilometres-to-miles factor, e.g. 100 gives about 62.137, and converts
		// the result through its string form to a float.
		final Double tempValue = currentSpeedMetric * 0.621371192;
		return Float.valueOf(tempValue.toString());
	}

	private void drawLegend(final Canvas canvas) {
		
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		
		// Rotating the canvas 180 degrees about the center makes text laid along the circle start
		// from the opposite side.
		canvas.rotate(-180, centerX, centerY); // center
		final Path legendPath = new Path();
		final double totalHalfCircumference = radius * Math.PI;
		final double legendThreshold = 20.0;
		
		// Draws a label every 20 units, placed along the circle at i divided by mMaxSpeed of half
		// the circumference and 30px off the path, e.g. 5000 lands a quarter of the way round.
		for (int i = 0; i < mMaxSpeed; i = (int) (i + legendThreshold)) {
			legendPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
			canvas.drawTextOnPath(
					String.format("%d", new Object[] { Integer.valueOf(i) }), 
					legendPath,
					(float) ((i * totalHalfCircumference) / mMaxSpeed), -30,
					scalePaint);
		}

		canvas.restore();
	}

	private void drawReading(final Canvas canvas) {
		final Path readingPath = new Path();
		
		// Turns the dial value back into rpm: 60 gives 600000/120 = 5000, and the int cast drops
		// any fraction.
		final String msgSpeed = String.format( "%d", new Object[] { Integer.valueOf( (int)(mCurrentSpeed*10000)/120) });

		float[] widthsSpeed = new float[ msgSpeed.length() ];
		readingPaint.getTextWidths(msgSpeed, widthsSpeed );
		
		 float advanceSpeed = 0;
	        for (double w : widthsSpeed) {
	            advanceSpeed += w;
	        }
 		
	        AndroidLog.d(TAG, "advance: "+advanceSpeed);
	        // The glyph widths summed above give the text width, and the path runs half of it on
	        // each side of centerX, so the number is centered 30px below the middle.
	        readingPath.moveTo(centerX-advanceSpeed/2 ,centerY+30);
	        readingPath.lineTo(centerX+advanceSpeed/2 ,centerY+30);
	        canvas.drawTextOnPath(msgSpeed, readingPath,0,0 , readingPaint);


	}

	private void drawReadingUnit( final Canvas canvas) {

		final String msgSpeed = "RPM";
		
		
		
        float[] widthsSpeed = new float[ msgSpeed.length() ] ;
        speedRpmTitlePaint.getTextWidths(msgSpeed, widthsSpeed );
        
        
        float advanceSpeed = 0;
        for (double w : widthsSpeed) {
            advanceSpeed += w;
        }
        
      
        AndroidLog.d(TAG, "advanceSpeed: "+advanceSpeed);
        final Path readingPath = new Path();
        // The label sits 20px above the bottom of the measured height; the path runs 5px past the
        // text width on the right.
        readingPath.moveTo((centerX-advanceSpeed/2), getMeasuredHeight()-20);
        readingPath.lineTo(centerX+(advanceSpeed/2)+5, getMeasuredHeight()-20);
		canvas.drawTextOnPath(msgSpeed, readingPath, 0, 0, speedRpmTitlePaint);
		
		
		// draw dot
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dot_speed);
		canvas.drawBitmap(
				bmp, 
				centerX-radius+getResources().getDimension(R.dimen.speed_dot_left_margin), 
				centerY+25,
				null);
		

	}

	@Override
	public void onSpeedChanged(float value) {
		setCurrentSpeed(value);
		// invalidate only schedules onDraw, so several changes before the next frame draw once
		// with the last value.
		invalidate();
	}

	public float getMaxSpeed() {
		return mMaxSpeed;
	}

}
