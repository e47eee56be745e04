/*
 * Lets a technician fill in profile details and an avatar, then sends them to the technician
 * server. Click handlers open choice dialogs, a date wheel, or child activities through
 * startActivityForResult, and onActivityResult copies the returned ids and labels into fields and
 * views. submitData reads those fields and views, builds a signed parameter map, and sends it in
 * an AsyncTask. For the avatar, a camera or cropped image is saved as a JPEG, uploaded by
 * putAvatar, and the returned server file name is applied by fixImage. A TextWatcher caps the
 * remark at a weighted length of MAX_COUNT.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belleren.baoyanghuitechnician.ui.msg.LoginChatTask;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.time.JudgeDate;
import com.belleren.baoyanghuitechnician.ui.widget.time.ScreenInfo;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelMain;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完善资料
 */
@ContentView(R.layout.activity_improve_information)
public class ImproveInformationActivity extends Activity {
    
    /**
     * 备注最大字数
     */
    private static final int MAX_COUNT = 100;

	/**
	 * Shows the avatar; it changes only after fixImage succeeds, and then shows a rounded copy of
	 * avatarBitmap.
	 */
	@ViewInject(R.id.account_icon)
	private ImageView icon;
	
	@ViewInject(R.id.tv_degree)
	private TextView mDegree;//等级
	
    /**
     * Shows MAX_COUNT minus the weighted remark length; onCreate binds it again to the same view
     * id.
     */
    @ViewInject(R.id.tv_feedbacak)
    private TextView leftCountText; // 剩余字符显示

	
	@ViewInject(R.id.tv_car_brand)
	private TextView mCarBrand;//汽车品牌
	
	@ViewInject(R.id.tv_workplace)
	private TextView workRegion;//工作区域
	
	@ViewInject(R.id.et_workplace)
	private EditText workPlace;//具体地点
	
	@ViewInject(R.id.tv_sex)
	private TextView mSex;//性别
	
	@ViewInject(R.id.tv_time)
	private TextView mTime;//开始工作时间
	
	@ViewInject(R.id.et_real_name)
	private EditText realName;
	
	@ViewInject(R.id.et_nickname)
	private EditText nickName;
	
	/**
	 * Shows the photo count returned with result code 40, followed by the suffix 张.
	 */
	@ViewInject(R.id.tv_num)
	private TextView num;
	
	@ViewInject(R.id.et_remark)
	private EditText remark;

	/**
	 * Dialog options; the chosen string goes into mSex verbatim, and submitData sends that text as
	 * "sex".
	 */
	final String[] sex = { "男", "女" };
	
	
	/**
	 * Its result is read only inside the RESULT_OK branch of onActivityResult, unlike the degree,
	 * region and photo results.
	 */
	public static final int carBrandRequst = 3;//汽车品牌请求
	/**
	 * Ids returned as "brand_ids"; stays null until a brand is picked, and is sent as car_brands
	 * only when non-empty.
	 */
	private String brandId;
	private String brand;
	
	/**
	 * Set from a result with code 30; it is sent as district_id whenever the visible region text
	 * is non-empty.
	 */
	private String regionId;
	private String regionName;
	
	/**
	 * The degree id, an int from the result extras turned into a string; while null, tech_level_id
	 * is left out of the submit request.
	 */
	private String mDegreeId;
	
	/**
	 * Used both for the camera and for the crop launched from the album path, so both results pass
	 * through the same save-and-upload branch.
	 */
	public static final int getCapture = 4;
	public static final int getPic = 5;
	
	/**
	 * Taken from the "data" extra of a camera or crop result; after the icon update succeeds it is
	 * shown and stored on MApplication.
	 */
	Bitmap avatarBitmap;
	
	/**
	 * 本地头像存储路劲
	 */
	String avatarName; 
	
	/**
	 * 头像服务器存放名字
	 */
	String fileName; 
	
	
	/**
	 * Holds today's date as text, used only to seed the wheel's calendar.
	 */
	private String time;
	Calendar calendar;
	WheelMain wheelMain;
	
	/**
	 * loading
	 */
	private LoadingDialog myDialog;
	/**
	 * Parses the text built in showTimeDialog, whose month and day have no zero padding.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * While false, the wheel shows only year, month and day, and the hour and minute values are
	 * ignored.
	 */
	private boolean hasTime = false;
	
	@OnClick(R.id.tv_jump)
	private void jump(View v){
		// Leaves the form unsubmitted and runs the same chat login call that follows a successful
		// submit.
		new LoginChatTask(this).chatServiceLogin(true);
	}
	
