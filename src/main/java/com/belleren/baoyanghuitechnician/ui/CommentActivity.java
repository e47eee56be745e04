/*
 * Loads the first page of ten comments for the logged-in technician with one signed POST and shows
 * them in a ListView. The request fields are built twice, once as body parameters and once in a
 * map from which the sign is computed, so the two sets have to be kept identical. A loading dialog
 * covers the request, reply code 0 fills the list, code 90002 opens the login screen, and any
 * other code or a parse error shows a toast.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.Comment;
import com.belleren.baoyanghuitechnician.ui.adapter.CommentAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 评价.
 */
@ContentView(R.layout.activity_comment_list)
public class CommentActivity extends BaseActivity {
	
	@ViewInject(R.id.comment_list)
	private ListView listView;

	@OnClick(R.id.back_ll)
	public void back(View view){
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Only page 1 with size 10 is ever requested; there is no paging beyond it.
		loadListView(10, 1);		
	}
	
	
	/**
	 * Replaces the adapter outright with the parsed comments.
	 */
	private void loadListView(List<Comment> cs){
		listView.setAdapter(new CommentAdapter(this, cs));
	}
	
	/**
	 * Sends one request and shows the reply in the list through the overload above.
	 */
	private void loadListView(int pageSize, int current_page_num){
		String technician_id = MApplication.getInstance().getTechnicianId();
		// This map is used only to compute the signature. Each entry must match a body parameter
		// below, or the sign will not match what is sent.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_technician_comments");
		param.put("page_size", pageSize+"");
		param.put("current_page_num", current_page_num+"");
		param.put("technician_id", technician_id);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("operate", "GET");
		params.addBodyParameter("request_content", "get_technician_comments");
		params.addBodyParameter("page_size", pageSize+"");
		params.addBodyParameter("current_page_num", current_page_num+"");
		params.addBodyParameter("technician_id", technician_id);
		// The sign is added after the signature is computed, so it is not one of the signed
		// fields.
		params.addBodyParameter("sign", StringUtil.getSignString(param, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CommentsServerUrl, params,
				new RequestCallBack<String>() {
					// Created in onStart and dismissed on failure and on every reply.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog=new LoadingDialog(CommentActivity.this,R.style.dialogNeed,"加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("--------------get technician  comment", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");

							// Any code but "0" leaves the list as it was.
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								List<Comment>  cs = Comment.JsonToComment(resultData);
								loadListView(cs);
							}else{
								// Code 90002 opens LoginActivity; any other code shows the
								// server's message as a toast.
								if (code.equals("90002")) {
									CommentActivity.this.startActivity(new Intent(CommentActivity.this,
											LoginActivity.class));
								} else {
									BaseUtil.showToast(CommentActivity.this,
											jsonObject.getString("message"));
								}
							}
							myDialog.dismiss();
						}catch (Exception e) {
							showMsg("请求失败，请稍后重试");
							myDialog.dismiss();
						}
					}
				});
	}

	private void showMsg(String msg){
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}
}
