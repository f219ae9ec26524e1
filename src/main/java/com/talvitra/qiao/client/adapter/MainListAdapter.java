/*
 * Builds one section per category map: a colored tag, a title and a nested grid of courses parsed
 * from the "grid" JSON string. The grid is shown through a MainGridAdapter created with type -1.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.widget.CustomGridView;

import java.util.List;
import java.util.Map;

public class MainListAdapter extends RootAdapter<Map>
{
	private Resources mResources = null;
	
	public MainListAdapter(Context context, List<Map> data)
	{
		super(context, data);
		mResources = context.getResources();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new view is inflated on every call, so the nested grid adapter is rebuilt each time a
		// section is shown.
		convertView = getInflater().inflate(R.layout.item_main_list, null);
		TextView tvTypeTag = (TextView) convertView.findViewById(R.id.tvTypeTag);
		TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
		CustomGridView cgvContent = (CustomGridView) convertView.findViewById(R.id.cgvContent);
		// 将对应分类对象传入
		Map data = getData().get(position);
		// "pos" must parse as an int that is a valid index into CourseUtil.mainTypeColors;
		// otherwise NumberFormatException or ArrayIndexOutOfBoundsException escapes getView.
		int pos = Integer.valueOf(data.get("pos") + "");
		tvTypeTag.setBackgroundColor(mResources.getColor(CourseUtil.mainTypeColors[pos]));
		String title = data.get("title") + "";
		tvTypeName.setText(title);
		List<Map> gridDatas = ResultUitl.getJSONArrayLists(data.get("grid") + "");
		// A section with an empty or unparsable grid still shows its tag and title, with no
		// adapter on the grid.
		if(gridDatas != null && gridDatas.size() > 0)
		{
			// -1 is the lower bound of the type range that MainGridAdapter binds as common course
			// cells.
			MainGridAdapter mAdapter = new MainGridAdapter(getContext(), gridDatas, -1);
			cgvContent.setAdapter(mAdapter);
		}
		return convertView;
	}
	
}
