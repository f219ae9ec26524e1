/*
 * Renders each reply map as one styled line in item_my_comments_replay, reusing row views through
 * a holder that caches the single TextView.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.ReplayTextParser;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

/**
 * Adapter for reply rows. ReplayTextParser lays out each row's text from the content, the sender
 * nickname and the reply target.
 */
public class VideoCommentsReplayAdapter extends RootAdapter<Map> {

	public VideoCommentsReplayAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		Map data = getData().get(position);
		// The combined text has the sender first, then an at-mention of the receiver, two spaces
		// and the message. For nickname Ann, receivername Bo and content hi the text is "Ann：@Bo
		// hi". The parser also receives both names separately.
		String replyto=UnitUtil.getData(data, "receivername");
		String nickname=UnitUtil.getData(data, "nickname");
		String content=nickname+"：@"+replyto+"  "+UnitUtil.getData(data, "content");
		ReplayTextParser.textParser(content,
				nickname, replyto,
				holder.tvContent, getContext());
		return convertView;
	}

	/**
	 * Caches the single TextView so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvContent;
	}

}
