/*
 * Lists Contact objects with nickname and head image. A SectionIndexer supplied through setIndexer
 * decides where each section begins, and only a section's first row shows the contact's sort key
 * as a header. Tapping a row opens PersonalProfileActivity with the contact's id in a map under
 * "id".
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.message.Contact;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends RootAdapter<Contact> {

	/**
	 * getView calls it without a null check, so setIndexer must be called before the list draws
	 * any row.
	 */
	private SectionIndexer mIndexer;

	public ContactAdapter(Context context, List<Contact> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_contact, null);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			vh.sortKey = (TextView) convertView.findViewById(R.id.sort_key);
			vh.ivContactsHead = (CircularImageView) convertView.findViewById(R.id.ivContactsHead);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Contact data = getData().get(position);
		vh.name.setText(data.getNickname());
		BitmapUtil.getIntance(getContext()).display(vh.ivContactsHead, data.getHeadimage());
		// If sections start at positions 0 and 3, position 3 maps to section 1, whose start is 3,
		// so the header shows. Position 4 also maps to section 1, and since 3 is not 4 the header
		// is hidden.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			vh.sortKey.setText(data.getSortKey());
			vh.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			vh.sortKeyLayout.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IntentUtil.jump takes a raw map; the profile screen receives the contact's id
				// under the key "id".
				Map item = new HashMap();
				item.put("id", data.getId());
				IntentUtil.jump(mContext, PersonalProfileActivity.class, item);
			}
		});
		return convertView;
	}

	public void setIndexer(SectionIndexer indexer) {
		this.mIndexer = indexer;
	}

	private class ViewHolder {
		CircularImageView ivContactsHead;
		TextView name, sortKey;
		LinearLayout sortKeyLayout;
	}

}
