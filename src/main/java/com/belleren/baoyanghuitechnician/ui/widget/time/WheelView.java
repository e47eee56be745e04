/*
 * A vertical wheel drawn entirely in onDraw from a WheelAdapter. currentItem picks the middle row,
 * and scrollOffset shifts every row by the part of a drag not yet turned into item changes. Touch
 * events feed scrollOffset. scrollBy converts each whole item height into a setCurrentItem step,
 * and release rounds the rest to the nearest item. Every change of currentItem goes through
 * changeCurrentItem, which notifies the changing listeners. The scrolling listeners hear only drag
 * start and end. All sizes derive from textSize.
 */
package com.belleren.baoyanghuitechnician.ui.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: shows five items of its adapter with the current one in the middle band. Dragging up or
 * down moves the current item, one item per item height; on release it settles on the nearest.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private int textSize = 24;
	/**
	 * These are the pixels the rows sit below their resting place; positive means dragged down.
	 * scrollBy keeps the value within one item height, and release resets it to 0.
	 */
	private float scrollOffset = 0;
	/**
	 * Holds the Y of the previous touch event, so each ACTION_MOVE adds only the movement since
	 * the last one.
	 */
	private float lastY;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x3300a0e9);
	}

	/**
	 * A current item beyond the new adapter's end moves to its last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		// Calls changeCurrentItem directly, skipping the wrap and the equality check. For example,
		// item 30 with a new 28-item adapter becomes item 27, and listeners hear it. An empty
		// adapter leaves currentItem as it was.
		if (count > 0 && currentItem >= count) {
			changeCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item (wrapped round when cyclic, kept in range otherwise) and tells the
	 * changing listeners.
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items the call does nothing, so the adapter must be set before the
		// item.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo also maps negatives: -1 with 12 items gives ((-1 % 12) + 12) % 12
			// = 11, and 12 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners hear only real changes, so setting the same item again is silent.
		if (index != currentItem) {
			changeCurrentItem(index);
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Listeners run synchronously, before the redraw. A listener may replace another wheel's
		// adapter, as WheelMain's date listener does.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size; the default 24 gives 48-pixel rows.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an adapter, room is kept for four characters; with one, for at least two.
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
		// Each character gets two thirds of textSize, plus two spare characters. For example, a
		// four-digit year with label "年" at size 24 gives (4 + 1 + 2) * 24 * 2 / 3 = 112. The
		// height asks for five rows: 240 at size 24.
		int width = (maxLength + (label == null ? 0 : label.length()) + 2) * textSize * 2 / 3;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		// This is the top of the middle band; for example, (240 - 48) / 2 = 96 in a 240-pixel
		// view.
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, bandPaint);
		itemPaint.setTextSize(textSize);
		centerPaint.setTextSize(textSize);
		int count = adapter.getItemsCount();
		// half is 3, so seven rows are drawn, one beyond each visible edge, letting a row slide in
		// while a drag shifts everything.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			// Row i sits i item heights from the band, plus the drag offset. The textSize / 3
			// added to the row's middle lowers the baseline so the glyphs sit about centred.
			float baseline = centerTop + i * itemHeight + scrollOffset + itemHeight / 2f + textSize / 3f;
			canvas.drawText(text, getWidth() / 2f, baseline, i == 0 ? centerPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			scrollBy();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A leftover of more than half a row moves one more item; for example, offset 30 with
			// 48-pixel rows steps to the previous item. A smaller leftover snaps back.
			if (scrollOffset > itemHeight / 2f) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			} else if (scrollOffset < -itemHeight / 2f) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// The offset always returns to zero, so the current item rests in the band.
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Always consuming the event keeps the MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * Turns whole item heights of the drag into item changes; dragging down shows earlier items.
	 */
	private void scrollBy() {
		int itemHeight = getItemHeight();
		// For example, an offset of 100 with 48-pixel rows steps back two items and leaves 4.
		while (scrollOffset >= itemHeight) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset <= -itemHeight) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		// At the ends of a wheel that is not cyclic the drag stops.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
				|| (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
