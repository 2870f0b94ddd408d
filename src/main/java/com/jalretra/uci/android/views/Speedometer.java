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
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;

/**
 * View class for speedometer.
 */
public class Speedometer extends View implements SpeedChangeListener {

	/** The Constant TAG. */
	private static final String TAG = Speedometer.class.getSimpleName();

	/** The Constant DEFAULT_MAX_SPEED. */
	public static final float DEFAULT_MAX_SPEED = 300;

	// Real values
	/** The m current speed. */
	private float mCurrentSpeed;
	
	/** The m max speed. */
	private float mMaxSpeed;

	// Drawing tools
	/** The off mark paint. */
	private Paint onMarkPaint, offMarkPaint;
	
	/** The reading paint. */
	private Paint scalePaint, readingPaint;
	
	/** The reading unit paint. */
	private Paint readingUnitPaint;
	
	/** The speed rpm title paint. */
	private Paint speedRpmTitlePaint;
	
	/** The off path. */
	private Path onPath, offPath;

	// Colors
	/** The ON color. */
	private int ON_COLOR = Color.argb(255, 255, 255, 255);
	
	/** The OF f_ color. */
	private int OFF_COLOR = Color.argb(255, 62, 62, 62);
	
	/** The SCAL e_ color. */
	private int SCALE_COLOR = Color.argb(255, 255, 255, 255);

	// Dimensions
	/** The SCAL e_ size. */
	private float SCALE_SIZE = 10f;
	
	/** The REA d_ size. */
	private float READING_SIZE = 60f;
	
	/** The center x. */
	private float centerX;
	
	/** The center y. */
	private float centerY;
	
	/** The radius. */
	private float radius;
	
	/** The context. */
	private Context context;

	/** The oval. */
	final RectF oval = new RectF();

	/**
	 * Instantiates a new speedometer.
	 *
	 * @param context the context
	 */
	public Speedometer(Context context) {
		this(context, null);
		AndroidLog.d(TAG, "Speedometer(Context) called");
	}

