/*
 * Lists income records with a date, an amount and, in one mode, an extra line. The type given to
 * the constructor picks the mode for the whole adapter: 0 shows the "minamount" value in tvType,
 * and any other value hides that view.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class InComeAdapter extends RootAdapter<Map> {
	/**
	 * Fixed at construction; no setter changes it later.
	 */
	private int type = 0;
	
	public InComeAdapter(Context context, List<Map> data, int type) {
		super(context, data);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_income, null);
			vh = new ViewHolder();
			vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			vh.tvType = (TextView) convertView.findViewById(R.id.tvType);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map data = getData().get(position);
		// creatime is formatted by UnitUtil.formatDateSeconds, and the amount goes through
		// getCoursePrice then formatPrice, the same chain GoodsAdapter uses for prices.
		String date = UnitUtil.formatDateSeconds(data.get("creatime") + "");
		String price = UnitUtil.formatPrice(UnitUtil.getCoursePrice(data.get("amount") + ""));
		if (type == 0) {
			vh.tvType.setVisibility(View.VISIBLE);
			vh.tvType.setText(data.get("minamount") + "");
		} else {
			// GONE also removes the view's space from the row layout, unlike INVISIBLE.
			vh.tvType.setVisibility(View.GONE);
		}
		vh.tvDate.setText(date);
		vh.tvPrice.setText("￥" + price);
		return convertView;
	}

	private class ViewHolder {
		TextView tvDate, tvPrice, tvType;
	}
}
