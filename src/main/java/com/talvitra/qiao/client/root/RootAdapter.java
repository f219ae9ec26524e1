/*
 * Base list adapter that holds a List of items, answers count and item lookups, and lets
 * subclasses build rows with the shared inflater. It also tracks an expanded row: openPosition
 * records it, and each affected item, which must then be a Map<String,Object>, carries a Boolean
 * under OPENKEY. updateItem and updateLR move that flag and refresh the view, but the add and
 * append methods do not refresh, so callers must call notifyDataSetChanged.
 */
package com.talvitra.qiao.client.root;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 数据适配器
 * 
 * @param <T>
 */
public abstract class RootAdapter<T> extends BaseAdapter {
	protected static final String OPENKEY = "open";

	protected int openPosition = -1;

	private List<T> mData;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public RootAdapter(Context envContext, List<T> data) {
		mContext = envContext;
		mInflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty ArrayList, so getData only returns null after
		// setData(null).
		if (null != data) {
			mData = data;
		} else {
			mData = new ArrayList<T>();
		}
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so deleteItem, the add and append
	 * methods, and clear on a non-empty list throw UnsupportedOperationException on it.
	 */
	public RootAdapter(Context envContext, T[] data) {
		this(envContext, Arrays.asList(data));
	}

	public void setData(List<T> data) {
		// The list is stored by reference, not copied, so later changes made by the caller show in
		// the adapter.
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 */
	public void updateData(List<T> data) {
		// clear empties the current list in place, so a list passed to setData earlier is emptied
		// as well, and passing that same list here leaves it empty.
		this.clear();
		this.setData(data);
	}

	public void clear() {
		if (null != mData && mData.size() > 0) {
			mData.clear();
			notifyDataSetChanged();
		}
	}

	public void setData(T[] data) {
		setData(Arrays.asList(data));
	}

	/**
	 * Example: with openPosition -1, tapping row 2 opens it; tapping 2 again with isSame true
	 * shuts it; tapping 5 then closes 2 and opens 5. openPosition becomes pos in every branch,
	 * even when nothing changed.
	 */
	@SuppressWarnings("unchecked")
	public void updateItem(int pos, boolean isSame) {
		if (openPosition < 0) {
			// 首次选择
			Map<String, Object> d = (Map<String, Object>) getData().get(
					pos);
			d.put(OPENKEY, true);
			getData().set(pos, (T) d);
		} else if (openPosition == pos) {
			// 同一个pos 点击
			if (isSame) {
				Map<String, Object> item = (Map<String, Object>) getData().get(
						pos);
				boolean op = (Boolean) item.get(OPENKEY);
				if (op) {
					op = false;
				} else {
					op = true;
				}
				item.put(OPENKEY, op);
				getData().set(pos, (T) item);
			}
		} else {
			// 不同的位置点击
			// 关闭上次的
			Map<String, Object> t = (Map<String, Object>) getData().get(openPosition);
			t.put(OPENKEY, false);
			getData().set(openPosition, (T) t);
			// 打开当前的
			Map<String, Object> p = (Map<String, Object>) getData().get(pos);
			p.put(OPENKEY, true);
			getData().set(pos, (T) p);
		}
		notifyDataSetChanged();
		openPosition = pos;
	}
	
	
	/**
	 * isSame acts as the requested open state: a first call stores it and records pos even when
	 * false, another row is switched only when opening, the current row is closed only when
	 * closing, and the other two combinations just refresh.
	 */
	@SuppressWarnings("unchecked")
	public void updateLR(int pos, boolean isSame) {
		if (openPosition < 0) {
			Map<String, Object> d = (Map<String, Object>) getData().get(
					pos);
			d.put(OPENKEY, isSame);
			getData().set(pos, (T) d);
			openPosition = pos;
		} else if (openPosition != pos && isSame) {
			// 不同的位置点击
			// 关闭上次的
			Map<String, Object> t = (Map<String, Object>) getData().get(openPosition);
			t.put(OPENKEY, false);
			getData().set(openPosition, (T) t);
			// 打开当前的
			Map<String, Object> p = (Map<String, Object>) getData().get(pos);
			p.put(OPENKEY, true);
			getData().set(pos, (T) p);
			openPosition = pos;
		} else if (openPosition == pos && !isSame) {
			Map<String, Object> p = (Map<String, Object>) getData().get(pos);
			p.put(OPENKEY, false);
			getData().set(pos, (T) p);
			openPosition = -1;
		} 
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void appendData(List<T> data) {
		mData.addAll(data);
	}

	public void addDataInFirst(T data) {
		mData.add(0, data);
	}

	public void addDataInLast(T data) {
		mData.add(data);
	}

	public void appendData(T[] data) {
		appendData(Arrays.asList(data));
	}

	public void deleteItem(int pos) {
		if (null != mData && mData.size() > 0) {
			// A pos out of range throws IndexOutOfBoundsException; the size check only skips an
			// empty list.
			mData.remove(pos);
			notifyDataSetChanged();
		}
	}

	public void setOpenPosition(int openPosition) {
		this.openPosition = openPosition;
	}

	protected final LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after inserts or deletes.
		return position;
	}
}
