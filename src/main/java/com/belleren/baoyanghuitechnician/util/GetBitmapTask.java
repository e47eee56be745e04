/*
 * Downloads an image from the files endpoint on a background AsyncTask and then, depending on the
 * constructor used, saves it to local storage, saves, caches and displays it, or makes it the
 * application avatar shown as a circle. Each constructor turns its parameter map into a query
 * string, stores what its path needs and starts its task at once, so the object must be created on
 * the main thread as AsyncTask.execute requires. Every task downloads through getResizedImage, and
 * the results go through SaveBitmap2SD, fadeInDisplay and getRoundedCornerBitmap, which read the
 * fields the constructor set.
 */
package com.belleren.baoyanghuitechnician.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.adapter.ChatDetailAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GetBitmapTask {
	private String url;
	private ImageView mPhotoIv;// ImageView实例
	private Context mContext;
	private Drawable defaultDraw;
	private String photoName;// 图片名称
	private String FinalFilePath;// 最终保存图片的路径
	List<ChatEntity> msgs;
	ChatDetailAdapter chatDetailAdapter;
	ChatEntity chatEntity;

	/*
	 * 下载聊天图片
	 */
	public GetBitmapTask(Context mContext, Map<String, String> params,
			String photoName, List<ChatEntity> msgs,
			ChatDetailAdapter chatDetailAdapter, ChatEntity chatEntity) {
		// Chat path: getImage only writes the image to FinalFilePath plus photoName; nothing is
		// displayed.
		this.url = Constant.FilesServerUrl + "?" + getStringParams(params);
		this.mContext = mContext;
		this.photoName = photoName;
		this.msgs = msgs;
		this.chatDetailAdapter = chatDetailAdapter;
		this.chatEntity = chatEntity;
		this.FinalFilePath = ImageUtils.dir + "/";
		getImage();
	}

	/*
	 * 拼接请求参数
	 */
	public static String getStringParams(Map<String, String> params) {
		// Joins entries as key=value pairs separated by &, using Map.Entry.toString, in the map's
		// iteration order and without URL encoding; {id=5, type=2} gives id=5&type=2 once the
		// trailing & is cut. An empty map leaves queryString empty, so the substring call throws.
		List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
				params.entrySet());
		String queryString = "";
		try {
			for (int i = 0; i < entries.size(); i++) {
				queryString = queryString + entries.get(i).toString() + "&";
			}
		} catch (Exception e) {

		}
		queryString = queryString.substring(0, queryString.length() - 1);
		return queryString;
	}

	/**
	 * 获取图片
	 */
	public void getImage() {
		if (url != null) {
			synchronized (mContext) {
				new SavePictureAsync().execute();
			}
		}
	}

	/**
	 * 加载图片
	 */
	public void setImage() {
		if (url != null) {
			synchronized (mContext) {
				new PictureAsync().execute();
			}
		} else {
			mPhotoIv.setImageDrawable(defaultDraw);
		}
	}

	/**
	 * Avatar path: photoName, FinalFilePath and defaultDraw stay unset, and AvatarPictureAsync
	 * reads none of them.
	 */
	public GetBitmapTask(Context mContext, ImageView mCPhotoIv,
			Map<String, String> params, String photoName) {
		this.url = Constant.FilesServerUrl + "?" + getStringParams(params);
		this.mContext = mContext;
		this.mPhotoIv = mCPhotoIv;
		setAImage();
	}

	/*
	 * iv：图片显示控件 dw：默认图片 params：图片AsyncUtils所需要的参数 photoname：图片在本地的缓存名称
	 */
	public GetBitmapTask(Context mContext, ImageView mCPhotoIv,
			Drawable defaultDraw, Map<String, String> params, String photoName) {
		this.url = Constant.FilesServerUrl + "?" + getStringParams(params);
		this.mContext = mContext;
		this.mPhotoIv = mCPhotoIv;
		this.photoName = photoName;
		this.defaultDraw = defaultDraw;
		this.FinalFilePath = ImageUtils.dir + "/";
		setImage();
	}

	/*
	 * 更新用户头像
	 */
	public void setAImage() {
		if (url != null) {
			synchronized (mContext) {
				new AvatarPictureAsync().execute();
			}
		}
	}

	/**
	 * 异步下载图片
	 * 
	 */
	class PictureAsync extends AsyncTask<Void, Integer, Bitmap> {
		public PictureAsync() {
		}

		@Override
		protected Bitmap doInBackground(Void... param) {
			Bitmap image = null;
			try {
				// Any exception leaves image null, which onPostExecute turns into the default
				// drawable.
				image = getResizedImage(url, 100);
			} catch (Exception e) {
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {// 成功的话了保存到SD里面
				// The whole downloaded bitmap is written to disk first; only the smaller copy
				// ImageUtils returns for a 200 by 200 request is cached and shown.
				SaveBitmap2SD(result);
				Bitmap bitmap = ImageUtils.decodeSampledBitmapFromBitmap(result,
						200, 200);
				// The cache is a static map on ChatDetailActivity, created here on first use and
				// keyed by the same full path the file was saved under.
				if (ChatDetailActivity.imagesCache == null) {
					ChatDetailActivity.imagesCache = new HashMap<String, Bitmap>();
				}
				ChatDetailActivity.imagesCache.put(FinalFilePath + photoName,
						bitmap);
				fadeInDisplay(bitmap);
			} else {
				if (mPhotoIv != null) {
					mPhotoIv.setImageDrawable(defaultDraw);
				}
			}
		}
	}

	/**
	 * 异步下载图片
	 * 
	 */
	class SavePictureAsync extends AsyncTask<Void, Integer, Bitmap> {
		public SavePictureAsync() {
		}

		@Override
		protected Bitmap doInBackground(Void... param) {
			// No try block is needed because getResizedImage catches its own exceptions and
			// returns null, and a null result skips the save.
			return getResizedImage(url, 100);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {// 成功的话了保存到SD里面
				SaveBitmap2SD(result);
			}
		}
	}

	/**
	 * 异步下载图片(并更换用户头像)
	 * 
	 */
	class AvatarPictureAsync extends AsyncTask<Void, Integer, Bitmap> {
		public AvatarPictureAsync() {
		}

		@Override
		protected Bitmap doInBackground(Void... param) {
			Bitmap image = null;
			try {
				image = getResizedImage(url, 100);
			} catch (Exception e) {
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap bitmap = ImageUtils.decodeSampledBitmapFromBitmap(result,
						200, 200);
				// The application keeps the plain sampled bitmap while the view gets a circular
				// copy; a failed download changes neither.
				MApplication.getInstance().setAvatarBitmap(bitmap);
				fadeInDisplay(getRoundedCornerBitmap(bitmap));
			}
		}
	}

	private Bitmap File2Bitmap(File cameraFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		opts.inJustDecodeBounds = false;
		// 重新读入图片
		bitmap = BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		return bitmap;
	}

	public ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * 加载图片过渡
	 * 
	 */
	public void fadeInDisplay(Bitmap bitmap) {
		if (mPhotoIv != null) {
			// Cross-fades from the transparent layer to the bitmap over 500 ms; does nothing when
			// the task has no ImageView.
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							TRANSPARENT_DRAWABLE,
							new BitmapDrawable(mPhotoIv.getResources(), bitmap) });
			mPhotoIv.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		}
	}

	/**
	 * 图片圆角处理
	 * 
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		float left = 0, top = 0, right = 0, bottom = 0, dst_left = 0, dst_top = 0, dst_right = 0, dst_bottom = 0, radius = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Takes the largest square, centred horizontally for a wide image and the top square for a
		// tall one. A 300x200 bitmap gives src 50..250 by 0..200, a 200x200 output and radius 100,
		// so the rounded rectangle is a full circle; integer division also gives radius 100 for a
		// side of 201.
		if (width <= height) {
			radius = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			radius = height / 2;
			left = (width - height) / 2;
			right = width - left;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the output to transparent and draws an opaque circle whose colour does not
		// matter, because SRC_IN then keeps bitmap pixels only where that circle was drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 保存到SD卡
	 * 
	 */
	public void SaveBitmap2SD(Bitmap bitmap) {
		File personPhotoFile = new File(FinalFilePath + photoName);
		// Creates missing folders and the file first, and the stream overwrites any existing
		// content. PNG ignores the quality value 100, and errors are only printed, so callers
		// cannot tell whether the save worked.
		if (!personPhotoFile.getParentFile().exists()) {
			personPhotoFile.getParentFile().mkdirs();
		}
		if (!personPhotoFile.exists()) {
			try {
				personPhotoFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fileOutStr = new FileOutputStream(personPhotoFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
			fileOutStr.flush();
			fileOutStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载并按采样率解码图片
	 * 
	 * @param url
	 *            图片地址
	 * @param targetWidth
	 */
	public static Bitmap getResizedImage(String url, int targetWidth) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Opens the URL twice: the first pass reads only the bounds into options, the second
		// decodes pixels with the sample size ImageUtils derives from those bounds and 1024 by
		// 768. Any failure returns null.
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(new URL(url).openStream(), null,
					options);
			int width = options.outWidth;
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = ImageUtils.calculateInSampleSize(options, 1024, 768);
			options1.inJustDecodeBounds = false;

			bm = BitmapFactory.decodeStream(new URL(url).openStream(),
					null, options1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	private static int sampleSize(int width, int target) {
		// Floor of width over target, never below 1: 250 and 100 give 2, while 80 and 100 give 0
		// and so return 1.
		int resutlt = width / target;
		if (resutlt == 0)
			return 1;
		else
			return resutlt;
	}
}
