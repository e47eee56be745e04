/*
 * Shows an update prompt that names the new version from VisionInfo. OK notifies the
 * PriorityListener and closes. The other button just closes, or when getForceFlg() is 1 it marks
 * the dialog as quitting so that the overridden dismiss ends the process. A forced prompt also
 * relabels that button to 退出 and cannot be cancelled with the back key.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.VisionInfo;

/**
 * @see Dialog
 */
public class MyVisionDialog extends Dialog implements DialogInterface{

	LinearLayout linearOk,linearCancel;
	VisionInfo visionInfo;
	Context context;
	private PriorityListener listener;
	/**
	 * Set only by the forced-update cancel button, which lets dismiss tell quitting apart from OK.
	 */
	private boolean isQuit = false;
	public MyVisionDialog(android.content.Context context,
			PriorityListener priorityListener,
							VisionInfo visionInfo) {
		super(context,R.style.dialogNeed);
		this.context = context;
		this.listener = priorityListener;
		this.visionInfo = visionInfo;
		setContentView(R.layout.a_version_selector);
		// initView must run first, because initListener attaches to the button layouts it finds.
		initView();
		initListener();
	}

	private void initView(){
		linearOk = (LinearLayout) findViewById(R.id.ll_button_ok);
		linearCancel = (LinearLayout) findViewById(R.id.ll_button_cancel);
		setCanceledOnTouchOutside(false);
		// visionInfo must not be null, since it is read here during construction.
		if (visionInfo.getForceFlg()==1) {
			((TextView)findViewById(R.id.soft_update_later)).setText("退出");
			setCancelable(false);
		}
		((TextView)findViewById(R.id.soft_update_info)).setText("检测到新版本 "+ visionInfo.getVersionName() + "，立即更新吗？");
	}
	private void initListener(){
		linearOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before the dialog closes and must not be null.
				listener.refreshPriorityUI();
				dismiss();
			}
		});
		linearCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (visionInfo.getForceFlg()==1)
				{
                    isQuit = true;
					dismiss();
					System.exit(0);
				}else {
					dismiss();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The process exits only on a forced update where quitting was chosen; OK only closes the
		// dialog, and the back key closes only one that is not forced.
		if (visionInfo.getForceFlg()==1 && isQuit)
			System.exit(0);
	}

	public interface PriorityListener {
		public void refreshPriorityUI();
	}

}
