/*
 * Runs a settings screen that swaps between the settings layout and a feedback form inside one
 * activity, with isFeedBack recording which one is showing. Every return to the settings layout
 * calls initView again, which rebinds the rows and their listeners. Picking feedback swaps in the
 * form and wires its text watcher and its back and send buttons. The contact row fetches a service
 * account from the server and opens a chat screen for it, and the version row runs an update
 * check.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.VisionCheck;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Limit in the weighted units from calculateLength, where ASCII characters count half, so 400
	 * such characters or 200 others fit.
	 */
	private static final int MAX_COUNT = 200;


	private RelativeLayout mFeedBack;
	private RelativeLayout mRating;

	private RelativeLayout mVersion;

	private RelativeLayout mAbout;
	//联系客服
	private RelativeLayout mContact;

	private TextView mTvVersion;
	private TextView leftCountText = null;
	private EditText mFeedBackEdit = null;
	/**
	 * True only while the feedback layout is showing; onKeyDown reads it to decide whether back
	 * restores settings or goes to the default handling.
	 */
	private boolean isFeedBack;
	URLClientUtil clientUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private RelativeLayout rl_contact;
	/**
	 * Must run after each setContentView(R.layout.activity_setting), since that replaces the view
	 * tree and the old row references would point at discarded views.
	 */
	private void initView() {
		// 隐藏header
		findViewById(R.id.set_back_ll).setVisibility(View.GONE);
		mFeedBack = (RelativeLayout) findViewById(R.id.rl_feedback);
		mRating = (RelativeLayout) findViewById(R.id.rl_give_rating);
		mVersion = (RelativeLayout) findViewById(R.id.rl_version);
		mAbout = (RelativeLayout) findViewById(R.id.rl_about);
		mContact=(RelativeLayout)findViewById(R.id.rl_contact);


		mTvVersion = (TextView) findViewById(R.id.tv_version);
		rl_contact=(RelativeLayout) findViewById(R.id.rl_contact);

		// If the version lookup fails, the exception is swallowed and the version text keeps its
		// layout default.
		try {
			mTvVersion.setText("V " + getVersionName());
		} catch (Exception e) {
		}

		mAbout.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		clientUtil=new URLClientUtil();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back_ll:
			finish();
			break;
		case R.id.rl_feedback:
			// The settings views are dropped here, so the lookups below find views of the feedback
			// layout only.
			setContentView(R.layout.layout_feedback);
			isFeedBack = true;
			mFeedBackEdit = (EditText) findViewById(R.id.et_feedback);
			mFeedBackEdit.addTextChangedListener(mTextWatcher);
			// Places the cursor after any existing text.
			mFeedBackEdit.setSelection(mFeedBackEdit.length());

			leftCountText = (TextView) findViewById(R.id.tv_feedbacak);
			feedBackOncLick();

			break;
		case R.id.rl_about:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case R.id.rl_version:
			new VisionCheck(SettingActivity.this).checkVision(true);
			break;
			case R.id.rl_contact:
				toCustomerService();
			break;
		default:
			break;
		}
	}
	//联系客服
	private void toCustomerService()
	{
		// The sign is computed from the entries already in the map, so it has to be added last.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_service_account");
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(SettingActivity.this, param, Constant.CommonsUrl, true, true, new  URLClientUtil.InitViewListener()
		{
			@Override
			public void initView(boolean httpSuccess, Object... params) {
				// On a failed request nothing happens; a missing key in the reply throws inside
				// the try and no chat opens.
				if(httpSuccess)
				{
					JSONObject jsonObject= (JSONObject) params[0];

					try {
						String serviceAccount=jsonObject.getString("serviceAccount");
						String accountType=jsonObject.getString("accountType");
						String placeName=jsonObject.getString("placeName");
						Intent intent=new Intent(SettingActivity.this, ChatDetailActivity.class);
						intent.putExtra("serviceAccount",serviceAccount);
						intent.putExtra("accountType",accountType);
						intent.putExtra("placeName",placeName);
						intent.putExtra("fromFlag","ActivitySet");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}
	private void feedBackOncLick() {
		findViewById(R.id.feedback_back_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setContentView(R.layout.activity_setting);
				isFeedBack = false;
				initView();
			}
		});

		findViewById(R.id.tv_feedback_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In feedback mode back restores the settings layout and the event is consumed by
		// returning false without calling super; other keys also return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isFeedBack) {
				setContentView(R.layout.activity_setting);
				isFeedBack = false;
				initView();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	private void sendFeedBack() {
		// Empty input shows a prompt and sends nothing.
		if (mFeedBackEdit.getText() == null || mFeedBackEdit.getText().length() == 0) {
			showMsg("请填写内容");
		} else {
			// The text is read on the main thread before the task starts, because doInBackground
			// must not touch the view.
			final String feedback = mFeedBackEdit.getText().toString();
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> param = new HashMap<String, String>();

					param.put("operate", "POST");
					param.put("request_content", "add_feedback");
					param.put("feedback", feedback);
					param.put("usercode", MApplication.getInstance().getUserCode());
					param.put("customer_id", MApplication.getInstance().getLoginUserId());
					param.put("sign", StringUtil.getSignString(param, ""));
					// The blocking request runs off the main thread; its string reply goes to
					// onPostExecute.
					return URLClientUtil.AccessWebUtil(param, Constant.FeedBackUrl);
				}

				protected void onPostExecute(String resultStr) {
					try {
						// A reply that is not a JSON object with a code field lands in the catch
						// and shows the generic failure message.
						JSONObject jsonObject = new JSONObject(resultStr);
						String code = jsonObject.getString("code");

						if (code.equals("0")) { // 请求返回成功
							showMsg("反馈成功！");
							setContentView(R.layout.activity_setting);
							isFeedBack = false;
							initView();
						} else if (code.equals("90002")) {
							startActivity(new Intent(SettingActivity.this, LoginActivity.class));
						} else {
							BaseUtil.showToast(SettingActivity.this, jsonObject.getString("message"));
						}
					} catch (Exception e) {
						showMsg("initData请求失败，请稍后重试");
						e.printStackTrace();
					}
				};
			}.execute();
		}
	}


	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The listener is removed while trimming so that s.delete does not call this method
			// again recursively. Characters just before the cursor are deleted one at a time until
			// the weighted length is at most 200: with 398 ASCII characters (199) and two Chinese
			// characters typed at the end (201), one Chinese character is deleted, leaving 200.
			editStart = mFeedBackEdit.getSelectionStart();
			editEnd = mFeedBackEdit.getSelectionEnd();
			mFeedBackEdit.removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mFeedBackEdit.setSelection(editStart);
			mFeedBackEdit.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	/**
	 * 计算输入内容的字数，一个汉字=两个英文字母，一个中文标点=两个英文标点 注意：该函数的不适用于对单个字符进行计算，因为单个字符四舍五入后的结果不符合要求
	 */
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 add 0.5 and every other character adds 1, then the sum is
		// rounded half up: "ab中" gives 2 and "abc" gives 1.5, which rounds to 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}
	
	private void setLeftCount() {
		// Shows the remaining units, 200 minus the weighted length, which the trimming keeps from
		// going below zero.
		leftCountText.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}
	
	private long getInputCount() {
		return calculateLength(mFeedBackEdit.getText().toString());
	}
	
	
	
	
	/**
	 * Throws if the package lookup fails; initView catches that.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加任何标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
}
