/*
 * Shows one coupon code passed in the launching Intent, lets the user edit its note, and posts
 * that note to the server. xUtils injects the views and the back-button handler. initView fills
 * the fields from the serialized extra and keeps it in mCodeInfo, which onClick later reads.
 * onClick sends taps on the time field to a picker dialog and taps on the save layout to save.
 * save sends a POST to Constant.DiscountCodeUrl plus the coupon id and reports the server's result
 * code with toasts.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponCodeInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_code_detail)
public class CouponCodeDetailActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.code_edit)
	private EditText mCodeEdit;
	@ViewInject(R.id.time_edit)
	private EditText mTimeEdit;
	@ViewInject(R.id.statu_txt)
	private EditText mStatuEdit;
	@ViewInject(R.id.note_edit)
	private EditText mNoteEdit;
	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;

	/**
	 * Stays null when the Intent has no "coupon_code" extra. In that case the fields stay empty
	 * and editable, and tapping save does nothing.
	 */
	private CouponCodeInfo mCodeInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because the @ViewInject fields are null until injection fills
		// them.
		ViewUtils.inject(this);
		
		initView();
	}

	private void initView(){
		mSaveLayout.setVisibility(View.VISIBLE);
		mSaveLayout.setOnClickListener(this);
		((TextView)findViewById(R.id.title1_txt)).setText("优惠码详情");
		mCodeInfo = (CouponCodeInfo) getIntent().getSerializableExtra("coupon_code");
		if(mCodeInfo != null){
			mCodeEdit.setText(mCodeInfo.getVerifyCode());
			mNoteEdit.setText(mCodeInfo.getNote());
			mTimeEdit.setText(mCodeInfo.getExpiredAt());
			String statu;
			// Only status 0 gets the first label; any other value, such as 1 or -1, shows the
			// second.
			if(mCodeInfo.getStatus() == 0){
				statu = "未使用";
			}else{
				statu = "已使用";
			}
			mStatuEdit.setText(statu);
			// Only the note field stays enabled, so it is the only value the user can change
			// before saving.
			mCodeEdit.setEnabled(false);
			mStatuEdit.setEnabled(false);
			mTimeEdit.setEnabled(false);
		}
		mTimeEdit.setOnClickListener(this);
	}
	@OnClick(R.id.back_layout)
	public void back(View v){		
		finish();
	}
	private void save(CouponCodeInfo info){
		HttpUtils http = new HttpUtils();
	 	 http.send(HttpRequest.HttpMethod.POST, 
	 			 Constant.DiscountCodeUrl+"/"+info.getId(), 
    		 CouponCodeInfo.getApiParamsOfSaveNote(info),
	         new RequestCallBack<String>() {
	         // Created in onStart, which the callback runs before onFailure or onSuccess, so their
	         // dismiss calls find it set.
	         LoadingDialog loadingDialog;
	         @Override
	         public void onStart() {
	             super.onStart();
	             loadingDialog = new LoadingDialog(CouponCodeDetailActivity.this, R.style.dialogNeed, "获取中...");
	             loadingDialog.show();
	         }
	
	         @Override
	         public void onFailure(HttpException arg0, String arg1) {
	         	loadingDialog.dismiss();
	         	BaseUtil.showToast(CouponCodeDetailActivity.this, "网络断开,请检查网络");
	         }
	
	         @Override
	         public void onSuccess(ResponseInfo<String> responseInfo) {
	         	Log.d("----------------save note", responseInfo.result);
				 try {
		             JSONObject obj = new JSONObject(responseInfo.result);
		             // getString throws if "code" is missing or null. The catch block then only
		             // logs the error and closes the dialog, without showing a toast.
		             String code = obj.getString("code");
		             // The returned value is discarded; the call's only effect is to throw when
		             // "message" is absent, which skips every toast.
		             obj.getString("message");
		             // Code "0" means saved, and "90002" opens LoginActivity without finishing
		             // this screen. Any other code shows the server's message text.
		             if(code.equals("0")) {
		                     BaseUtil.showToast(CouponCodeDetailActivity.this,"保存成功");
		             } else if(code.equals("90002")) {
		            	 startActivity(new Intent(CouponCodeDetailActivity.this, LoginActivity.class));
		             } else {
		               BaseUtil.showToast(CouponCodeDetailActivity.this, obj.getString("message"));
		             }
		             loadingDialog.dismiss();
	            } catch (Exception e) {
	            	Log.d("---------", e.toString());
	                 loadingDialog.dismiss();
	            }
	         }
		});
	}
	@Override
	public void onClick(View v) {
		// Compares by reference against the injected views to find which listener registration
		// fired.
		if(v == mTimeEdit){
			BaseUtil.showTimeDialog(this, mTimeEdit, true);
		}else if(v == mSaveLayout && mCodeInfo != null){
			// Copies the note text into mCodeInfo first so the request carries the edited text.
			// Without a coupon code there is nothing to save.
			mCodeInfo.setNote(mNoteEdit.getText().toString());
			save(mCodeInfo);
		}
	}
}
