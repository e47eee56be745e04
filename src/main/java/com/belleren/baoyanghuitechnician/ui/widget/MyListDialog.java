/*
 * One Dialog class backs several popups: a titled selection list, a plain two-button prompt, a
 * balance-payment confirm, a city-switch prompt and a prompt with a caller-supplied OK action. A
 * constructor picks the layout, and except for the list-with-icon constructor a setConfig overload
 * must follow to run the matching initView. That initView sizes the window against the Activity's
 * display and wires the buttons. Button clicks routed to this dialog go to onClick, which
 * dispatches by view id to the BtnOnClickListener, while list taps dismiss and pass the position
 * on. The chosen layout must contain every id its initView and onClick look up.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.R;

import java.util.List;
import java.util.Map;

/**
 * 这层布局存放动态产生的dialog ListView选择
 */
public class   MyListDialog extends Dialog implements DialogInterface,
                                                            AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Receives the tapped position after the dialog has closed, and may stay null.
	 */
	private ListOnItemSelectListener mItemSelectListener; //选择事件的实现类
	/**
	 * Target of onClick, so it must be set through setClickListener before any button routed to
	 * onClick is pressed.
	 */
	private BtnOnClickListener btnOnClickListener; //两按钮的实现类
	private TextView dialog_title_name;
	private ImageView dialog_title_icon;
	private ListView dialog_Listview;
	Drawable drawable;
	/**
	 * Every initView variant casts this to Activity to read the screen width, so it must be an
	 * Activity.
	 */
	Context mContext;
	/**
	 * Each item is read as a Map whose "itemName" value is the row text.
	 */
	List<Object> dataList;
	String title = "";
	private LayoutInflater inflater;

	//底部按钮布局方法
    public MyListDialog(Context context, int res_id) {
   		// Loads dialog_list without binding it, so pair this with setConfig(String, List) to fill
   		// the list.
   		super(context, R.style.listDialog);
		this.mContext = context;
		inflater=LayoutInflater.from(mContext);
		setContentView(R.layout.dialog_list);
	}

	//普通布局
	public MyListDialog(Context context,int layoutId,int notclear) {
		// Uses the caller's layout instead of dialog_list, and the setConfig overload called
		// afterwards decides which ids must exist in it.
		super(context,R.style.listDialog);
		this.mContext = context;
		inflater=LayoutInflater.from(mContext);
		setContentView(layoutId);
	}
	
	public MyListDialog(Context context, int res_id,String title, List<Object> lst) {
		super(context, R.style.listDialog);
		this.mContext = context;
		this.title = title;
		// The title icon comes from res_id and is shown, and the list is bound at once, so no
		// setConfig call is needed.
		drawable = context.getResources().getDrawable(res_id);
		dataList = lst;
		inflater=LayoutInflater.from(mContext);
		setContentView(R.layout.dialog_list);
		initView(true);
	}
	
	/**
	 * 初始化 寻常dialog
	 */
	public void setConfig() {
		// This path needs ll1, ll2, dialog_ok and dialog_cancel, and because OK goes to onClick
		// the layout also needs login_psd.
		initView();
	}
	
	/**
	 * @see 账户余额支付布局
	 * @param pay
	 * @param all
	 */
	public void setConfig(double pay,String all){
		initView(pay,all);
	}
	/**
	 * @see 弹出是否切换城市布局
	 * @param oldRegion
	 * @param newRegion
	 */
	public void setConfig(String oldRegion,String newRegion) {
		initView(oldRegion,newRegion);
	}

	/**
	 * 给Listdialog提供数据填充
	 * @param title
	 * @param lst
	 */
	public void setConfig(String title, List<Object> lst){
		this.title = title;
		dataList = lst;
		// Binds the list with the title icon hidden, because this path has no drawable.
		initView(false);
	}

	public void setConfig(String account_store,View.OnClickListener listener){
		// OK goes to the given listener instead of onClick, so this path needs no password field
		// or BtnOnClickListener.
		initView(account_store,listener);
	}

	public void setConfig(String tixian){
		// initView(String) routes OK to onClick, which needs login_psd in the layout and a
		// BtnOnClickListener already set.
		initView("tixian");
	}

	/**
	 * 提供的大部分是有两个button布局的 dialog
	 *
	 */

	private void initView(String str) {
		this.setCanceledOnTouchOutside(false);
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		// Example: a display 1080 pixels wide gives a dialog 972 pixels wide, and the int cast
		// truncates any fraction.
		lp.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕的0.9
		dialogWindow.setAttributes(lp);

		//初始化dialog各元素事件
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyListDialog.this.dismiss();
			}
		});

	}




	private void initView() {
		this.setCanceledOnTouchOutside(false);
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		lp.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕的0.9
		dialogWindow.setAttributes(lp);

		// GONE removes ll1 from the layout, while INVISIBLE hides ll2 but keeps its space.
		findViewById(R.id.ll1).setVisibility(View.GONE);
		findViewById(R.id.ll2).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.dialog_ok)).setText("确定");
		((TextView) findViewById(R.id.dialog_cancel)).setText("取消");
		//初始化dialog各元素事件
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyListDialog.this.dismiss();
			}
		});
	}
	//有账户余额选择付款方式的初始化
	private void initView(double pay ,String all){
		this.setCanceledOnTouchOutside(false);
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		lp.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕的0.9
		dialogWindow.setAttributes(lp);

		((TextView)findViewById(R.id.account_store)).setText("账户余额支付 ￥"+pay);
		// all must parse as a number or this throws NumberFormatException. Example: pay 30 and all
		// "100.5" show ￥30.0 and then ￥70.50, because pay prints as a raw double while the
		// remainder uses two decimals.
		String s = String.format("%.2f", Double.parseDouble(all) - pay);
		((TextView)findViewById(R.id.account_overage)).setText("（支付后余额 ￥"+s+"）");
		//初始化dialog各元素事件
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyListDialog.this.dismiss();
			}
		});
	}

	private void initView(String oldRegion,String newRegion) {
		// Unlike the other variants, this one leaves outside-touch cancelling unchanged and uses
		// 80% of the width.
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		lp.width = (int)(d.getWidth() * 0.8); // 宽度为屏幕的0.8
		dialogWindow.setAttributes(lp);

		((TextView)findViewById(R.id.dialog_message)).setText("定位显示您在"+newRegion+",您可以...");
		((TextView)findViewById(R.id.switching_new)).setText("切换到"+newRegion);
		((TextView)findViewById(R.id.keep_old)).setText("继续浏览"+oldRegion);
		//初始化dialog各元素事件
		findViewById(R.id.switching_new).setOnClickListener(this);
		findViewById(R.id.keep_old).setOnClickListener(this);
		// The title icon acts as the close control, while both choices go to onClick, which
		// dismisses before calling the listener.
		findViewById(R.id.dialog_title_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyListDialog.this.dismiss();
			}
		});

	}

	private void initView(String account_store,View.OnClickListener listener) {
		this.setCanceledOnTouchOutside(false);
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		lp.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕的0.9
		dialogWindow.setAttributes(lp);

		((TextView)findViewById(R.id.account_store)).setText(account_store);
		//初始化dialog各元素事件
		findViewById(R.id.dialog_ok).setOnClickListener(listener);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyListDialog.this.dismiss();
			}
		});
	}

	
	/*
	* ListDialog初始化
	*
	* */
	private void initView(boolean showTitleIcon) {
    	dialog_Listview = (ListView) findViewById(R.id.dialog_Listview);
        dialog_title_icon = (ImageView) findViewById(R.id.dialog_title_icon);
        dialog_title_name = (TextView)findViewById(R.id.dialog_title_name);

		// true shows the icon with drawable and false hides it.
		if (showTitleIcon) {
			dialog_title_icon.setVisibility(View.VISIBLE);
			dialog_title_icon.setBackgroundDrawable(drawable);
		} else {
			dialog_title_icon.setVisibility(View.GONE);
		}
		
		dialog_title_name.setText(title);
		// The adapter reads dataList directly, so the list must be assigned before this runs.
		dialog_Listview.setAdapter(new ListDialogAdapter());
		dialog_Listview.setOnItemClickListener(this);
       
		final Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		lp.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕的0.9
		dialogWindow.setAttributes(lp);
    }
    
    public void setClickListener(BtnOnClickListener btnOnClickListener) {
    	this.btnOnClickListener = btnOnClickListener;
	}
    
    public void setItemListener(ListOnItemSelectListener listener) {
    	this.mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The dialog is dismissed before the callback, so it closes even when no item listener is
		// set.
		this.dismiss();
		
		if (mItemSelectListener !=null) {
			mItemSelectListener.onItemClick(pos);
    	}
	}

	@Override
	public void onClick(View view) {
		// keep_old and switching_new come from the city layout and dialog_ok from the others; any
		// other id does nothing.
		if (view.getId() == R.id.keep_old) {
			this.dismiss();
			btnOnClickListener.keepCity(view);
		} else if (view.getId() == R.id.switching_new) {
			this.dismiss();
			btnOnClickListener.switchingCity(view);
		}else if (view.getId() == R.id.dialog_ok) {
			// login_psd must exist in the layout that sent dialog_ok here, or findViewById returns
			// null.
			EditText passwordEdit = (EditText) findViewById(R.id.login_psd);
			String psd = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(psd)) {
				Toast.makeText(mContext, "密码不能为空", 1000).show();
			}else{
				// The dialog stays open on this path, and the listener receives it so that it can
				// dismiss the dialog once the password is handled.
				btnOnClickListener.dialog_ok(view, psd, this);
			}
		}
	}
	

	class ListDialogAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the ListView has none to recycle, and the holder on the
			// tag avoids repeating findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spiner_item_layout, null);
				holder.lst_item_name = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each item must be a Map whose "itemName" value is a CharSequence, or the casts
			// throw.
			holder.lst_item_name.setText((CharSequence)((Map<String, Object>)dataList.get(pos)).get("itemName"));
			
			return convertView;
		}
		class ViewHolder{
			TextView lst_item_name;
		}
	}
	
	
	
	/**自定义Dialog 弹出下来列表点击事件
	 * 
	 */
	public interface ListOnItemSelectListener{
		public void onItemClick(int pos);
	}
	/**
	 * @see 接口 弹出框按钮点击事件
	 */

	public interface BtnOnClickListener {
		public void switchingCity(View view);
		public void keepCity(View view);
		/**
		 * Called only for dialog_ok clicks that carry a non-empty password after trimming.
		 */
		public void dialog_ok(View view, String psd, MyListDialog dialog);
	}


}
