/*
 * Shows one coupon's full details to a technician and lets them switch the coupon online or
 * offline. onCreate reads coupon_id and flag from the intent, binds the widgets, then loadData
 * sends three requests through URLClientUtil tagged 1, 2 and 3. Each response returns through
 * initView(boolean, Object...), which dispatches on the tag to initData (gallery, prices, item
 * rows), initCommet (rating stars) or initMerchant (merchant rows). The fields couponDetail,
 * comment, merchantList and total are filled by those responses before the render methods read
 * them, and the buy button's current label decides which toggle request onClick sends.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponDetail;
import com.belleren.baoyanghuitechnician.entity.CouponDetailSet;
import com.belleren.baoyanghuitechnician.entity.CouponImageSet;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo2;
import com.belleren.baoyanghuitechnician.service.CouponService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.MyGallery;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.ShareHelp;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil.InitViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_detail2)
public class CouponDetailActivity extends Activity implements
		OnClickListener,InitViewListener {
	private TextView title1_txt;
	private TextView coupon_detail_name, coupon_detail_subTitle,
			original_price_tv, discount_price_tv, expiration_time_tv,
			usable_period_tv, 
			order_note_tv, service_regulations_tv;
	private TextView package_price_tv, baoyh_price_tv;
	private Button buy_now_btn;
	MyGallery gallery;
	/**
	 * Null until response 1 is parsed; initData, ImageAdapter and share all read it.
	 */
	private CouponDetail couponDetail;
	/**
	 * Taken from the launching intent and sent with every request here, in the detail URL path and
	 * as a signature key.
	 */
	private String coupon_id;
	/**
	 * Expected to be "on" or "off"; it picks the first button label and is passed back unchanged
	 * in the update broadcast, even after toggles.
	 */
	private String flag;
	private LinearLayout Playout;
	private TextView merchant_placename;
	private TextView merchant_placename2;
	private TextView merchant_placename3;
	
	private LinearLayout suit_merchant;
	private LinearLayout suit_merchant2;
	private LinearLayout suit_merchant3;
	/**
	 * Merchant count reported by the server in response 3, which can exceed the page of entries
	 * held in merchantList.
	 */
	private int total;
	private RelativeLayout all_suit_merchant ;
	
	/**
	 * Replaced by the list parsed from response 3; initMerchant indexes into it by position.
	 */
	ArrayList<MerchantInfo2> merchantList = new ArrayList<MerchantInfo2>();
	private LoadingDialog myDialog;
	URLClientUtil clientUtil;
	
	/**
	 * Injected by ViewUtils; tapping it runs share.
	 */
	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;
	
	@OnClick(R.id.title_back_btn)
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which calls setVisibility on mSaveLayout, a field only this
		// injection sets.
		ViewUtils.inject(this);
		coupon_id = getIntent().getStringExtra("coupon_id");
		flag = getIntent().getStringExtra("flag");
		
		gallery = (MyGallery) this.findViewById(R.id.gallery);
		Playout = (LinearLayout) this.findViewById(R.id.pointer_layout);
		
		clientUtil = new URLClientUtil(this);
		// Widgets are bound before any request is sent, so each response handler finds its fields
		// already set.
		initView();
		loadData();
	}

	/**
	 * Callback for all three requests started in loadData; params[1] is the response body as a
	 * JSONObject, and calls with hasParam false are ignored.
	 */
	@Override
	public void initView(boolean hasParam, Object... params) {
		if (hasParam) {
			// what matches the last argument of each clientUtil.loadData call in loadData: 1 is the coupon
			// detail, 2 the comment summary, 3 the merchant list.
			int what = Integer.parseInt(params[0].toString());

			//请求json数据
			JSONObject data = (JSONObject) params[1];
			switch (what) {
			case 1:
				couponDetail = CouponService.jsonToCoupenDetail(data);
				initData();
				break;
			case 2:
				try {
					// An empty countList forces the average to "0", so initCommet fills no stars
					// and only the total count is shown.
					if(data.getJSONArray("countList").length() == 0){
						comment.put("avgLevel","0");
						comment.put("sumCommet", data.getString("sumCommet")+"");
					}else{
					comment.put("avgLevel",data.getString("avgLevel")+"");//平均等级
					comment.put("sumCommet", data.getString("sumCommet")+"");//评论总数
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				initCommet();
				break;
			case 3:
				try {
					// Both values are set before initMerchant runs; the switch there keys on total
					// while the row texts come from merchantList.
					merchantList = CouponService.jsonToMerchantList(data);
					total = data.getInt("total");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				initMerchant();
				break;
			}
		}
	}
	
	/**
	 * Each map gets its sign entry last, after the entries passed in with it; only the detail
	 * request passes coupon_id as the second signing argument, the other two pass "".
	 */
	private void loadData() {
		HashMap paramInfo = new HashMap();
		paramInfo.put("operate", "GET");
		paramInfo.put("request_content", "get_coupon_info");
		paramInfo.put("coupon_id", coupon_id);
		paramInfo.put("sign", StringUtil.getSignString(paramInfo, coupon_id));
		clientUtil.loadData(this, paramInfo, Constant.CouponServerUrl+"/"+coupon_id, true , true, 1);
		
		HashMap paramInfo2 = new HashMap();
		paramInfo2.put("operate", "GET");
		paramInfo2.put("request_content", "get_coupon_comments_level");
		paramInfo2.put("coupon_id", coupon_id);
		paramInfo2.put("sign", StringUtil.getSignString(paramInfo2, ""));
		clientUtil.loadData(this, paramInfo2, Constant.CommentsServerUrl, false , true, 2);
		
		HashMap paramInfo3 = new HashMap();
		paramInfo3.put("operate", "GET");
		paramInfo3.put("request_content", "get_merchant_places");
		paramInfo3.put("coupon_id", coupon_id);
		paramInfo3.put("current_page_num", "1");
		// Asks for the first page of five merchants, of which initMerchant shows at most three.
		paramInfo3.put("page_size", "5");
		paramInfo3.put("sign", StringUtil.getSignString(paramInfo3, ""));
		clientUtil.loadData(this, paramInfo3, Constant.MerchantsServerUrl, false , true, 3);
	}

	/**
	 * Sets up the title bar with the share icon, labels the buy button from flag and caches widget
	 * references; a flag other than "on" or "off" leaves the layout's own label, which onClick
	 * then matches to no request.
	 */
	private void initView() {
		mSaveLayout.setVisibility(View.VISIBLE);
		title1_txt = (TextView) findViewById(R.id.title1_txt);
		title1_txt.setText("优惠详情");
		
		findViewById(R.id.search_btn_img).setVisibility(View.VISIBLE);
		findViewById(R.id.search_btn_img).setBackgroundResource(R.drawable.share_icon);
		findViewById(R.id.top_save_btn).setVisibility(View.GONE);
		
		buy_now_btn = (Button) findViewById(R.id.buy_now_btn);
		if("on".equals(flag)){
			buy_now_btn.setText("优惠券下线");
		}else if("off".equals(flag)){
			buy_now_btn.setText("优惠券上线");
		}
		coupon_detail_name = (TextView) findViewById(R.id.coupon_detail_name);
		coupon_detail_subTitle = (TextView) findViewById(R.id.coupon_detail_subTitle);
		original_price_tv = (TextView) findViewById(R.id.original_price_tv);
		discount_price_tv = (TextView) findViewById(R.id.discount_price_tv);
		expiration_time_tv = (TextView) findViewById(R.id.expiration_time_tv);
		usable_period_tv = (TextView) findViewById(R.id.usable_period_tv);
		order_note_tv = (TextView) findViewById(R.id.order_note_tv);
		service_regulations_tv = (TextView) findViewById(R.id.service_regulations_tv);

		package_price_tv = (TextView) findViewById(R.id.package_price_tv);
		baoyh_price_tv = (TextView) findViewById(R.id.baoyh_price_tv);
		
		merchant_placename = (TextView) findViewById(R.id.merchant_placename);
		suit_merchant = (LinearLayout) findViewById(R.id.suit_merchant);
		merchant_placename2 = (TextView) findViewById(R.id.merchant_placename2);
		suit_merchant2 = (LinearLayout) findViewById(R.id.suit_merchant2);
		merchant_placename3 = (TextView) findViewById(R.id.merchant_placename3);
		suit_merchant3 = (LinearLayout) findViewById(R.id.suit_merchant3);
		all_suit_merchant = (RelativeLayout)findViewById(R.id.all_suit_merchant);
		
		Playout = (LinearLayout) this.findViewById(R.id.pointer_layout);
		
	}

	/**
	 * Written by response 2 with the keys avgLevel and sumCommet, then read by initCommet.
	 */
	Map<String, String> comment = new HashMap<String, String>();
	/**
	 * Whole stars come from the integer part of the average and a half star from any remainder:
	 * avgLevel 3.5 gives (int) 3, so stars 0 to 2 turn full, 3.5 - 3 = 0.5 > 0 so star 3 turns
	 * half, and star 4 keeps its layout image; 4.0 gives four full stars and no half star.
	 */
	private void initCommet(){
		//平均评价
		double avgLevel = Double.parseDouble(comment.get("avgLevel"));
		((TextView)findViewById(R.id.commet_avgLevel)).setText(comment.get("avgLevel"));
		((TextView)findViewById(R.id.commet_sum)).setText("(共"+comment.get("sumCommet")+"条评论)");
		
		//评价星星
		ImageView[] stars = new ImageView[5];
		int[] img_id = {R.id.comment_star1,R.id.comment_star2,R.id.comment_star3,R.id.comment_star4,R.id.comment_star5};
		for(int i = 0;i<img_id.length;i++){
			stars[i] = (ImageView)findViewById(img_id[i]);
		}
		for(int i = 0;i<(int)avgLevel;i++){
			stars[i].setImageResource(R.drawable.fullstar_icon);
		}
		if(avgLevel-(int)avgLevel>0){
			stars[(int)avgLevel].setImageResource(R.drawable.halfstar_icon);
		}
	}
	
	/**
	 * Row 1 gets the first merchant's name whenever the list has entries; rows 2 and 3 with their
	 * divider lines are made visible only by the cases below.
	 */
	private void initMerchant(){
		
		if(!merchantList.isEmpty()){
			merchant_placename.setText(merchantList.get(0).getPlaceName());
		}
		// total is the server's merchant count, not the list size. For up to 3 merchants their rows
		// are shown and the "all merchants" link is hidden. For more than 3, three rows are shown
		// and the link stays visible.
		switch (total) {
		case 0:
		case 1:
			//只有一家适用商家
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			suit_merchant2.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			break;
		case 3:
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			suit_merchant2.setVisibility(View.VISIBLE);
			suit_merchant3.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			merchant_placename3.setText(merchantList.get(2).getPlaceName());
			break;
		default:
			suit_merchant2.setVisibility(View.VISIBLE);
			suit_merchant3.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			findViewById(R.id.line_3).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			merchant_placename3.setText(merchantList.get(2).getPlaceName());
			break;
		}
	}

	/**
	 * Runs once the detail is parsed; the gallery is told how many images it holds, and
	 * ImageAdapter is created here because its constructor sizes and fills its views from
	 * couponDetail.
	 */
	private void initData() {
		gallery.setConfig(CouponDetailActivity.this, Playout,
				couponDetail.getCouponImageSet().size());
		gallery.setAdapter(new ImageAdapter(CouponDetailActivity.this));
		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position为你所点击图片
			}
		});
		
		// With a remaining count of "0" the button gets the disabled style and no click listener,
		// so the coupon cannot be toggled from this screen.
		if(couponDetail.getRemainCount().equals("0")){
			buy_now_btn.setBackgroundResource(R.drawable.common_btn_noclick_selector);
			buy_now_btn.setClickable(false);
		}else{
			buy_now_btn.setBackgroundResource(R.drawable.common_btn_selector);
			buy_now_btn.setClickable(true);
			buy_now_btn.setOnClickListener(this);
		}
		
		coupon_detail_name.setText(couponDetail.getCouponName());
		coupon_detail_subTitle.setText(couponDetail.getSubTitle());
		original_price_tv.setText("￥" + couponDetail.getOriginalPrice());
		original_price_tv.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG); // 添加中划线
		discount_price_tv.setText("￥" + couponDetail.getDiscountPrice());
		//优惠券有效时间
		if(couponDetail.getIsHolidayUsable() == 0){
			// Publish and expiration times are cut to their first ten characters with each '-'
			// turned into '.', joined by '-', then followed by the weekend and holiday note;
			// getIsHolidayUsable 0 selects the not-usable note.
			expiration_time_tv.setText(couponDetail.getPublicTime()
					.substring(0, 10).replace("-", ".")+"-"+couponDetail.getExpirationTime().substring(0, 10)
					.replace("-", ".")+"    (周末、法定节假日不可用)");
		}else{
			expiration_time_tv.setText(couponDetail.getPublicTime()
					.substring(0, 10).replace("-", ".")+"-"+couponDetail.getExpirationTime().substring(0, 10)
					.replace("-", ".")+"    (周末、法定节假日通用)");
		}
		
		usable_period_tv.setText(couponDetail.getUsablePeriod());
		order_note_tv.setText(couponDetail.getOrderNote());
		service_regulations_tv.setText(couponDetail.getServiceRegulations());
		
		// Each detail entry becomes an 80-pixel-high horizontal row in coupon_detail_item: content
		// and count share weight 2 each, the right-aligned total price weight 1, and a 1-pixel
		// dotted divider is appended after every row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 80);
		for (int i = 0; i < couponDetail.getCouponDetailSet().size(); i++) {
			LinearLayout tempLayout = new LinearLayout(this);
			tempLayout.setOrientation(LinearLayout.HORIZONTAL);
			tempLayout.setLayoutParams(layoutParams);
			tempLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			
			TextView txtContent = new TextView(this);
			LinearLayout.LayoutParams txtContentParm = new LinearLayout.LayoutParams(
					0,LayoutParams.WRAP_CONTENT, 2.0f);
			txtContent.setLayoutParams(txtContentParm);
			txtContent.setText(couponDetail.getCouponDetailSet().get(i).getContent());
			txtContent.setTextColor(getResources().getColor(R.color.black));
			
			tempLayout.addView(txtContent);//添加内容
			
			TextView txtCount = new TextView(this);
			LinearLayout.LayoutParams txtCountParm = new LinearLayout.LayoutParams(
					0,LayoutParams.WRAP_CONTENT, 2.0f);
			txtCount.setLayoutParams(txtCountParm);
			String unit = "";
			// A unit that is null or the literal text "null" is treated as absent, so only the
			// count is shown.
			if(couponDetail.getCouponDetailSet().get(i).getUnit() != null && 
					!"null".equals(couponDetail.getCouponDetailSet().get(i).getUnit()) ){
				unit = couponDetail.getCouponDetailSet().get(i).getUnit();
			}
			txtCount.setText(couponDetail.getCouponDetailSet().get(i).getCount()+unit);//单位
			txtCount.setTextColor(getResources().getColor(R.color.black));
			
			tempLayout.addView(txtCount);//添加内容
			
			TextView txtTotalPrice = new TextView(this);
			LinearLayout.LayoutParams txtTotalPriceParm = new LinearLayout.LayoutParams(
					0,LayoutParams.WRAP_CONTENT,1);
			txtTotalPrice.setLayoutParams(txtTotalPriceParm);
			txtTotalPrice.setGravity(Gravity.RIGHT);
			// The price text is parsed as a double and shown with two decimals, so "12.5" appears
			// as "￥12.50".
			txtTotalPrice.setText("￥" + String.format("%.2f",Double.valueOf(couponDetail.getCouponDetailSet().get(i).getTotalPrice())));
			txtTotalPrice.setTextColor(getResources().getColor(R.color.black));
			
			tempLayout.addView(txtTotalPrice);
			((LinearLayout) findViewById(R.id.coupon_detail_item))
					.addView(tempLayout);
			
			//添加虚线
			View view = new View(this);
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(viewParams);
			view.setBackgroundResource(R.drawable.dottedline_bk);
			((LinearLayout) findViewById(R.id.coupon_detail_item))
			.addView(view);
		}
		// The summary line repeats the original and discounted prices shown at the top.
		package_price_tv.setText("￥" + couponDetail.getOriginalPrice());
		baoyh_price_tv.setText("￥" + couponDetail.getDiscountPrice());
	}

	/**
	 * Builds one ImageView per coupon image up front in the constructor and starts each download
	 * at once; getView hands back the prebuilt view for a position and ignores convertView, so
	 * views are never recycled.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private ImageView[] imageViews = new ImageView[couponDetail.getCouponImageSet().size()];

		public ImageAdapter(Context c) {
			mContext = c;
			DisplayMetrics dm = new DisplayMetrics();  
		    getWindowManager().getDefaultDisplay().getMetrics(dm);  
		    // Screen width in pixels, sent as the width parameter of each download and used to
		    // scale the loaded picture.
		    screenWidth = dm.widthPixels;
			for (int i = 0; i < couponDetail.getCouponImageSet().size(); i++) {
				
				// imageViews根据couponImages.size()大小的不同决定其长度
				imageViews[i] = new ImageView(mContext);
				imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				Map<String, String> servicePackageImgParams = new HashMap<String, String>();
				servicePackageImgParams.put("operate", "GET");
				servicePackageImgParams.put("request_content", "download");
				servicePackageImgParams.put("file_name", couponDetail
						.getCouponImageSet().get(i).getImageName());
				servicePackageImgParams.put("width", screenWidth+"");
				// Placeholder shown behind the image until the download completes.
				imageViews[i].setBackgroundResource(R.drawable.coupon_default_detail_pic);
				ImageLoader.getInstance().displayImage(Constant.FilesServerUrl+"?"+GetBitmapTask.getStringParams(servicePackageImgParams), imageViews[i],
						BitmapHelp.getDisplayImageOptions(mContext, false, R.drawable.coupon_default_list_pic), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {						
					}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						//按比例调整图片大小
						( (ImageView) view).setScaleType(ImageView.ScaleType.MATRIX);  
					    float iv_h = mContext.getResources().getDimensionPixelSize(R.dimen.galary_height);  
					     
					    float iv_w = screenWidth;  
					    float d_h = ((ImageView) view).getDrawable().getIntrinsicHeight();  
					    float d_w = ((ImageView) view).getDrawable().getIntrinsicWidth();  
					    Log.e("test", "iv height:"+iv_h);
					    Log.e("test", "iv width:"+iv_w);
					    Log.e("test", "image height:"+d_h);
					    Log.e("test", "image width:"+d_w);
					    Matrix matrix = new Matrix();  
					    matrix.preTranslate( - d_w / 2, - d_h / 2);  
					    matrix.postScale(iv_w / d_w, iv_w / d_w);  
					    matrix.postTranslate(iv_w / 2, iv_h / 2);  
					    ((ImageView) view).setImageMatrix(matrix);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				} );
			}
			
		}

		/**
		 * Context handed to the constructor and used for new views, display options and the
		 * gallery height dimension.
		 */
		private Context mContext;
		int screenWidth;

		/**
		 * Matches the number of prebuilt views, so every position getView receives has a view.
		 */
		public int getCount() {
			return couponDetail.getCouponImageSet().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return imageViews[position];
		}
	}

	@OnClick(R.id.save_layout)
	public void share(View v) {
		// Sharing uses the first coupon image as the picture; before the detail has arrived there
		// is nothing to share.
		if(couponDetail == null){
			return;
		}
		// Takes the first coupon image as the shared picture, so the image set needs at least one
		// entry.
		Map<String, String> servicePackageImgParams = new HashMap<String, String>();
		servicePackageImgParams.put("operate", "GET");
		servicePackageImgParams.put("request_content", "download");
		servicePackageImgParams.put("file_name", couponDetail
				.getCouponImageSet().get(0).getImageName());
		// Share text joins the coupon name, subtitle and the detail page URL from the server.
		String content = "我在示例车服发现一张不错的优惠券："
				+ couponDetail.getCouponName() + " "
				+ couponDetail.getSubTitle()
				+" ；查看详情:" + couponDetail.getShareUrl();
		ShareHelp.getShareHelp().share(this, content,Constant.FilesServerUrl+"?"+GetBitmapTask.getStringParams(servicePackageImgParams));
	}
	
	/**
	 * Chooses the request from the button's current label rather than from flag, so after a
	 * successful toggle the next tap sends the opposite request.
	 */
	@Override
	public void onClick(View v) {
		if(v == buy_now_btn){
			if(buy_now_btn.getText().equals("优惠券上线")){
				operateCoupon("coupon_online");
			}else if(buy_now_btn.getText().equals("优惠券下线")){
				operateCoupon("coupon_offline");
			}
		}
	}
	
	/**
	 * Sends a PUT for this coupon with the logged-in user code and technician id; the listener
	 * flips the label and shows a toast whenever it is called, without reading params.
	 */
	private void operateCoupon(final String request_content){
		HashMap paramInfo = new HashMap();
		paramInfo.put("operate", "PUT");
		paramInfo.put("request_content", request_content);
		paramInfo.put("coupon_id", coupon_id);
		paramInfo.put("usercode", MApplication.getInstance().getUserCode());
		paramInfo.put("merchant_id", MApplication.getInstance().getTechnicianId());
		paramInfo.put("sign", StringUtil.getSignString(paramInfo, coupon_id));
		clientUtil.loadData(this, paramInfo, Constant.CouponServerUrl+"/"+coupon_id, true , true, new InitViewListener(){

			@Override
			public void initView(boolean hasParam, Object... params) {
				if(request_content.equals("coupon_online")){
					buy_now_btn.setText("优惠券下线");
					BaseUtil.showToast(CouponDetailActivity.this, "优惠券上线成功");
				}else{
					buy_now_btn.setText("优惠券上线");
					BaseUtil.showToast(CouponDetailActivity.this, "优惠券下线成功");
				}
				// Tells the coupon list screen to refresh if its broadcast manager exists, passing
				// the flag this screen was opened with.
				if(CouponActivity.mLocalBroadcastManager != null){
					//通知上一个页面
					Intent intent = new Intent(CouponActivity.Update_CouponList);
					intent.putExtra("flag",flag);
					CouponActivity.mLocalBroadcastManager.sendBroadcast(intent);
				}
			}
			
		});
	}
	
	/**
	 * Opens the full comment list for this coupon.
	 */
	@OnClick(R.id.comment_layout)
	public void comment(View v){
		Intent intent = new Intent(this,CommentActivity.class);
		intent.putExtra("couponId", coupon_id);
		startActivity(intent);
	}
	
	/**
	 * The link it handles is hidden by initMerchant whenever total is 3 or less.
	 */
	@OnClick(R.id.all_suit_merchant)
	private void suitMerchant(View v){
		Intent intent = new Intent(this,SuitMerchantActivity.class);
		intent.putExtra("couponId", coupon_id);
		startActivity(intent);
	}

	/**
	 * Both lifecycle overrides only call through to the superclass.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();  
    }
     
	@Override
	protected void onResume() {
		super.onResume();
	}
}
