/*
 * Lets a logged-in user type feedback of limited weighted length and send it to the server. A
 * TextWatcher trims any edit that pushes calculateLength past MAX_COUNT and refreshes the
 * remaining-count label through setLeftCount. The send button runs sendFeedBack, which posts the
 * text with the user code and login id from MApplication on a background task. It reports the
 * reply as a toast or by opening the login screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private LinearLayout mBack;

	private static final int MAX_COUNT = 200; // 最大可输入个数

	private TextView leftCountText = null;
	private EditText mFeedBackEdit = null;

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mFeedBackEdit.getSelectionStart();
			editEnd = mFeedBackEdit.getSelectionEnd();
			// The watcher is removed while trimming so the deletions below don't re-enter
			// afterTextChanged, and it is re-added once the text fits.
			mFeedBackEdit.removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				// Each pass deletes the character before the cursor and moves the cursor back one,
				// until the weighted length is within the limit.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mFeedBackEdit.setSelection(editStart);
			mFeedBackEdit.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		mBack = (LinearLayout) findViewById(R.id.feedback_back_ll);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFeedBackEdit = (EditText) findViewById(R.id.et_feedback);
		mFeedBackEdit.addTextChangedListener(mTextWatcher);
		mFeedBackEdit.setSelection(mFeedBackEdit.length());
		leftCountText = (TextView) findViewById(R.id.tv_feedbacak);
		feedBackOncLick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 发送反馈
	 */
	private void sendFeedBack() {
		// Empty text is rejected before any request is made; text of only spaces passes this
		// check.
		if (TextUtils.isEmpty(mFeedBackEdit.getText().toString())) {
			showMsg("请填写内容");
		} else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("operate", "POST");
					param.put("request_content", "add_feedback");
					param.put("feedback", mFeedBackEdit.getText().toString());
					param.put("usercode", MApplication.getInstance()
							.getUserCode());
					param.put("customer_id", MApplication.getInstance()
							.getLoginUserId());
					// Added last so the sign is built from the other four parameters.
					param.put("sign", StringUtil.getSignString(param, ""));

					return URLClientUtil.AccessWebUtil(param,
							Constant.FeedBackUrl);
				}

				@Override
				protected void onPostExecute(String resultStr) {
					try {
						// A reply that isn't JSON, or that lacks code, throws into the catch,
						// which shows a retry toast.
						JSONObject jsonObject = new JSONObject(resultStr);

						String code = jsonObject.getString("code");

						if (code.equals("0")) {
							showMsg("反馈成功！");
						} else if (code.equals("90002")) {
							// 未登录
							startActivity(new Intent(FeedbackActivity.this,
									LoginActivity.class));
						} else {
							BaseUtil.showToast(FeedbackActivity.this, jsonObject.getString("message"));
						}
					} catch (Exception e) {
						showMsg("initData请求失败，请稍后重试");
						e.printStackTrace();
					}

				}
			}.execute();
		}

	}

	private void showMsg(String msg) {
		Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Weighs characters: codes 1 to 126 count half and all others count one, and the sum is
	 * rounded. For example, "ab中" is 0.5 + 0.5 + 1 = 2, and "abc" is 1.5, which rounds to 2. So
	 * MAX_COUNT 200 allows 400 ASCII characters or 200 Chinese ones.
	 */
	private long calculateLength(CharSequence c) {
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

	/**
	 * 刷新剩余输入字数
	 */
	private void setLeftCount() {
		// Shows MAX_COUNT minus the weighted length, e.g. 2 after typing 396 ASCII characters.
		leftCountText.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	/**
	 * 获取用户输入的内容字数
	 */
	private long getInputCount() {
		return calculateLength(mFeedBackEdit.getText().toString());
	}

	/**
	 * 初始化控件事件
	 */
	private void feedBackOncLick() {
		findViewById(R.id.tv_feedback_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendFeedBack();
					}
				});
	}

}
