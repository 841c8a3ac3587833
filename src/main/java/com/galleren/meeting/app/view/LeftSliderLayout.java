/*
 * Lays out two children for a slide-out menu. The first child is measured to a menu width and
 * pinned at the left. The second fills the whole width and shifts right by that width while open.
 * Every state change goes through setOpen, which updates the flag and the menu's visibility and
 * then requests a layout so onLayout moves the content. onInterceptTouchEvent records the down
 * point and claims only two kinds of gesture: a tap on the uncovered content, or a mostly
 * horizontal swipe toward the other state. onTouchEvent then picks the new state when the finger
 * lifts.
 */
package com.galleren.meeting.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The main screen's sliding container. Its first child is the left menu, its second the content.
 * When open, the content moves right by the menu's width and uncovers the menu; a tap on the
 * uncovered content or a swipe to the left closes it, a swipe to the right opens it.
 */
public class LeftSliderLayout extends ViewGroup {

	public interface OnLeftSliderLayoutStateListener {
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private boolean mIsOpen = false;
	private int mMenuWidth;
	/**
	 * Scaled touch slop in pixels; the pointer must travel farther than this along x before the
	 * gesture counts as a drag.
	 */
	private int mTouchSlop;
	/**
	 * Down position, set in onInterceptTouchEvent and read by both touch methods to measure how
	 * far the gesture has travelled.
	 */
	private float mDownX, mDownY;
	private boolean mIsDragging = false;

	public LeftSliderLayout(Context context) {
		this(context, null);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	/**
	 * Hiding the menu while closed keeps it from being drawn under the content. requestLayout is
	 * what actually moves the content, since onLayout reads mIsOpen.
	 */
	private void setOpen(boolean open) {
		mIsOpen = open;
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
	}

	private View getMenu() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	protected void onFinishInflate() {
		// Brings an inflated menu in line with the starting closed state, so it begins INVISIBLE.
		super.onFinishInflate();
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(mIsOpen ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getMenu();
		View content = getContent();
		// The menu takes four fifths of the width by default, e.g. 1080 px gives 864 px. A
		// positive fixed layout width narrower than the layout overrides it; MATCH_PARENT and
		// WRAP_CONTENT are negative and keep the default.
		mMenuWidth = width * 4 / 5;
		if (menu != null) {
			LayoutParams lp = menu.getLayoutParams();
			if (lp != null && lp.width > 0 && lp.width < width) {
				mMenuWidth = lp.width;
			}
			menu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getMenu();
		View content = getContent();
		int height = b - t;
		if (menu != null) {
			menu.layout(0, 0, mMenuWidth, height);
		}
		if (content != null) {
			int offset = mIsOpen ? mMenuWidth : 0;
			// The content keeps the full width even when shifted, so while open its right part
			// lies past the layout's right edge.
			content.layout(offset, 0, offset + (r - l), height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			// A touch on the uncovered content belongs to the slider: it closes the menu.
			return mIsOpen && ev.getX() >= mMenuWidth;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Claims the move only if it is past the slop, more than twice as wide as tall, and
			// aimed at the other state. E.g. with slop 16, a closed menu, dx 30 and dy 10 is
			// claimed; dy 20 fails 30 > 40, so the child keeps the touch.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2
					&& ((dx > 0 && !mIsOpen) || (dx < 0 && mIsOpen))) {
				mIsDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps the rest of the gesture here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (mIsDragging) {
				// After a drag, the sign of the total travel picks the state: right opens and left
				// closes, whatever the state was before.
				setOpen(dx > 0);
			} else if (mIsOpen) {
				// A lift without a drag is a tap, and while open a tap closes the menu.
				close();
			}
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			return true;
		}
		return false;
	}
}
