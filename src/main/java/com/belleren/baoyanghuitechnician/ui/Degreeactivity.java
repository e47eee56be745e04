/*
 * Shows a list of technician levels fetched from the server and returns the tapped one to the
 * caller. requestData runs a signed request on a background thread. Back on the UI thread it
 * parses the reply, appends the levels to degree, and hands that same list to DegreeAdapter
 * through setAdapter. Because the adapter holds the same list reference, a row's position maps
 * directly to the entry read in the click handler. The handler puts the level name and id into the
 * result Intent with result code 20 and closes the screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.DegreeInfo;
import com.belleren.baoyanghuitechnician.service.DegreeService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_degree)
public class Degreeactivity extends Activity{
	@ViewInject(R.id.degree_list)
	private ListView degreeList;
	private DegreeAdapter degreeAdapter;
	/**
	 * Shared by reference with the adapter's dataList. Each successful response is appended with
	 * addAll, so entries accumulate rather than being replaced.
	 */
	private List<DegreeInfo> degree;
	private  LoadingDialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		degreeList.setAdapter(degreeAdapter);
		degree = new ArrayList<DegreeInfo>();
		requestData();
		degreeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// The caller gets the level name under "degree" and its id under "degreeId", both
				// read from the row that was tapped.
				data.putExtra("degree", degree.get(position).getLevelName());
				data.putExtra("degreeId", degree.get(position).getTechLevelId());
				System.out.println("degree========="+degree.get(position).getLevelName());
				System.out.println("degreeId====="+degree.get(position).getTechLevelId());
				setResult(20, data);
				finish();
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		// The dialog is shown before the task starts and dismissed on every path of onPostExecute,
		// including the catch.
		myDialog = new LoadingDialog(Degreeactivity.this, R.style.dialogNeed,
				"加载中...");
		myDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_technician_levels");
				param.put("current_page_num", "1");
				param.put("page_size", "20");
				// The sign is built from the map as it stands here, so it is added after the other
				// four parameters.
				param.put("sign", StringUtil.getSignString(param, ""));
				
				// Runs off the UI thread; the returned string is passed as is to onPostExecute.
				return URLClientUtil.AccessWebUtil(param,
						Constant.TechnicianLevelsUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				System.out.println("resultStr======="+resultStr);
				try {
					// A reply that isn't JSON, or that lacks code or message, throws into the
					// catch, which shows the network-error toast.
					JSONObject jsonObject = new JSONObject(resultStr);
					
					
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// Only code "0" fills the list; "90002" opens the login screen, and any other
					// code shows the server's message as a toast.
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						System.out.println(resultData);
						if (degree == null) {
							degree = DegreeService.JsonToDegreeInfo(resultData);
						} else {
							degree.addAll(DegreeService.JsonToDegreeInfo(resultData));
						}
					
						setAdapter(degree);
						degreeAdapter.notifyDataSetChanged();
						myDialog.cancel();
						myDialog.dismiss();
					} else if (code.equals("90002")) {
						// 未登录
						startActivity(new Intent(Degreeactivity.this,
								LoginActivity.class));
					} else {
						BaseUtil.showToast(Degreeactivity.this, message);
					}
					myDialog.cancel();
					myDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					myDialog.cancel();
					myDialog.dismiss();
					BaseUtil.showToast(Degreeactivity.this, "网络异常，请稍后再试");
				}

			}
		}.execute();
	}

	/**
	 * Creates and attaches the adapter on the first call; later calls only swap in the list and
	 * refresh.
	 */
	private void setAdapter(List<DegreeInfo> list) {
		if (degreeAdapter == null) {
			degreeAdapter = new DegreeAdapter(this);
			degreeAdapter.setDataList(list);
			degreeList.setAdapter(degreeAdapter);
			degreeAdapter.notifyDataSetChanged();
		} else {
			degreeAdapter.setDataList(list);
			degreeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders each DegreeInfo as one row showing only its level name. getCount reads dataList, so
	 * setDataList must run before the list asks for rows.
	 */
	class DegreeAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context mContext;

		private List<DegreeInfo> dataList;

		public DegreeAdapter(Context context) {
			mContext = context;

			inflater = LayoutInflater.from(context);
		}

		public void setDataList(List<DegreeInfo> dataList) {
			this.dataList = dataList;
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is offered. Its TextView is cached in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.degree_item, null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(dataList.get(position).getLevelName());
			
			return convertView;
		}
		class ViewHolder {
			TextView textView;
		
		}
	}
}
