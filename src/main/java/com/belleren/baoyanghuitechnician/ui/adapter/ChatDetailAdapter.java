/*
 * Renders a chat conversation as list rows, with separate incoming and outgoing layouts chosen
 * from each message's getIsComeMsg flag. getView fills each row's time header, avatar, send-state
 * indicator and body, and picks the body by message type: 0 is text, 1 is an image, 2 is a coupon
 * card and 3 is a service booking card; text and card payloads are Base64-decoded first. Images go
 * through opertateImg, which checks the static ChatDetailActivity.imagesCache, then decodes the
 * local file, then hands off to GetBitmapTask. getMerchantInfo and loadCoupon fetch data on an
 * AsyncTask, store it in ChatDetailActivity's static caches, and post to mHandler, which rewrites
 * the given ViewHolder on the thread that built the adapter.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.entity.CouponDetail;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.service.CouponService;
import com.belleren.baoyanghuitechnician.service.MerchartBasicService;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.ChatShowImageActivity;
import com.belleren.baoyanghuitechnician.ui.CouponDetailActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.ImageUtils;
import com.belleren.baoyanghuitechnician.util.MsgUitl;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChatDetailAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: the constructor and setData copy references into it, so later edits to
	 * the caller's list do not change the rows.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	/**
	 * COME_MSG and TO_MSG are view type ids returned by getItemViewType, so they must stay within
	 * 0 to getViewTypeCount() - 1.
	 */
	private int COME_MSG = 1;
	private int TO_MSG = 0;
	/**
	 * Parses getTvInfoTime values. With this pattern, substring(0, 16) keeps "yyyy-MM-dd HH:mm"
	 * and drops the seconds.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater inflater;
	Context mContext;

	public ChatDetailAdapter(Context context, List<ChatEntity> msgList) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		chatList.clear();
		chatList.addAll(msgList);
	}

	/**
	 * Deduplicates through a HashSet, which relies on ChatEntity equals/hashCode and loses order,
	 * so the list is then re-sorted by ChatEntity's natural ordering. It rewrites the caller's
	 * list in place and does not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setData(List<ChatEntity> msgList) {

		Set<ChatEntity> set = new HashSet<ChatEntity>();
		set.addAll(msgList);
		msgList.clear();
		msgList.addAll(set);

		for (int i = 0; i < msgList.size(); i++) {
			if (msgList.get(i) == null)
				msgList.remove(i);
		}

		// Requires ChatEntity to be Comparable; this sort restores the order the HashSet
		// discarded.
		Collections.sort(msgList);

		chatList.clear();
		chatList.addAll(msgList);

	}

	/**
	 * Returns the live internal list, not a copy, so changes made through it show up in the rows.
	 */
	public List<ChatEntity> getListData() {
		return chatList;
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are not used; every position reports 0.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact string "true" gives the incoming layout; any other value, including
		// "false", gives the outgoing one.
		ChatEntity entity = chatList.get(position);
		if (entity.getIsComeMsg().equals("true"))
			return COME_MSG;
		return TO_MSG;
	}

	CouponDetail couponDetail;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatEntity msg = chatList.get(position);
		ViewHolder holder;

		// convertView is only recycled within the same view type, so a reused holder always
		// matches the layout it was created from.
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == COME_MSG) {
				convertView = inflater.inflate(R.layout.im_chat_from_item, null);
			} else {
				convertView = inflater.inflate(R.layout.im_chat_to_item, null);
			}

			holder.headImg = (ImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.msgContentTxt = (TextView) convertView.findViewById(R.id.tv_content);
			holder.img_content = (ImageView) convertView.findViewById(R.id.iv_content);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);

			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
			holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.iv_file_icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
			holder.tv_file_subname=(TextView)convertView.findViewById(R.id.tv_file_subname);

			holder.ll_Loading = (LinearLayout) convertView.findViewById(R.id.ll_Loading);
			holder.wLoading = (ImageView) convertView.findViewById(R.id.welcomeLoading);
			holder.nosend = (ImageView) convertView.findViewById(R.id.nosend);
			// 获取到动画资源
			holder.loadingAnimation = (AnimationDrawable) holder.wLoading.getBackground();
			// 开始动画
			holder.loadingAnimation.start();

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Except in the "upsuccess" state, a time header is shown unless this message is within 60
		// seconds of the previous one. For example, a previous time of 10:00:00 and a current time
		// of 10:00:45 give 45000 < 60000, so the header is hidden; a current time of 10:01:05
		// gives 65000, so it is shown. If either parse fails, both times stay 0, the difference is
		// 0, and the header is hidden.
		if (!chatList.get(position).getSendState().equals("upsuccess")) {
			if (position > 0) {
				long time1 = 0;
				long time2 = 0;
				try {
					Date date1 = sdf.parse(chatList.get(position - 1).getTvInfoTime());
					Date date2 = sdf.parse(chatList.get(position).getTvInfoTime());
					time1 = date1.getTime();
					time2 = date2.getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (time2 - time1 < 60000) {
					holder.timeTextView.setVisibility(View.GONE);
				} else {
					holder.timeTextView.setVisibility(View.VISIBLE);
					if (chatList.get(position).getIsComeMsg().equals("true"))
						try {
							// A time string shorter than 16 characters throws inside substring;
							// the catch then leaves the header empty.
							holder.timeTextView.setText(chatList.get(position).getTvInfoTime().substring(0, 16));
						} catch (Exception e) {
							e.printStackTrace();
							holder.timeTextView.setText("");
						}
						else
							try {
								holder.timeTextView.setText(chatList.get(position).getTvInfoTime().substring(0, 16));
							} catch (Exception e) {
								e.printStackTrace();
								holder.timeTextView.setText("");
							}
				}
			} else {
				// The first row has no predecessor to compare against, so it always shows its
				// time.
				holder.timeTextView.setVisibility(View.VISIBLE);
				if (chatList.get(position).getIsComeMsg().equals("true"))
					try {
						holder.timeTextView.setText(chatList.get(position).getTvInfoTime().substring(0, 16));
					} catch (Exception e) {
						e.printStackTrace();
						holder.timeTextView.setText("");
					}
					else
						try {
							holder.timeTextView.setText(chatList.get(position).getTvInfoTime().substring(0, 16));
						} catch (Exception e) {
							e.printStackTrace();
							holder.timeTextView.setText("");
						}
			}
		} else {
			// In the "upsuccess" state only the text is set to the sending label; the header's
			// visibility is left as it was.
			holder.timeTextView.setText("发送中...");
		}

		// For incoming rows, a sender id "0" with sender type 9 gets the bundled logo. Any other
		// sender's photo is loaded by ImageLoader from a download URL built with the same query
		// parameters that opertateImg uses. If ChatDetailActivity.chat is null, the avatar is left
		// as it was. Outgoing rows use the application's avatar bitmap once it has been loaded.
		if (chatList.get(position).getIsComeMsg().equals("true")) {
			if (ChatDetailActivity.chat != null) {
				if (ChatDetailActivity.chat.getSenderId().equals("0") && ChatDetailActivity.chat.getSenderType() == 9) {
					holder.headImg.setImageResource(R.drawable.baoyanghui_loge);
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("operate", "GET");
					params.put("request_content", "download");
					params.put("file_name", ChatDetailActivity.chat.getLastSenderPhoto());
					System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));
					ImageLoader.getInstance().displayImage(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params), holder.headImg,
							BitmapHelp.getDisplayImageOptions(mContext, R.drawable.coupon_default_list_pic));
				}
			}
		} else {
			if (MApplication.getInstance().getAvatarBitmap() != null)
				holder.headImg.setImageBitmap(MApplication.getInstance().getAvatarBitmap());
		}

		// "sending" shows the spinner and "failed" shows the retry icon. Every other state hides
		// the container with INVISIBLE, so the row keeps its space.
		if (msg.getSendState().equals("sending")) {
			holder.ll_Loading.setVisibility(View.VISIBLE);
			holder.wLoading.setVisibility(View.VISIBLE);
			holder.nosend.setVisibility(View.GONE);
		} else if (msg.getSendState().equals("failed")) {
			holder.ll_Loading.setVisibility(View.VISIBLE);
			holder.wLoading.setVisibility(View.GONE);
			holder.nosend.setVisibility(View.VISIBLE);
			// Only outgoing failed messages get a resend handler. It casts mContext to
			// ChatDetailActivity, so the adapter must be created with that activity as its
			// context.
			if (chatList.get(position).getIsComeMsg().equals("false"))
				holder.nosend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						((ChatDetailActivity) mContext).reSendMsg(chatList.get(position));
					}
				});
		} else {

			holder.ll_Loading.setVisibility(View.INVISIBLE);
		}

		if (msg.getMsgType().equals("0")) {
			holder.ll_content.setVisibility(View.GONE);
			holder.ll_file.setVisibility(View.GONE);
			if (holder.msgContentTxt.getVisibility() != View.VISIBLE)
				holder.msgContentTxt.setVisibility(View.VISIBLE);

			if (chatList.get(position).getIsComeMsg().equals("true"))
				holder.msgContentTxt.setTextColor(mContext.getResources().getColor(R.color.black));
			else
				holder.msgContentTxt.setTextColor(mContext.getResources().getColor(R.color.white));
			// Text from sender id 0 is shown as is; all other text is treated as Base64. If
			// decoding throws, the raw content is shown instead.
			if (chatList.get(position).getSenderId() == 0) {
				holder.msgContentTxt.setText(msg.getContent());
			} else {
				try {
					byte[] decoded = Base64.decode(msg.getContent().getBytes("UTF-8"), Base64.DEFAULT);
					String content = new String(decoded);
					holder.msgContentTxt.setText(content);

				} catch (Exception e) {
					holder.msgContentTxt.setText(msg.getContent());
				}
			}
		} else if (msg.getMsgType().equals("1")) {
			holder.msgContentTxt.setVisibility(View.GONE);
			holder.ll_file.setVisibility(View.GONE);
			holder.ll_content.setVisibility(View.VISIBLE);

			// Incoming images first show the thumbnail decoded from getThumnail. opertateImg may
			// then replace it with the large image from the cache or the local file.
			if (msg.getIsComeMsg().equals("true"))
				holder.img_content.setImageBitmap(MsgUitl.stringtoBitmap(msg.getThumnail()));

			opertateImg(holder.img_content, msg.getTheLargeImage());

		} else if (msg.getMsgType().equals("2")) {
			 holder.msgContentTxt.setVisibility(View.GONE);
			 holder.ll_content.setVisibility(View.GONE);
			 holder.ll_file.setVisibility(View.VISIBLE);

			 String content="";
				try {
					byte[] decoded = Base64.decode(msg.getContent().getBytes("UTF-8"), Base64.DEFAULT);
					content= new String(decoded);
				} catch (Exception e) {
					content=msg.getContent();
				}
				try {
					// The decoded coupon payload is '#'-separated as name, subtitle, image name
					// and coupon id; for example "A#B#c.jpg#42" shows A and B, loads c.jpg, and
					// opens coupon 42 on click. With fewer fields the array index throws and is
					// caught, so fields set before the failure stay filled.
					String[] couponStr=content.split("#");
					holder.tv_file_name.setText("[优惠券]"+couponStr[0]);
					holder.tv_file_subname.setText(couponStr[1]);
					opertateImg(holder.iv_file_icon,couponStr[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}

			// The payload is decoded again inside the click handler because only msg is captured.
			// A missing fourth field is caught and the click does nothing.
			holder.ll_file.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						String content="";
						try {
							byte[] decoded = Base64.decode(msg.getContent().getBytes("UTF-8"), Base64.DEFAULT);
							content= new String(decoded);
						} catch (Exception e) {
							content=msg.getContent();
						}
						String[] couponStr=content.split("#");
						
						Intent intent = new Intent(mContext, CouponDetailActivity.class);
						intent.putExtra("coupon_id", couponStr[3]);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					
				}
			});

		} else if (msg.getMsgType().equals("3")) {
			 holder.msgContentTxt.setVisibility(View.GONE);
			 holder.ll_content.setVisibility(View.GONE);
			 holder.ll_file.setVisibility(View.VISIBLE);

			 String content="";
				try {
					byte[] decoded = Base64.decode(msg.getContent().getBytes("UTF-8"), Base64.DEFAULT);
					content= new String(decoded);
				} catch (Exception e) {
					content=msg.getContent();
				}
				try {
					// Booking payloads use the same '#' layout: place name, subtitle and image
					// name.
					String[] merchantStr=content.split("#");
					holder.tv_file_name.setText("[服务预约]"+merchantStr[0]);
					holder.tv_file_subname.setText(merchantStr[1]);
					opertateImg(holder.iv_file_icon,merchantStr[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		// Setting a listener makes the text clickable, so taps on the text are handled here and do
		// nothing.
		holder.msgContentTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		holder.img_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ChatShowImageActivity.class);
				// The path is prefixed with ImageUtils.dir unless it already contains it, the same
				// rule opertateImg applies.
				if (msg.getTheLargeImage().contains(ImageUtils.dir))
					intent.putExtra("thumbPicPath", msg.getTheLargeImage());
				else
					intent.putExtra("thumbPicPath", ImageUtils.dir + "/" + msg.getTheLargeImage());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * An empty name gives the default picture. Otherwise the path is normalised under
	 * ImageUtils.dir and used as the cache key: a cached bitmap is used first, then a file decoded
	 * at a 200x200 target and stored in the cache. Only an exception from decoding starts a server
	 * download with the raw name; a null result leaves the view unchanged.
	 */
	void opertateImg(ImageView mImageView, String thumbPicPath) {
		if (TextUtils.isEmpty(thumbPicPath)) {
			mImageView.setImageResource(R.drawable.coupon_default_list_pic);
		} else {
			String path;
			if (thumbPicPath.contains(ImageUtils.dir))
				path = thumbPicPath;
			else
				path = ImageUtils.dir + "/" + thumbPicPath;
			if (ChatDetailActivity.imagesCache.get(path) != null) {
				mImageView.setImageBitmap(ChatDetailActivity.imagesCache.get(path));
			} else {
				try {

					Bitmap bp = ImageUtils.decodeSampledBitmapFromFile(path, 200, 200);
					if (bp != null) {
						ChatDetailActivity.imagesCache.put(path, bp);
						mImageView.setImageBitmap(bp);
					}
				} catch (Exception e) {
					// Not available locally: download it from the file server
					Map<String, String> params = new HashMap<String, String>();
					params.put("operate", "GET");
					params.put("request_content", "download");
					params.put("file_name", thumbPicPath);
					System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));
					Drawable defaultDraw = mContext.getResources().getDrawable(R.drawable.coupon_default_list_pic);
					// The GetBitmapTask constructor receives the target view, the default drawable
					// and the download parameters; no further call is made on it here.
					new GetBitmapTask(mContext, mImageView, defaultDraw, params,thumbPicPath);

				}

			}
		}
	}

	/**
	 * Requests the technician's merchant info with a signed parameter map. onPostExecute runs on
	 * the UI thread: code "0" replaces ChatDetailActivity.merchartCache and posts what=3 with the
	 * holder, "90002" opens LoginActivity, and any other code shows the server message.
	 */
	public void getMerchantInfo(final ViewHolder holder) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_merchant_basic_info");
				param.put("merchant_id", MApplication.getInstance().getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));

				return URLClientUtil.AccessWebUtil(param, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getTechnicianId());
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					// getString throws JSONException when "message" is absent, so such a response
					// is handled by the catch before the code is checked.
					jsonObject.getString("message");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						System.out.println(resultData);

						MerchartBasicInfo storeInfo = MerchartBasicService.JsonToMerchart(resultData);
						
						if (ChatDetailActivity.merchartCache == null)
							ChatDetailActivity.merchartCache = new MerchartBasicInfo();

						ChatDetailActivity.merchartCache = storeInfo;
						Message msg = new Message();
						msg.obj = holder;
						msg.what = 3;
						mHandler.sendMessage(msg);

					} else if (code.equals("90002")) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						BaseUtil.showToast(mContext, jsonObject.getString("message"));
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * Works like getMerchantInfo but for one coupon id. The parsed coupon is stored in
	 * couponsCache under its getCouponId and what=2 is posted. Every exception, including a parse
	 * failure, is swallowed without logging.
	 */
	private void loadCoupon(final ViewHolder holder, final String coupon_id) {
		// Cleared first so that, if the load fails, the handler finds null and skips the update.
		couponDetail = null;

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_coupon_info");
				param.put("coupon_id", coupon_id);
				param.put("sign", StringUtil.getSignString(param, coupon_id));

				return URLClientUtil.AccessWebUtil(param, Constant.CouponServerUrl + "/" + coupon_id);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");

					if (code.equals("0")) {
						couponDetail = new CouponDetail();
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						System.out.println(resultData);

						couponDetail = CouponService.jsonToCoupenDetail(resultData);

						ChatDetailActivity.couponsCache.put(couponDetail.getCouponId(), couponDetail);
						Message msg = new Message();
						msg.obj = holder;
						msg.what = 2;
						mHandler.sendMessage(msg);

					} else if (code.equals("90002")) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						BaseUtil.showToast(mContext, jsonObject.getString("message"));
					}

				} catch (Exception e) {

				}

			}
		}.execute();
	}

	/**
	 * Holds the views looked up once per inflated row. Both layouts use the same ids, so one
	 * holder type serves both view types.
	 */
	class ViewHolder {

		TextView timeTextView;
		TextView msgContentTxt;
		ImageView headImg;

		ImageView img_content;

		LinearLayout ll_content;
		LinearLayout ll_file;
		TextView tv_file_name, tv_file_subname;
		ImageView iv_file_icon;

		private ImageView wLoading;

		private ImageView nosend;

		AnimationDrawable loadingAnimation;
		LinearLayout ll_Loading;

	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the adapter. what=2 fills a coupon card from couponDetail and what=3 fills a booking card
	 * from merchartCache.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ViewHolder holder = (ViewHolder) msg.obj;
			if (msg.what == 2) {

				if (couponDetail != null){
					holder.tv_file_name.setText("[优惠券]" + couponDetail.getCouponName());
					holder.tv_file_subname.setText(couponDetail.getSubTitle());
					// Only the first coupon image is shown, and only when the set is non-empty.
					if (couponDetail.getCouponImageSet().size() != 0)
						opertateImg(holder.iv_file_icon, couponDetail.getCouponImageSet().get(0).getImageName());
				}
			}else if (msg.what == 3){
				if(ChatDetailActivity.merchartCache!=null){
					holder.tv_file_name.setText("[服务预约]" + ChatDetailActivity.merchartCache.getPlaceName());
					holder.tv_file_subname.setText(ChatDetailActivity.merchartCache.getBusinessItemName());
					// An empty name makes opertateImg show the default picture.
					opertateImg(holder.iv_file_icon,"");
				}
			}
		}
	};

}
