package com.talvitra.qiao.client.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

public class SeekBarbg extends LinearLayout{

	SeekBarAdapter adapter;
	private float len=0;
	private int temp=0;
	public SeekBarbg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setLeng(float l){
		len=l;
	}
	/**
	 * Needs a laid-out view, because getWidth() is 0 before layout and all margins would be 0. len
	 * must be set first via setLeng. Each call appends views and keeps existing children.
	 */
	public void setAdapter(SeekBarAdapter adapter){
		this.adapter=adapter;
		int with=getWidth();
		if(adapter!=null){
			int size=adapter.getCount();
			for(int i=0;i<size;i++){
				float p= (Float) ((Map) adapter.getData().get(i)).get("key");
				// Example: width 600, len 120, key 30 gives a margin of 150. A next key of 60
				// gives 300, so its left margin is 300-150=150, less the first marker's width.
				int margin=(int) (with*p/len);
				View view=adapter.getView(i, null, null);
				this.setOrientation(HORIZONTAL);
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if(i==0){
					layoutParams.leftMargin=margin;
				}else{
					// 左边距相对于前一个标记的位置
					float p1= (Float) ((Map) adapter.getData().get(i-1)).get("key");
					int margin1=(int) (with*p1/len);
					// the previous marker, added last, also takes its own width in the row
					View prev=getChildAt(getChildCount()-1);
					prev.measure(0, 0);
					layoutParams.leftMargin=margin-margin1-prev.getMeasuredWidth();
				}
				layoutParams.gravity=Gravity.LEFT;
				this.addView(view, layoutParams);
			}
		}
	}
}
