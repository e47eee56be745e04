/*
 * Gathers image files under the public DCIM directory once in onCreate, then shows them in a grid
 * whose checkboxes mirror dataList. A tap toggles that path in dataList and redraws the grid;
 * confirm hands dataList back to the caller.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the pictures in the device's DCIM folder. A tap checks or unchecks one; 发送 returns the
 * checked paths as "dataList" (ArrayList<String>) with RESULT_OK.
 */
public class MultiImageFolderActivity extends Activity {

	/**
	 * Every image path found, in directory listing order; grid positions index into it.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Checked paths in the order they were checked; a path appears at most once, because a tap
	 * removes it when present and adds it otherwise.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_folder);
		// The scan runs on the main thread before the grid is set up, so the grid starts with the
		// complete list.
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

		findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("dataList", dataList);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(MultiImageFolderActivity.this).inflate(
							R.layout.grid_child_item, null);
				}
				String path = images.get(position);
				ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
				try {
					// Thumbnails are decoded again on every bind; a file that fails to decode
					// shows the default picture instead.
					image.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(path, 100, 100));
				} catch (Exception e) {
					image.setImageResource(R.drawable.coupon_default_list_pic);
				}
				((CheckBox) convertView.findViewById(R.id.child_checkbox)).setChecked(dataList.contains(path));
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (!dataList.remove(path)) {
					dataList.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 相册目录下的图片文件(含子目录)
	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a directory that is missing or cannot be read, and that
		// branch is then skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The name is lower-cased first, so upper-case extensions such as .JPG match as well.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				findImages(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f.getPath());
			}
		}
	}
}
