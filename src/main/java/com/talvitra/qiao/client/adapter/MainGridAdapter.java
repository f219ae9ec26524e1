/*
 * Binds course maps to grid cells whose layout depends on the type passed at construction. Types
 * from -1 through VideoConstanst.FORMINE, plus TEACHER_HOME_RELEASED, first get the common layout.
 * That layout shows the thumbnail, author head and nickname, name, duration and price label, with
 * empty progress and a hidden code image. The switch then overrides this for the released,
 * checking and check-rejected types, and for TEACHER_HOME_RELEASED it decides whether the code
 * image shows. Every cell opens WXPayEntryActivity with the course id, and a tap while logged out
 * also caches the course.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.cache.CacheUtil;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

public class MainGridAdapter extends RootAdapter<Map>
{
	/**
	 * Cached at construction, so the price and rejection colors need no context lookup on each
	 * bind.
	 */
	private Resources	mResources	= null;
	
	public MainGridAdapter(Context context, List<Map> data, int type)
	{
		super(context, data);
		this.type = type;
		mResources = context.getResources();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_main_grid, null);
			vh.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			vh.ivHead = (CircularImageView) convertView.findViewById(R.id.ivHead);
			vh.tvChineseName = (TextView) convertView.findViewById(R.id.tvChineseName);
			vh.tvEngliseName = (TextView) convertView.findViewById(R.id.tvEngliseName);
			vh.seekbar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
			vh.tvLearnState = (TextView) convertView.findViewById(R.id.tvLearnState);
			vh.tvLearnTime = (TextView) convertView.findViewById(R.id.tvLearnTime);
			vh.ivCode = (ImageView) convertView.findViewById(R.id.ivCode);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		//判断课程价格
		float price = UnitUtil.getCoursePrice(data.get("price") + "");
		// 公共类
		if((type >= -1 && type <= VideoConstanst.FORMINE) || type == VideoConstanst.TEACHER_HOME_RELEASED)
		{
			// Common layout; for TEACHER_HOME_RELEASED the switch below repeats these same
			// bindings and then sets the code image.
			BitmapUtil.getIntance(getContext()).display(vh.ivPicture, data.get("thumbnail") + "");
			BitmapUtil.getIntance(getContext()).displaySmall(vh.ivHead, data.get("headimage") + "");
			vh.tvChineseName.setText(data.get("name") + "");
			vh.tvEngliseName.setText(data.get("nickname") + "");
			vh.tvLearnTime.setText(VerifyUtil.getTime(data.get("duration")+""));
			tvLearnState(vh.tvLearnState, price);
			vh.seekbar.setProgress(0);
			vh.ivCode.setVisibility(View.GONE);
		}
		// A type outside both the common range and these cases sets no fields, so a recycled cell
		// keeps its previous content.
		switch(type)
		{
			case VideoConstanst.RELEASED:
				BitmapUtil.getIntance(getContext()).display(vh.ivPicture, data.get("thumbnail") + "");
				vh.tvChineseName.setText(data.get("name") + "");
				vh.tvLearnTime.setText(VerifyUtil.getTime(data.get("duration")+""));
				tvLearnState(vh.tvLearnState, price);
				vh.seekbar.setProgress(0);
				vh.ivHead.setVisibility(View.GONE);
				// Released courses show their publish day, formatted from "operatetime", in place
				// of the author name.
				vh.tvEngliseName.setText("发布于 "+UnitUtil.formatDay(data.get("operatetime")+""));
				vh.ivCode.setVisibility(View.GONE);
				break;
			case VideoConstanst.CHECKING:
				BitmapUtil.getIntance(getContext()).display(vh.ivPicture, data.get("thumbnail") + "");
				vh.tvChineseName.setText(data.get("name") + "");
				vh.tvLearnTime.setText(VerifyUtil.getTime(data.get("duration")+""));
				tvLearnState(vh.tvLearnState, price);
				vh.seekbar.setProgress(0);
				vh.ivHead.setVisibility(View.GONE);
				// INVISIBLE hides the author line but keeps its space in the layout.
				vh.tvEngliseName.setVisibility(View.INVISIBLE);
				vh.ivCode.setVisibility(View.GONE);
				break;
			case VideoConstanst.CHECK_NO_OK:
				BitmapUtil.getIntance(getContext()).display(vh.ivPicture, data.get("thumbnail") + "");
				vh.tvChineseName.setText(data.get("name") + "");
				vh.tvLearnTime.setText(VerifyUtil.getTime(data.get("duration")+""));
				tvLearnState(vh.tvLearnState, price);
				vh.seekbar.setProgress(0);
				vh.ivHead.setVisibility(View.GONE);
				// Rejected courses reuse the author line to show the rejection "reason" in the
				// check_no_ok color.
				vh.tvEngliseName.setTextColor(mResources.getColor(R.color.check_no_ok));
				vh.tvEngliseName.setText(data.get("reason")+"");
				vh.ivCode.setVisibility(View.GONE);
				break;
			case VideoConstanst.TEACHER_HOME_RELEASED:
				BitmapUtil.getIntance(getContext()).display(vh.ivPicture, data.get("thumbnail") + "");
				BitmapUtil.getIntance(getContext()).displaySmall(vh.ivHead, data.get("headimage") + "");
				vh.tvChineseName.setText(data.get("name") + "");
				vh.tvEngliseName.setText(data.get("nickname") + "");
				vh.tvLearnTime.setText(VerifyUtil.getTime(data.get("duration")+""));
				tvLearnState(vh.tvLearnState, price);
				vh.seekbar.setProgress(0);
				// Only the exact string "1" shows the code image; an empty flag or any other value
				// hides it.
				String inviteflag = UnitUtil.getData(data, "inviteflag");
				if(!TextUtils.isEmpty(inviteflag))
				{
					if("1".equals(inviteflag))//展示二维码
					{
						vh.ivCode.setVisibility(View.VISIBLE);
					}
					else
					{
						vh.ivCode.setVisibility(View.GONE);
					}
				}
				else
				{
					vh.ivCode.setVisibility(View.GONE);
				}
				break;
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The jump happens on every tap, and the logged-out handling below runs after it.
				IntentUtil.jump(mContext, WXPayEntryActivity.class, data.get("id") + "");
				// For a user who is not logged in, the tapped course map is saved through
				// CacheUtil and the study-new preference is set to true.
				if(!UserUtil.isLogin(mContext))
				{
					CacheUtil.save(data);
					SharedPreUtil.setStutyNew(mContext, true);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Labels a price. Exactly 0 shows "免费" in the btn_login_nor color. Any other value, e.g. 12.5,
	 * shows "￥" followed by UnitUtil.formatPrice(12.5) in the pay color.
	 */
	private void tvLearnState(TextView v, float pri)
	{
		if(pri == 0)
		{
			v.setText("免费");
			v.setTextColor(mResources.getColor(R.color.btn_login_nor));
		}
		else
		{
			v.setText("￥" + UnitUtil.formatPrice(pri));
			v.setTextColor(mResources.getColor(R.color.pay));
		}
	}
	
	/**
	 * Set once by the constructor and read on every bind to pick the layout; its initializer runs
	 * before the constructor body, so the constructor's value is the one kept.
	 */
	private int	type	= 0;
	
	private class ViewHolder
	{
		ImageView		ivPicture;
		CircularImageView	ivHead;
		TextView		tvChineseName;
		TextView		tvEngliseName;
		ProgressBar		seekbar;
		TextView		tvLearnState;
		TextView		tvLearnTime;
		ImageView		ivCode;
		
	}
}
