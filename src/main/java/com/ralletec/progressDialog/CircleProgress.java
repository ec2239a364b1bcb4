/*
 * Draws a looping spinner of fifteen coloured dots around the view's centre. onMeasure fixes a
 * square size and centre and lays out the dot positions. start back-dates startTime so that
 * getFactor yields a phase in [0, 1) from elapsed time. Each onDraw posts another invalidate while
 * running, which keeps redrawing until stop clears the flag. Each dot's phase is delayed by its
 * index and passed through the interpolator, so the dots move in sequence.
 */
package com.ralletec.progressDialog;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ralletec.wifishareV2.R;

public class CircleProgress extends View {

	private Paint paint;
	private Point center;

	/**
	 * Maps each dot's clamped progress into a position scale. setInterpolator can swap it at any
	 * time, and the next frame uses the new one.
	 */
	private TimeInterpolator interpolator = new CubicEaseInOutInterpolator();

	private final static int DOTS_COUNT = 15;
	private Dot[] dots;
	private int[] colors;
	private int dotRadius;
	private int size;
	private final double DEG_TO_RAD = 0.017453292519943295D;

	private boolean running = false;
	private long startTime;
	private long elapsedTime;
	/**
	 * Length of one full animation cycle in milliseconds.
	 */
	private long duration = 3600L;

	public CircleProgress(Context context) {
		super(context);
		this.center = new Point();
		this.initAttributes((AttributeSet) null, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.center = new Point();
		this.initAttributes(attrs, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.center = new Point();
		this.initAttributes(attrs, defStyle);
	}

	//get the each dot scale
	private float getDotScale(int dotIndex, float factor) {
		float f2;
		// Each dot lags the previous by 0.044 of the cycle, and the difference is tripled, so a
		// dot finishes its move in a third of the cycle. For example, with factor 0.5 and dot 5:
		// 3*(0.5-0.22)=0.84, which is kept as is; dot 0 at factor 0.5 gives 1.5, which is clamped
		// to 1.
		float f1 = 3.0F * (factor - 0.044000003F * dotIndex);
		if (f1 < 0.0F)
			f2 = 0.0F;
		else if (f1 > 1.0F)
			f2 = 1.0F;
		else
			f2 = f1;
		return (float) this.interpolator.getInterpolation(f2);
	}

	private void layoutDots(float ratio) {
		// size/3 is integer division before scaling. For example, with size 300 and ratio 1:
		// radius 100 and dotRadius 100/12=8.
		int radius = (int) (ratio * (this.size / 3));
		this.dotRadius = radius / 12;

		for (int dot_count = 0; dot_count < DOTS_COUNT; ++dot_count) {
			// Dot 0 sits straight above the centre (sin 0 = 0, -cos 0 = -1, so y = -radius), and
			// each later dot is turned by a fixed angle step.
			float x = (float) radius * -(float) Math.sin((double) dot_count
					* 0.4188790204786391D);
			float y = (float) radius * -(float) Math.cos((double) dot_count
					* 0.4188790204786391D);

			CircleProgress.Dot dot = new CircleProgress.Dot(x, y,
					this.colors[dot_count % 3]);
			this.dots[dot_count] = dot;
		}

	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		this.dots = new CircleProgress.Dot[DOTS_COUNT];
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.CircleProgress, defStyle, 0);
		int color_count = 3;
		int[] colors = new int[color_count];
		// Each attribute falls back to a fixed ARGB int when it is absent from the XML. The array
		// must be recycled once read.
		colors[0] = a.getColor(0, -1759188);
		colors[1] = a.getColor(1, -14708582);
		colors[2] = a.getColor(2, -221678);
		a.recycle();
		this.colors = colors;
	}

	private float getFactor() {
		if (this.running) {
			this.elapsedTime = AnimationUtils.currentAnimationTimeMillis()
					- this.startTime;
		}

		// The modulo keeps the phase in [0, 1). For example, 5400 ms elapsed over a 3600 ms cycle
		// gives 1.5 % 1 = 0.5. While stopped, the last elapsed time is reused, so the frame
		// freezes.
		return (float) this.elapsedTime / (float) this.duration % 1.0F;
	}

	public void start() {
		// Reducing elapsed time to within one cycle and back-dating startTime by it resumes the
		// animation at the phase where stop left it, not from zero.
		this.elapsedTime %= this.duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis()
				- this.elapsedTime;
		this.running = true;
		this.postInvalidate();
	}

	public void stop() {
		this.running = false;
	}

	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate((float) this.center.x, (float) this.center.y);
		float factor = this.getFactor();
		// The whole ring turns up to 36 degrees per cycle, then snaps back as the factor wraps to
		// 0.
		canvas.rotate(factor * 36.0F);

		for (int dot_count = 0; dot_count < DOTS_COUNT; ++dot_count) {
			this.paint.setColor(this.dots[dot_count].color);

			float dot_scale = this.getDotScale(dot_count, factor);

			// x - 2·s·x = x(1 - 2s). At scale 0 the dot is at its place, at 0.5 it is at the
			// centre, and at 1 it is mirrored to the opposite side.
			float cx = this.dots[dot_count].x - dot_scale
					* this.dots[dot_count].x * 2.0F;
			float cy = this.dots[dot_count].y - dot_scale
					* this.dots[dot_count].y * 2.0F;

			canvas.drawCircle(cx, cy, (float) this.dotRadius, this.paint);
		}

		canvas.restore();

		// Re-posting from onDraw drives the loop. Once stop sets running to false, drawing ends
		// after the current frame.
		if (this.running) {
			this.postInvalidate();
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = this.getResources().getDimensionPixelSize(
				R.dimen.default_circle_view_size);
		int width = this.getDefaultSize(defaultSize, widthMeasureSpec);
		int height = this.getDefaultSize(defaultSize, heightMeasureSpec);
		// The smaller side sets a square view, and the centre is half of it. The dots are re-laid
		// at ratio 1, which overrides any ratio set earlier through setRadius.
		this.size = Math.min(width, height);
		this.setMeasuredDimension(this.size, this.size);
		this.center.set(this.size / 2, this.size / 2);
		this.layoutDots(1.0F);
	}

	public void setDuration(long paramLong) {
		this.duration = paramLong;
	}

	public void setInterpolator(TimeInterpolator paramTimeInterpolator) {
		this.interpolator = paramTimeInterpolator;
	}

	/**
	 * Stops, re-lays the dots at the given fraction of size/3, and restarts from the preserved
	 * phase. The dots need a non-zero size from a prior measure pass to get a radius.
	 */
	public void setRadius(float paramFloat) {
		this.stop();
		this.layoutDots(paramFloat);
		this.start();
	}

	static class Dot {
		float x;
		float y;
		int color;

		Dot(float x, float y, int color) {
			this.x = x;
			this.y = y;
			this.color = color;
		}
	}
}
