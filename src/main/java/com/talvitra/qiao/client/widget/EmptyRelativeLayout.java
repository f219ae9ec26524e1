/*
 * Overlay that stands in for a list view. It inflates wrong_empty to fill this layout, then
 * switches between a progress indicator, an error block with a message and a refresh button, and
 * being hidden. failure hides the list and shows the error block. complete shows the list and
 * hides the overlay. The noDatas variants do the same, but also hide the refresh button. Pressing
 * refresh switches back to the progress indicator, then calls the listener.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

public class EmptyRelativeLayout extends RelativeLayout{

	private LinearLayout llProgress;
	private ImageView ivType;
	private TextView tvType;
	private LinearLayout llNoWorkNet;
	private Button btnReflesh;
	
	/**
	 * The click handler calls this without a null check, so it must be set before the refresh
	 * button can be shown.
	 */
	private RefleshListener mRefleshListener = null;
	
	public EmptyRelativeLayout(Context context) {
		super(context);
		init(context);
	}
	public EmptyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context c) {
		// Inflated without a parent, so the layout params come from lp below.
		View view = LayoutInflater.from(c).inflate(R.layout.wrong_empty, null);
		
		ivType = (ImageView) view.findViewById(R.id.ivType);
		btnReflesh = (Button) view.findViewById(R.id.btnReflesh);
		btnReflesh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Progress is shown before the listener runs, so the indicator is visible while it
				// reloads.
				reflesh();
				
				mRefleshListener.onClick();
			}
		});
		tvType = (TextView) view.findViewById(R.id.tvType);
		llProgress = (LinearLayout) view.findViewById(R.id.llProgress);
		llNoWorkNet = (LinearLayout) view.findViewById(R.id.llNoWorkNet);
		
		// MATCH_PARENT plus all four parent-alignment rules make the inflated view cover this
		// whole layout.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		addView(view, lp);
    	
	}
	
	public void setRefleshListener(RefleshListener refleshListener) {
		this.mRefleshListener = refleshListener;
	}
	
	private void reflesh() {
		llNoWorkNet.setVisibility(View.GONE);
		llProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * failure makes the refresh button visible, so it has to be hidden again afterwards.
	 */
	public void noDatas(View list,String str) {
		failure(list, str);
		btnReflesh.setVisibility(View.GONE);
	}
	/**
	 * failure() shows the refresh button again on a later failure.
	 */
	public void noDatas(View list) {
		complete(list);
		btnReflesh.setVisibility(View.GONE);
	}
	
	public void setImageView(int reId) {
		ivType.setImageResource(reId);
	}
	
	/**
	 * Hides the given list, shows this overlay, and replaces the progress indicator with the error
	 * block and message.
	 */
	public void failure(View list,String str) {
		list.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		llProgress.setVisibility(View.GONE);
		llNoWorkNet.setVisibility(View.VISIBLE);
		btnReflesh.setVisibility(View.VISIBLE);
		tvType.setText(str);
	}
	public void complete(View list) {
		list.setVisibility(View.VISIBLE);
		setVisibility(View.GONE);
	}
	
	public interface RefleshListener {
		public void onClick();
	}
}
