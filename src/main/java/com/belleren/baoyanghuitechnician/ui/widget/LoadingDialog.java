/*
 * Shows a modal loading dialog with a frame animation that starts as soon as the views are bound
 * and an optional text line; touching outside does not close it.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

public class LoadingDialog extends Dialog implements DialogInterface{
	
	TextView txt_desc;
	String txt_descStr = "";
	AnimationDrawable loadingAnimation;
	Context context;
	 
	public LoadingDialog(Context context) {
		this(context, R.style.dialogNeed);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		initView();
	}

	/**
	 * The chained constructor has already bound the views with empty text, so after storing desc
	 * the layout is set again and initView runs again to show it.
	 */
	public LoadingDialog(Context context, int theme, String desc) {
		this(context,theme);
		txt_descStr = desc;
		this.context = context;
		setContentView(R.layout.dialog_loading);
		initView();
		
	}
	private ImageView wLoading;
	private void initView() {
		txt_desc = (TextView)findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		
		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
        // The welcomeLoading background in dialog_loading must be an AnimationDrawable, or this
        // cast throws ClassCastException.
        loadingAnimation = (AnimationDrawable) wLoading.getBackground();
        loadingAnimation.start();
		setCanceledOnTouchOutside(false);
	}
	
}