	/**
	 * Instantiates a new speedometer.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public Speedometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		AndroidLog.d(TAG, "Speedometer(Context, AttributeSet) called: " + 62);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Speedometer, 0, 0);

		try {
			// The range is fixed when the view is built, so a later change of the unit preference
			// takes effect only when the view is recreated. 193 kph is about 120 mph (120 ×
			// 1.609).
			if(Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
				mMaxSpeed = 120;
			} else {
				mMaxSpeed = 193;
			}
			// These indexes are positions in R.styleable.Speedometer, and reordering that
			// styleable shifts them. Index 0 is not read because the maximum comes from the unit
			// preference.
			mCurrentSpeed = a.getFloat(1, 0);
			ON_COLOR = a.getColor(2, ON_COLOR);
			OFF_COLOR = a.getColor(3, OFF_COLOR);
			SCALE_COLOR = a.getColor(4, SCALE_COLOR);
			SCALE_SIZE = a.getDimension(5, SCALE_SIZE);
			READING_SIZE = a.getDimension(6, READING_SIZE);
		} finally {
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			a.recycle();
		}

		initDrawingTools();
	}

	/**
	 * Inits the drawing tools.
	 */
	private void initDrawingTools() {
		// Setup on mark paint
		onMarkPaint = new Paint();
		// Each later paint copies the one before it: off from on, scale from off, and the text
		// paints from scale. A setting made here is inherited only if it comes before the copy.
		onMarkPaint.setStyle(Paint.Style.STROKE);
		onMarkPaint.setColor(ON_COLOR);
		onMarkPaint.setStrokeWidth(2);
		onMarkPaint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.transparent));
		onMarkPaint.setAntiAlias(true);

		// Setup off mark paint
		offMarkPaint = new Paint(onMarkPaint); 
		offMarkPaint.setColor(OFF_COLOR);
		offMarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		offMarkPaint.setShadowLayer(1,0,0,getResources().getColor(R.color.black));

		// Setup progress paint
		scalePaint = new Paint(offMarkPaint);
		scalePaint.setStrokeWidth(1);
		scalePaint.setTextSize(SCALE_SIZE);
		scalePaint.setShadowLayer(5, 0, 0,Color.RED);
		scalePaint.setColor(SCALE_COLOR);

		// Setup readingPaint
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

		// Setup readingUnitPaint
		readingUnitPaint = new Paint(scalePaint);
		readingUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		readingUnitPaint.setShadowLayer(0, 0, 0, 0);
		readingUnitPaint.setTextSize(getResources().getDimension(R.dimen.speed_reading_unit_text_size));
		readingUnitPaint.setTypeface(Typeface.SANS_SERIF);
		readingUnitPaint.setColor(getResources().getColor(R.color.mph_color_rpm));


		// These paths are reset and reused on every draw.
		onPath = new Path();
		offPath = new Path();
	}

	/**
	 * Gets the current speed.
	 *
	 * @return the current speed
	 */
	public float getCurrentSpeed() {
		return mCurrentSpeed;
	}

	/**
	 * Sets the current speed.
	 *
	 * @param mCurrentSpeed the new current speed
	 */
	public void setCurrentSpeed(float mCurrentSpeed) {
		// Clamps to 0..mMaxSpeed. For example, 150 with a mile range of 120 is stored as 120, and
		// -5 is stored as 0.
		if (mCurrentSpeed > mMaxSpeed) {
			this.mCurrentSpeed  = mMaxSpeed;
		} else if (mCurrentSpeed < 0){
			this.mCurrentSpeed = 0;
		} else {
			this.mCurrentSpeed = mCurrentSpeed;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		AndroidLog.d(TAG, "Size changed to " + w + "x" + h);
		// The radius comes from a dimension resource rather than from w and h. The oval uses the
		// centre computed in onMeasure, which runs before this.
		radius = getResources().getDimension(R.dimen.speed_radius_size); 
		oval.set(centerX - radius +50, centerY - radius + getResources().getDimension(R.dimen.speed_oval_top_margin), centerX + radius, centerY + radius);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		// Width
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			width = getPreferredSize();
		break;
		}

		// Height
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			height = getPreferredSize();
		break;
		}

		// Calculate size
		height = width = Math.min(width, height);
		// Integer division, so a width of 301 puts centerX at 150.
		centerX = width / 2;
		centerY = height / 2;
		// Set dimensions
		setMeasuredDimension(width, height);
	}

	/**
	 * Choose dimension.
	 *
	 * @param mode the mode
	 * @param size the size
	 * @return the int
	 */
	private int chooseDimension(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		}
		return getPreferredSize();
	}

	/**
	 * Gets the preferred size.
	 *
	 * @return the preferred size
	 */
	private int getPreferredSize() {
		// Fallback size in pixels, used only when the parent imposes no limit.
		return 300;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		drawScaleBackground(canvas);
		drawScale(canvas);
		drawReading(canvas);
		drawReadingUnit(canvas);
		canvas.restore();
	}

	/**
	 * Draw scale background.
	 *
	 * @param canvas the canvas
	 */
	private void drawScaleBackground(Canvas canvas) {
		canvas.drawColor(0);
		AndroidLog.d(TAG, "drawScaleBackground");
		offPath.reset();

		final int GREEN_MAX = 126, GREEN_MIN = 11;
		int GREEN_COLOR = GREEN_MIN, GREEN_PRE = GREEN_MIN;
		float strockWidth = 5;
		// Forty background ticks, each 1° wide, run from -150° to -72° in steps of 2°. Angles are
		// in degrees, clockwise from three o'clock, and each tick is a little thicker than the
		// last.
		for(int i = -150; i < -70; i+=2) {
			offPath.reset();
			offPath.addArc(oval, i, 1);
			strockWidth += getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
			offMarkPaint.setStrokeWidth(strockWidth);
			// Green channel rises in steps of 3 up to GREEN_MAX, then falls back
			if(GREEN_PRE <= GREEN_COLOR && GREEN_COLOR < GREEN_MAX) {
				GREEN_PRE = GREEN_COLOR;
				GREEN_COLOR += 3;
			} else {
				GREEN_PRE = GREEN_COLOR;
				if(GREEN_COLOR < GREEN_MIN){
					GREEN_COLOR +=3;
				} else {
					GREEN_COLOR -=3;
				}
			}
			// Red stays at 255 and blue at 30. Over the 40 ticks green runs 14, 17, … 128 and then
			// drops to 125 on the last tick.
			int color = Color.argb(255, 255, GREEN_COLOR, 30);
			offMarkPaint.setColor(color);
			canvas.drawPath(offPath, offMarkPaint);
		}
	}
	/**
	 * Draw scale.
	 *
	 * @param canvas the canvas
	 */
	private void drawScale(Canvas canvas) {
		onPath.reset();
		float strockWidth = 5;
		float currentSpeed = mCurrentSpeed;
		// The arc is scaled in mph, so a kilometre reading is converted first. Both units then
		// fill the same sweep, since 193 kph converts to about 120 mph.
		if(Preferences.getSpeedUnit().equalsIgnoreCase("Kilometer")) {
			currentSpeed = getImperialUnit(mCurrentSpeed);
		}
		// Each mph advances the arc by 0.67°. At 120 mph the bound is 120 × 0.67 − 150 = −69.6, so
		// the last 0.5° tick starts at −70, the same end as the background.
		for(int i = -150; i < (currentSpeed * 0.67)-150; i+=2) {
			onPath.reset();
			onPath.addArc(oval, i, 0.5f);
			strockWidth += getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
			onMarkPaint.setStrokeWidth(strockWidth);
			canvas.drawPath(onPath, onMarkPaint);			
		}
	}

	/**
	 * Gets the imperial unit.
	 *
	 * @param speed the speed
	 * @return the imperial unit
	 */
	public  float getImperialUnit(float speed) {
		   // 0.621371192 is miles per kilometre, so 100 kph gives about 62.1.
		   Double tempValue = speed* 0.621371192;
		   return Float.valueOf(tempValue.toString());
	}
	
	/**
	 * Draw legend.
	 *
	 * @param canvas the canvas
	 */
	private void drawLegend(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(-180, centerX, centerY);
		Path circle = new Path();

		// Calculate values for max and min speed
		double maxSpeedAngle = Math.PI, minSpeedAngle = 0;
		maxSpeedAngle *= radius;
		minSpeedAngle *= radius;

		// Fill each 20 km/h
		double valuesNumber = mMaxSpeed;
		double step = 20;
		double stepSize = (maxSpeedAngle - minSpeedAngle)
				/ (valuesNumber / step);
		for (int i = 0; i < mMaxSpeed; i += step) {
			// Put the text in position
			circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
			canvas.drawTextOnPath(String.format("%d", i), circle,(float)(i * stepSize / step), -30, scalePaint);
		}
		canvas.restore();		
	}

	/**
	 * Draw reading.
	 *
	 * @param canvas the canvas
	 */
	private void drawReading(Canvas canvas) {
		Path readingPath = new Path();

		// Init strings for drawing
		int rawReading = (int) mCurrentSpeed;
		String readingStr = String.format("%d", rawReading);
		float[] widths = new float[readingStr.length()];
		readingPaint.getTextWidths(readingStr, widths);
		float advance = 0;
		for (float w : widths) {
			advance += w;
		}
		AndroidLog.d(TAG, "advance: " + advance);
		// The summed glyph widths centre the number on centerX, on a baseline 30 px below the
		// centre.
		readingPath.moveTo(centerX - advance / 2, centerY + 30);
		readingPath.lineTo(centerX + advance / 2, centerY + 30);
		canvas.drawTextOnPath(readingStr, readingPath, 0, 0, readingPaint);
	}

	/**
	 * Draw reading unit.
	 *
	 * @param canvas the canvas
	 */
	private void drawReadingUnit(Canvas canvas) {
		String msgMPH = "";
		if(Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
			msgMPH = "mph";
		} else {
			msgMPH = "kph";
		}

		float[] widthsMPH = new float[msgMPH.length()];
		readingUnitPaint.getTextWidths(msgMPH, widthsMPH);
		float advanceMPH = 0;
		for (float w : widthsMPH) {
			advanceMPH += w;
		}
		AndroidLog.d(TAG, "advanceMPH: " + advanceMPH);

		Path pathMPH = new Path();
		// The unit label ends near the right edge, pulled in by a margin resource, on the same
		// baseline as the number.
		pathMPH.moveTo(getMeasuredWidth() - advanceMPH - getResources().getDimension(R.dimen.speed_mph_left_margin_scan_dashboard), centerY + 30);
		pathMPH.lineTo(getMeasuredWidth() + advanceMPH, centerY + 30);
		canvas.drawTextOnPath(msgMPH, pathMPH, 0, 0, readingUnitPaint);

		String msgSpeed = "SPEED";
		float[] widthsSpeed = new float[msgSpeed.length()];
		speedRpmTitlePaint.getTextWidths(msgSpeed, widthsSpeed);
		float advanceSpeed = 0;
		for (float w : widthsSpeed) {
			advanceSpeed += w;
		}
		AndroidLog.d(TAG, "advanceSpeed: " + advanceSpeed);

		Path pathSpeed = new Path();
		// The title is centred horizontally, 20 px above the bottom of the measured view.
		pathSpeed.moveTo(centerX - advanceSpeed / 2, getMeasuredHeight() - 20);
		pathSpeed.lineTo(centerX + advanceSpeed / 2 + 5, getMeasuredHeight() - 20);
		canvas.drawTextOnPath(msgSpeed, pathSpeed, 0, 0, speedRpmTitlePaint);

		final Bitmap bmpDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dot_speed);
		canvas.drawBitmap(bmpDot, 
				centerX - radius + getResources().getDimension(R.dimen.speed_dot_left_margin), 
				centerY + 25, 
				null);
	}

	/* (non-Javadoc)
	 * @see com.jalretra.uci.android.listener.SpeedChangeListener#onSpeedChanged(float)
	 */
	@Override
	public void onSpeedChanged(float newSpeedValue) {
		// invalidate() must be called on the UI thread; it schedules onDraw with the clamped
		// value.
		setCurrentSpeed(newSpeedValue);
		invalidate();		
	}

	/**
	 * Gets the max speed.
	 *
	 * @return the max speed
	 */
	public float getMaxSpeed() {
		return mMaxSpeed;
	}
}
