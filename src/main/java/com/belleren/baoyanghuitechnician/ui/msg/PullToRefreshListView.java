/*
 * A header measured once in init sits as a non-selectable first row, pushed out of sight by a
 * negative top padding. onTouchEvent turns the drag distance into one of four states, and
 * changeHeaderView is the only place that sets the state, padding and tip together. The owner must
 * call onRefreshComplete after its refresh, because while in REFRESHING the list ignores new
 * pulls.
 */
package com.belleren.baoyanghuitechnician.ui.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

/**
 * 下拉刷新的ListView: pulling down at the top of the list past the header's height and letting go
 * calls onRefresh; onRefreshComplete hides the header again. The header is row 0.
 */
public class PullToRefreshListView extends ListView {
	/**
	 * Finger travel is divided by this, so a 300 px drag pulls the header 100 px.
	 */
	private static final int RATIO = 3; // 拉动阻力
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Natural height of the header measured with unspecified specs; it is both the hiding offset
	 * and the release threshold.
	 */
	private int headContentHeight;
	private float startY;
	/**
	 * True once the drag has a start point taken while the first row was visible; cleared on up or
	 * cancel.
	 */
	private boolean isRecorded;
	private int state = DONE;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		changeHeaderView(DONE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成: hides the header and shows lastUpdated (e.g. "最近更新：...") under its tip.
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		changeHeaderView(DONE, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list gets its start point when the header row scrolls
			// into view, so the pull is counted from there.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = event.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// Example: startY 100 and a current y of 520 give (520 - 100) / 3 = 140; with a
				// 120 px header that is RELEASE_TO_REFRESH.
				int pull = (int) ((event.getY() - startY) / RATIO);
				if (pull >= headContentHeight) {
					changeHeaderView(RELEASE_TO_REFRESH, pull);
				} else if (pull > 0) {
					changeHeaderView(PULL_TO_REFRESH, pull);
				} else {
					changeHeaderView(DONE, 0);
				}
				if (pull > 0) {
					// While pulling, the list is held at the top and the event is consumed so the
					// list does not scroll as well.
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// A release past the threshold parks the header at its full height and notifies the
			// listener; a release short of it hides the header again.
			if (state == RELEASE_TO_REFRESH) {
				changeHeaderView(REFRESHING, headContentHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeHeaderView(DONE, 0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows pull (px) of the header and the tip of the state.
	 */
	private void changeHeaderView(int newState, int pull) {
		state = newState;
		// Top padding is pull - headContentHeight, with pull capped at 2 * headContentHeight: a
		// pull of 0 hides the header, a pull equal to its height shows it exactly, and more adds
		// space above it.
		headView.setPadding(0, Math.min(pull, headContentHeight * 2) - headContentHeight, 0, 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL_TO_REFRESH:
			tipsTextview.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			tipsTextview.setText("正在刷新...");
			break;
		default:
			tipsTextview.setText("下拉刷新");
			break;
		}
	}
}
