/*
 * Shows the photo names it receives in a horizontal Gallery, opened on the position passed as
 * "index". Each image is downloaded from the file server with the same query the grid uses.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;

import java.util.HashMap;
import java.util.Map;

public class ShowStoreImageDetailActivity extends Activity {
	
	private Gallery mGalary;
	private GalaryAdapter adapter;
	private String[] imageNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_store_image_detail_activity);
		// This must be assigned before initView, because the adapter's array field reads
		// imageNames.length on construction; a missing extra fails there.
		imageNames=getIntent().getStringArrayExtra("images_array");
		initView();
	}

	private void initView() {
		
		mGalary=(Gallery) findViewById(R.id.store_gallery);
		adapter=new GalaryAdapter();
		mGalary.setAdapter(adapter);
		// A missing index extra opens the first photo (0).
		mGalary.setSelection(getIntent().getIntExtra("index", 0));

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
 
	/**
	 * Like the grid adapter, this creates every ImageView and starts its download in the
	 * constructor. Each view fills the Gallery in both dimensions, and getView returns the stored
	 * view for the position while ignoring convertView.
	 */
	public class GalaryAdapter extends BaseAdapter{

		private ImageView[] imageViews = new ImageView[imageNames.length];
		public GalaryAdapter() {
			for (int i = 0; i < imageViews.length; i++) {
				ImageView imageView=new ImageView(ShowStoreImageDetailActivity.this);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				imageViews[i] = imageView;
				Map<String,String> params = new HashMap<String,String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name", imageNames[i]);
				ImageLoader.getInstance()
						.displayImage(
								Constant.FilesServerUrl + "?"+GetBitmapTask.getStringParams(params),
								imageViews[i],
								BitmapHelp.getDisplayImageOptions(
										ShowStoreImageDetailActivity.this,
										R.drawable.coupon_default_list_pic));
			}
		}
		@Override
		public int getCount() {
			return imageNames.length;
		}

		@Override
		public Object getItem(int position) {
			return imageNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return imageViews[position];
		}
		
	}
	
}
