/*
 * Extends ListView with a pull-down refresh header and a pull-up load-more footer, both built from
 * the inner StatusView, a row of arrow, progress bar and status text. onScroll records whether the
 * list sits at its first or last item. onTouchEvent turns a vertical drag from that edge into a
 * status and a padding that reveals the indicator, and on release calls doRefresh or doMore, which
 * invoke the matching listener. Each indicator is hidden by a negative padding equal to its
 * measured height. A listener returning false keeps its indicator in the refreshing state until
 * doneRefresh or doneMore is called.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

    // 用来进行滑动判断的
    private static final int ITEM_FLAG_FIRST = 1;
    private static final int ITEM_FLAG_LAST = -1;
    private static final int ITEM_FLAG_NONE = 0;
    boolean hasHead;
    boolean hasHeadArrow;
    boolean hasFoot;
    boolean hasFootArrow;
    private StatusView refreshView;
    private StatusView moreView;
    /**
     * Set by onScroll from the visible range; before the first scroll callback it reads as last,
     * so an early drag is judged against the footer.
     */
    private int itemFlag = ITEM_FLAG_LAST;
    /**
     * True once a drag has started at a usable edge; downY then holds the y where it started, and
     * offsets in ACTION_MOVE are measured from it.
     */
    private boolean isRecorded = false;
    private int downY = -1;
    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;
    /**
     * 触发刷新或者加载的最小倍数
     */
    private final float minTimesToRefresh = 1.5f;
    /**
     * 是否在到达底部的时候更新下一页。
     */
    private boolean doMoreWhenBottom = false;

    /**
     * Every constructor ends in initThis, whose StatusView casts the context to Activity, so the
     * list has to be built with an Activity context.
     */
    public DynamicListView(Context context) {
        super(context);
        initThis(context);

    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    /**
     * 设置刷新
     *
     * @param isEnable
     */
    public void setRefrashEnable(boolean isEnable) {
        // The arrow follows the enabled flag here; this call does not show the progress bar, which
        // only appears once the header status becomes refreshing.
        refreshView.setStatusViewVisible(isEnable);
        refreshView.setArrowVisible(isEnable);
    }

    public void setLoadMoreEnable(boolean isEnable) {
        // The footer never shows an arrow, whatever the flag.
        moreView.setStatusViewVisible(isEnable);
        moreView.setArrowVisible(false);
    }

    public DynamicListViewListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setOnRefreshListener(DynamicListViewListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public DynamicListViewListener getOnMoreListener() {
        return onMoreListener;
    }

    public void setOnMoreListener(DynamicListViewListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public boolean isDoMoreWhenBottom() {
        return doMoreWhenBottom;
    }

    /**
     * When true, reaching the last item in onScroll starts loading without any drag.
     */
    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    private void initThis(Context context) {
        // 初始化Views
        refreshView = new StatusView(context);
        moreView = new StatusView(context);
        // setStatusStrings also rewrites the visible text at once, replacing the defaults applied
        // while each StatusView was built.
        refreshView.setStatusStrings("下拉刷新","释放立即刷新","正在刷新...");
        moreView.setStatusStrings("上拉加载","松开加载","加载中...");
        // Passing false keeps the header and footer from being selectable as list items.
        addHeaderView(refreshView, null, false);
        addFooterView(moreView, null, false);
        setOnScrollListener(this);
        // 进行状态初始化
        doneRefresh();
        // Both calls set the normal status and hide the views through negative padding, so neither
        // indicator shows until dragged.
        doneMore();
    }

    /**
     * When every item fits on screen, firstVisibleItem is 0, so the flag stays first and the
     * footer can be neither dragged out nor auto-loaded.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        /**
         * 记录是否位于第一行或最后一行，用于判断能否下拉刷新或上拉加载
         */
        if (firstVisibleItem == 0) {
            // 第一行
            itemFlag = ITEM_FLAG_FIRST;
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 最后行
            itemFlag = ITEM_FLAG_LAST;
            // onScroll fires repeatedly while the bottom stays visible; only the refreshing status
            // stops repeat calls, so a listener that returns false is called once until doneMore
            // runs.
            if (doMoreWhenBottom
                    && onMoreListener != null
                    && moreView.getRefreshStatus() != RefreshStatus.refreshing)
                doMore();
        } else {
            itemFlag = ITEM_FLAG_NONE;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag is recorded only when it begins at an edge with a listener set and the indicator
        // in the normal state; the recording lasts until ACTION_UP or ACTION_CANCEL.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRecorded)
                    break;
                // && binds tighter than ||, so this reads as (first edge, refresh listener, header
                // normal) or (last edge, more listener, footer normal).
                if (itemFlag == ITEM_FLAG_FIRST && onRefreshListener != null
                        && refreshView.getRefreshStatus() == RefreshStatus.normal
                        || itemFlag == ITEM_FLAG_LAST && onMoreListener != null
                        && moreView.getRefreshStatus() == RefreshStatus.normal) {
                    downY = (int) ev.getY(0);
                    isRecorded = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release (or a cancel) past the threshold starts the action. One short of it
                // collapses the indicator. While refreshing, the padding stays at 0 so the indicator
                // stays shown.
                isRecorded = false;
                // doRefresh calls the listener directly, so it is only reached with a listener
                // set; the same holds for doMore below.
                if (onRefreshListener != null
                        && refreshView.getRefreshStatus() == RefreshStatus.willrefresh) {
                    doRefresh();
                } else if (refreshView.getRefreshStatus() == RefreshStatus.normal) {
                    refreshView.setPadding(0, refreshView.height * -1, 0, 0);
                }
                if (onMoreListener != null
                        && moreView.getRefreshStatus() == RefreshStatus.willrefresh) {
                    doMore();
                } else if (moreView.getRefreshStatus() == RefreshStatus.normal) {
                    moreView.setPadding(0, 0, 0, moreView.height * -1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a drag whose ACTION_DOWN came before the list reached an edge: the first
                // move at the edge becomes the start point and is passed on without changing any
                // padding.
                if (!isRecorded
                        && (itemFlag == ITEM_FLAG_FIRST
                        && onRefreshListener != null && refreshView
                        .getRefreshStatus() == RefreshStatus.normal || itemFlag == ITEM_FLAG_LAST
                        && onMoreListener != null && moreView
                        .getRefreshStatus() == RefreshStatus.normal)) {
                    downY = (int) ev.getY(0);
                    isRecorded = true;
                    return super.onTouchEvent(ev);
                }
                if (!isRecorded)
                    return super.onTouchEvent(ev);
                int nowY = (int) ev.getY(0);
                // Positive when the finger moved down since the start point, negative when it
                // moved up.
                int offset = nowY - downY;
                if (offset > 0 && itemFlag == ITEM_FLAG_FIRST) {
                    // Keeps the list at its first item while the header padding grows.
                    setSelection(0);
                    // With a measured height of 60 the threshold is 90 px: an offset of 100 gives
                    // willrefresh, one of 80 stays normal.
                    if (offset >= refreshView.height * minTimesToRefresh)
                        refreshView.setRefreshStatus(RefreshStatus.willrefresh);
                    else
                        refreshView.setRefreshStatus(RefreshStatus.normal);
                    // Top padding is offset minus height: height 60 and offset 30 give -30, half
                    // the header shown; offset 100 gives 40, extra space above the header.
                    refreshView.setPadding(0, (refreshView.height - offset) * -1, 0, 0);
                } else if (itemFlag == ITEM_FLAG_LAST) {
                    // Keeps the list at its end while the footer padding grows.
                    setSelection(getCount());
                    // Upward drags give negative offsets, so with height 60 an offset of -90 or
                    // less marks the footer willrefresh.
                    if (offset <= -1f * (moreView.height * minTimesToRefresh)) {
                        moreView.setRefreshStatus(RefreshStatus.willrefresh);
                    } else {
                        moreView.setRefreshStatus(RefreshStatus.normal);
                    }
                    // Bottom padding is -(height + offset): height 60 and offset -30 give -30,
                    // offset -100 gives 40.
                    moreView.setPadding(0, 0, 0, (moreView.height + offset) * -1);

                }
                break;
        }
        // Every event still reaches ListView, so the list scrolls and handles taps as usual
        // alongside the padding changes.
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the refreshing status and zero top padding so the header sits at its natural height
     * while waiting; the listener must be non-null. A true return ends the refresh at once, a
     * false one leaves it open for doneRefresh.
     */
    private void doRefresh() {
        refreshView.setRefreshStatus(RefreshStatus.refreshing);
        refreshView.setPadding(0, 0, 0, 0);
        // 回调监听
        if (onRefreshListener.onRefreshOrMore(this, true))
            doneRefresh();
    }

    /**
     * Same sequence for the footer, passing isRefresh false so one listener can serve both and
     * tell them apart.
     */
    private void doMore() {
        moreView.setRefreshStatus(RefreshStatus.refreshing);
        moreView.setPadding(0, 0, 0, 0);
        // 回调监听
        if (onMoreListener.onRefreshOrMore(this, false))
            doneMore();
    }

    /**
     * Public so a listener that returned false can finish later; it resets the status and hides
     * the header again.
     */
    public void doneRefresh() {
        refreshView.setRefreshStatus(RefreshStatus.normal);
        refreshView.setPadding(0, refreshView.height * -1, 0, 0);
    }

    public void doneMore() {
        moreView.setRefreshStatus(RefreshStatus.normal);
        moreView.setPadding(0, 0, 0, moreView.height * -1);
    }

    /**
     * none is only the value before StatusView initialises, which lets the first
     * setRefreshStatus(normal) pass the change check and apply the views.
     */
    enum RefreshStatus {
        none, // 未设置
        normal, // 普通状态
        willrefresh, // 松开即刷新
        refreshing, // 正在刷新
    }

    /**
     * Its measured height drives both the hiding padding and the drag thresholds in the outer
     * list.
     */
    class StatusView extends LinearLayout {

        public StatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initThis(context);
        }

        public StatusView(Context context) {
            super(context);
            initThis(context);
        }

        private ProgressBar progressBar = null;
        private TextView textView = null;
        private ImageView arrowImageView = null;
        /**
         * Both flags start false, so until setRefrashEnable or setLoadMoreEnable is called, status
         * changes hide the progress bar and never animate the arrow.
         */
        boolean hasArrow;
        boolean hasStatusView;

        public void setArrowVisible(boolean isVisible) {
            hasArrow = isVisible;
            if (!isVisible) {
                arrowImageView.setVisibility(GONE);
            } else {
                arrowImageView.setVisibility(VISIBLE);
            }
        }

        /**
         * Turning the view on shows the arrow and text only; the progress bar stays as
         * setRefreshStatus left it.
         */
        public void setStatusViewVisible(boolean isVisible) {
            hasStatusView = isVisible;
            if (!isVisible) {
                arrowImageView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
            } else {
                arrowImageView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
            }
        }

        private RefreshStatus refreshStatus = RefreshStatus.none;
        private RotateAnimation animation;
        private RotateAnimation reverseAnimation;

        public int height;
        public int width;

        private void initThis(Context context) {
            // Turns the arrow a half turn in 100 ms and holds the end pose through setFillAfter;
            // reverseAnimation is the same turn backwards.
            animation = new RotateAnimation(0, -180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(100);
            animation.setFillAfter(true);
            // 平滑
            reverseAnimation = new RotateAnimation(-180, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            reverseAnimation.setInterpolator(new LinearInterpolator());
            reverseAnimation.setDuration(100);
            reverseAnimation.setFillAfter(true);
            // 进行一些线性基本的初始化
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            arrowImageView = new ImageView(context);
            // 获取箭头
            arrowImageView.setImageResource(R.drawable.goicon);

            // 使用系统的进度条
            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(60, 40));

            textView = new TextView(context);
            // Reads the display density through the Activity window, so the context must be an
            // Activity.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            float density = dm.density;
            // 120 dp of text width; the padding on the following lines is in raw pixels.
            textView.setWidth((int) (120 * density));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 30, 10, 30);

            // 添加所有的View
            addView(arrowImageView);
            addView(progressBar);
            addView(textView);

            // 头跟尾部的元素布局都是一样的，来个测量就好了
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Measured with unspecified specs before being attached, so height is the natural
            // content height, read once and not updated afterwards.
            measure(w, h);
            height = getMeasuredHeight();
            width = getMeasuredWidth();
            // 设置到初始态
            setRefreshStatus(RefreshStatus.normal);
        }

        public RefreshStatus getRefreshStatus() {
            return refreshStatus;
        }

        /**
         * Repeated calls with the same status do nothing, so the move handler can set the status
         * on every event without restarting the arrow animation.
         */
        public void setRefreshStatus(RefreshStatus refreshStatus) {
            // 如果变化了就重新设置状态
            if (this.refreshStatus != refreshStatus) {
                this.refreshStatus = refreshStatus;
                // During refreshing the progress bar shows only if the status view is enabled;
                // otherwise it is INVISIBLE when the arrow is enabled, keeping its space, and GONE
                // when not.
                if (refreshStatus == RefreshStatus.refreshing) {
                    // 如果是正在刷新，就显示圆圈
                    if (hasStatusView)
                        progressBar.setVisibility(View.VISIBLE);
                } else {
                    // 如果是其他情况就不是正在刷新，就显示箭头
                    if (hasArrow)
                        progressBar.setVisibility(View.INVISIBLE);
                    else
                        progressBar.setVisibility(View.GONE);
                }

                refreshStatusString();
                invalidate();
            }
        }

        private String normalString = "下拉刷新";
        private String willrefreshString = "松开刷新";
        private String refreshingString = "正在刷新";

        /**
         * Maps the current status to its text and arrow state; none has no case and leaves the
         * views alone.
         */
        private void refreshStatusString() {
            switch (refreshStatus) {
                case normal:
                    textView.setText(normalString);
                    progressBar.setProgress(0);
                    if (hasArrow) {
                        arrowImageView.clearAnimation();
                        arrowImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case willrefresh:
                    textView.setText(willrefreshString);
                    // Clearing first lets the rotation start from 0 each time the status newly
                    // becomes willrefresh; the normal case clears it again, snapping the arrow
                    // back.
                    arrowImageView.clearAnimation();
                    if (hasArrow) {
                        arrowImageView.startAnimation(animation);
                        arrowImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case refreshing:
                    textView.setText(refreshingString);
                    if (hasArrow) {
                        arrowImageView.clearAnimation();
                        arrowImageView.setVisibility(View.GONE);
                    }
                    break;
            }
        }


        /**
         * Applies the new text at once for the current status.
         */
        public void setStatusStrings(String normalString, String willrefreshString, String refreshingString) {
            this.normalString = normalString;
            this.willrefreshString = willrefreshString;
            this.refreshingString = refreshingString;
            refreshStatusString();
        }

    }

    /**
     * 监听回调接口
     *
     * @param isRefresh 是否为刷新
     * @return boolean true:刷新结束，恢复到普通状态。 false：正在刷新
     */

    public interface DynamicListViewListener {
        /**
         * isRefresh is true when the header fired and false for the footer, so one implementation
         * can tell the two apart.
         */
        boolean onRefreshOrMore(DynamicListView refreshableListView,
                                boolean isRefresh);
    }

    /**
     * getRefreshStatus reports the header, getMoreStatus the footer.
     */
    public RefreshStatus getRefreshStatus() {
        return refreshView.getRefreshStatus();
    }

    public RefreshStatus getMoreStatus() {
        return moreView.getRefreshStatus();
    }
}
