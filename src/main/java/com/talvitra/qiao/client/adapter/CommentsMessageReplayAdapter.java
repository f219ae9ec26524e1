/*
 * Renders each reply as one line made of the replier's nickname, a fixed escaped text, the
 * receiver's name, a colon and the content. ReplayTextParser receives both names separately along
 * with the view. Tapping a reply passes its whole map to SendBroadUtil.sendPublic.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.ReplayTextParser;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class CommentsMessageReplayAdapter extends RootAdapter<Map> {
	
	public CommentsMessageReplayAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder vh;
		if (view == null) {
			view = getInflater().inflate(R.layout.item_comments_message_replay, null);
			vh = new ViewHolder();
			vh.tvCMRContent = (TextView) view.findViewById(R.id.tvCMRContent);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		final Map data = getData().get(position);
		String nickname = UnitUtil.getData(data,"nickname");
		String  recename = UnitUtil.getData(data,"receivername");
		
		// Both names and the content come through UnitUtil.getData, and the assembled string and
		// the two names must match for ReplayTextParser.
		String replayContent = nickname+"\u56de\u590d"+recename+":"+UnitUtil.getData(data,"content");	
		ReplayTextParser.textParser(replayContent, nickname, recename, vh.tvCMRContent, getContext());		
		
		// The listener is replaced on every bind so a recycled row sends this row's map.
		vh.tvCMRContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendBroadUtil.sendPublic(getContext(), data);
			}
		});
		
		return view;
	}

	private class ViewHolder {
		TextView tvCMRContent;
	}
}
