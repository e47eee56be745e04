/*
 * Drives a resizable header and a padded footer from raw touch moves. A downward drag at the top
 * grows the header's height, an upward drag at the end grows the footer's bottom padding, and the
 * release in the default branch chooses between refreshing, loading more or springing back.
 * mPullLoading guards load more from every trigger until the owner calls stopLoadMore or
 * setPullLoadEnable.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView. It always holds one header row (the pull-to-refresh header),
 * so item positions start at 1. Load more runs on a click on the footer, on pulling up at the
 * end of the list, and with auto load on reaching the end; stopLoadMore ends it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag distance is divided by this: a 90 px move changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动阻力
	/**
	 * Footer pull, in pixels of extra bottom padding, beyond which a release starts loading.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉多少像素后松开加载

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	/**
	 * Raw y of the previous touch event; -1 means no gesture is in progress, and the next event
	 * then sets it.
	 */
	private float mLastY = -1;

	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Height past which a released header starts a refresh, and the height it rests at while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mFooterPadding;
	/**
	 * Current footer pull in pixels; it is above 0 only during a pull-up, since every footer state
	 * change resets it.
	 */
	private int mFooterPull = 0;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mEnableAutoLoad = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registered through super so onScroll can trigger auto load; a later setOnScrollListener
		// call on this list would replace it.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header is a row whose height follows the pull; its content sits at the bottom.
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.vw_header, header, false);
		// The container starts at height 0, so the header row takes no space until it is pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.header_hint_time);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.vw_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progressbar);
		mFooterPadding = mFooterContent.getPaddingBottom();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden; owners enable it once they know that more rows exist.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, as the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows the "more" footer (enabled) or hides it (no more rows).
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a pending load, so the owner can end loading this way as well
			// as with stopLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, "查看更多");
			mFooterView.setClickable(true);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	/**
	 * With auto load, reaching the end of the list loads more by itself.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, "查看更多");
		}
	}

	private void setFooterState(boolean loading, String hint) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(hint);
		setFooterPull(0);
	}

	private void setFooterPull(int pull) {
		mFooterPull = pull;
		mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
				mFooterContent.getPaddingRight(), mFooterPadding + pull);
	}

	private void startLoadMore() {
		// Ignored while disabled or already loading, so a click, a release and auto load arriving
		// close together start only one load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(true, "正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Heights below 0 are clamped, so pushing an open header back up never gives a negative
		// layout height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header rests at exactly the threshold height, and onTouchEvent stops resizing it
		// while mPullRefreshing is true.
		setHeaderVisibleHeight(mHeaderHeight);
		mHeaderHint.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderTime.setText("最近更新：" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen, the first event sets mLastY so that its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: it needs the first row visible and either an open header or a
			// downward move, so pushing up shrinks an open header before the list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a header 20 px tall and a 36 px downward move give 20 + 36 / 1.8 = 40.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// deltaY is negative when pulling up, so subtracting it grows the pull: a pull of
				// 0 and a 90 px upward move give 0 + 90 / 1.8 = 50.
				int pull = (int) (mFooterPull - deltaY / OFFSET_RADIO);
				setFooterPull(Math.max(0, pull));
				mFooterHint.setText(pull > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the gesture, so the next event sets mLastY
			// again.
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// Example: a release at 60 px of pull exceeds 50 and loads more; at 40 px the
				// footer only springs back.
				if (mFooterPull > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else {
					setFooterState(false, "查看更多");
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 滑动到底部自动加载
		if (mEnableAutoLoad && mEnablePullLoad && !mPullLoading && totalItemCount > 2
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// totalItemCount counts the header and footer rows, so more than 2 means at least one
			// item, and the sum reaching it means the last row is on screen.
			startLoadMore();
		}
	}
}
