/*
 * Lists people with an avatar, nickname and self-description, and sends a tap to a teacher or a
 * personal profile screen. Rows come with two key spellings, camel case such as "headImage" or
 * lower case such as "headimage". getView picks one set by whether "headImage" is present. The
 * click listener passes the whole map to TeacherHomeActivity when its "isTeacher" value reads
 * "true", and to PersonalProfileActivity otherwise.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class HaveStudentsAdapter extends RootAdapter<Map> {

	public HaveStudentsAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_have_students, null);
			vh.ivCouCom = (CircularImageView) convertView.findViewById(R.id.ivCouCom);
			vh.tvCCName = (TextView) convertView.findViewById(R.id.tvCCName);
			vh.tvCCContent = (TextView) convertView.findViewById(R.id.tvCCContent);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		String headImageStr, nickNameStr, aboutMeStr;
		// Only "headImage" decides the spelling, so a map that has "headImage" but a lower-case
		// "nickname" shows "null" as its name.
		if (data.containsKey("headImage")) {
			headImageStr = data.get("headImage") + "";
			nickNameStr = data.get("nickName") + "";
			aboutMeStr = data.get("aboutMe") + "";
		} else {
			headImageStr = data.get("headimage") + "";
			nickNameStr = data.get("nickname") + "";
			aboutMeStr = data.get("aboutme") + "";
		}
		BitmapUtil.getIntance(mContext).display(vh.ivCouCom, headImageStr);
		vh.tvCCName.setText(nickNameStr);
		vh.tvCCContent.setText(aboutMeStr);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// equals is called on the result of UnitUtil.getData, so if that result is
					// null the exception is printed by the catch below and no screen opens.
					if (UnitUtil.getData(data, "isTeacher").equals("true"))
						IntentUtil.jump(mContext, TeacherHomeActivity.class, data);
					else IntentUtil.jump(mContext, PersonalProfileActivity.class, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		CircularImageView ivCouCom;
		TextView tvCCName, tvCCContent;
	}
}
