/*
 * Replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, served by no registry), written
 * from its callers: a FrameLayout holding the behind (menu) view under the content view. The content slides
 * right to show the menu, by showMenu/showContent/toggle or, while sliding is enabled, by a horizontal swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mContent, mMenu;
	private Drawable mShadow;
	private boolean mOpen, mDragging, mEnabled = true;
	private int mTouchMode = TOUCHMODE_FULLSCREEN, mSideWidth, mOffset, mBehindWidth, mShadowWidth;
	private float mScrollScale, mFade, mDownX, mDownY, mStartX;
	private final int mSlop;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public View getContent() {
		return mContent;
	}

	public void setContent(View v) {
		if (mContent != null) removeView(mContent);
		mContent = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slideTo(mOpen ? mBehindWidth : 0);
	}

	public void setMenu(View v) {
		if (mMenu != null) removeView(mMenu);
		mMenu = v;
		addView(v, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
		slideTo(mOpen ? mBehindWidth : 0);
	}

	public void setSlidingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** Menu width in px; when set it wins over the behind offset. */
	public void setSideNavigationWidth(int px) {
		mSideWidth = px;
		requestLayout();
	}

	/** The menu leaves this much of the content in sight. */
	public void setBehindOffsetRes(int res) {
		mOffset = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		mFade = degree;
	}

	public void showMenu() {
		mOpen = true;
		// The content jumps straight to the open position in this stub, and showContent jumps
		// straight back, whereas the library's showMenu() and showContent() animate the slide.
		slideTo(mBehindWidth);
	}

	public void showContent() {
		mOpen = false;
		slideTo(0);
	}

	public void toggle() {
		if (mOpen) showContent(); else showMenu();
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public boolean isSecondaryMenuShowing() {
		// Always false in this stub, which has no secondary (right-hand) menu, unlike the library,
		// which reports whether its secondary menu is open in LEFT_RIGHT mode.
		return false;
	}

	private void slideTo(float x) {
		x = Math.max(0, Math.min(x, mBehindWidth));
		if (mContent != null) mContent.setTranslationX(x);
		if (mMenu != null) {
			mMenu.setVisibility(mOpen || x > 0 ? VISIBLE : INVISIBLE);
			mMenu.setTranslationX((x - mBehindWidth) * mScrollScale);
			mMenu.setAlpha(mBehindWidth == 0 ? 1 : 1 - mFade * (1 - x / mBehindWidth));
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		mBehindWidth = Math.max(0, mSideWidth > 0 ? Math.min(mSideWidth, width) : width - mOffset);
		if (mMenu != null) mMenu.getLayoutParams().width = mBehindWidth;
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mDragging) slideTo(mOpen ? mBehindWidth : 0);
	}

	/** The menu is drawn only left of the content, whose background may be see-through. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long time) {
		if (child != mMenu || mContent == null) return super.drawChild(canvas, child, time);
		canvas.save();
		canvas.clipRect(0, 0, mContent.getTranslationX(), getHeight());
		boolean more = super.drawChild(canvas, child, time);
		canvas.restore();
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = mContent == null ? 0 : (int) mContent.getTranslationX();
		if (mShadow != null && x > 0) {
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** A swipe may open the menu only in full-screen touch mode; an open menu can always be swiped shut. */
	private boolean canSlide() {
		return mEnabled && mContent != null && (mOpen || mTouchMode == TOUCHMODE_FULLSCREEN);
	}

	private void checkDrag(MotionEvent e) {
		float dx = Math.abs(e.getX() - mDownX);
		if (dx > mSlop && dx > Math.abs(e.getY() - mDownY)) mDragging = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!canSlide()) return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
			mStartX = mContent.getTranslationX();
			mDragging = false;
			// While the menu is open, the strip of content in sight takes the touch (a tap closes the menu).
			return mOpen && mDownX >= mStartX;
		}
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) checkDrag(e);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!canSlide()) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) checkDrag(e);
			if (mDragging) slideTo(mStartX + e.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mContent.getTranslationX() > mBehindWidth / 2) showMenu(); else showContent();
			} else if (mOpen && mDownX >= mStartX) {
				showContent();
			}
			break;
		}
		return true;
	}
}
