/*
 * Shows a search dialog anchored to the top of the screen, listing saved history from SearchUtil
 * with the newest entry first. The constructor inflates the layout, binds the adapter to the
 * history list, wires the buttons and shows the dialog at once, so setType and setSearch only
 * affect later taps. A typed term or a tapped history row goes to CourseSearchActivity when type
 * is 0, or to the ISearch callback otherwise. Only typed terms are saved to history, and both
 * paths close the dialog.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.course.CourseSearchActivity;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SearchDialogUtil {
	private Dialog dia = null;
	private SearchAdapter adapter = null;
	/**
	 * This is the list passed to the adapter, and it is cleared when the history is wiped.
	 */
	private List<String> datas = null;
	/**
	 * 0 opens CourseSearchActivity; any other value calls mSearch, which must then be set.
	 */
	private int type = 0;

	public SearchDialogUtil(final Activity mContext) {
		this.dia = new Dialog(mContext, R.style.dialog_style);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_search,
				null);
		Button btnBack = (Button) v.findViewById(R.id.btnBack);
		Button btnSearch = (Button) v.findViewById(R.id.btnSearch);
		final EditText etSearch = (EditText) v.findViewById(R.id.etSearch);
		ImageView ivClear = (ImageView) v.findViewById(R.id.ivClear);
		PullToRefreshListView lvTeacherList = (PullToRefreshListView) v
				.findViewById(R.id.lvTeacherList);
		EmptyRelativeLayout emptyR = (EmptyRelativeLayout) v.findViewById(R.id.emptyR);
		emptyR.setVisibility(View.GONE);
		datas = SearchUtil.getStrArray();
		adapter = new SearchAdapter(mContext, datas);
		lvTeacherList.setAdapter(adapter);
		dia.setContentView(v);
		Window win = dia.getWindow();
		WindowManager m = mContext.getWindowManager();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.TOP);
		Display d = m.getDefaultDisplay();
		// The width spans the whole display, so the top-gravity dialog fills the screen's width.
		lp.width = d.getWidth();
		win.setAttributes(lp);
		// Taps outside the dialog do not close it; btnBack and a finished search do.
		dia.setCanceledOnTouchOutside(false);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.getText().clear();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					ToastUtil.show(mContext, "请输入搜索关键字！");
				} else {
					// Only typed terms reach SearchUtil.save; history taps in the adapter search
					// without being saved again.
					if (type == 0) {

						goSearch(mContext, search);
					} else {
						mSearch.doSearch(search);
					}
					SearchUtil.save(search);
					close();
				}
			}
		});
		show();
	}

	private class SearchAdapter extends RootAdapter<String> {

		public SearchAdapter(Context context, List<String> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getInflater().inflate(R.layout.item_search, null);
				vh.tvSearch = (TextView) convertView
						.findViewById(R.id.tvSearch);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 倒序显示记录
			int size = getData().size();
			// Reverses the order: with three entries, position 0 shows index 2 (the newest), and
			// the clear entry at index 0 shows last.
			int pos = size - position - 1;
			final String content = getData().get(pos);
			vh.tvSearch.setText(content);
			if (content.equals("清除记录")) {
				vh.tvSearch.setTextColor(mContext.getResources().getColor(
						R.color.red));
			} else {
				vh.tvSearch.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
			vh.tvSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clear entry wipes the cache and the list, then refreshes the view,
					// leaving the dialog open.
					if (content.equals("清除记录")) {
						SearchUtil.clear();
						datas.clear();
						SearchAdapter.this.notifyDataSetChanged();
					} else {
						if (type == 0) {
							goSearch(mContext, content);
						} else {
							mSearch.doSearch(content);
						}
						close();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tvSearch;
		}
	}

	/**
	 * Stays null until setSearch is called; it is needed only when type is non-zero.
	 */
	private ISearch mSearch = null;

	public void setSearch(ISearch search) {
		this.mSearch = search;
	}

	public interface ISearch {
		public void doSearch(String str);
	}

	public void show() {
		if (dia != null) {
			dia.show();
		}
	}
	
	private void close(){
		if(dia!=null){
			dia.dismiss();
		}
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	private void goSearch(Context mContext,String search){
		IntentUtil.jump(mContext, CourseSearchActivity.class, search);
	}
}
