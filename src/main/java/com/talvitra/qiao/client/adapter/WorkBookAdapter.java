/*
 * Shows the options of one question and tracks a single selected option through the boolean
 * "selected" key of each item map. A click moves the selection from the previously clicked
 * position (temp) to the new one, redraws, and passes the item to the Selected callback. doAnswer
 * clears every selection and stores the submitted option id (answ) and result (anwright). After
 * that, the answered option is drawn as right when anwright is "1" and as wrong otherwise, and the
 * rest are drawn as plain choices.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;

import java.util.List;
import java.util.Map;

public class WorkBookAdapter extends RootAdapter<Map> {
	private class ViewHolder {
		ImageView ivTopic;
		TextView tvTopic;
	}
	private static final String selected="selected";
	private Selected select;
	/**
	 * Result and chosen option id, given at construction or by doAnswer; answer marks show only
	 * when both are non-empty.
	 */
	private String anwright=null;
	private String answ=null;
	/**
	 * Position of the last clicked option, -1 until the first click; doAnswer does not reset it.
	 */
	private int temp=-1;
	public WorkBookAdapter(Context context, List<Map> data,String anwright,String answ) {
		super(context, data);
		this.anwright=anwright;
		this.answ=answ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_work_book, null);
			vh = new ViewHolder();
			vh.ivTopic = (ImageView) convertView.findViewById(R.id.ivTopic);
			vh.tvTopic = (TextView) convertView.findViewById(R.id.tvTopic);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		// Every item map must hold a Boolean under "selected"; the cast unboxes it.
		boolean selected=(boolean) data.get(WorkBookAdapter.selected);
		// A selection takes precedence over answer marks. Example: with answ "3" and anwright "0",
		// the option with id 3 is drawn as wrong and the others as plain choices.
		if(selected){
			vh.ivTopic.setBackgroundResource(R.drawable.topic_selected);
		}else if(!TextUtils.isEmpty(answ) && !TextUtils.isEmpty(anwright)){
			String answItem = data.get("id")+"";
			if(answ.equals(answItem)){
				if(anwright.equals("1")){
					vh.ivTopic.setBackgroundResource(R.drawable.topic_right);
				}else{
					vh.ivTopic.setBackgroundResource(R.drawable.topic_wrong);
				}
			}else{
				vh.ivTopic.setBackgroundResource(R.drawable.topic_select);
			}
		}else{
			vh.ivTopic.setBackgroundResource(R.drawable.topic_select);
		}
		vh.tvTopic.setText(data.get("content") + "");
		convertView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				updateDatas(position);
				temp=position;
				select.selected(data);
			}
			
		});
		return convertView;
	}
	
	public interface Selected{
		void selected(Map data);
	}
	
	public void setOnSelected(Selected select){
		this.select=select;
	}
	
	public void doAnswer(String anwright,String answ){
		for (int i = 0; i < getCount(); i++) {
			Map t = getData().get(i);
			t.put(selected, false);
			getData().set(i, t);
		}
		this.anwright=anwright;
		this.answ=answ;
		notifyDataSetChanged();
	}

	
	private  void updateDatas(int pos){
		// Clicking the same position again clears it and then sets it, so it stays selected.
		if(temp<0){
			Map d = getData().get(pos);
			d.put(selected, true);
			getData().set(pos, d);
		}else{
			Map t = getData().get(temp);
			t.put(selected, false);
			getData().set(temp, t);
			Map p = getData().get(pos);
			p.put(selected, true);
			getData().set(pos, p);
		}
		notifyDataSetChanged();
	}

}
