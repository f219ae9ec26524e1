package com.talvitra.qiao.client.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * 获取自定义数据view得方法
	 * 
	 * @param index
	 * @param cachedView
	 * @param parent
	 * @return
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 获取数据得数量，用来显示几条数据得方式（user)
	 * 
	 * @return 数据的数量
	 */
	public int getItemsCount();

	/**
	 * 自定义调整view
	 * 
	 * @param cachedView
	 * @param parent
	 * @return
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notifications
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
