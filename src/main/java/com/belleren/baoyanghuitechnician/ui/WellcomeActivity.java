/*
 * Shows a first-run welcome gallery of three full-screen images, or goes straight to
 * FlashActivity. onCreate reads the isFisrtStart flag from the loginConfig preferences, which
 * defaults to true when absent, and builds the gallery only in that case. A selection listener
 * shows the start button only on the last image and animates it in and out. The button opens
 * FlashActivity and finishes this activity.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.MyGallery;
import com.belleren.baoyanghuitechnician.util.Constant;

@ContentView(R.layout.activity_wellcome_layout)
public class WellcomeActivity extends BaseActivity {
	/**
	 * The order here is the gallery order; the selection listener treats the last entry as the one
	 * that shows the start button.
	 */
	private int [] imgResIds = new int [] {R.drawable.wellcome1, R.drawable.wellcome2, R.drawable.wellcome3};
	@ViewInject(R.id.gallery)
	private MyGallery gallery;
	@ViewInject(R.id.start_btn)
	private Button startBtn;
	private Animation pushRightInAnim;
	private Animation pushLeftOutAnim;
	/**
	 * True while the last image is selected, so that moving back to the second-to-last image plays
	 * the slide-out only when the button was actually shown.
	 */
	boolean isThirdImg= false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断是否是从其他Activity中返回回来
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		ViewUtils.inject(this);
		SharedPreferences pre = getSharedPreferences(Constant.loginConfig, 0);
		boolean isFisrtStart = pre.getBoolean("isFisrtStart", true);
		if(isFisrtStart){
			initView();
		}else{
			//否，跳到Flash界面
			startActivity(new Intent(WellcomeActivity.this, FlashActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		
		gallery.setAdapter(new ImageAdapter(WellcomeActivity.this));
		// Images that are not selected are drawn fully opaque.
		gallery.setUnselectedAlpha(1.0f);
		
		pushRightInAnim = AnimationUtils.loadAnimation(WellcomeActivity.this, R.anim.push_right_in);
		pushLeftOutAnim = AnimationUtils.loadAnimation(WellcomeActivity.this, R.anim.push_left_out);
		
		// 仅在最后一张图片时显示开始按钮
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With three images, position 2 shows the button. Position 1 hides it after a
				// slide-out if coming from 2. Position 0 hides it without animation.
				if(position == imgResIds.length - 1) {
					isThirdImg = true;
					startBtn.setVisibility(View.VISIBLE);
					startBtn.startAnimation(pushRightInAnim);
				} else if (position == imgResIds.length - 2) {
					if(isThirdImg)
						startBtn.startAnimation(pushLeftOutAnim);
					isThirdImg = false;
					// INVISIBLE rather than GONE, so the button keeps its layout space.
					startBtn.setVisibility(View.INVISIBLE);
				} else {
					isThirdImg = false;
					startBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WellcomeActivity.this, FlashActivity.class));
				// Finishing takes the welcome screen off the back stack, so Back from
				// FlashActivity does not return here.
				finish();
			}
		});
	}
	
	
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		/**
		 * Built once in the constructor, one view per image, and handed out directly by getView.
		 */
		ImageView imageViews[] = new ImageView[imgResIds.length]; 
		private Context mContext;
		
		public ImageAdapter(Context c) {
			mContext = c;
			for(int i=0; i<imgResIds.length; i++) {
				imageViews[i] = new ImageView(mContext);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				imageViews[i].setBackgroundResource(imgResIds[i]);
			}
		}
		
		public int getCount() {
			return imgResIds.length;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt view for the position and ignores convertView, so each image
			// always has its own view.
			return imageViews[position];
		}
	}
	
}
