/*
 * Builds a full-screen PopupWindow where the user types a whole amount and picks a payment method,
 * then reports both through PayListener. The constructor inflates the layout and wires every
 * control at once. type keeps the chosen method between radio changes and the confirm press.
 * Callers set a listener with setClickListener and then show the popup against a view; a valid
 * confirm calls the listener and dismisses the popup.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

/**
 * 工具中心
 * 
 *
 */
public class ToolsCenterDialog {
	//上下文
	private Activity context = null;
	//回调接口
	private PayListener mClickListener = null;
	
	
	private EditText etPayNum;
	private PopupWindow ppCamera;
	/**
	 * Payment method code: 0 for rbZhiFuBaoPay, which is also the value when nothing has been
	 * picked; 1 for rbWeiXinPay; 2 for rbBalance.
	 */
	private int type = 0;
	public ToolsCenterDialog(Activity context) {
		this.context  = context;
		init(context);
	}

	/**
	 *  数据初始化
	 * @param mContext
	 */
	private void init(final Activity mContext) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tools_center, null);
		
		ImageView ivPayClose = (ImageView) view.findViewById(R.id.ivPayClose);
		RadioGroup rgPay = (RadioGroup) view.findViewById(R.id.rgPay);
		etPayNum = (EditText) view.findViewById(R.id.etPayNum);
		final TextView tvTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
		TextView tvPayServer = (TextView) view.findViewById(R.id.tvPayServer);
		Button btnConfirmPay = (Button) view.findViewById(R.id.btnConfirmPay);
		
		etPayNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The total label echoes the typed text unchanged, so typing "12" shows "12".
				tvTotalPrice.setText(s.toString());
			}
		});
		
		//选择RadioButton监听
		rgPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbZhiFuBaoPay:
					type = 0;
					break;
				case R.id.rbWeiXinPay:
					type = 1;
					break;
				case R.id.rbBalance:
					type = 2;
					break;
				}
			}
		});
		
		//确认支付
		btnConfirmPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only values from 1 to 1000 pass, so 0 or 1500 shows a toast and keeps the popup
				// open. The listener is called without a null check, so setClickListener must come
				// before a valid confirm.
				int price = UnitUtil.toInt(etPayNum.getText().toString().trim());
				if(price < 1 || price > 1000){
					ToastUtil.show(context, "请输入1-1000的整数");
				}else{
					mClickListener.OnClick(""+price, type);
					close();
				}
			}
		});
		
		tvPayServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		ivPayClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		initPopWin(mContext, view);
	}
	
	public void close(){
		if(ppCamera != null){
			ppCamera.dismiss();
		}
	}
	
	public void show(View view){
		if (null == ppCamera) {
			ppCamera = new PopupWindow(context);
		}
		// Centers the popup in the window of the given view, with no offset.
		ppCamera.showAtLocation(view, Gravity.CENTER, 0, 0);
		ppCamera.update();
	}
	
	/**
	 * 初始化popwin
	 */
	@SuppressWarnings("deprecation")
	private void initPopWin(Activity mContext,View view){
		ppCamera = new PopupWindow(mContext);
		// Gives a translucent black backdrop behind the dialog content.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		ppCamera.setBackgroundDrawable(dw);
		ppCamera.setTouchable(true);
		ppCamera.setFocusable(true);
		ppCamera.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ppCamera.setOutsideTouchable(true);
		ppCamera.setContentView(view);
		// FILL_PARENT in both directions makes the popup cover the whole window.
		ppCamera.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		ppCamera.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
	}
	
	//支付回调接口
	public interface PayListener {
		public void OnClick(String PayNum,int type);
	}

	public void setClickListener(PayListener payListener) {
		this.mClickListener = payListener;
	}
}
