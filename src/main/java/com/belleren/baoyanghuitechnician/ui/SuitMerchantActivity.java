/*
 * Shows, page by page, the merchants where a coupon can be used. The coupon id comes from the
 * launching intent. Each page is requested from the merchants server with a signed parameter map.
 * The callback appends the parsed merchants to merchantList, which the inner adapter reads
 * directly. The list view is set up on the first successful response, and pull-to-load-more stays
 * enabled only while fewer merchants are held than the server's reported total.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo2;
import com.belleren.baoyanghuitechnician.service.CouponService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.activity_suit_merchant)
public class SuitMerchantActivity extends Activity implements XListView.IXListViewListener {
	@ViewInject(R.id.message_listView)
    private XListView listView;
	private LayoutInflater inflater;
	private SuitMerchantAdapter merchantAdapter;
	/**
	 * Total merchant count from the last response; it is compared with merchantList.size() to
	 * decide whether more pages remain.
	 */
	private int totalCount;
	private LoadingDialog myDialog;
	URLClientUtil clientUtil;
	String couponId;
	/**
	 * Grows across pages and is read directly by the adapter; nothing here removes entries.
	 */
	ArrayList<MerchantInfo2> merchantList = new ArrayList<MerchantInfo2>();
	private int pageSize = 20;
	/**
	 * 1-based page number sent as current_page_num; it is recomputed from the list size before
	 * each load-more.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from the @ContentView layout and fills listView; initView's
		// findViewById needs this layout to be in place.
		ViewUtils.inject(this);
		initView();
		
		couponId = getIntent().getStringExtra("couponId");
		
		clientUtil = new URLClientUtil();
		// couponId and clientUtil must be set before this first request, because loadMerchant
		// reads both.
		loadMerchant();
	}
	private void initView() {
		((TextView)findViewById(R.id.title1_txt)).setText("适用商家");
		inflater = LayoutInflater.from(this);
		
	}
	
	private void loadMerchant() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_merchant_places");
		param.put("coupon_id", couponId);
		param.put("current_page_num", currentPage+"");
		param.put("page_size", pageSize+"");
		
		// The signature is added last so it is computed over all the parameters above; any new
		// parameter must be put before this line.
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(this, param, 
				Constant.MerchantsServerUrl, true, true, new URLClientUtil.InitViewListener() {
					@Override
					public void initView(boolean hasParam, Object... obj) {
						// When hasParam is false, neither the list nor the footer state is
						// touched.
						if(hasParam) {
							try {
								JSONObject resultData = (JSONObject) obj[0];
								/**
								 * 请求数据成功，解析数据，取得适用商家
								 */
								merchantList.addAll(CouponService.jsonToMerchantList(resultData));
								totalCount = resultData.getInt("total");
								setAdapter();
								hasFootView();
								
							} catch (Exception e) {
								e.printStackTrace();
								listView.stopLoadMore();
							}
						}
					}
				});
	}
	private void setAdapter() {
		// The setup runs only on the first response; later pages reuse the adapter and just notify
		// it that the list grew.
		if(merchantAdapter == null) {
			
			// Load-more starts disabled; hasFootView, called right after, turns it on if the total
			// exceeds what was loaded.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			listView.setXListViewListener(this);
			listView.setAutoLoadEnable(false);
			
			merchantAdapter = new SuitMerchantAdapter();
			listView.setAdapter(merchantAdapter);
		}
		merchantAdapter.notifyDataSetChanged();
	}
	
	private boolean hasFootView() {
		boolean hasFootView = false;
		// For example, 20 merchants held against a total of 45 enables load-more, and once 45 are
		// held it is disabled.
		if(merchantList.size() < totalCount)
			hasFootView = true;
		listView.setPullLoadEnable(hasFootView);
		listView.stopLoadMore();
		return hasFootView;
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Each load-more asks for the page after the merchants held, so a page that failed is asked
		// for again.
		currentPage = merchantList.size() / pageSize + 1;
		// For example, with 40 merchants held and a page size of 20, this requests page 3.
		loadMerchant();
	}
	
	@OnClick(R.id.back_img)
    public void back(View view){
        finish();
    }

    class SuitMerchantAdapter extends BaseAdapter{
    	ViewHolder holder;
        public SuitMerchantAdapter() {
        }
        
        @Override
        public int getCount() {
            return merchantList.size();
        }

        @Override
        public Object getItem(int position) {
            return merchantList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no view is recycled; the ViewHolder kept in the tag
            // avoids repeating findViewById on reused rows.
            if (convertView == null) {
            	holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_suit_list_item, null);
                holder.merchant_name = (TextView)convertView.findViewById(R.id.merchant_name);
                convertView.setTag(holder);
            } else {
           	holder = (ViewHolder) convertView.getTag();
            }
            
            holder.merchant_name.setText(merchantList.get(position).getPlaceName());
            return convertView;
        }

        class ViewHolder {
        	TextView merchant_name;
        }
    }
}
