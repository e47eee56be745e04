/*
 * Displays a label with a horizontal progress bar beneath or beside it, both filled once from the
 * constructor's text, maximum and progress values.
 */
package com.belleren.baoyanghuitechnician.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

public class FinancialDetialView extends RelativeLayout implements View.OnClickListener {
	
	private Context mContext;
	private TextView mDataTxt;
	private ProgressBar mProgressBar;

	public FinancialDetialView(Context context,int maxInt,int progressInt,String dataStr) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's views become children of this view, so the returned
		// root is this view and the lookups below search its children.
		final View rootView = inflater.inflate(R.layout.view_financial_detial, this, true);
		mContext = context;
		
		mDataTxt = (TextView) rootView.findViewById(R.id.data_txt);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_horizontal);
		
		mDataTxt.setText(dataStr);
		// The maximum is set before the progress because a progress above the current maximum is
		// clamped: with max 500 and progress 300, reversing the order would clamp 300 to the
		// default maximum of 100.
		mProgressBar.setMax(maxInt);
		mProgressBar.setProgress(progressInt);
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
