/*
 * Lets the user drill down through a region hierarchy loaded from the region server and hands the
 * chosen region back to the caller. onCreate asks for the list under an empty parent_id. Each tap
 * then either loads children (type 1), saves the city and loads its districts (type 2), or returns
 * the final pick (type 3). The two request methods replace the shared regions list, and
 * onItemClick indexes into that list. The partial name built up in provinceName and cityFullName
 * carries from one tap to the next. Choices are also written to the login SharedPreferences.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.belleren.baoyanghuitechnician.entity.RegionEntity;
import com.belleren.baoyanghuitechnician.ui.adapter.RegionAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 选区域
 */
@ContentView(R.layout.activity_region)
public class RegionActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Injected by ViewUtils.inject in onCreate; it stays null until then.
     */
    @ViewInject(R.id.region_list)
    private ListView                listView;
    private String placeName;
    String regionId;
    /**
     * The list currently on screen; each successful load replaces it, so a tap position always
     * refers to the latest list.
     */
    private List<RegionEntity>      regions;
    private String parentId;
    @ViewInject(R.id.title1_txt)
    private TextView                title;

    /**
     * Set on a type 1 tap and read on a later type 2 tap to build cityFullName.
     */
    String provinceName;
    String cityFullName;
    String fullName;
    SharedPreferences preferences;
    /**
     * Read from the "city" extra; when it is "1", the activity closes at city level instead of
     * going on to districts.
     */
    String city;
    @OnClick(R.id.back_btn)
    public void back(View v)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        city=getIntent().getStringExtra("city");
        preferences=getSharedPreferences(Constant.loginConfig, MODE_PRIVATE);
        // Must run before loadListView, because the request callbacks bind the injected listView.
        ViewUtils.inject(this);
        // The first list is requested with an empty parent_id.
        loadListView("");
    }


    /**
     * 显示区域列表
     *
     * @param regions
     */
    private void loadListView(List<RegionEntity> regions)
    {
		// A new adapter is built for every list, so drilling down fully swaps the rows shown.
		listView.setAdapter(new RegionAdapter(this,regions));
		listView.setOnItemClickListener(this);
    }

    private void loadListView(String parent_id)
    {
        // The map repeats the three body parameters only so they can be signed; sign itself is not
        // part of the signed content.
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("operate", "GET");
        map.put("request_content", "get_regions");
        map.put("parent_id", parent_id);
        RequestParams params = new RequestParams();
        params.addBodyParameter("operate", "GET");// 操作类型为GET
        params.addBodyParameter("request_content", "get_regions");// 请求内容为获取区域
        params.addBodyParameter("parent_id", parent_id);
        params.addBodyParameter("sign", StringUtil.getSignString(map,""));// sign为签名字段
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.RegionServerUrl, params, new RequestCallBack<String>()
        {
            // Created in onStart and dismissed on every outcome path: failure, non-zero code and
            // parse error.
            LoadingDialog myDialog;
            @Override
            public void onStart()
            {
                super.onStart();
                myDialog = new LoadingDialog(RegionActivity.this, R.style.dialogNeed, "加载中...");
                myDialog.show();
            }
            @Override
            public void onFailure(HttpException error, String msg)
            {
                myDialog.dismiss();
                showMsg("网络未连接");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                Log.d("comment",responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Code "0" means success; any other code shows the server's message and leaves
                    // the previous list in place.
                    if (jsonObject.getString("code").equals("0"))
                    {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        regions =RegionEntity.JsonToRegionEntity(resultData);
                        loadListView(regions);
                        myDialog.dismiss();
                    } else
                    {
                        myDialog.dismiss();
                        BaseUtil.showToast(RegionActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e)
                {
                    myDialog.dismiss();
                    showMsg(e.toString());
                }
            }

        });
    }

    private void showMsg(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        RegionEntity region=regions.get(position);
        // The region type decides the step: 1 drills down, 2 saves the city and loads its
        // districts, 3 finishes with a result.
        switch (region.getRegionType())
		{
		case 1: // 省辖市级城市
			// The tapped region's id becomes the parent of the next request, so the list moves one
			// level down.
			parentId=regions.get(position).getRegionId();
			loadListView(parentId);
			title.setText("选择城市");
            provinceName =region.getRegionName();
			break;

		case 2: // 区级地区
            // If no "city" extra was passed, city is null, the exception is swallowed, and the
            // flow goes on to save the region; the break inside the try leaves the whole switch.
            try {
                if (city.equals("1"))
                {
                    finish();
                    break;
                }
            }catch (Exception e)
            {

            }
            // The province name is prefixed only when it differs from the city name, so "A"+"B"
            // gives "A B" while "A"+"A" stays "A".
            if (!provinceName.equals(region.getRegionName()))
            {
                cityFullName = provinceName + " " + region.getRegionName();
            }else
            {
                cityFullName=region.getRegionName();
            }
            // These commits must come before getRegions(), which reads "parentId" back from
            // preferences as its parent_id.
            preferences.edit().putString("regionId", region.getRegionId()).commit();
            preferences.edit().putString("regionName", cityFullName).commit();
            preferences.edit().putString("regionType", region.getRegionType() + "").commit();
            preferences.edit().putString("parentId", region.getRegionId()).commit();
            MApplication.getInstance().setCurrentRegion(region);
            getRegions();
			break;

		case 3: //镇级地区
            // As with the city, a repeated name is not doubled: full name "A B" plus town "C"
            // gives "A B C", but a town also named "A B" stays "A B".
            if (cityFullName.equals(region.getRegionName())) {
                fullName = cityFullName;
            }else
            {
                fullName=cityFullName + " " + region.getRegionName();
            }
            regionId=region.getRegionId();
            preferences.edit().putString("regionName", fullName).commit();
            Intent intent=new Intent();
            intent.putExtra("region", region);
            intent.putExtra("region_full_name", fullName);
            intent.putExtra("regionId", regionId);
            System.out.println("region===" + region);
            System.out.println("regionId====" + regionId);
            // The caller receives result code 30 together with the region object, its full name
            // and its id.
            setResult(30, intent);
            finish();
            break;

		default:
			break;
		}
    }
    /**
     * 城市列表
     */
    public void getRegions()
    {
        // Builds the same region request as loadListView(String), but signs the name/value list
        // directly and takes parent_id from preferences.
        List<NameValuePair> valuePairs=new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("request_content", "get_regions"));
        valuePairs.add(new BasicNameValuePair("parent_id", preferences.getString("parentId", "")));
        RequestParams params=new RequestParams();
        params.addBodyParameter(valuePairs);
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));//sign为签名字段
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.RegionServerUrl, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart(){

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading){

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){

                JSONObject jsonObject;
                try
                {
                    jsonObject= new JSONObject(responseInfo.result);
                    String code=jsonObject.getString("code");
                    jsonObject.getString("message");
                    // On success the list is replaced with the children of the saved parent; code
                    // "90002" opens the login screen without closing this one.
                    if (code.equals("0"))
                    {
                        JSONObject resultData=jsonObject.getJSONObject("resultData");
                        System.out.println("resultData==============="+resultData);
                        regions=RegionEntity.JsonToRegionEntity(resultData);
                        loadListView(regions);
                    }
                    else if(code.equals("90002"))
                    {
                        startActivity(new Intent(RegionActivity.this, LoginActivity.class));
                    }
                    else
                    {
                        BaseUtil.showToast(RegionActivity.this, jsonObject.getString("message"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg){

                System.out.println(msg);
            }
        });
    }

}
