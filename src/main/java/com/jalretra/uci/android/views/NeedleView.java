package com.jalretra.uci.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalretra.uci.android.R;

/**
 * NeedleView draws a needle bitmap rotated around the center of the view.
 * 
 * 
 */

public class NeedleView extends View {

	private boolean mNeedleInitialized;
	private float mNeedleVelocity;
	private float mNeedleAcceleration;
	/**
	 * -1 means no animation frame has been timed yet.
	 */
	private long mNeedleLastMoved = -1;

	private float mScaleRotation;
	private float mDivisionValue;
	private float mSubdivisionAngle;
	private float mSubdivisionValue;
	private float mCurrentValue;
	private float mTargetValue;

	private float centerX;
	private float centerY;

	private Context context;

	public NeedleView(Context context) {
		super(context);
		this.context = context;
	}

	public NeedleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		this.context = context;
	}

	public NeedleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Initialize the control.
	 */
	private void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawNeedle(canvas);
		// The value is advanced after drawing. computeCurrentValue invalidates again until the
		// needle reaches its target, which drives the animation frame by frame.
		computeCurrentValue();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first thing that happens is that we call the superclass
		// implementation of onMeasure. The reason for that is that measuring
		// can be quite a complex process and calling the super method is a
		// convenient way to get most of this complexity handled.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// We can’t use getWidth() to retrieve the width of the
		// view because at this point the view is only just asking what
		// size it would like to be. We get the height and width from the
		// MeasureSpecs passed into onMeasure.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The centre is taken from the measure-spec sizes with integer division, so a width of 301
		// gives 150.
		centerX = (widthSize / 2);
		centerY = (heightSize / 2);

	}

	/**
	 * Draws the needle.
	 * 
	 * @param canvas
	 *            the Canvas
	 */
	private void drawNeedle(Canvas canvas) {
		// Nothing is drawn until setTargetValue has been called at least once.
		if (mNeedleInitialized) {

			// The current value is used directly as the rotation in degrees.
			float angle = mCurrentValue;

			Log.e("GuageView", "drawNeedle angle: " + angle);

			// The rotation is confined between save and restore, so it affects only the needle
			// bitmap.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);

			canvas.rotate(angle, centerX, centerY);

			Bitmap bmpNiddle = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_rpm_niddle);
			// The dimension offsets place the needle's pivot point on the view centre.
			canvas.drawBitmap(bmpNiddle, centerX - getResources().getDimension(R.dimen.scan_engine_rpm_niddle_x),
					centerY - getResources().getDimension(R.dimen.scan_engine_rpm_niddle_y), null);

			canvas.restore();
		}
	}

	private float getAngleForValue(float value) {
		return (mScaleRotation + (value / mSubdivisionValue) * mSubdivisionAngle) % 360;
	}

	/**
	 * Set the target speed.
	 * 
	 * @param targetSpeed
	 *            the target speed
	 */
	public void setTargetValue(float targetSpeed) {
		mTargetValue = targetSpeed;
		mNeedleInitialized = true;
		invalidate();
	}

	private void computeCurrentValue() {
		// Animation stops once the needle is within 0.01 of the target.
		if (Math.abs(mCurrentValue - mTargetValue) > 0.01f) {
			if (-1 != mNeedleLastMoved) {
				float time = (System.currentTimeMillis() - mNeedleLastMoved) / 1000.0f;
				float direction = Math.signum(mNeedleVelocity);
				if (Math.abs(mNeedleVelocity) < 90.0f) {
					mNeedleAcceleration = (mTargetValue - mCurrentValue) * 5;
				} else {
					mNeedleAcceleration = 0;
				}
				// This acts like a spring, with acceleration five times the remaining distance.
				// For example, going from 30 to 90 gives 300 per second squared.
				mNeedleAcceleration = (mTargetValue - mCurrentValue) * 5;
				mCurrentValue += mNeedleVelocity * time;
				mNeedleVelocity += mNeedleAcceleration * time;
				// If the needle reaches or passes the target in its direction of travel, it snaps
				// to the target and all motion state is reset.
				if ((mTargetValue - mCurrentValue) * direction < 0.01f * direction) {
					mCurrentValue = mTargetValue;
					mNeedleVelocity = 0.0f;
					mNeedleAcceleration = 0;
					mNeedleLastMoved = -1L;
				} else {
					mNeedleLastMoved = System.currentTimeMillis();
				}
				invalidate();
			} else {
				// On the first frame only the time is stamped. The recursive call then takes the
				// timed branch with almost no elapsed time, so it recurses only once.
				mNeedleLastMoved = System.currentTimeMillis();
				computeCurrentValue();
			}
		}
	}
}
