/*
 * Shows a merchant's profile and routes each row to its editor. On every resume initData fetches
 * the profile, copies it into this activity's string fields and hands them to loadData for the
 * text views. Plain fields are edited on ModifyMerchartInfoActivity, which is started without a
 * result, so their changes show on the next resume. Region, business items and car brands come
 * back through onActivityResult, and a region pick is saved at once by regionChange with all
 * cached fields. The avatar flow saves a camera or cropped album picture to a file, uploads it
 * with putAvatar, and then fixImage records the returned name.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.service.MerchartBasicService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家基础资料
 *
 */
@ContentView(R.layout.contact_info_layout)
public class MerchartBasicInfoActivity extends Activity {

    private MerchartBasicInfo dataList = new MerchartBasicInfo();

    /**
     * Label of the field to edit, sent as the "merchart" extra to ModifyMerchartInfoActivity. Each
     * plain-field click handler sets it just before starting that screen, and it is the only extra
     * those handlers send.
     */
    private String merchart;

    /**
     * Profile values copied from the server reply in initData. loadData shows them and
     * regionChange sends them all back, so before the first successful load they are still null
     * and would be sent as null.
     */
    private String merchartId;
    private String placeName;
    private String officePhone;
    private String mobile;
    private String introduction;
    private String areaNum;
    private String regionId;
    private String address;
    private String email;
    private String corporationName;
    private String gpsLocation;
    private String linkman;
    private String businessHours;
    private String businessItemName;
    private String bussnise;
    /**
     * Text for the region row. It is read from preferences under "regionName" on each resume.
     * loadData builds it from the province, city and district names only when that stored value is
     * empty, and keeps the result in this field without saving it.
     */
    private String regionName;
    /**
     * Car brand names. From the server this is a bracketed, quoted list such as ["A","B"], which
     * loadData strips. An OK result from either picker replaces it with the picker's "brand_names"
     * extra exactly as given.
     */
    private String brand;
    /**
     * Car brand ids. Both pickers receive them in the "business_ids" extra, and the "brand_ids"
     * extra of their OK results replaces them.
     */
    private String brandId;

    private String businessNames = "";

    /**
     * 业务项ID
     */
    private String bussniseItemId;
    /**
     * Province, city and district names from the server, joined by loadData into the region text
     * when preferences hold none.
     */
    private String cityRegionName;
    private String proRegionName;
    private String mRegionName;
    /**
     * Car brand row, made visible only when the business items include an entry that is exactly
     * "4S".
     */
    @ViewInject(R.id.rl_car_brand)
    private RelativeLayout carBrand;
    @ViewInject(R.id.tv_car_brand)
    private TextView mCarBrand;
    private String busiiseItemIds = "";
    /**
     * Request codes for the two pickers; onActivityResult tells their OK results apart by these.
     * The region pick is started with 30 but is matched on the result code instead.
     */
    public static final int businessItemRequst = 2;
    public static final int carBrandRequst = 3;


