/*
 * Builds a popup menu anchored at the bottom with two action rows and a cancel button. It serves
 * for choosing a photo source and, with vtype 1, for unfollowing. init inflates the layout,
 * relabels it for the mode and creates the PopupWindow, and showCameraDialog shows it at the
 * bottom of the anchor's window. Each action row closes the popup first and then calls the
 * matching OnItemListeners method. setOnItemListeners must therefore be called before a row is
 * tapped.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

public class PersonIconUtil {
	
	private PopupWindow ppCamera;
	
	/**
	 * Read only in init, which runs from the constructor, so the mode is fixed at construction.
	 */
	private int type=0; // 0 选图片 1 取消关注

	public PersonIconUtil(Context context, int vtype){
		this.type=vtype;
		init(context);
	}
	
	
	private void init(Context context){
		
		View view = (LinearLayout) LayoutInflater.from(context).
				inflate(R.layout.dialog_photo,null);
	  //添加监听事件,照相机
	   TextView tv_camera = (TextView) view.findViewById(R.id.tvPhoto);
	   tv_camera.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			  closeDialog();
		      mOnItemListeners.tvCamera();
		}
	  });

	   // 相册还是取消关注
	   TextView  tv_picture = (TextView) view.findViewById(R.id.tvPicture);
	   tv_picture.setOnClickListener(new OnClickListener() {
		 public void onClick(View v) {
			   closeDialog();
		       mOnItemListeners.tvPicture();
		   }
	  });

		// In mode 1 only the first row shows, relabelled as unfollow, so an unfollow arrives
		// through tvCamera, not tvPicture.
		if(type==1){
			tv_picture.setVisibility(View.GONE);
			tv_camera.setText("取消关注");
		}


	//添加监听事件,取消
	 Button cancelCustomTitle =(Button) view.findViewById(R.id.btnCancel);
	 cancelCustomTitle.setOnClickListener(new OnClickListener() {
		 public void onClick(View v) {
			closeDialog();
		}
	 });

	ppCamera = new PopupWindow(context);
	ColorDrawable dw = new ColorDrawable(0x90000000);
	ppCamera.setBackgroundDrawable(dw);
	ppCamera.setTouchable(true);
	// Unlike the row handlers, tapping outside dismisses the popup without calling any listener.
	ppCamera.setOutsideTouchable(true);
	ppCamera.setContentView(view);
	//相当于matchParent               
	ppCamera.setWidth(LayoutParams.MATCH_PARENT);
	ppCamera.setHeight(LayoutParams.WRAP_CONTENT);
	//设置popWindow的显示和消失动画
	ppCamera.setAnimationStyle(R.style.popuStyle);


}

	public void showCameraDialog(View view){
		// ppCamera is null only after closeDialog has caught an exception, and then showing does
		// nothing.
		if(ppCamera!=null){
			ppCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			ppCamera.update();
		}
	}
	
	private void closeDialog(){
		try{
			// Dismisses only a window that is showing. On any exception the window is dropped for
			// good.
			if(ppCamera!=null&&ppCamera.isShowing()){
				ppCamera.dismiss();
			}		
		}catch(Exception e){
			e.printStackTrace();
			 ppCamera = null;
		}	
	}
	
		private OnItemListeners mOnItemListeners;
		public interface OnItemListeners{
			 void tvCamera( );
			 void tvPicture( );
		}
		public void setOnItemListeners(OnItemListeners monItemListeners) {
			this.mOnItemListeners = monItemListeners;
		}
		
		
}
