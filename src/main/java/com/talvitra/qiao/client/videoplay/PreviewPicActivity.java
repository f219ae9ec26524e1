/*
 * Shows the image at the path in the "mapkey" extra in a touch image view. Tapping the image
 * requests a garbage collection and closes the screen.
 */
package com.talvitra.qiao.client.videoplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.widget.TouchImageView;

/**
 * 
 * 预览图片
 */
public class PreviewPicActivity extends Activity{

	private TouchImageView mTImageView;
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_pic);
		initViews();
	}


	private void initViews(){
		mTImageView=(TouchImageView) findViewById(R.id.mTImageView);//imageView
		path=getIntent().getStringExtra("mapkey");
		BitmapUtil.getIntance(this).display(mTImageView, path);
		
		  
		mTImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}});
	}

}
