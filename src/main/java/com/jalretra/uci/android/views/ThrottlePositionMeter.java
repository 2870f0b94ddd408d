/*
 * Draws a gauge arc for a value from 0 to a maximum, shown as a percentage. The gauge has a band
 * of short arc segments that widen and shift from red toward orange, white segments laid over it
 * up to the current value, a slider bitmap, and the value as text. Values arrive through
 * onSpeedChanged, which clamps them with setCurrentSpeed and requests a redraw. onMeasure fixes a
 * square size and the centre, and onSizeChanged then derives the radius and the oval from that
 * centre. onDraw paints background, scale and reading in that order, so the oval must be set
 * before the first draw.
 */
package com.jalretra.uci.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.listener.SpeedChangeListener;

public class ThrottlePositionMeter  extends View implements SpeedChangeListener {
	
	final RectF oval = new RectF();
	/**
	 * Maximum used when no styled attribute supplies one; the one-argument constructor always uses
	 * it.
	 */
	public static final float DEFAULT_MAX_SPEED = 300;
    private static final String TAG = Speedometer.class.getSimpleName();
    private float centerX;
    private float centerY;
    private Bitmap mBitmap ;
    private float radius;
    private float mMaxSpeed;
    /**
     * Kept between 0 and mMaxSpeed by setCurrentSpeed; it sets how many white segments drawScale
     * paints and where the slider sits.
     */
    private float mCurrentSpeed;

    private Paint onMarkPaint;
    private Paint offMarkPaint;

    private Paint scalePaint;
    private Paint readingPaint;
    private Paint speedRpmTitlePaint;
    private Paint readingUnitPaint;
    private Path onPath;
    private Path offPath;
    /**
     * Defaults that the attribute constructor may replace before initDrawingTools copies them into
     * the paints.
     */
    private int ON_COLOR = Color.argb(255,255,255 , 255);
    private int OFF_COLOR =  Color.argb(255,62, 62 , 62);
    private Context context;
    
    private int SCALE_COLOR = Color.argb(255, 255,255 , 255);
    private float SCALE_SIZE =10;
    private float READING_SIZE =60;
    
    public ThrottlePositionMeter(Context context) {
        super(context);

        this.context = context;
        mMaxSpeed = DEFAULT_MAX_SPEED;
        Log.d(TAG,"Speedometer(Context) called");
        initDrawingTools();
    }

    public ThrottlePositionMeter(Context context, AttributeSet attrs) {
       
    	  super(context, attrs);
          this.context = context;
          Log.d(TAG,"Speedometer(Context, AttributeSet) called: 62");
       
          // Attributes are read by position 0 to 6 in the Speedometer styleable, so the order of
          // that array decides which value lands in which field.
          TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                  attrs,
                  R.styleable.Speedometer,
                  0, 0);

          try {
              mMaxSpeed = typedArray.getFloat(0, DEFAULT_MAX_SPEED);
              mCurrentSpeed = typedArray.getFloat(1, 0);
              ON_COLOR = typedArray.getColor(2, ON_COLOR);
              OFF_COLOR = typedArray.getColor(3, OFF_COLOR);
              SCALE_COLOR = typedArray.getColor(4, SCALE_COLOR);
              SCALE_SIZE = typedArray.getDimension(5, SCALE_SIZE);
              READING_SIZE = typedArray.getDimension(6, READING_SIZE);
          } finally {
              // Recycling in finally returns the array even if one of the reads throws.
              typedArray.recycle();
          }

