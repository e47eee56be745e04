/*
 * Extends Gallery so that each fling moves exactly one item and keeps a row of page-indicator dots
 * in step with the current index now. setConfig supplies the dot container and picture count and
 * must come first, since generatePageControl does nothing until then. onFling clamps now to
 * 0..pictureCounts-1, redraws the dots and then turns the gesture into a single left or right key
 * press.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.belleren.baoyanghuitechnician.R;

/**
 * 自定义的滑动组件
 * 
 */
public class MyGallery extends Gallery {
	private Context mContext;
	private int now = 0;
	private int pictureCounts = 2;
	private LinearLayout pointLayout;
	private boolean isConfig = false;
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 判断是否向左滑动
	 * 
	 * @param e1
	 * @param e2
	 * @return 是否向左滑动
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger ends to the right of where it started, which onFling treats as
		// going back one item.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if(isScrollingLeft(e1, e2)){
			now--;
			if (now < 0)
				now = 0;
			generatePageControl();
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		}else{
			now++;
			if (now > pictureCounts-1) {
				now = pictureCounts-1;
			}
			generatePageControl();
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// super.onFling is never called, so Gallery's key handling moves the selection by exactly
		// one. Example: with 3 pictures and now at 2, a forward fling gives 3, which is clamped
		// back to 2.
		onKeyDown(keyCode, null);
		return true;
	}
	
	public void setConfig(Context context, LinearLayout pointLayout, int pictureCounts) {
		mContext = context;
		this.pointLayout = pointLayout;
		this.pictureCounts = pictureCounts;
		// setConfig does not reset now, so the dots keep the previous index.
		isConfig = true;
		generatePageControl();
	}
	/**
	 * 产生点
	 */
	public void generatePageControl() {
		if(isConfig){
			// The dots are rebuilt from scratch each time. 3 pictures give dot, space, dot, space,
			// dot, and a count of 1 or less leaves the container empty.
			pointLayout.removeAllViews();
			// 大于1布局
			if (this.pictureCounts > 1) {
				for (int index = 0; index < this.pictureCounts; index++) {
					ImageView view = new ImageView(mContext);
					view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
					if (this.now == index) {
						view.setImageResource(R.drawable.page01);
					} else {
						view.setImageResource(R.drawable.page00);
					}
					pointLayout.addView(view);
					if (index < this.pictureCounts - 1) {
						Space sp = new Space(mContext);
						sp.setLayoutParams(new ViewGroup.LayoutParams(5, 0));
						pointLayout.addView(sp);
					}
				}
			}
		}
	}
}
