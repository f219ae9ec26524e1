/*
 * Shows a grid of emoticon images, each decoded from a drawable resource id stored under
 * "imageIds". Tapping an image hands that row's map to FaceUtil.send. Any failure while binding a
 * row is caught and printed, so a bad row leaves the reused view as it was instead of stopping the
 * list.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.FaceUtil;

import java.util.List;
import java.util.Map;

public class FaceDialogAdapter extends RootAdapter<Map> {
	
	public FaceDialogAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_face_dialog, null);
			holder = new ViewHolder();
			holder.ivFaceItem = (ImageView) convertView.findViewById(R.id.ivFaceItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			int ids = (Integer) getData().get(position).get("imageIds");
			Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), ids);
			// decodeResource returns null when the resource can't be decoded, and the image is
			// then left unchanged.
			if (bitmap != null) {
				holder.ivFaceItem.setImageBitmap(bitmap);
			}
			holder.ivFaceItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map is read at click time, not captured, so a tap uses whatever row sits
					// at position when clicked.
					Map en = getData().get(position);
					FaceUtil.send(getContext(), en);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivFaceItem;
	}
}
