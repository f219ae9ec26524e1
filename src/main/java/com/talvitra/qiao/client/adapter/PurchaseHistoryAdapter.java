/*
 * Binds each purchase-history map in the list to one item row. The row shows a label and a signed
 * amount derived from the record's "otype", plus its title and its formatted creation time. Rows
 * are recycled through a ViewHolder kept in the view's tag.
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

/**
 * 购买历史
 *
 */
public class PurchaseHistoryAdapter extends RootAdapter<Map> {

	public PurchaseHistoryAdapter(Context context, List<Map> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// four TextViews are looked up once and cached in the tag.
		if (converView == null) {
			converView = getInflater().inflate(R.layout.item_purchase_history, null);
			holder = new ViewHolder();
			holder.tvPHType = (TextView) converView.findViewById(R.id.tvPHType);
			holder.tvPHContent = (TextView) converView.findViewById(R.id.tvPHContent);
			holder.tvPHNum = (TextView) converView.findViewById(R.id.tvPHNum);
			holder.tvPHTime = (TextView) converView.findViewById(R.id.tvPHTime);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		Map map = getData().get(position);
		String type = UnitUtil.getData(map, "otype");
		String price = UnitUtil.getData(map, "price");
		
		// Reward, course purchase and goods purchase get a minus sign, while recharge gets a plus.
		// For example, otype "buy" with price "30" shows "-30". An unrecognised otype leaves the
		// label null and the price unsigned.
		String text = null;
		if("reward".equals(type)){
			text = "打赏";
			price = "-"+price;
		}else if("buy".equals(type)){
			text = "购买课程";
			price = "-"+price;
		}else if("prodbuy".equals(type)){
			text = "购买商品";
			price = "-"+price;
		}else if("rechargeQD".equals(type)){
			text = "充值";
			price = "+"+price;
		}
		
		holder.tvPHType.setText(text);
		holder.tvPHNum.setText(price);
		holder.tvPHContent.setText(UnitUtil.getData(map, "title"));
		holder.tvPHTime.setText(UnitUtil.formatDateDotted(UnitUtil.getData(map, "creatime")));
		
		return converView;
	}

	/**
	 * Holds the row's TextViews so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvPHType, tvPHContent, tvPHNum, tvPHTime;
		ViewHolder() {
		}
	}
}
