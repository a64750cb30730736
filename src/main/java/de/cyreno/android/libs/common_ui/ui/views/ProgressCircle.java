/*
 * Draws a circular progress ring whose sweep, in degrees from 0 to 360, is driven by a
 * ValueAnimator. spin fills the ring from the top over three seconds, reverse empties it from
 * wherever it currently is, and reset stops any animation and clears it. A thinner background
 * ring, inset further than the bar, is drawn under it on every frame. The bounds are recomputed on
 * each size change.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProgressCircle extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Stroke inset and width in raw pixels, not scaled by display density.
	 */
	private final int strokeSize = 4;

	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint barBackgroundPaint = new Paint();

	private RectF innerCircleBounds;
	private RectF circleBounds = new RectF();

	/**
	 * Sweep angle in degrees, used directly as the arc's sweep in onDraw.
	 */
	float progress = 0;

	private ValueAnimator animator;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);


	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds depend on the laid-out size, so they are rebuilt here rather than in the
		// constructor.
		super.onSizeChanged(w, h, oldw, oldh);

		setupBounds();
		setupPaints();
		invalidate();
	}

	private void setupPaints() {
		int barColor = 0xffffffff;
		int barWidth = strokeSize;

		int circleColor = 0xffffff;

		int barBackgroundColor = 0x80ffffff;
		int barBackgroundWidth = strokeSize / 2;

		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		barBackgroundPaint.setColor(barBackgroundColor);
		barBackgroundPaint.setAntiAlias(true);
		barBackgroundPaint.setStyle(Paint.Style.STROKE);
		barBackgroundPaint.setStrokeWidth(barBackgroundWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
	}

	private void setupBounds() {
		// Reads the actual laid-out size of the view. Insetting by
		// strokeSize keeps the stroke inside the view.
		circleBounds = new RectF(strokeSize, strokeSize, getWidth() - strokeSize, getHeight() - strokeSize);
		// The background ring is inset twice as far as the bar and drawn at half its stroke width.
		innerCircleBounds = new RectF(2*strokeSize, 2*strokeSize, getWidth() - 2*strokeSize, getHeight() - 2*strokeSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A 360-degree sweep draws the complete background ring regardless of progress.
		canvas.drawArc(innerCircleBounds, 360, 360, false, barBackgroundPaint);
		// Starting at −90 degrees puts zero at the top, with the sweep running clockwise.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
	}

	public void reset() {
		if (animator != null) {
			animator.cancel();
		}

		progress = 0;

		invalidate();
	}

	public void spin() {
		if (animator != null) {
			animator.cancel();
		}

		animator = ValueAnimator.ofFloat(0, 360);
		animator.addUpdateListener(this);
		animator.setDuration(3000);
		animator.start();
	}

	/**
	 * Animates from the current progress down to 0 in 500 ms. If no animation has ever run, it
	 * starts from a full 360 instead.
	 */
	public void reverse() {
		Float reverseFrom = 360f;

		if (animator != null) {
			reverseFrom = progress;
			animator.cancel();
		}

		animator = ValueAnimator.ofFloat(reverseFrom, 0);
		animator.addUpdateListener(this);
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// Each animation frame stores the value and triggers a redraw with the new sweep.
		progress = (Float) valueAnimator.getAnimatedValue();
		invalidate();
	}
}
