/*
 * Adds pull-to-refresh and load-more to a ListView. The constructor builds a header row and a
 * footer row, wraps and hides both, and registers the list as its own scroll listener.
 * onTouchEvent runs a small state machine on the vertical pull distance, showing and relabeling
 * the header. It calls the refresh listener when a pull past the threshold is released, and the
 * caller ends the refresh with onRefreshComplete. onScroll tracks whether the last data row is on
 * screen, and onScrollStateChanged reports that to the load-more listener once scrolling stops.
 * The caller shows and hides the footer itself.
 */
package com.galleren.meeting.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more. Its first row is the refresh header, so item
 * positions are one ahead of the adapter's index; the last row is the load-more footer.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Refresh states: DONE is idle, PULL_TO_REFRESH is pulled but short of the threshold,
	 * RELEASE_TO_REFRESH is past it, and REFRESHING waits for onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private TextView headText;
	private ProgressBar headProgress;
	private LinearLayout footView;

	private OnRefreshListener refreshListener;
	private OnLastItemVisibleListener lastItemVisibleListener;

	private int state = DONE;
	private float startY;
	/**
	 * True once a pull start point has been taken in the current gesture; cleared on up or cancel.
	 */
	private boolean isRecored = false;
	private int refreshDistance;
	private boolean lastItemVisible = false;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Pull needed to arm a refresh: 60 dp in pixels, e.g. 180 px at density 3.
		refreshDistance = (int) (60 * density);
		int pad = (int) (10 * density);

		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, pad, 0, pad);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headView.addView(headProgress);
		headText = new TextView(context);
		headText.setPadding(pad, 0, 0, 0);
		headView.addView(headText);
		headView.setVisibility(View.GONE);
		// Header and footer are added as non-selectable rows with no data, so taps on them are not
		// item clicks.
		addHeaderView(wrap(headView), null, false);

		footView = new LinearLayout(context);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, pad, 0, pad);
		footView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footText = new TextView(context);
		footText.setPadding(pad, 0, 0, 0);
		footText.setText("正在加载...");
		footView.addView(footText);
		footView.setVisibility(View.GONE);
		addFooterView(wrap(footView), null, false);

		// ListView holds a single scroll listener, so an outside setOnScrollListener call replaces
		// this one and the load-more callbacks stop.
		super.setOnScrollListener(this);
	}

	// A row whose only child is GONE takes no height, so a hidden header or footer shows nothing.
	private View wrap(View v) {
		LinearLayout row = new LinearLayout(getContext());
		row.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		this.lastItemVisibleListener = listener;
	}

	/**
	 * Must be called after a refresh finishes. Until then state stays REFRESHING and pull gestures
	 * are ignored.
	 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setVisibility(View.GONE);
	}

	public void showLoadMoreFooter() {
		footView.setVisibility(View.VISIBLE);
	}

	public void hideLoadMoreFooter() {
		footView.setVisibility(View.GONE);
	}

	public boolean isFooterView(View view) {
		// Matches either the footer layout or its wrapper row, which is the view the list actually
		// shows at that position.
		return view != null && (view == footView || view == footView.getParent());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only when the header row is the first visible position, that
				// is, when the list is at its top.
				if (getFirstVisiblePosition() == 0 && state != REFRESHING) {
					startY = ev.getY();
					isRecored = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches its top partway through the gesture, tracking starts from
				// the current point, so the earlier scroll does not count as pull.
				if (!isRecored && getFirstVisiblePosition() == 0 && state != REFRESHING) {
					startY = ev.getY();
					isRecored = true;
				}
				if (isRecored && state != REFRESHING) {
					float dy = ev.getY() - startY;
					// E.g. with a 180 px threshold, a 100 px pull gives PULL_TO_REFRESH and a 200
					// px pull gives RELEASE_TO_REFRESH. Moving back above the start point hides
					// the header.
					if (dy > refreshDistance) {
						state = RELEASE_TO_REFRESH;
						headText.setText("松开刷新");
						headProgress.setVisibility(View.GONE);
						headView.setVisibility(View.VISIBLE);
					} else if (dy > 0) {
						state = PULL_TO_REFRESH;
						headText.setText("下拉刷新");
						headProgress.setVisibility(View.GONE);
						headView.setVisibility(View.VISIBLE);
					} else {
						state = DONE;
						headView.setVisibility(View.GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the threshold starts a refresh and leaves the header shown with
				// its spinner; a short pull just hides the header.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headText.setText("正在刷新...");
					headProgress.setVisibility(View.VISIBLE);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					headView.setVisibility(View.GONE);
				}
				isRecored = false;
				break;
			}
		}
		// The list still handles every event itself, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Told when a scroll comes to rest with the last row in view.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemVisible
				&& lastItemVisibleListener != null) {
			lastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The counts include the header and footer rows, so the test turns true once the last data
		// row is in view. E.g. 22 rows in all, with first 12 and 9 visible, gives 21 >= 21.
		lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}
}
