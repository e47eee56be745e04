/*
 * Lists a technician's uploaded photos in a grid and lets the user view, delete and add them
 * through the photo and file servers. getPlacePhotos fetches the photo names and ids into two
 * parallel arrays and builds a new GridAdapter from them. Tapping a photo opens
 * ShowStoreImageDetailActivity with the names, and a confirmed long press deletes the photo by its
 * id. To add a photo, addViewItem leads to avaterSelect, which picks a local path in avatarName;
 * onActivityResult fills that file from the camera or a gallery pick, putAvatar uploads it and
 * stores the server name in fileName, and addImage registers that name. A successful delete or add
 * calls getPlacePhotos again, and the title-bar back button returns the technician's photo count
 * to the caller before finishing.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps imageNames and imageId index-aligned: grid position i shows imageNames[i] and deletes by
 * imageId[i].
 */
public class ShowStoreImageActivity extends Activity {

	private GridAdapter adapter;
	private GridView mGridView;
	/**
	 * Set only by a successful getPlacePhotos response and null until then; the grid has no
	 * adapter before that, so it has no items to tap or long-press.
	 */
	private String[] imageNames;
	private String[] imageId;
	/**
	 * page_size and current_page_num are only read, so every load asks for page 1 with a page size
	 * of 20.
	 */
	private int page_size = 20;
	private int current_page_num = 1;
	private String num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_store_image_activity);
		// Starts the photo request before the views are wired; its success callback sets the
		// adapter on mGridView, which initView assigns.
		getPlacePhotos();
		initView();
	}

	private void initView() {

		((TextView) findViewById(R.id.title1_txt)).setText("认证资料");
		findViewById(R.id.save_layout)
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_save_btn)).setText("添加");
		// Opens the camera/gallery chooser that starts the add-photo chain.
		findViewById(R.id.top_save_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						addViewItem();

					}
				});
		// This control does not finish directly: getTechnicianMessage finishes only when the
		// server returns code 0, so on any other outcome the screen stays open.
		findViewById(R.id.back_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTechnicianMessage();
				
			}
		});

		mGridView = (GridView) findViewById(R.id.child_grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ShowStoreImageActivity.this,
						ShowStoreImageDetailActivity.class);
				// Passes the whole name array plus the tapped position so the detail gallery opens
				// on the same photo.
				intent.putExtra("images_array", imageNames);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true below consumes the long press, so the item click listener does
				// not also fire.
				AlertDialog.Builder builder = new Builder(
						ShowStoreImageActivity.this);
				builder.setMessage("确认删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// position is fixed when the dialog is built; delateItem reads
								// imageId[position] later, which matches the tapped photo only
								// while no other load has replaced the arrays.
								delateItem(position);
								dialog.dismiss();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				return true;
			}
		});

	}
	
	/**
	 * Plain back closes without setResult, unlike the title-bar button, so the caller gets no
	 * photo count on this path.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	private void getTechnicianMessage() {
		// The network call runs in doInBackground; JSON handling and finish run on the UI thread
		// in onPostExecute.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content",
						"get_technician_info");
				param.put("technician_id", MApplication.getInstance()
						.getTechnicianId());
				// getSignString receives the map as filled at this point, so sign is put after the
				// other entries; the second argument here is the technician id, while delete
				// passes the photo id and add passes an empty string.
				param.put("sign", StringUtil.getSignString(param, MApplication
						.getInstance().getTechnicianId()));
				String resultStr = URLClientUtil.AccessWebUtil(
						param, Constant.TechnicianServerUrl
								+ "/"
								+ MApplication.getInstance()
										.getTechnicianId());
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {
				Log.d("------", resultStr);
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					System.out.println("code================" + code);
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						// technicianPhotoNum is handed back with result code 40 under the extra
						// "num"; a non-zero code shows the server message and leaves the activity
						// open.
						num = resultData.getString("technicianPhotoNum");
						Intent intent = new Intent();
						intent.putExtra("num", num);
						setResult(40, intent);
						finish();
					} else {
						BaseUtil.showToast(ShowStoreImageActivity.this,
								message);
					}
				} catch (Exception e) {
					// Parse failures, such as a missing resultData or field, are only printed and
					// the activity stays open.
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	
	private void getPlacePhotos() {
		// Called on create and again after each successful add or delete; each success replaces
		// both arrays and the whole adapter rather than updating it.
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpMethod.POST, Constant.MerchantPlacePhotosUrl,
				MerchantInfo.getApiParamsOfGetPlacePhotos(page_size,
						current_page_num), new RequestCallBack<String>() {
					// One dialog per request: created in onStart, dismissed in onFailure and on
					// every path through onSuccess, including the exception path.
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								ShowStoreImageActivity.this, R.style.dialogNeed,
								"获取中...");
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(ShowStoreImageActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------getPlacePhotos",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {

								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray items = resultData
										.getJSONArray("items");
								// Both arrays are sized from the same items length, keeping them
								// aligned; an empty items array gives an empty grid.
								imageNames = new String[items.length()];
								imageId = new String[items.length()];
								for (int i = 0; i < items.length(); i++) {
									imageNames[i] = items.getJSONObject(i)
											.getString("photoName");
									imageId[i] = items.getJSONObject(i)
											.getString("photoId");
								}

								// GridAdapter sizes its view array from imageNames when it is
								// constructed, so it may only be created after both arrays are
								// filled.
								adapter = new GridAdapter();
								mGridView.setAdapter(adapter);

							} else if (code.equals("90002")) {
								startActivity(new Intent(
										ShowStoreImageActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(ShowStoreImageActivity.this,
										jsonObject.getString("message"));
							}
							loadingDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							e.printStackTrace();
							loadingDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Deletes the photo at a grid position; imageId[position] is sent as photo_id, used as the
	 * sign argument, and appended as the last path segment of the URL. On code 0 it toasts and
	 * reloads with getPlacePhotos; other codes show the server message.
	 */
	private void delateItem(final int position) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "DELETE");
				param.put("request_content",
						"remove_technician_photo");
				param.put("technician_id", MApplication.getInstance()
						.getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("photo_id", imageId[position]);
				param.put("sign", StringUtil.getSignString(param,
						imageId[position]));

				String resultStr = URLClientUtil.AccessWebUtil(
						param, Constant.MerchantPlacePhotosUrl + "/"
								+ imageId[position]);
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {

				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						showMsg("删除成功");
						getPlacePhotos();
					} else {
						showMsg(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Chooser whose item index goes straight to avaterSelect: 0 for the camera, 1 for the gallery.
	 */
	private void addViewItem() {

		new AlertDialog.Builder(ShowStoreImageActivity.this)
				.setTitle("添加头像")
				.setItems(new String[] { "拍照获取", "从相册获取" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								avaterSelect(which);
							}
						}).show();
	}

	/**
	 * file is the photo directory, name the generated file name, and avatarName their joined path;
	 * avatarName is the path onActivityResult writes to and putAvatar uploads.
	 */
	File file;
	String name;
	String avatarName;

	/**
	 * Each call overwrites the fields, so only the latest selection's path is kept. The name has
	 * one-second resolution, so two picks within the same second reuse one path. The camera
	 * receives the path as EXTRA_OUTPUT under request code 1, while a gallery pick (request code
	 * 3021) is copied to it in onActivityResult.
	 */
	protected void avaterSelect(int i) {
		name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		avatarName = file.getPath() + "/" + name;
		File photoFile = new File(avatarName);
		// The directory must exist before the camera app is asked to write photoFile into it.
		file.mkdirs();
		if (i == 0) {
			Intent camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, 1);
		}

		if (i == 1) {

			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				// If no app can handle the pick intent, the exception is printed and nothing else
				// happens.
				startActivityForResult(intent, 3021);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	Bitmap avatarBitmap;
	Uri uri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_OK with non-null data while external storage is not mounted returns early,
		// before the request code is checked and before super is called.
		switch (resultCode) {
		case RESULT_OK:

			if (data != null) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.e("", "sd card unmount");
					return;
				}
			}
		}
		// Camera result: the photo is already at avatarName, so it is uploaded directly.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			putAvatar();
		} else if (requestCode == 3021) {
			if (data != null) {
				Uri uri = data.getData();


				try {
					Display display = getWindowManager().getDefaultDisplay();
					int dw = display.getWidth();
					int dh = display.getHeight();

					// read the bounds first to pick a sample size close to the screen size
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					Log.e("uri2", uri + "");
					BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null, op);
					// Example: a 4000x3000 image on a 1080x1920 display gives wRatio ceil(3.70)=4
					// and hRatio ceil(1.56)=2. Both exceed 1, so inSampleSize takes the larger
					// value, 4. If either ratio is 1 or less, no sampling is set and the image
					// decodes at full size.
					int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
					int hRatio = (int) Math.ceil(op.outHeight / (float) dh);
					Log.v("Width Ratio:", wRatio + "");
					Log.v("Height Ratio:", hRatio + "");

					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
					}
					op.inJustDecodeBounds = false;
					// A second stream is opened because the bounds pass has already read the
					// first; a FileNotFoundException from either open leaves avatarBitmap null and
					// skips the upload.
					avatarBitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uri), null, op);
				} catch (FileNotFoundException e) {
					avatarBitmap = null;
				}

				if (avatarBitmap != null) {

					FileOutputStream fout = null;
					try {
						fout = new FileOutputStream(avatarName);
						System.out.println("avatarName1====" + avatarName);

						// Re-encodes at JPEG quality 100 into the file at avatarName, the file
						// putAvatar sends.
						avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fout);
						putAvatar();

						// The bitmap is not used after encoding, so its pixels are released here.
						avatarBitmap.recycle();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the file at avatarName as the multipart body field "file", with operate and
	 * request_content as query parameters. On code 0 the first entry of resultData.fileNames
	 * becomes fileName and addImage links it to the technician; 90002 opens LoginActivity, and
	 * other codes show the server message. onFailure does nothing, so a failed upload shows no
	 * message.
	 */
	public void putAvatar() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("operate", "POST");
		params.addQueryStringParameter("request_content", "upload");
		params.addBodyParameter("file", new File(avatarName));
		System.out
				.println("avatarName2=======================" + avatarName);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constant.FilesServerUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							Log.e("=========initAccountData=========",
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {

								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray jar = resultData
										.getJSONArray("fileNames");
								// Only index 0 is read, matching the single file sent per upload.
								fileName = jar.getString(0);
								System.out
										.println("fileName=================="
												+ fileName);

								addImage();

							} else if (code.equals("90002")) {
								startActivity(new Intent(
										ShowStoreImageActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(ShowStoreImageActivity.this,
										jsonObject.getString("message"));

							}

						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});
	}

	/**
	 * Set in putAvatar's success callback right before addImage reads it.
	 */
	String fileName;

	/**
	 * Registers fileName as a technician photo by posting to the photo URL with no path segment;
	 * on code 0 it toasts and calls getPlacePhotos so the new image appears, and 90002 opens
	 * LoginActivity.
	 */
	private void addImage() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "POST");
				param.put("request_content",
						"add_technician_photo");
				param.put("technician_id", MApplication.getInstance()
						.getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("photo_name", fileName);
				param.put("sign", StringUtil.getSignString(param, ""));

				String resultStr = URLClientUtil.AccessWebUtil(
						param, Constant.MerchantPlacePhotosUrl);
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {

				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						showMsg("添加成功");
						getPlacePhotos();
					} else if (code.equals("90002")) {
						startActivity(new Intent(ShowStoreImageActivity.this,
								LoginActivity.class));
					} else {
						BaseUtil.showToast(ShowStoreImageActivity.this,
								jsonObject.getString("message"));

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.execute();
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds one ImageView per name up front and starts every download in the constructor, so each
	 * photo is requested when the adapter is created, not when it scrolls into view. getView
	 * ignores convertView and returns the stored view for the position.
	 */
	public class GridAdapter extends BaseAdapter {

		private ImageView[] imageViews = new ImageView[imageNames.length];

		public GridAdapter() {
			for (int i = 0; i < imageViews.length; i++) {
				ImageView imageView = new ImageView(ShowStoreImageActivity.this);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView
						.setLayoutParams(new GridView.LayoutParams(
								LayoutParams.FILL_PARENT,
								getResources().getDimensionPixelSize(
										R.dimen.galary_height)));
				imageViews[i] = imageView;
				Map<String,String> params = new HashMap<String,String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name", imageNames[i]);
				
				// Each image is fetched with a GET URL whose query carries operate,
				// request_content and the photo's file_name, using display options that BitmapHelp
				// builds from coupon_default_list_pic.
				ImageLoader.getInstance()
						.displayImage(
								Constant.FilesServerUrl + "?"+GetBitmapTask.getStringParams(params),
								imageViews[i],
								BitmapHelp.getDisplayImageOptions(
										ShowStoreImageActivity.this,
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
