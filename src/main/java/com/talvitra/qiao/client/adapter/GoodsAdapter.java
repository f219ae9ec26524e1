/*
 * Lists goods with a picture, name and price, and opens GoodsDetailActivity for a tapped row.
 * getView reuses views through a tagged holder and loads the "picurl" image through BitmapUtil. It
 * formats the "price" value for display and passes only the row's "id", as a string, to the detail
 * screen.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.videoplay.GoodsDetailActivity;

import java.util.List;
import java.util.Map;

public class GoodsAdapter extends RootAdapter<Map> {
	
	public GoodsAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_goods, null);
			vh.goodsPic = (ImageView) convertView.findViewById(R.id.goodsPic);
			vh.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
			vh.goodsPrice = (TextView) convertView.findViewById(R.id.goodsPrice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		BitmapUtil.getIntance(getContext()).display(vh.goodsPic, data.get("picurl") + "");
		vh.goodsName.setText(data.get("pname") + "");
		// The raw price string is converted by UnitUtil.getCoursePrice and the result formatted by
		// UnitUtil.formatPrice; the next line prefixes a yuan sign.
		String price = UnitUtil.formatPrice(UnitUtil.getCoursePrice(data.get("price") + ""));
		vh.goodsPrice.setText("￥" + price);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing "id" would be sent as the string "null", since the value is
				// concatenated with an empty string.
				IntentUtil.jump(mContext, GoodsDetailActivity.class, data.get("id") + "");
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		ImageView goodsPic;
		TextView goodsName;
		TextView goodsPrice;
	}
}
