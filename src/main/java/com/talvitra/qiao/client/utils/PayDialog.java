/*
 * Shows a full-screen popup with two payment choices and a close icon, and reports the choice to a
 * listener set by the caller. The constructor inflates the layout and builds the PopupWindow once.
 * show centres it on the window of the given view. Each option click reports its position and then
 * dismisses the popup. setClickListener must be called before an option is tapped, because the
 * handlers call the listener without a null check.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

/**
 * 支持的支付方式选择
 */
public class PayDialog {
    private PopupWindow ppCamera;
    private ClickListener mClickListener = null;
    private Activity mContext = null;
    /**
     * 构造函数
     * @param activity
     */
    public PayDialog(Activity activity) {
        this.mContext = activity;
        init(activity);
    }

    /**
     * 初始化
     * @param mContext
     */
    private void init(Activity mContext) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay, null);
        TextView tvWeChatPay = (TextView)v.findViewById(R.id.tvWeChatPay);
        TextView tvZhiFuBaoPay = (TextView)v.findViewById(R.id.tvZhiFuBaoPay);
        ImageView ivClose = (ImageView)v.findViewById(R.id.ivClose);

        tvWeChatPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // 微信支付
                // Position 0 means WeChat Pay. The listener runs before the popup is dismissed.
                mClickListener.OnClick(0);
                close();
            }
        });
        tvZhiFuBaoPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { // 支付宝支付

                // Position 1 means Alipay.
                mClickListener.OnClick(1);
                close();
            }
        });
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        initPopWin(mContext, v);
    }


    public void close(){
        if(ppCamera!=null){
            ppCamera.dismiss();
        }
    }


    /**
     * Any view attached to the activity's window can serve as the anchor. update() applies the
     * attributes set in initPopWin to the window while it is shown.
     */
    public void show(View v){
        if(ppCamera==null){
            ppCamera = new PopupWindow(mContext);
        }
        ppCamera.showAtLocation(v, Gravity.CENTER, 0, 0);
        ppCamera.update();
    }

    /**
     * 初始化PopWindow
     * @param mContext
     * @param v
     */
    private void initPopWin(Activity mContext, View v) {
        ppCamera = new PopupWindow(mContext);
        // ARGB colour with alpha 0x90, giving a dimmed black behind the content.
        ColorDrawable dw = new ColorDrawable(0x90000000);
        ppCamera.setBackgroundDrawable(dw);
        ppCamera.setTouchable(true);
        // Touches outside do not dismiss the popup; the options, the close icon or close() do.
        ppCamera.setOutsideTouchable(false);
        ppCamera.setContentView(v);

		// Both dimensions fill the parent, so the dim background covers the whole window.
		ppCamera.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ppCamera.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface ClickListener{
        /**
         * 回调函数
         * @param postion
         */
        public void OnClick(int postion);
    }

    /**
     * 设置事件监听器
     * @param mClickListener
     */
    public void setClickListener(ClickListener mClickListener){
        this.mClickListener = mClickListener;
    }

}