          // Must run after the reads above, because each paint copies the colour and size fields
          // at this moment; later changes to those fields do not reach the paints.
          initDrawingTools();
     
    }

    /**
     * Paints are built as copies of one another: off from on, scale from off, and the three text
     * paints from scale. A setting made earlier carries into every later copy unless overwritten;
     * offMarkPaint, for instance, keeps the anti-aliasing set on onMarkPaint.
     */
    private void initDrawingTools() {
        onMarkPaint = new Paint();
        onMarkPaint.setStyle(Paint.Style.STROKE);
        onMarkPaint.setColor(ON_COLOR);
        onMarkPaint.setStrokeWidth(2);
        onMarkPaint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.transparent));
        onMarkPaint.setAntiAlias(true);
        
        offMarkPaint = new Paint(onMarkPaint);
        offMarkPaint.setColor(OFF_COLOR);
        offMarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        offMarkPaint.setShadowLayer(1, 0, 0, getResources().getColor(R.color.black));
        
        scalePaint =  new Paint(offMarkPaint);
        scalePaint.setStrokeWidth(1);
        scalePaint.setTextSize(SCALE_SIZE);
        scalePaint.setShadowLayer(5, 0, 0, Color.RED);
        scalePaint.setColor(SCALE_COLOR);
        
        readingPaint =  new Paint(scalePaint);
        readingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        readingPaint.setTextSize(getResources().getDimension(R.dimen.speed_reading_text_size));
        readingPaint.setTypeface(Typeface.SANS_SERIF);
        readingPaint.setColor(Color.WHITE);
        
        speedRpmTitlePaint =  new Paint(scalePaint);
        speedRpmTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        speedRpmTitlePaint.setTextSize(getResources().getDimension(R.dimen.speed_rpm_text_size));
        speedRpmTitlePaint.setTypeface(Typeface.SANS_SERIF);
        speedRpmTitlePaint.setColor(Color.WHITE);
        
        
        readingUnitPaint =  new Paint(scalePaint);
        readingUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        readingUnitPaint.setShadowLayer(0, 0, 0,0);
        readingUnitPaint.setTextSize(getResources().getDimension(R.dimen.speed_reading_unit_text_size));
        readingUnitPaint.setTypeface(Typeface.SANS_SERIF);
        readingUnitPaint.setColor(getResources().getColor(R.color.mph_color_rpm));
        onPath = new Path();
        offPath= new Path();
    }

    public float getCurrentSpeed() {
        return mCurrentSpeed;
    }

    /**
     * Clamps into 0..mMaxSpeed; with the default maximum of 300, 350 becomes 300 and -5 becomes 0.
     * It does not redraw; onSpeedChanged does that.
     */
    public void setCurrentSpeed(float currentSpeed) {
        if (currentSpeed > mMaxSpeed) {
            mCurrentSpeed = mMaxSpeed;
        } else if (currentSpeed < 0) {
            mCurrentSpeed = 0;
        } else {
            mCurrentSpeed = currentSpeed;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // Radius comes from a dimension resource, not from w or h, so the arc size does not follow
        // the view size.
        radius = getResources().getDimension(R.dimen.speed_radius_size);
        // The oval is centred on the point set in onMeasure but inset unevenly: 40 from the left,
        // 10 from the right and a resource margin from the top. With centre 150 and radius 120 it
        // spans 70 to 260 horizontally.
        oval.set(centerX-radius+40 , centerY-radius + getResources().getDimension(R.dimen.speed_oval_top_margin),
        		centerX+radius-10 , centerY+radius);
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         int widthMode = MeasureSpec.getMode(widthMeasureSpec);
         int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
         
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

         int width = chooseDimension(widthMode,widthAllowed);
         int height = chooseDimension(heightMode,heightAllowed);

         // The view is always square, taking the smaller side; the centre is half of it in integer
         // division, so 301 gives 150.
         int chosenDimension = Math.min(width,height);

         centerX = chosenDimension/2;
         centerY = chosenDimension/2;
         setMeasuredDimension(chosenDimension,chosenDimension);
 }
    
    /**
     * Uses the offered size for AT_MOST and EXACTLY; only UNSPECIFIED falls back to 300 pixels.
     */
    private int chooseDimension(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    private int getPreferredSize() {
        return 300;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Background goes first so the white segments and the slider are painted over it.
        canvas.save();

        drawScaleBackground(canvas);
        drawScale(canvas);
        drawReading(canvas);
        canvas.restore();

    }
   

    private void drawScaleBackground(Canvas canvas) {
    	canvas.drawColor(Color.TRANSPARENT);
    	Log.d(TAG, "drawScaleBackground");
    	offPath.reset();
    	float strockWidth=5;
    	int GREEN_MAX = 126; // max green level
    	int GREEN_MIN = 11; // min green level
    	int GREEN_PRE = 11;
        int step=2;
        int GREEN_COLOR=11;
        // Walks from -150 to -72 degrees in steps of 2, giving 40 segments that each sweep 5
        // degrees, so neighbours overlap. Angles run clockwise from three o'clock, so the band
        // climbs from the upper left to just past the top, and the stroke widens by the resource
        // increment each step.
        for (int i=-150;i<-70;i+=step)
        {
        	offPath.reset();
        	offPath.addArc(oval, i, 5);
        	strockWidth+=getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
        	offMarkPaint.setStrokeWidth(strockWidth);
        	// Green starts at 11 and rises by 3 before each segment is drawn, giving 14 on the
        	// first and 128 on the 39th. On the 40th, 128 is no longer below GREEN_MAX, so the
        	// else branch lowers it to 125.
        	if (GREEN_PRE <=  GREEN_COLOR && GREEN_COLOR <  GREEN_MAX) {
        		GREEN_PRE = GREEN_COLOR;
	            // Lighten the area
        		GREEN_COLOR += 3;
	        } else {
	           // Darken the area
        		GREEN_PRE = GREEN_COLOR;
	            if ( GREEN_COLOR >= GREEN_MIN) {
	            	GREEN_COLOR -= 3;
	            } else {
	            	GREEN_COLOR += 3;
	            }
	        }
        	int color;
        	color = Color.argb(255, 255, GREEN_COLOR, 30);
        	offMarkPaint.setColor(color);
        	canvas.drawPath(offPath, offMarkPaint);
        	
        }

    }
    private float[] pos;
    private float[] tan;
    private void drawScale(Canvas canvas) {
        onPath.reset();
        float strockWidth=5;
        // The slider bitmap is decoded again on every draw.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slidder);
        new Point(0, 0);
    	// Draws white segments from -150 degrees up to value × 0.67 - 144. At 0 the bound is -144,
    	// so three segments still show; at 100 it is -77, giving 37 of the 40 background segments.
    	// Stroke width starts at 5 and grows by the same increment as the background, so each
    	// white segment matches the background segment at its angle.
    	for (int i=-150;i<((mCurrentSpeed*.67)-144.0) ;i+=2) {
        	onPath.reset();
        	onPath.addArc(oval, i, 5);
        	strockWidth+=getResources().getDimension(R.dimen.speed_scale_background_strock_increamental);
        	onMarkPaint.setStrokeWidth(strockWidth);
        	
        	canvas.drawPath(onPath, onMarkPaint);
        }
        
        new Matrix();
        // onPath now holds only the last segment, because the loop resets it each time. getPosTan
        // uses the current value as a distance along that short arc, and PathMeasure pins a
        // distance past the end to the end point.
        PathMeasure pathMeasure = new PathMeasure(onPath, false);
        pos = new float[2];
        tan = new float[2];
        if(mCurrentSpeed>0.0)
        pathMeasure.getPosTan(mCurrentSpeed, pos, tan);
        // The bitmap's top-left is shifted 3 left and 24 up from the measured point; at 0 no
        // slider is drawn.
        if(mCurrentSpeed>0)
        canvas.drawBitmap(mBitmap, pos[0] -3 , pos[1] -24 , null);
    }

    
   

    /**
     * Converts degrees to radians and rounds cx + r·cos and cy + r·sin to whole pixels. Since y
     * grows downward, 90 degrees gives (cx, cy + r), directly below the centre.
     */
    private Point calculatePointOnArc(float cx, float cy, float r, float angle) {
        Point p = new Point();
        double angleInRad = (angle * Math.PI) / 180;
        int x =(int)  Math.round(cx + r * Math.cos(angleInRad));
        int y =(int)   Math.round(cy + r * Math.sin(angleInRad));
        p.x =x;
        p.y = y;
        
        return p;
    }

    private void drawLegend(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The half turn puts the labels on the opposite side of the circle from where the path
        // starts.
        canvas.rotate(-180, centerX, centerY);
        Path circle = new Path();

        double circleInPx = Math.PI * radius;
        double progress = 20;
        // Labels 0, 20 and so on, up to below the maximum, are spread over half the circumference.
        // With a maximum of 300, label 60 sits at 60·π·r/300, a fifth of the half circle, and the
        // -30 vertical offset lifts the text off the circle.
        for (int i = 0; i < mMaxSpeed; i += progress) {
            circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.drawTextOnPath(String.format("%d", i), circle, (float) ((i * circleInPx) / mMaxSpeed), -30, scalePaint);
        }
        canvas.restore();
    }

    private void drawReading(Canvas canvas) {
        

        Path readingPath = new Path();
        // The value is truncated, not rounded, so 42.9 shows as "42%".
        String text = String.format("%d", (int) mCurrentSpeed)+"%";
        float[] widths = new float[text.length()];
        readingPaint.getTextWidths(text, widths);
        float adv = 0;
        // Summing per-glyph widths gives the text's advance, which centres the baseline on centerX
        // 37 pixels below the centre.
        for(float w : widths) {
            adv += w;
        }
        Log.d(TAG, "advance: " + adv);

        readingPath.moveTo(centerX -adv/2, centerY +37);
        readingPath.lineTo(centerX + adv/2, centerY +37);
        canvas.drawTextOnPath(text, readingPath, 0, 0, readingPaint);
    }
    
    /**
     * Measures "mph" and "SPEED" with their paints to lay out baselines. It draws the dot bitmap a
     * resource margin in from centerX - radius and 25 below the centre.
     */
    private void drawReadingUnit(Canvas canvas) {
    	String msgImperial = "mph";
        float[] widthsi  = new float[msgImperial.length()];
        readingUnitPaint.getTextWidths(msgImperial, widthsi);
        float advi = 0;
        for(float w1 : widthsi) {
            advi += w1;
        }
        Log.d(TAG, "advanceMPH: "+advi);
        Path pathCtype = new Path();
        pathCtype.moveTo(getMeasuredWidth() -advi-20 , centerY +30);
        pathCtype.lineTo(getMeasuredWidth()+ advi, centerY +30);
        String msgCtype = "SPEED";
        float[] widthsType  = new float[msgCtype.length()];
        speedRpmTitlePaint.getTextWidths(msgCtype, widthsType);
        float TYPEADVANCE = 0;
        for(float w : widthsType) {
        	TYPEADVANCE += w;
        }
        Log.d(TAG, "advanceSpeed: "+TYPEADVANCE);
        Path pathSpeed = new Path();
        pathSpeed.moveTo(centerX -TYPEADVANCE/2, getMeasuredHeight() -20);
        pathSpeed.lineTo(centerX + (TYPEADVANCE/2)+5, getMeasuredHeight() -20);
        Bitmap bmpDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_dot_speed);
        canvas.drawBitmap(bmpDot, centerX-radius + getResources().getDimension(R.dimen.speed_dot_left_margin), centerY+25, null);
    }
    
    @Override
    public void onSpeedChanged(float currentSpeed) {
    	// Clamps first; invalidate then schedules onDraw so the new value shows.
    	this.setCurrentSpeed(currentSpeed);
        this.invalidate();
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }
}
