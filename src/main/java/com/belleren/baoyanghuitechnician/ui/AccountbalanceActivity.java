/*
 * Shows the store balance and a paged list of balance changes, fetched from the financial server.
 * loadData runs the request in an AsyncTask and calls the server with signed parameters. On the UI
 * thread it either appends the page to datalist and rebinds the adapter, sends the user to login,
 * or shows the server message. Paging works through total, mPageNum and HasFootView: each
 * successful reply advances the page number while fewer rows than total are held, and the
 * XListView footer's auto-load calls onLoadMore for the next page.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.AccountBalanceInfo;
import com.belleren.baoyanghuitechnician.service.AccounBalanceService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
 * 功能描述:账户余额
 */
public class AccountbalanceActivity extends Activity implements XListView.IXListViewListener{
	private TextView mWithdrawal,mAccountBalance;
	private LinearLayout mBack;
	private XListView mAccountChange;
	private AccountAdapter mAccountAdapter;
	private int total;
	/**
	 * This value is only advanced by HasFootView after a successful reply, so onLoadMore asks for
	 * the page after the last one received.
	 */
	private int mPageNum = 1;
	private int mPageSize = 20;
	private List<AccountBalanceInfo> datalist;
	/**
	 * Stays null until a reply is processed, and it is passed as-is to the withdrawal screen.
	 */
	private  String totalCash;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountbalance_activity);
		datalist = new ArrayList<AccountBalanceInfo>();
		initView();
		loadData( mPageNum);
		
	}
	//加载数据
		private void loadData(final int pageNum) {
			new AsyncTask<Void, Void, String>() {
				private LoadingDialog loadingDialog;
				protected void onPreExecute() {
					loadingDialog = new LoadingDialog(AccountbalanceActivity.this,
							R.style.dialogNeed, "读取中...");
					loadingDialog.show();
					super.onPreExecute();
				}
				@Override
				protected String doInBackground(Void... params) {
					// 商家余额
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("operate", "GET");
					param.put("request_content", "get_my_store_details");
					param.put("usercode",MApplication.getInstance().getUserCode() );
					param.put("current_page_num", pageNum + "");
					param.put("merchant_id", MApplication.getInstance().getTechnicianId());
					param.put("page_size", mPageSize + "");
					// The signature is computed over the parameters before "sign" itself is added,
					// so it has to stay after every other put.
					String sign = StringUtil.getSignString(param, "");
					param.put("sign", sign);
					String resultStr = URLClientUtil.AccessWebUtil(param,Constant.FinancialServerUrl);
					return resultStr;
				}
				protected void onPostExecute(String resultStr) {
					Log.d("----------------", resultStr + "");
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						String code = jsonObject.getString("code");
						// "0" means success and "90002" opens the login screen. Any other code
						// shows the server's message.
						if (code.equals("0")) {
							JSONObject resultData = jsonObject.getJSONObject("resultData");
							//商家余额
							totalCash = resultData.getString("storeBalance");
							total = resultData.getInt("total");
							// The first page replaces the empty list with the parsed rows, and
							// later pages are appended. setAdapter is then given the current
							// datalist.
							if(datalist.size()==0){
								datalist = AccounBalanceService.JsonToAccount(resultData);
							}else{
								datalist.addAll(AccounBalanceService.JsonToAccount(resultData));
							}
							setAdapter(datalist);
							mAccountAdapter.notifyDataSetChanged();
							mAccountChange.stopLoadMore();
							// HasFootView both decides whether the footer stays enabled and
							// increments mPageNum. For example, with total 45 and 20 rows held,
							// the page goes to 2. Once 45 rows are held, it returns false and the
							// footer is disabled.
							mAccountChange.setPullLoadEnable(HasFootView());
							mAccountBalance.setText(totalCash);
							System.out.println( resultData);
							
						}else if (code.equals("90002"))
						{
							startActivity(new Intent(AccountbalanceActivity.this,LoginActivity.class));
						} else {
							String message = jsonObject.getString("message");
							showMsg( message);
						}
						// Every reply ends the load-more state, so a failed page can be asked for again.
						mAccountChange.stopLoadMore();
						loadingDialog.dismiss();	
					} catch (Exception e) {
						mAccountChange.stopLoadMore();
						loadingDialog.dismiss();
						// On any parse failure, including a null response string, the balance
						// shows "0", and that value is what the withdrawal button forwards.
						totalCash = "0";
						mAccountBalance.setText(totalCash);
						
						
					}

				}

			}.execute();
		}
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.account_balance_back_ll);
		mWithdrawal = (TextView) findViewById(R.id.tv_withdrawal);
		mAccountBalance = (TextView)findViewById(R.id.tv_account_balance);
		mAccountChange = (XListView) findViewById(R.id.lv_account_balance);
		// Pull-to-refresh is turned off, which is why onRefresh is left empty. Only load-more
		// through the footer requests further pages.
		mAccountChange.setPullRefreshEnable(false);
		mAccountChange.setXListViewListener(this); 
		// Auto-load lets the list call onLoadMore by itself when the footer is reached.
		mAccountChange.setAutoLoadEnable(true);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountbalanceActivity.this.finish();
			}
		});
		mWithdrawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AccountbalanceActivity.this, GetMyGoldActivity.class);
				i.putExtra("total_cash", totalCash);
				startActivity(i);
			}
		});
		
	}

	@Override
	public void onRefresh() {
		
	}
	/**
	 * This has a side effect: a true result moves mPageNum forward. Calling it more than once per
	 * reply would skip pages.
	 */
	private boolean HasFootView() {
		boolean hasFootView = (datalist.size() < total);
		if(hasFootView) mPageNum++;
		return hasFootView;
	}

	@Override
	public void onLoadMore() {
		loadData( mPageNum);
	}
	//资金变化
		private void setAdapter(List<AccountBalanceInfo> list) {
			// The adapter is created and attached only once. Later pages just swap in the list and
			// notify.
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(this);
				mAccountAdapter.setDataList(list);
				mAccountChange.setAdapter(mAccountAdapter);
				mAccountAdapter.notifyDataSetChanged();
			} else {
				mAccountAdapter.setDataList(list);
				mAccountAdapter.notifyDataSetChanged();
			}
		}
		// 消息提示
		private void showMsg(String msg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

}