    @OnClick(R.id.backlayout)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.rl_id)
    public void id(View view) {
    }

    /**
     * Every plain field follows the same pattern: set the label, then start the edit screen
     * without waiting for a result.
     */
    @OnClick(R.id.rl_pwd)
    public void password(View view) {
        merchart = "密码";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_contact_company_name)
    public void comanyName(View view) {
        merchart = "公司名称";

        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_place_name)
    public void playName(View view) {
        merchart = "场所名称";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    /**
     * Unlike the other rows, a region pick is not edited on another screen; it is saved to the
     * server as soon as its result arrives.
     */
    @OnClick(R.id.rl_zone_place)
    public void zonePlace(View view) {
        Intent intent = new Intent(this, RegionActivity.class);
        // RegionActivity answers with result code 30 and the picked district's "regionId".
        startActivityForResult(intent, 30);
    }

    @OnClick(R.id.rl_place_address)
    public void placeAddress(View view) {
        merchart = "具体地址";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_time_start)
    public void timeStart(View view) {
        merchart = "营业时间";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_contact_people)
    public void placePeople(View view) {
        merchart = "联系人";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_contact_email)
    public void email(View view) {
        merchart = "邮箱";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_telphone)
    public void telphone(View view) {
        merchart = "固定电话";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_mobilephone)
    public void mobilephone(View view) {
        merchart = "手机";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    /**
     * Opens the business item picker with the current brand ids and business item id. An OK result
     * is read for brand ids and names, not business items, so only the brand fields and the brand
     * row text change here.
     */
    @OnClick(R.id.rl_operate_item)
    public void operatItem(View view) {
        Intent intent = new Intent(this, BussniseItemActivity.class);
        intent.putExtra("MerchartBasicInfoActivity", "MerchartBasicInfoActivity");
        intent.putExtra("business_ids", brandId);
        intent.putExtra("businessItem", bussniseItemId);
        startActivityForResult(intent, businessItemRequst);
    }

    @OnClick(R.id.rl_operate_profile)
    public void operatProfile(View view) {
        merchart = "商家简介";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    @OnClick(R.id.rl_picture)
    public void picture(View view) {
        Intent intent = new Intent(this, ShowStoreImageActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rl_cooprate_contact)
    public void cooprateContact(View view) {
        Intent intent = new Intent(this, MerchartCooperateActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rl_contact_management)
    public void contactManagement(View view) {
        Intent intent = new Intent(this, AuthorizeManageActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the car brand picker with the current brand ids. The "brandName" extra carries this
     * screen's name rather than a brand.
     */
    @OnClick(R.id.rl_car_brand)
    private void brand(View view) {
        Intent intent = new Intent(this, CarBrandSelectActivity.class);
        intent.putExtra("business_ids", brandId);
        System.out.println("brandId=======" + brandId);
        intent.putExtra("brandName", "MerchartBasicInfoActivity");
        startActivityForResult(intent, carBrandRequst);
    }

    /**
     * Sets the application's isExit flag before closing this screen.
     */
    @OnClick(R.id.img_exit)
    private void exitSystem(View view) {
        MApplication.getInstance().isExit = true;
        finish();
    }

    /**
     * Avatar view. onCreate fills it from the cached bitmap or through GetBitmapTask, and fixImage
     * replaces it once an upload has been recorded.
     */
    @ViewInject(R.id.account_icon)
    ImageView account_icon;
    // 拍照头像路径
    String avatarName;
    /**
     * Server-side name of the uploaded avatar. It is taken from the upload reply and then sent by
     * fixImage as "icon_name".
     */
    String fileName;

    /**
     * Loading dialog for initData; a new one is created on each call.
     */
    private LoadingDialog myDialog;

    /**
     * Offers two choices. The chosen index, 0 for the camera and 1 for the album, goes to
     * avaterSelect.
     */
    @OnClick(R.id.account_body)
    private void setAccountIcon(View v) {
        new AlertDialog.Builder(this).setTitle("修改头像").setItems(new String[]{"拍照获取", "从相册获取"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                avaterSelect(which);
            }
        }).show();
    }

    /**
     * Index 0 starts the camera for a result under getCapture, and index 1 opens the album under
     * getPic. Any other index does nothing.
     */
    protected void avaterSelect(int which) {
        if (which == 0) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera, getCapture);
        } else if (which == 1) {
            getHeadFromAlbum();
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT. onActivityResult turns the reply's data URI
     * into a file path.
     */
    private void getHeadFromAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");// 选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, getPic);
    }

    /**
     * getCapture also receives the crop result that is started after an album pick. Because of
     * this, both the camera and album paths end in the same save and upload step.
     */
    public static final int getCapture = 4;
    public static final int getPic = 5;

    /**
     * Builds a crop request for a square 1:1 area scaled to 80 by 80 pixels. "return-data" asks
     * for the cropped bitmap in the reply's "data" extra, which the getCapture branch reads.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/**");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Latest captured or cropped avatar. It is kept until fixImage confirms the upload, and only
     * then is it shown and cached in MApplication.
     */
    Bitmap avatarBitmap;


    /**
     * Login config preferences. They are opened in onCreate and read in onResume, which relies on
     * onCreate having run first.
     */
    SharedPreferences preferences;

    /**
     * Injects the layout and views first, because account_icon is used below. The avatar is
     * handled only when the simple merchant info exists and has an icon name. A bitmap already
     * cached in MApplication is rounded and shown; otherwise GetBitmapTask gets the download
     * params, the view and the icon name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        preferences = this.getSharedPreferences(Constant.loginConfig,
                MODE_PRIVATE);

        if (MApplication.getInstance().getSimpleMerchantInfo() != null) {
            if (!TextUtils.isEmpty(MApplication.getInstance().getSimpleMerchantInfo().getIconName())) {
                if (MApplication.getInstance().getAvatarBitmap() == null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("operate", "GET");
                    params.put("request_content", "download");
                    params.put("file_name", MApplication.getInstance().getSimpleMerchantInfo().getIconName());
                    System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));

                    new GetBitmapTask(this, account_icon, params, MApplication.getInstance().getSimpleMerchantInfo().getIconName());
                } else
                    account_icon.setImageBitmap(GetBitmapTask.getRoundedCornerBitmap(MApplication.getInstance().getAvatarBitmap()));
            }
        }

    }

    /**
     * Reloads the region text and the whole profile each time the screen comes to the front. The
     * region text is read before initData starts, so loadData sees the stored value.
     */
    @Override
    protected void onResume() {
        regionName = preferences.getString("regionName", "");
        initData();
        super.onResume();
    }

    /**
     * 初始化获取数据
     */
    private void initData() {

        // The dialog is shown before the request starts. Every branch of onPostExecute, including
        // the catch, closes it again.
        myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
        myDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<>();
                param.put("operate", "GET");
                param.put("request_content", "get_merchant_basic_info");
                param.put("merchant_id", MApplication.getInstance().getTechnicianId());
                param.put("usercode", MApplication.getInstance().getUserCode());

                // The sign is built from the filled map and the technician id, so it is added only
                // after every other entry.
                param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));

                // Runs off the main thread and fetches from the merchants URL with the technician
                // id as the last path segment. The reply string goes to onPostExecute on the main
                // thread.
                String resultStr = URLClientUtil.AccessWebUtil(param, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getTechnicianId());
                return resultStr;
            }

            @Override
            protected void onPostExecute(String resultStr) {
                try {
                    // A reply that is not JSON, or that lacks "code" or "message", ends up in the
                    // catch, which only prints the trace and closes the dialog.
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        System.out.println(resultData);
                        // Parses resultData first. The fields below are then read from the
                        // application's merchant info rather than from resultData directly.
                        MerchartBasicService.JsonToMerchart(resultData);
                        MerchartBasicInfo storeInfo = MApplication.getInstance().getMerchartInfo();
                        merchartId = storeInfo.getUserId();
                        placeName = storeInfo.getPlaceName();
                        officePhone = storeInfo.getOfficePhone();
                        mobile = storeInfo.getMobile();
                        introduction = storeInfo.getIntroduction();
                        areaNum = storeInfo.getAreaNum();
                        regionId = storeInfo.getRegionId();
                        address = storeInfo.getAddress();
                        email = storeInfo.getEmail();
                        corporationName = storeInfo.getCorporationName();
                        gpsLocation = storeInfo.getGpsLocation();
                        linkman = storeInfo.getLinkman();
                        businessItemName = storeInfo.getBusinessItemName();
                        businessHours = storeInfo.getBusinessHours();
                        bussniseItemId = storeInfo.getBusinessItem();

                        brand = storeInfo.getCarBrandNames();
                        proRegionName = storeInfo.getProRegionName();
                        cityRegionName = storeInfo.getCityRegionName();
                        mRegionName = storeInfo.getRegionName();

                        brandId = storeInfo.getCarBrands();
                        myDialog.cancel();
                        myDialog.dismiss();

                        // Runs only after every field is set, because loadData reads them all.
                        loadData();
                    } else if (code.equals("90002")) {
                        startActivity(new Intent(MerchartBasicInfoActivity.this, LoginActivity.class));
                    } else {
                        BaseUtil.showToast(MerchartBasicInfoActivity.this, message);
                    }
                    myDialog.cancel();
                    myDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    myDialog.cancel();
                    myDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        ((TextView) findViewById(R.id.tv_contact_id)).setText(merchartId);
        ((TextView) findViewById(R.id.tv_company_name)).setText(corporationName);
        ((TextView) findViewById(R.id.tv_place_name)).setText(placeName);

        // 所在区域
        if (TextUtils.isEmpty(regionName)) {
            // Reached only when preferences held no region text. If the province and city names
            // match, the city is written once. For example, province "P", city "P" and district
            // "D" give "P D", while "P", "C" and "D" give "P C D".
            if (proRegionName.equals(cityRegionName)) {
                regionName = cityRegionName + " " + mRegionName;
            } else {
                regionName = proRegionName + " " + cityRegionName + " " + mRegionName;
            }
            ((TextView) findViewById(R.id.tv_zone_place)).setText(regionName);
        } else ((TextView) findViewById(R.id.tv_zone_place)).setText(regionName);

        ((TextView) findViewById(R.id.tv_place_address)).setText(address);
        ((TextView) findViewById(R.id.tv_time_start)).setText(businessHours);
        ((TextView) findViewById(R.id.tv_place_people)).setText(linkman);
        ((TextView) findViewById(R.id.tv_contact_email)).setText(email);
        ((TextView) findViewById(R.id.tv_telphone)).setText(areaNum + "-" + officePhone);
        ((TextView) findViewById(R.id.tv_mobilephone)).setText(mobile);
        ((TextView) findViewById(R.id.tv_operate_item)).setText(businessItemName);
        ((TextView) findViewById(R.id.tv_operate_profile)).setText(introduction);
        // Walks the comma-separated business items. When an item is exactly "4S", the brand row is
        // shown and filled, and the method returns at that item, so later items are not checked.
        // Items before the match set the row to GONE, which the match then overrides, and with no
        // match the row ends up hidden.
        String businessName[] = businessItemName.split(",");
        for (int i = 0; i < businessName.length; i++) {
            if (businessName[i].equals("4S")) {
                this.carBrand.setVisibility(View.VISIBLE);
                // Splitting on commas turns ["A","B"] into the pieces ["A" and "B"], so each piece
                // keeps its quotes and possibly a bracket.
                String carBrand[] = brand.split(",");
                String brandNames = null;
                for (int j = 0; j < carBrand.length; j++) {
                    String brandName = null;
                    if (j == 0) {
                        // First piece: drop the leading [ and " and the trailing ", and the ] too when
                        // it is the only piece.
                        brandName = carBrand[j].substring(2, carBrand[j].length() - (carBrand.length == 1 ? 2 : 1));
                        brandNames = brandName;
                        System.out.println("carBrand[0]============" + brandName);
                    } else if (j == carBrand.length - 1) {
                        // The last piece loses its leading quote and its trailing quote and
                        // bracket, so "B"] becomes B.
                        brandName = carBrand[j].substring(1, carBrand[j].length() - 2);
                        System.out.println("carBrand[max]============" + brandName);
                    } else {
                        // Middle pieces lose only their surrounding quotes.
                        brandName = carBrand[j].substring(1, carBrand[j].length() - 1);
                        System.out.println("carBrand[]============" + brandName);
                    }
                    // Joins the stripped names back together with commas: ["A","B","C"] ends up as
                    // A,B,C.
                    if (j > 0) {
                        brandNames = brandNames + "," + brandName;
                    }
                    System.out.println("carBrand2==============" + brandNames);

                }
                mCarBrand.setText(brandNames);
                return;

            } else this.carBrand.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The region result is matched on result code 30 alone, whatever the request code, and it
        // is saved to the server at once.
        if (resultCode == 30) {
            regionId = data.getStringExtra("regionId");
            regionChange();
        }
        // A cancelled or failed result from any request is ignored, and super is
        // reached only for OK results other than the brand and business-item requests.
        if (resultCode == RESULT_OK) {
            // Both pickers return brand ids and names. The ids are always replaced, even when the
            // extra is missing, but the row text changes only when the name list is non-empty.
            if (requestCode == carBrandRequst) {
                brandId = data.getStringExtra("brand_ids");
                brand = data.getStringExtra("brand_names");
                if (!TextUtils.isEmpty(brand)) {
                    mCarBrand.setText(brand);
                }
            } else if (requestCode == businessItemRequst) {
                brandId = data.getStringExtra("brand_ids");
                System.out.println("brandIdBusiness======" + brandId);
                brand = data.getStringExtra("brand_names");
                if (!TextUtils.isEmpty(brand)) {
                    mCarBrand.setText(brand);

                }
            } else {
                // Handles both the camera path and the crop that follows an album pick; the
                // picture arrives as a bitmap in the "data" extra. For a plain camera capture
                // without an output file, Android puts only a small preview image there. Without
                // mounted external storage, nothing is saved or uploaded.
                if (requestCode == getCapture && resultCode == RESULT_OK && data != null) {
                    String sdState = Environment.getExternalStorageState();
                    if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
                        Log.e("", "sd card unmount");
                        return;
                    }

                    String name = new DateFormat().format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    avatarBitmap = (Bitmap) data.getExtras().get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
                    FileOutputStream out = null;
                    File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    dir.mkdirs();// 创建文件夹
                    String filePath = dir.getPath() + "/" + name;// 保存到相册的图片路径
                    // The picture goes to a timestamp-named .jpg under DCIM/Camera in external
                    // storage, and the folder is created if needed. avatarName is set here because
                    // putAvatar uploads the file at that path.
                    avatarName = filePath;
                    try {
                        out = new FileOutputStream(filePath);
                        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
                        //保存图片到服务器
                        putAvatar();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Album path: the content URI is turned into a file path through the
                    // MediaStore DATA column. The file is then sent to the crop screen under
                    // getCapture, so the cropped bitmap comes back through the branch above. Any
                    // exception here, such as a URI without that column, is dropped without a
                    // message.
                    if (getPic == requestCode) {
                        if (resultCode == RESULT_OK && data != null) {
                            getContentResolver();
                            // 获得图片的uri
                            Uri originalUri = data.getData();
                            try {
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                                // 获得用户选择的图片的索引值
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                // 将光标移至开头
                                cursor.moveToFirst();
                                // 根据索引值获取图片路径
                                String path = cursor.getString(column_index);
                                File photo = new File(path);
                                Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                sendBroadcast(intentScan);
                                Intent intent = getCropImageIntent(Uri.fromFile(photo));
                                startActivityForResult(intent, getCapture);
                            } catch (Exception e) {
                            }
                        }
                    }

                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 保存所在区域: the profile goes to modify_merchant with the picked region id, as the field edits save it.
     */
    private void regionChange() {
        // Sends the whole cached profile, with region_id taken from the new pick and every other
        // value as initData last left it.
        HashMap<String, String> param = new HashMap<>();
        param.put("operate", "PUT");
        param.put("request_content", "modify_merchant");
        param.put("merchant_id", MApplication.getInstance().getTechnicianId());
        param.put("usercode", MApplication.getInstance().getUserCode());
        param.put("user_id", merchartId);
        param.put("place_name", placeName);
        param.put("office_phone", officePhone);
        param.put("mobile", mobile);
        param.put("introduction", introduction);
        param.put("area_num", areaNum);
        param.put("region_id", regionId);
        param.put("address", address);
        param.put("email", email);
        param.put("corporation_name", corporationName);
        param.put("gps_location", gpsLocation);
        param.put("linkman", linkman);
        param.put("business_item", bussniseItemId);
        param.put("business_hours", businessHours);
        param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));
        // The listener only shows a success toast; it does not change the region text on screen.
        new URLClientUtil().loadData(this, param, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getTechnicianId(),
                true, true, new URLClientUtil.InitViewListener() {
                    @Override
                    public void initView(boolean hasParam, Object... params) {
                        showMsg("修改成功");
                    }
                });
    }

    /**
     * 提交头像的保存
     */
    public void putAvatar() {
        // operate and request_content go in the query string, and the saved JPEG goes as the
        // multipart "file" part of a POST to the files server.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("operate", "POST");
        params.addQueryStringParameter("request_content", "upload");
        params.addBodyParameter("file", new File(avatarName));
        System.out.println("avatarName=======================" + avatarName);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Constant.FilesServerUrl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            // On code 0, the first entry of resultData's fileNames array becomes
                            // fileName, and fixImage then records it on the merchant. Code 90002
                            // opens the login screen, and other codes are shown as a toast.
                            JSONObject jsonObject = new JSONObject(response.result);
                            Log.e("=========initAccountData=========", response.result);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (code.equals("0")) {
                                JSONObject result = jsonObject.getJSONObject("resultData");
                                JSONArray jar = result.getJSONArray("fileNames");
                                fileName = jar.getString(0);
                                System.out.println("fileName==================" + fileName);
                                fixImage();
                            } else if (code.equals("90002")) {
                                startActivity(new Intent(MerchartBasicInfoActivity.this, LoginActivity.class));
                            } else {
                                BaseUtil.showToast(MerchartBasicInfoActivity.this, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Second step of the avatar change: it tells the merchants server to use the uploaded file
     * name as the merchant icon. merchant_id and usercode are sent only when a technician id is
     * present, and the sign is added last, over whatever entries were put in.
     */
    public void fixImage() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<>();
                param.put("operate", "PUT");
                param.put("request_content", "modify_merchant_icon");
                param.put("icon_name", fileName);

                if (!TextUtils.isEmpty(MApplication.getInstance().getTechnicianId())) {
                    param.put("merchant_id", MApplication.getInstance().getTechnicianId());
                    param.put("usercode", MApplication.getInstance().getUserCode());
                }

                param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));
                String resultStr = URLClientUtil.AccessWebUtil(param, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getTechnicianId());

                // 连接不可到的情况暂时没有对这个进行判断
                return resultStr;
            }

            @Override
            protected void onPostExecute(String resultStr) {
                Log.d("------", resultStr);

                try {

                    JSONObject jsonObject = new JSONObject(resultStr);

                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    System.out.println("code================" + code);

                    // On success the avatar is rounded and shown. The bitmap is also cached in
                    // MApplication, so a later onCreate shows it without downloading it again.
                    if (code.equals("0")) {
                        account_icon.setImageBitmap(GetBitmapTask.getRoundedCornerBitmap(avatarBitmap));
                        MApplication.getInstance().setAvatarBitmap(avatarBitmap);
                        showMsg("修改头像成功");
                    }else {
                        showMsg(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Short toast used by the region save and the avatar update.
     */
    private void showMsg(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }
}
