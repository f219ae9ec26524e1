/*
 * Shows a chat as two-sided rows built from maps with "ttype", "headimage", "content" and
 * "creatime". getView reads the data back to front, so list position 0 shows the last map. Rows
 * with ttype 1 use the right layout with a progress bar and a status icon; all other rows use the
 * left layout. An outgoing row still marked "noSend" is posted through one shared HttpUtils, using
 * the params from setRequestParams. A timestamp is shown on the first row and on any row not close
 * in time to the row above it.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.sign.Constant;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends RootAdapter<Map> {
	
	/**
	 * One params object serves every pending row: each row marked "noSend" posts whatever was last
	 * passed to setRequestParams.
	 */
	private RequestParams params = null;
	/**
	 * Codes returned by getItemViewType: SEND for ttype 1, RECEIVER for anything else.
	 */
	private static final int SEND = 1;
	private static final int RECEIVER = 2;
	/**
	 * One HttpUtils is shared by every ChatAdapter. It is created on first use.
	 */
	private static HttpUtils mHttpUtils = null;
	private static HttpUtils getHttpInstance(){
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}	
	/**
	 * Reassigned on every getView call to the holder of the view just bound.
	 */
	private ChatAdapter.ViewHolder vh = null;
	public ChatAdapter(Context context, List<Map> data) {
		super(context, data);
	}
	
	public void setRequestParams(RequestParams params){
		this.params =  params;
	}

	@Override
	public int getItemViewType(int position) {
		Map item = getData().get(position);
		// ttype is read as a string and parsed; only the value 1 counts as sent.
		int ttype = UnitUtil.toInt("" + item.get("ttype"));	

		return ttype == 1 ? SEND : RECEIVER;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 5 items, position 0 reads index 4 and position 4 reads index 0, so the newest item
		// at the end of the list is drawn first.
		final Map item = getData().get(getData().size() - position - 1);
		int ttype = UnitUtil.toInt("" + item.get("ttype"));	
		if (convertView == null) {
			vh = new ChatAdapter.ViewHolder();
			convertView = mInflater.inflate(R.layout.item_chat, null);
			try {
				vh.civUserHead = (CircularImageView) convertView.findViewById(R.id.civUserHead);
				vh.tvChatContent = (TextView) convertView.findViewById(R.id.tvChatContent);
				vh.civUserHeadLeft = (CircularImageView) convertView.findViewById(R.id.civUserHeadLeft);
				vh.tvChatContentLeft = (TextView) convertView.findViewById(R.id.tvChatContentLeft);
				vh.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				vh.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				vh.msgStatus = (ImageView) convertView.findViewById(R.id.msg_status);
				vh.tvAck = (TextView) convertView.findViewById(R.id.tv_ack);
				vh.tvDelivered = (TextView) convertView.findViewById(R.id.tv_delivered);
				vh.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
				vh.rlRight = (RelativeLayout) convertView.findViewById(R.id.rlRight);		
				convertView.setTag(vh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			vh = (ChatAdapter.ViewHolder) convertView.getTag();
		}
		// Outgoing rows hide the left layout, and incoming rows hide the right one, because a
		// recycled view may hold either kind.
		if(ttype == 1){
			vh.rlRight.setVisibility(View.VISIBLE);
			vh.rlLeft.setVisibility(View.GONE);
			BitmapUtil.getIntance(mContext).display(vh.civUserHead, ""+item.get("headimage"));			
			vh.tvChatContent.setText(ExpressionUtil.getExStr(mContext, ""+item.get("content")));
			vh.pb.setVisibility(View.VISIBLE);
			// Only rows carrying "noSend" post params, as set by setRequestParams, once each: "sending"
			// keeps a redraw from posting again while the answer is awaited. On success the key is
			// removed and the list redrawn. On failure it is removed too, and "sendFailed" keeps the
			// status icon shown.
			if(item.containsKey("noSend")){
				vh.pb.setVisibility(View.VISIBLE);
				// Without a network connection "sending" is not set and "noSend" stays, so the
				// next redraw checks the network and tries again.
				if (!NetWorkUtil.checkNet(getContext())) {
					vh.pb.setVisibility(View.GONE);
					vh.msgStatus.setVisibility(View.VISIBLE);
					ToastUtil.show(getContext(), "\u65e0\u7f51\u7edc\uff0c\u53d1\u9001\u5931\u8d25\uff01");
				} else if (!item.containsKey("sending")) {
					item.put("sending", true);
					getHttpInstance().send(HttpRequest.HttpMethod.POST,Constant.ROOT_URL,params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							vh.pb.setVisibility(View.GONE);
							vh.msgStatus.setVisibility(View.GONE);
							item.remove("noSend");
							notifyDataSetChanged();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							vh.pb.setVisibility(View.GONE);
							vh.msgStatus.setVisibility(View.VISIBLE);
							item.remove("noSend");
							item.put("sendFailed", true);
							notifyDataSetChanged();
						}
					});
				}
			}else{
				vh.pb.setVisibility(View.GONE);
				vh.msgStatus.setVisibility(item.containsKey("sendFailed") ? View.VISIBLE : View.GONE);
			}
		}else{
			vh.rlRight.setVisibility(View.GONE);
			vh.rlLeft.setVisibility(View.VISIBLE);
			BitmapUtil.getIntance(mContext).display(vh.civUserHeadLeft, ""+item.get("headimage"));		
			vh.tvChatContentLeft.setText(ExpressionUtil.getExStr(mContext, ""+item.get("content")));
		}	
		
		// creatime is parsed as milliseconds since the epoch, the unit java.util.Date expects.
		long time = UnitUtil.toLong(""+item.get("creatime"));	

		// The first row has no row above it, so its timestamp is always shown.
		if (position == 0) {
			vh.timestamp.setText(DateUtils.getTimestampString(new Date(time)));
			vh.timestamp.setVisibility(View.VISIBLE);
		} else {
			// Tin nhắn hiện tại và tin nhắn hiển thị trước đó gần nhau thì không hiển thị thời gian
			long previousTime = UnitUtil.toLong(""+getData().get(getData().size() - position).get("creatime"));
			if (DateUtils.isCloseEnough(time, previousTime)) {
				vh.timestamp.setVisibility(View.GONE);
			} else {
				vh.timestamp.setText(DateUtils.getTimestampString(new Date(time)));
				vh.timestamp.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to an adapter instance.
	 */
	private static class ViewHolder {
		CircularImageView civUserHead;
		TextView tvChatContent;
		CircularImageView civUserHeadLeft;
		TextView tvChatContentLeft;
		TextView timestamp,tvAck,tvDelivered;
		ImageView msgStatus;
		ProgressBar pb;
		RelativeLayout rlLeft,rlRight;
	}
}
