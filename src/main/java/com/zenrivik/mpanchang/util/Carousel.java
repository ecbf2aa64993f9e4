/*
 * Positions a Gallery's children along the upper arc of an ellipse whose centre lies below the
 * view, so the items form a curve. onLayout derives the ellipse's semi-axes and centre from the
 * measured size, unless a setter has locked the axes, and drawChild reads those fields to move
 * each child vertically before drawing it. Two 5-second fades are prepared at construction, and
 * their listeners forward end events to optional FadeEndListener callbacks. Taps on the already
 * selected item are swallowed.
 */
package com.zenrivik.mpanchang.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class Carousel extends Gallery {

	/**
	 * When true, onLayout keeps the axes given through the setters instead of deriving them from
	 * the measured size.
	 */
	private boolean sizeLocked = false;
	private boolean adapterReady = true;

	private int centerX = 0;
	private int centerY;
	/**
	 * The squared copies are updated together with the axes by onLayout and the setters, and
	 * drawChild reads them.
	 */
	private int ellipseMajor;
	private int ellipseMajorSquared;
	private int ellipseMinor;
	private int ellipseMinorSquared;

	private FadeEndListener fadeInEndListener;
	private Animation fadeInAnimation;
	private Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			if (fadeInEndListener != null)
				fadeInEndListener.onFadeEnd();
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}

		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}
	};

	private FadeEndListener fadeOutEndListener;
	private Animation fadeOutAnimation;
	private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			if (fadeOutEndListener != null)
				fadeOutEndListener.onFadeEnd();
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}

		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}
	};

	public Carousel(Context context) {
		super(context);
		initialize();
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * All three constructors share this, so every path gets the same settings; unselected alpha 1
	 * keeps unselected items fully opaque.
	 */
	private void initialize() {
		setHorizontalFadingEdgeEnabled(false);
		setCallbackDuringFling(true);
		setUnselectedAlpha(1f);
		setHapticFeedbackEnabled(false);

		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_out);
		fadeOutAnimation.setFillAfter(true);
		// Both fades last 5000 ms and keep their end state, so a faded-out view stays invisible
		// afterwards.
		fadeOutAnimation.setDuration(5000);
		fadeOutAnimation.setAnimationListener(fadeOutListener);

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_in);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setDuration(5000);
		fadeInAnimation.setAnimationListener(fadeInListener);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int x = child.getLeft();

		int w = child.getWidth();
		int h = child.getHeight();

		// This is the offset of the child's centre from the view's centre, used as the x term of
		// the ellipse equation.
		int dx = x - centerX + (w >> 1);

		// place the child on the ellipse arc below the centre
		int y = (int) (centerY - Math.sqrt(ellipseMinorSquared
				* (1.0 - (Math.pow(dx, 2) / ellipseMajorSquared)))) - (h >> 1);

		// Example: a 400x200 view gives major 305, minor 153 and centerY 253, so a 50x100 child at
		// left 175 has dx 0 and y = 253 - 153 - 50 = 50. If |dx| exceeds the major axis, the
		// square root is NaN, which casts to 0, so y becomes -h/2 and the child is not drawn.
		if (y < 0) {
			return true;
		}
		// Re-lays the child on every draw, keeping its left edge but replacing its top.
		child.layout(x, y, x + w, y + h);
		return super.drawChild(canvas, child, drawingTime);
	}

	public int getEllipseMajor() {
		return ellipseMajor;
	}

	public int getEllipseMinor() {
		return ellipseMinor;
	}

	public FadeEndListener getFadeInEndListener() {
		return fadeInEndListener;
	}

	public FadeEndListener getFadeOutEndListener() {
		return fadeOutEndListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		if (!sizeLocked) {
			// Each axis is 75% of the measured size plus a small offset, truncated by the cast.
			ellipseMajor = (int) (.75f * getMeasuredWidth() + 5.5f);
			ellipseMinor = (int) (.75f * getMeasuredHeight() + 3.5f);
			ellipseMajorSquared = (int) Math.pow(ellipseMajor, 2);
			ellipseMinorSquared = (int) Math.pow(ellipseMinor, 2);
		}
		// This equals half the height plus the minor axis, which puts the arc's top at mid-height.
		centerY = getMeasuredHeight()
				+ (ellipseMinor - getMeasuredHeight() / 2);
		centerX = getWidth() / 2;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Only taps on an item other than the selected one reach Gallery's handling.
		if (getAdapter() != null
				&& pointToPosition(
						(int) e.getX(), (int) e.getY()) != getSelectedItemPosition()) {
			return super.onSingleTapUp(e);
		}
		return true;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		boolean ready = adapterReady;
	}

	public void setEllipseMajor(int ellipseMajor) {
		// A non-zero value locks both axes and zero unlocks them; setEllipseMinor shares this
		// flag, so the last setter call decides it.
		if (ellipseMajor == 0)
			sizeLocked = false;
		else
			sizeLocked = true;
		this.ellipseMajor = ellipseMajor;
		this.ellipseMajorSquared = (int) Math.pow(ellipseMajor, 2);
	}

	public void setEllipseMinor(int ellipseMinor) {
		if (ellipseMinor == 0)
			sizeLocked = false;
		else
			sizeLocked = true;
		this.ellipseMinor = ellipseMinor;
		this.ellipseMinorSquared = (int) Math.pow(ellipseMinor, 2);
	}

	public void setFadeInEndListener(FadeEndListener fadeEndListener) {
		this.fadeInEndListener = fadeEndListener;
	}

	public void setFadeOutEndListener(FadeEndListener fadeEndListener) {
		this.fadeOutEndListener = fadeEndListener;
	}

	public interface FadeEndListener {
		public void onFadeEnd();
	}
}
