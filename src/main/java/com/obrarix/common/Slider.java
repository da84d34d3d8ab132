/*
 * Draws a horizontal slider: a thumb drawable over a track drawable, with drags turned into an
 * integer value between minimum and maximum. Drawing and touch handling share one linear mapping:
 * the thumb's left edge x runs from 0 to width minus thumbWidth as the value runs from minimum to
 * maximum. onTouchEvent inverts that mapping, clamps the result, stores it, calls the listener and
 * redraws only the strip the thumb crossed. setValue moves the thumb from code but does nothing
 * while a drag is in progress. The pressed flag links touch handling to onDraw, which draws the
 * thumb in its pressed state.
 */
package com.obrarix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obrarix.ghostradar.R;

public class Slider extends View {

	private int                    minimum;
	private int                    maximum;
	private int                    value;
	private int                    trackWidth;
	private int                    trackHeight;
	private int                    thumbWidth;
	/**
	 * 1 while a finger is down on the view, 0 otherwise; setValue does nothing while it is 1.
	 */
	private int                    pressed;
	private Paint                  paint;
	private Rect                   bounds;
	private Drawable               thumb;
	private Drawable               track;
	private OnValueChangeListener listener;
	/**
	 * Distance from the thumb's left edge to the touch point, kept for the whole drag so the thumb
	 * does not jump under the finger; half the thumb width when the press lands off the thumb.
	 */
	private int                    grabOffset;
	/**
	 * Touch x of the last applied change, used with the current x to bound the area to redraw.
	 */
	private int                    lastX;

	public Slider(Context context) {
		super(context);
		initialize();
	}

	/**
	 * The layout-inflation constructor replaces the defaults from initialize with range 1..10,
	 * value 5 and the app's track and thumb drawables. The overridden setBackground only records
	 * the drawable as the track, which onDraw paints itself.
	 */
	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();

		this.minimum = 1;
		this.maximum = 10;
		this.value = 5;
		this.setBackground(getResources()
				.getDrawable(R.drawable.decor_slider_track));
		this.thumb = getResources().getDrawable(R.drawable.decor_slider_thumb);

