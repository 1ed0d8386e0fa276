/*
 * A ListView whose first header row is hidden by a negative top padding equal to its own measured
 * height. Touches at the top of the list move the header down, at one pixel for every RATIO pixels
 * the finger moves, and a four-state machine picks the arrow, spinner and tip shown. Releasing
 * past the header's full height enters REFRESHING and calls the listener. The header then stays
 * pinned open until onRefreshComplete returns it to DONE. Every event still reaches ListView, so
 * normal scrolling keeps working.
 */
package com.valdanor.groupon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdanor.groupon.R;
import com.valdanor.groupon.utils.DateUtils;

/**
 * A ListView with a pull-down header. Pulling the list down past the header's height at its top
 * and releasing calls {@link OnRefreshListener#onRefresh()}; {@link #onRefreshComplete()} hides
 * the header again.
 */
public class RefreshListView extends ListView {

	/**
	 * RELEASE_TO_REFRESH is the only state from which lifting the finger starts a refresh.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	// The finger moves this many pixels for each pixel the header grows.
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private int headContentHeight;
	private int startY;
	// Whether startY was recorded for the current gesture.
	private boolean isRecored;
	private int state;

	private OnRefreshListener refreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass. The
		// hide and pull padding arithmetic below depends on that height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// The header is added as a non-selectable row, so it takes no item clicks.
		addHeaderView(headView, null, false);

		// Starting in DONE applies a top padding of -headContentHeight, so the list opens with the
		// header out of sight.
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start point is kept only while the first row is in view. A drag begun further down
			// the list scrolls normally and never pulls the header.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// The down event may have gone to a row's button, or the list reached its top
			// during this gesture.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			// While REFRESHING, moves are ignored, so the header stays pinned at padding 0 instead
			// of following the finger.
			if (isRecored && state != REFRESHING) {
				// With RATIO 3 and a 60 px header, a 240 px drag gives offset 80, which is at
				// least 60, so the state becomes RELEASE_TO_REFRESH and the padding is 20. A 90 px
				// drag gives offset 30, so the state is PULL_TO_REFRESH, the padding is -30 and
				// half the header shows.
				int offset = (tempY - startY) / RATIO;
				if (offset > 0) {
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderViewByState();
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never refreshes, even when pulled far enough. It only falls back
			// to DONE.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			} else if (state != REFRESHING) {
				state = DONE;
				changeHeaderViewByState();
			}
			// Clearing the flag lets the next gesture record its own start point.
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	// Shows the header for the current state.
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns over to signal that releasing now will refresh.
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在加载...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Hides the header after a refresh and stamps the update time.
	 */
	public void onRefreshComplete() {
		// This returns to DONE even when called in the middle of a drag, which hides the header at
		// once.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + DateUtils.getNow("yyyy-MM-dd HH:mm"));
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
