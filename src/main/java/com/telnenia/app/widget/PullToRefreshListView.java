/*
 * A ListView whose header row starts hidden by a negative top padding equal to its measured
 * height. onScroll tracks the first visible item, and onTouchEvent records where a pull starts
 * while the list is at its top. It then turns the drag distance into one of four states: DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeState sets the header's text and
 * spinner for each state and sets the padding for DONE and REFRESHING. The listener's onRefresh
 * runs once on release past the threshold, and the header stays open until the owner calls
 * onRefreshComplete.
 */
package com.telnenia.app.widget;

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

import com.telnenia.app.R;

/**
 * A ListView with a pull-down header at position 0: pulling the list down from its top past the
 * header's height and letting go starts a refresh (OnRefreshListener.onRefresh); the owner ends it
 * with onRefreshComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;

	// The header moves by a third of the finger's travel.
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;

	private int headContentHeight;
	private int pullThreshold;
	private int firstItemIndex;
	/**
	 * Holds one of the four constants; while it is REFRESHING, moves no longer change the state
	 * until onRefreshComplete.
	 */
	private int state = DONE;
	/**
	 * True while a pull gesture has a recorded start point; startY means nothing otherwise.
	 */
	private boolean isRecored;
	private int startY;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headView.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);
		tipsTextview = new TextView(context);
		tipsTextview.setGravity(Gravity.CENTER);
		tipsTextview.setPadding(0, pad, 0, pad);
		tipsTextview.setText(R.string.pull_to_refresh_pull_label);
		headView.addView(tipsTextview);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setGravity(Gravity.CENTER);
		lastUpdatedTextView.setPadding(0, 0, 0, pad);
		lastUpdatedTextView.setVisibility(View.GONE);
		headView.addView(lastUpdatedTextView);

		// The header is measured before it is attached to get its natural height; the negative
		// padding of that size then pushes it fully above the top.
		measureHead();
		setHeadPadding(-headContentHeight);

		// Added as not selectable and with no data, so it takes no part in item clicks.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header counts as item 0, so pulls are tracked only while the header row is the first
		// visible one.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// If the list reaches its top during the gesture, the pull starts from this move
			// instead of the down event.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Example: a 150 px drag gives pull 50; with a 60 px header and a 75 px threshold
				// (50dp at density 1.5), that is PULL_TO_REFRESH and padding 50 − 60 = −10, so 50
				// px of the header show.
				int pull = (y - startY) / RATIO;
				if (pull <= 0) {
					changeState(DONE);
				} else if (pull < pullThreshold) {
					changeState(PULL_TO_REFRESH);
				} else {
					changeState(RELEASE_TO_REFRESH);
				}
				// For DONE, changeState has already set the hiding padding.
				if (state != DONE) {
					setHeadPadding(pull - headContentHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing below the threshold only hides the header; past it the listener is called
			// once, and the header stays open at padding 0.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			// Cleared on every release so the next gesture records a fresh start point.
			isRecored = false;
			break;
		}
		// The event is always passed on so the list still scrolls and handles clicks.
		return super.onTouchEvent(event);
	}

	/**
	 * Ends a refresh and shows update in the header's last-update line.
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		// The last-update line now shows, which makes the header taller, so its height and the
		// threshold are measured again before the header is hidden.
		measureHead();
		onRefreshComplete();
	}

	/**
	 * Ends a refresh and hides the header; harmless when none is under way.
	 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	/**
	 * Every state sets the text and the spinner, but only REFRESHING and DONE set the padding; for
	 * the two pulling states onTouchEvent sets it from the drag.
	 */
	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			setHeadPadding(0);
			break;
		case DONE:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			setHeadPadding(-headContentHeight);
			break;
		}
	}

	private void measureHead() {
		// The padding is cleared first so the measured height is the content alone and is not
		// reduced by the hiding offset.
		headView.setPadding(0, 0, 0, 0);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A pull counts once the header would show in full, and at least 50dp.
		pullThreshold = Math.max(headContentHeight, (int) (50 * getResources().getDisplayMetrics().density));
	}

	private void setHeadPadding(int top) {
		// A negative top hides that many pixels of the header above the list's top; 0 shows it in
		// full.
		headView.setPadding(0, top, 0, 0);
	}
}
