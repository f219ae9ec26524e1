package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.TextParserUtil;

import java.util.List;
import java.util.Map;

/**
 * Adapter for reply rows. TextParserUtil lays out each row's text from the content, the sender
 * nickname and the reply target.
 */
public class MyCommentsReplayAdapter extends RootAdapter<Map> {

	public MyCommentsReplayAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the tag holder, so tvContent is looked up only once per
		// inflated view.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater()
					.inflate(R.layout.item_my_comments_replay, null);
			holder = new ViewHolder();

			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String replyto="李莫愁";
		String nickname="灭绝师太";
		String content="灭绝师太：@李莫愁  滚,用各种有趣的小植物，设计出我们的小世界。大家要爱护一草一木哦";
		TextParserUtil.textParser(content,
				nickname, replyto,
				holder.tvContent, getContext(), null);
		return convertView;
	}

	private class ViewHolder {
		TextView tvContent;
	}

}