		if (this.thumb != null) {
			this.thumbWidth = this.thumb.getIntrinsicWidth();

			// A drawable with no intrinsic width reports -1, so fall back to 20 pixels.
			if (this.thumbWidth <= 0) {
				this.thumbWidth = 20;
			}
		}
	}

	/**
	 * Defaults shared by both constructors; it runs first, so the attribute constructor's later
	 * assignments win.
	 */
	private void initialize() {
		this.minimum = 0;
		this.maximum = 100;
		this.value = 0;
		this.trackWidth = 200;
		this.trackHeight = 26;
		this.thumbWidth = 20;
		this.pressed = 0;
		this.listener = null;

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bounds = new Rect();

		this.setFocusable(true);
	}

	/**
	 * Width follows the spec: the exact size, or else the track width capped by an at-most limit.
	 * The height worked out the same way is then replaced by 26 dp in pixels, so the measured
	 * height is always that; at a density of 2.0 it is 52 pixels.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode != MeasureSpec.EXACTLY) {
			w = this.trackWidth;

			if (widthMode == MeasureSpec.AT_MOST)
				w = Math.min(w, widthSize);
		} else {
			w = widthSize;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode != MeasureSpec.EXACTLY) {
			h = this.trackHeight;

			if (heightMode == MeasureSpec.AT_MOST)
				h = Math.min(h, heightSize);
		} else {
			h = heightSize;
		}

		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		float density = metrics.density;

		h = Math.round(26 * density);

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		float density = metrics.density;

		int w = this.getWidth();
		// The same 26 dp height as onMeasure is used here rather than getHeight.
		int h = Math.round(26 * density);

		int k = h / 2;

		int x = 0;

		// Example: width 220, thumb 20, range 0..100 and value 50 give x = 200*50/100 = 100. An
		// empty range leaves the thumb at the left edge instead of dividing by zero.
		if (this.maximum != this.minimum)
			x = ((w - this.thumbWidth) * (this.value - this.minimum))
					/ (this.maximum - this.minimum);

		// draw the track, or a plain line without one.

		if (this.track != null) {
			this.bounds.set(0, 0, w, h);
			this.track.setBounds(this.bounds);
			this.track.draw(canvas);
		} else {
			// Fallback line a quarter of the height thick, centred vertically at k.
			int j = h / 4;

			this.paint.setColor(Color.BLUE);
			this.paint.setStrokeWidth(j);
			canvas.drawLine(0, k, w, k, this.paint);
		}

		// we have to draw the "thumb" regardless.

		if (this.thumb != null) {
			this.bounds.set(x, 0, x + this.thumbWidth, h);
			this.thumb.setBounds(this.bounds);

			int[] states = null;

			// pressed is 1 only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
			if (this.pressed == 1)
				states = PRESSED_FOCUSED_SELECTED_STATE_SET;
			else
				states = null;

			this.thumb.setState(states);
			this.thumb.draw(canvas);
		} else {
			// Fallback green circle whose diameter is the thumb width, centred on the thumb's
			// slot.
			this.paint.setColor(Color.GREEN);
			canvas.drawCircle(x + this.thumbWidth / 2, k, this.thumbWidth / 2,
					this.paint);
		}
	}

	/**
	 * Stores the value as given, without calling the listener, then redraws only the strip from
	 * the old thumb position to the new one plus one thumb width. Example: width 220, thumb 20,
	 * range 0..100, moving from 20 to 60 gives oldX 40 and newX 120, so 40..140 is invalidated.
	 */
	public final void setValue(int value) {
		if (this.pressed != 1) {
			int oldValue = this.value;
			this.value = value;

			// With an empty or inverted range there is no mapping, so the whole view is redrawn.
			if (this.maximum <= this.minimum) {
				invalidate();
			} else {
				int w = getWidth();
				int h = getHeight();

				int l = w - this.thumbWidth;

				int oldX = ((oldValue - this.minimum) * l)
						/ (this.maximum - this.minimum);

				int newX = ((w - this.thumbWidth) * (value - this.minimum))
						/ (this.maximum - this.minimum);

				int left = Math.min(oldX, newX);
				int right = Math.max(oldX, newX) + this.thumbWidth;

				invalidate(left, 0, right, h);
			}
		}
	}

	/**
	 * Records the drawable as the track that onDraw paints and takes its intrinsic width for both
	 * trackWidth and trackHeight; onMeasure uses trackWidth when the width is not exact. A missing
	 * size falls back to 20.
	 */
	@Override
	public void setBackground(Drawable drawable) {
		this.track = drawable;

		if (this.track != null) {
			this.trackWidth = this.track.getIntrinsicWidth();

			if (this.trackWidth <= 0) {
				this.trackWidth = 20;
			}

			this.trackHeight = this.track.getIntrinsicWidth();

			if (this.trackHeight <= 0) {
				this.trackHeight = 20;
			}
		}
	}

	/**
	 * Called from onTouchEvent each time a touch changes the value, with the new value.
	 */
	public interface OnValueChangeListener {
		void onValueChange(Slider slider, int value);
	}

	/**
	 * Always consumes the event. A press on the thumb starts a drag that keeps the grab point; a
	 * press elsewhere centres the thumb under the finger at once. Moves and the release both
	 * recompute the value, while cancel only clears the pressed state.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		int w;
		int h;
		int value;

		w = getWidth();
		h = getHeight();
		value = this.value;

		boolean valueChanged = false;

		float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			this.pressed = 1;
			invalidate();

			int k = ((w - this.thumbWidth) * (this.value - this.minimum))
					/ (this.maximum - this.minimum);

			// Example: thumb at k=100 with width 20 and a touch at 105 give grabOffset 5, so the
			// thumb's left edge stays 5 pixels left of the finger.
			if (x >= k && x <= k + this.thumbWidth) {
				this.grabOffset = (int) x - k;
				this.lastX = (int) x;
				break;
			} else {
				// Off the thumb: centre it under the finger, with lastX starting at the old
				// thumb's left edge.
				this.grabOffset = this.thumbWidth / 2;
				this.lastX = k;
				valueChanged = true;
			}

			break;
		}

		case MotionEvent.ACTION_UP: {
			this.pressed = 0;
			invalidate();
			valueChanged = true;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			valueChanged = true;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			this.pressed = 0;
			invalidate();
			break;
		}
		}

		if (valueChanged) {
			// This inverts the draw mapping, rounded to the nearest step so that a thumb drawn at a
			// rounded-down position maps back to its own value. Example: w=220, thumbWidth=20,
			// range 0..100, x=110 and grabOffset=10 give 100*100/200 = 50. The result is then
			// clamped to the range.
			int newValue = this.minimum
					+ Math.round((float) (((int) x - this.grabOffset) * (this.maximum - this.minimum)) / (w - this.thumbWidth));

			if (newValue < this.minimum)
				newValue = this.minimum;

			if (newValue > this.maximum)
				newValue = this.maximum;

			// Comparing with the value read on entry skips the listener and the redraw when a move
			// stays within the same step.
			if (newValue != value) {
				this.value = newValue;
				// The listener, if set, fires on every change, not only on release.
				if (this.listener != null)
					this.listener.onValueChange(this, this.value);

				// Redraw from the leftmost to the rightmost touch x seen between the last change
				// and now, shifted by the grab offset and widened by one thumb.
				int left = Math.min((int) x, this.lastX) - this.grabOffset;
				int right = Math.max((int) x, this.lastX) - this.grabOffset
						+ this.thumbWidth;

				invalidate(left, 0, right, h);

				this.lastX = (int) x;
			}
		}

		return true;
	}

	public final void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}
}
