/*
 * Binds comment-message maps to rows showing the author's head image, nickname, content with
 * expressions and the formatted "creatime". Each row's "bobj" JSON string is parsed into a map.
 * When "btype" is 1 the row shows a video card with thumbnail, name, nickname and duration; any
 * other value shows a teacher card with head image and content. A non-empty "replylist" JSON array
 * is shown through a nested CommentsMessageReplayAdapter in a ListViewForReplay.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.ListViewForReplay;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class CommentsMessageAdapter extends RootAdapter<Map> {

	public CommentsMessageAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder vh;
		if (view == null) {
			view = getInflater().inflate(R.layout.item_comments_message, null);
			vh = new ViewHolder();
			vh.ivCMPic = (CircularImageView) view.findViewById(R.id.ivCMPic);
			vh.ivCMTHead = (CircularImageView) view.findViewById(R.id.ivCMTHead);
			vh.ivCMVideo = (ImageView) view.findViewById(R.id.ivCMVideo);
			vh.tvCMName = (TextView) view.findViewById(R.id.tvCMName);
			vh.tvCMTime = (TextView) view.findViewById(R.id.tvCMTime);
			vh.tvCMContent = (TextView) view.findViewById(R.id.tvCMContent);
			vh.tvCMCName = (TextView) view.findViewById(R.id.tvCMCName);
			vh.tvCMEName = (TextView) view.findViewById(R.id.tvCMEName);
			vh.tvCMLTime = (TextView) view.findViewById(R.id.tvCMLTime);
			vh.tvCMTContent = (TextView) view.findViewById(R.id.tvCMTContent);
			vh.llCMReplay = (LinearLayout) view.findViewById(R.id.llCMReplay);
			vh.lvCMReplay = (ListViewForReplay) view.findViewById(R.id.lvCMReplay);
			vh.rlCMTeacher = (RelativeLayout) view.findViewById(R.id.rlCMTeacher);
			vh.rlCMVideo = (RelativeLayout) view.findViewById(R.id.rlCMVideo);
			vh.btnDelete = (Button) view.findViewById(R.id.btnDelete);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		final Map item = getData().get(position);
		BitmapUtil.getIntance(getContext()).display(vh.ivCMPic, ""+item.get("headimage"));
		vh.tvCMName.setText(""+item.get("nickname"));
		vh.tvCMContent.setText(ExpressionUtil.getExStr(getContext(),""+item.get("content")));
		vh.tvCMTime.setText(UnitUtil.formatDate(""+item.get("creatime")));				
	
		// btype is parsed from its string form; only 1 selects the video card, so 0, a missing
		// value or any other number shows the teacher card.
		int btype = UnitUtil.toInt(""+item.get("btype"));
		// The JSON is parsed again on every bind, since only views are cached in the holder, not
		// data.
		Map<String,String> bobj = ResultUitl.jsonToMap(""+item.get("bobj"));
		if(btype==1){
			// One card is hidden each time because a recycled view may have shown the other kind.
			vh.rlCMVideo.setVisibility(View.VISIBLE);
			vh.rlCMTeacher.setVisibility(View.GONE);
			BitmapUtil.getIntance(getContext()).display(vh.ivCMVideo, bobj.get("thumbnail"));
			vh.tvCMCName.setText(bobj.get("name"));
			vh.tvCMEName.setText(bobj.get("nickname"));
			// A missing duration becomes the text "null" before VerifyUtil.getTime receives it.
			vh.tvCMLTime.setText(VerifyUtil.getTime((bobj.get("duration")+"")));		
		}else{
			vh.rlCMVideo.setVisibility(View.GONE);
			vh.rlCMTeacher.setVisibility(View.VISIBLE);
			BitmapUtil.getIntance(getContext()).display(vh.ivCMTHead,UnitUtil.getData(bobj,"headimage"));
			vh.tvCMTContent.setText(ExpressionUtil.getExStr(getContext(),UnitUtil.getData(bobj,"content")));
		}
		
		// A fresh nested adapter is built on each bind, so a recycled row's reply list shows this
		// item's replies and not the previous item's.
		List<Map> replays = ResultUitl.getJSONArrayLists(UnitUtil.getData(item,"replylist"));
		if(replays != null && replays.size() > 0){
			CommentsMessageReplayAdapter adpater = new CommentsMessageReplayAdapter(getContext(), replays);
			vh.lvCMReplay.setAdapter(adpater);	
			vh.llCMReplay.setVisibility(View.VISIBLE);
		}else{
			// A null or empty reply list hides the whole reply block instead of clearing the
			// nested list.
			vh.llCMReplay.setVisibility(View.GONE);
		}
		
		vh.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return view;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		CircularImageView ivCMPic,ivCMTHead;
		ImageView ivCMVideo;
		TextView tvCMName,tvCMTime,tvCMContent,tvCMCName,tvCMEName,tvCMLTime,tvCMTContent;
		LinearLayout llCMReplay;
		ListViewForReplay lvCMReplay;
		RelativeLayout rlCMTeacher,rlCMVideo;
		Button btnDelete;
	}
}
