/*
 * Renders a media picker grid in which each cell shows a video's thumbnail bitmap or loads an
 * image from its path, and tapping a cell toggles its selection. Selections live in the static
 * list mSelectedImage, so every instance shares them. The optional listener is told after each
 * tap.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class MediaAdapter extends CommonAdapter<MediaBean>
{

	public MediaAdapter(Context context, List<MediaBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	public interface OnImageSelectedListener
	{
		void onImageSelectedListener();
	}

	private OnImageSelectedListener onImageSelectedListener;

	@Override
	public void convert(MediaViewHolder helper, final MediaBean item)
	{
		// The placeholder and unselected mark are set first because cells are reused; without
		// this, a recycled cell would keep the previous item's picture and mark.
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		// 如果是视频才设置
		if(item.getType() == 1)
		{
			helper.setImageBitmap(R.id.id_item_image, item.getmBitmap());
			helper.getView(R.id.id_play_image).setVisibility(View.VISIBLE);
		}
		else
		{
			helper.setImageByUrl(R.id.id_item_image, item.getPath());
			helper.getView(R.id.id_play_image).setVisibility(View.INVISIBLE);
		}
		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		// Clears any dimming left on a recycled cell; the selected state is re-applied at the end
		// of this method.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 已经选择过该图片
				if(mSelectedImage.contains(item))
				{
					mSelectedImage.remove(item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				}
				else if(mSelectedImage.size() > 9)
				{
					// An add needs a size of 9 or less, so at most ten items are held: with 9
					// selected a tap makes 10, and with 10 selected it shows this toast.
					ToastUtil.show(mContext, "每次最多只能选10个！");
				}
				else
				// 未选择该图片
				{
					mSelectedImage.add(item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				// Called after every tap, including a refused one, so the listener can re-read the
				// selection.
				if(onImageSelectedListener != null)
					onImageSelectedListener.onImageSelectedListener();
			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if(mSelectedImage.contains(item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	public OnImageSelectedListener getOnImageSelectedListener()
	{
		return onImageSelectedListener;
	}

	public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener)
	{
		this.onImageSelectedListener = onImageSelectedListener;
	}

	/**
	 * Compared with contains and remove, so a selection matches a MediaBean through its equals
	 * method.
	 */
	public static List<MediaBean> mSelectedImage = new LinkedList<MediaBean>();
}