	@OnClick(R.id.rl_icon)
	private void headPortrait(View v){
		// Item index 0 means camera and index 1 means album; avaterSelect branches on this index.
		new AlertDialog.Builder(this).setTitle("修改头像").setItems(new String[]{"拍照获取","从相册获取"},
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				avaterSelect(which);
			}
		}).show();
	}
	
	@OnClick(R.id.rl_sex)
	private void sex(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(sex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSex.setText(sex[which]);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@OnClick(R.id.rl_car_brand)
	private void carBrand(View v){
		Intent brandIntent = new Intent(this,CarBrandSelectActivity.class);
		// Sends the current selection, which is null before the first pick, under business_ids;
		// the brandName extra is the literal text "brandName".
		brandIntent.putExtra("business_ids", brandId);
		System.out.println("brandId======="+brandId);
		brandIntent.putExtra("brandName", "brandName");
		startActivityForResult(brandIntent, carBrandRequst);
	}
	
	@OnClick(R.id.rl_time_start)
	private void timeStart(View v){
		showTimeDialog("start");
	}
	
	@OnClick(R.id.rl_degree)
	private void degree(View v){//等级
		Intent degree = new Intent(this,Degreeactivity.class);
		// Request code 1000; the result is recognised by result code 20, not by this request code.
		startActivityForResult(degree, 1000);
	}
	
	
	
	@OnClick(R.id.rl_image_num)
	private void informationNum(View v){
		// The returned count is recognised by result code 40.
		startActivityForResult(new Intent(this,ShowStoreImageActivity.class), 40);
	}
	
	@OnClick(R.id.bt_submit)
	private void submit(View v){
		submitData();
	}
	@OnClick(R.id.rl_workplace)
	private void workplace(View v){
		// The region result is recognised by result code 30.
		startActivityForResult(new Intent(this, RegionActivity.class), 30);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects the @ViewInject fields and binds the @OnClick methods, so it must run before
		// remark is used.
		ViewUtils.inject(this);
        // The counter text is refreshed only on the first edit, so it keeps its layout value until
        // then.
        remark.addTextChangedListener(mTextWatcher);
        remark.setSelection(remark.length());

        leftCountText = (TextView) findViewById(R.id.tv_feedbacak);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Any index other than 0 or 1 does nothing.
	 */
	protected void avaterSelect(int which) {
		 if (which == 0) {
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 	startActivityForResult(intent, getCapture);
		} else if(which==1){
			getHeadFromAlbum();
		}
		
		
	}
	
	private void getHeadFromAlbum() { // 获取相册图片
		// The chosen content Uri comes back under getPic and is resolved to a file path in
		// onActivityResult.
		Intent it = new Intent();
		it.setType("image/*"); // 调用系统相册
		it.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(it, getPic);
	}
	

	/**
	 * Requests a square 80 by 80 crop, and return-data true asks for the bitmap in the extras
	 * under "data", the key the getCapture branch reads.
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
	 * 提交获取的头像保存到服务器
	 */
	public void putAvatar(){
		RequestParams params = new RequestParams();
		// operate and request_content go in the query string, while the file goes as a multipart
		// body part.
		params.addQueryStringParameter("operate","POST");
		params.addQueryStringParameter("request_content","upload");
		// avatarName must already name the JPEG written in onActivityResult; it is set just before
		// this method is called.
		params.addBodyParameter("file", new File(avatarName));//文件
		
		System.out.println("avatarName======================="+avatarName);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.FilesServerUrl, params,
				new RequestCallBack<String>(){

			@Override
			public void onStart() {
			}

			// Upload failures are ignored, and the user gets no message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					Log.e("=========initAccountData=========", responseInfo.result);
					String code =jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// On code "0" the first entry of resultData.fileNames is stored in the field
					// fileName for fixImage; an empty array makes getString throw, which is
					// caught, so the icon stays unchanged.
					if(code.equals("0")){
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						JSONArray jsonArray = resultData.getJSONArray("fileNames");
						fileName = jsonArray.getString(0);
						System.out.println("fileName=================="+fileName);
						fixImage();	
					}else if(code.equals("90002")){
						// Code 90002 opens LoginActivity without finishing this activity.
						startActivity(new Intent(ImproveInformationActivity.this,LoginActivity.class));
					}else {
						BaseUtil.showToast(ImproveInformationActivity.this, jsonObject.getString("message"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
					
		});
	}
	
	/**
	 * 提交修改信息
	 */
	private void submitData(){
		// The dialog stays up until onPostExecute dismisses it, on both the success path and the
		// parse-failure path.
		myDialog = new LoadingDialog(this,R.style.dialogNeed,"提交中...");
		myDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String,String> param=new HashMap<>();
				param.put("operate", "PUT");
				param.put("request_content", "modify_technician_info");
				// Each optional field is added only when non-empty, so blank inputs are left out
				// of the request rather than sent as empty values.
				if(!TextUtils.isEmpty(workPlace.getText().toString())){
					param.put("work_place", workPlace.getText().toString());//具体工作地点
				}
				if(!TextUtils.isEmpty(nickName.getText().toString())){
					param.put("nickname", nickName.getText().toString());//昵称
				}
				if(!TextUtils.isEmpty(realName.getText().toString())){
					param.put("realname", realName.getText().toString());//真是姓名
				}
				if(!TextUtils.isEmpty(mSex.getText().toString())){
					param.put("sex", mSex.getText().toString());//性别
				}
				if(!TextUtils.isEmpty(brandId)){
					param.put("car_brands", brandId);//汽车品牌
				}
				if(!TextUtils.isEmpty(mTime.getText().toString())){
					param.put("start_work_at", mTime.getText().toString());//开始工作时间
				}
				if(!TextUtils.isEmpty(mDegreeId)){
					param.put("tech_level_id", mDegreeId);//技术员等级
				}
				if(!TextUtils.isEmpty(remark.getText().toString())){
					param.put("note", remark.getText().toString());//备注
				}
				if(!TextUtils.isEmpty(workRegion.getText().toString())){
					// The check uses the visible region text, but the value sent is regionId from
					// the region result.
					param.put("district_id", regionId);//服务城市id
				}
				
				// The identity fields are added before the sign, so the signature is computed over
				// every other entry; sign must stay the last entry put.
				param.put("technician_id", MApplication.getInstance().getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("mobile", MApplication.getInstance().getMobile());
				param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));
				// The target URL is the technician server base plus "/" plus the technician id;
				// the method is carried by the "operate" parameter.
				return URLClientUtil.AccessWebUtil(param, Constant.TechnicianServerUrl+"/"+MApplication.getInstance().getTechnicianId());
			}
			@Override
			protected void onPostExecute(String result) {
				Log.d("------",result);
				try {
					myDialog.dismiss();
					JSONObject jsonObject=new JSONObject(result);
					String code 	=jsonObject.getString("code");
					String message  =jsonObject.getString("message");
					System.out.println("code================"+code);
					// On success a toast is shown and the chat login starts, the same call that
					// jump makes.
					if(code.equals("0")){
						Toast.makeText(ImproveInformationActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();			
						new LoginChatTask(ImproveInformationActivity.this).chatServiceLogin(true);
					}else {
						BaseUtil.showToast(ImproveInformationActivity.this, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myDialog.dismiss();
				}
			}
		}.execute();
		
	}
	
	/**
	 * 保存修改头像
	 */
	public void fixImage(){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<>();
				param.put("operate", "PUT");
				param.put("request_content", "modify_technician_icon");
				// The server-side name stored by putAvatar's success callback.
				param.put("icon_name", fileName);
				// technician_id and usercode are added only when the id is non-empty, but the sign
				// is still computed with the id as its second argument.
				if(!TextUtils.isEmpty(MApplication.getInstance().getTechnicianId())){
					param.put("technician_id", MApplication.getInstance().getTechnicianId());
					param.put("usercode", MApplication.getInstance().getUserCode());
					System.out.println("technician_id＝＝＝"+MApplication.getInstance().getTechnicianId());
					System.out.println("usercode==="+MApplication.getInstance().getUserCode());
				}
				param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));
				return URLClientUtil.AccessWebUtil(param,Constant.TechnicianServerUrl+"/"+ MApplication.getInstance().getTechnicianId());
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d("------", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					System.out.println("code================" + code);
					if (code.equals("0")) {
						// The icon and the application copy change only after the server accepts
						// the new icon name.
						icon.setImageBitmap(GetBitmapTask.getRoundedCornerBitmap(avatarBitmap));
						MApplication.getInstance().setAvatarBitmap(avatarBitmap);
						BaseUtil.showToast(ImproveInformationActivity.this,"修改头像成功");
					} else {
						BaseUtil.showToast(ImproveInformationActivity.this,message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Degree (20), region (30) and photo count (40) are matched by result code, not request
		  // code, and are checked separately from the RESULT_OK branch; each one reads data's
		  // extras directly.
		  if(resultCode == 20){
			   mDegree.setText(data.getExtras().getString("degree"));
			   mDegreeId = data.getExtras().getInt("degreeId")+"";
			   System.out.println("mDegreeId==="+mDegreeId);
			}
		  if(resultCode == 30){
				regionId=data.getExtras().getString("regionId");
				regionName=data.getExtras().getString("region_full_name");
				workRegion.setText(regionName);
			}
		  if(resultCode == 40){
			  num.setText(data.getExtras().getString("num")+"张");
		  }
		  if(resultCode == Activity.RESULT_OK){
				// Brand results keep the old label when brand_names is empty, though brandId is
				// still replaced.
				if (requestCode == carBrandRequst) {//汽车品牌
					brandId = data.getStringExtra("brand_ids");
					brand = data.getStringExtra("brand_names");
					if(!TextUtils.isEmpty(brand)){
						mCarBrand.setText(brand);
					}
				}else {
					// Handles both a direct camera shot and a crop started from the album path;
					// without mounted external storage it returns early, and nothing is saved or
					// uploaded.
					if(requestCode == getCapture && resultCode == RESULT_OK && null != data){// 拍照
						String sdState = Environment.getExternalStorageState();
						if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
							Log.e("", "sd card unmount");
							return;
						}
						// This local variable hides the field fileName, so the field keeps the
						// server name; "hh" is the 12-hour clock field.
						final String fileName = android.text.format.DateFormat.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA)) + ".jpg";
						avatarBitmap = (Bitmap) data.getExtras().get("data");
						FileOutputStream out = null;
						// mkdirs creates DCIM/Camera under external storage if it is missing.
						File file = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
						file.mkdirs();
						avatarName = file.getPath()+"/"+ fileName;
						try {
						           out = new FileOutputStream(avatarName);
						           // Writes the bitmap as a JPEG at quality 100 to avatarName,
						           // then starts the upload; an open failure skips the upload.
						           avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
						           putAvatar();
						} catch (FileNotFoundException e) {
						           e.printStackTrace();
						} finally {
						           if (out != null) {
						                 try {
						                       out.flush();
						                       out.close();
						                 } catch (IOException e) {
						                        e.printStackTrace();
						                 }
						           }
						 }
					}else if(requestCode == getPic && RESULT_OK == resultCode) {// 相册
						if (null != data) {
							ContentResolver resolver = getContentResolver();
							// Album path: the content Uri is resolved to a file path through the
							// DATA column, and the file is reopened in the crop activity under
							// getCapture, so the cropped bitmap flows into the save-and-upload
							// branch; any exception is swallowed.
							Uri originalUri = data.getData(); // 获得图片的uri
							try {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = managedQuery(originalUri, proj, null,
										null, null);
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								String path = cursor.getString(column_index);
								File file = new File(path);
								Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
								sendBroadcast(intentBc);
								
								Intent intent=getCropImageIntent(Uri.fromFile(file));
							    startActivityForResult(intent, getCapture);
							} catch (Exception e) {

							}
					     }

					 }
					// Reached only for RESULT_OK results that are not the brand request.
					super.onActivityResult(requestCode, resultCode, data);
				}
		  }
	  }
	
	private void showTimeDialog(final String selectTime) {

		LayoutInflater inflater = LayoutInflater.from(this);
		// 时间选择
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		// Builds today's date as text and parses it back, which resets the calendar to midnight;
		// the hour and minute matter only when hasTime is true.
		calendar = Calendar.getInstance();
		final ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// Adds 1 because Calendar.MONTH is zero-based; the wheel later gets the zero-based month
		// read again from the calendar.
		time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);

		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}

		View convertView = inflater.inflate(R.layout.time_dialog, null);

		new AlertDialog.Builder(this)
				.setCustomTitle(convertView)
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							// The chosen wheel date becomes mTime, which submitData sends as
							// start_work_at; Cancel changes nothing.
							mTime.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	} 
	
	
    /**
     * 监听EditText的改变事件
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // The cursor range captured after each change; its start moves back one step for each
        // trimmed character.
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            editStart = remark.getSelectionStart();
            editEnd = remark.getSelectionEnd();
            // 超过最大输入字符时，删除光标前多出的内容
            remark.removeTextChangedListener(mTextWatcher);
            // Deletes one character before the cursor on each pass until the weighted length is at
            // most MAX_COUNT. For example, 201 ASCII characters weigh 100.5, which rounds to 101,
            // so one is removed, leaving 100.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            remark.setSelection(editStart);
            remark.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
        
    };

    /**
     * 刷新剩余输入字符的显示
     */
    private void setLeftCount() {
        // For example, 10 Chinese characters plus 3 ASCII letters weigh 11.5, which rounds to 12,
        // so 88 is shown.
        leftCountText.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }
        
    /**
     * 计算输入的字符
     * @return 输入框中已输入的字数
     */
    private long getInputCount() {
        return calculateLength(remark.getText().toString());
    }
    
    /**
     * 
     * @param c
     *            字符
     * @return 长度（半角字符计为0.5）
     */
    private long calculateLength(CharSequence c) {
        // Characters with codes 1 to 126 count as 0.5 and every other character counts as 1;
        // Math.round rounds the total half up.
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
	 * Reads this package's PackageInfo with flags 0; a lookup failure propagates to the caller as
	 * an Exception.
	 */
	private String getVersionName() throws Exception{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	
}
