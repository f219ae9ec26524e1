/*
 * Binds attachment maps to rows showing the "name" value, an icon and a second line. Rows whose
 * "type" is "Url" show "storepath" with the link icon; all others show "size" formatted by
 * UnitUtil.FileSize with the attachment icon. Taps go to the registered ClickListener with code 0
 * for "Url" and 1 for "Image"; taps on other types do nothing.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

/**
 * Điều hợp danh sách tệp đính kèm
 */
public class AttachmentAdapter extends RootAdapter<Map> {
	/**
	 * Stays null until setOnClickListener is called, so it must be set before a Url or Image row
	 * can be tapped.
	 */
	private ClickListener mClickListener = null;
	public AttachmentAdapter(Context context, List<Map> data) {
		super(context, data);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_attachment, null);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvSmallName = (TextView) convertView.findViewById(R.id.tvSmallName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		// String concatenation turns a missing value into the text "null" rather than failing.
		vh.tvName.setText(""+data.get("name"));
		final String type = ""+data.get("type");
		if(type.equals("Url")){
			vh.tvSmallName.setText(""+data.get("storepath"));
			vh.ivPic.setBackgroundResource(R.drawable.is_link_selector);			
		}else{
			vh.tvSmallName.setText(UnitUtil.FileSize(""+data.get("size")));
			vh.ivPic.setBackgroundResource(R.drawable.is_attachment_selector);			
		}
		// A new listener is attached on each bind, replacing the recycled view's old one so a tap
		// reports this row's map and type.
		convertView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(type.equals("Url")){
					mClickListener.onClick(0, data);
				}else if(type.equals("Image")){
					mClickListener.onClick(1, data);
				}
			}
		});
		return convertView;
	}
	
	public void setOnClickListener(ClickListener l){
		mClickListener = l;
	}
	
	/**
	 * The int passed to onClick is 0 for a link and 1 for an image.
	 */
	public interface ClickListener{
		public void onClick(int type, Map m);
	}
	
	private class ViewHolder {
		ImageView ivPic;
		TextView tvName,tvSmallName;
	}
}
