/*
 * Presents a ContactAdapter as a read-only cursor with one column. The row count follows the
 * adapter. Reading column 0 at the current position returns that contact's sort key, so an indexer
 * can find sections by moving through the rows.
 */
package com.talvitra.qiao.client.message;

import android.database.AbstractCursor;

import com.talvitra.qiao.client.adapter.ContactAdapter;

/**
 * 联系人的排序字母（getSortKey）作为第 0 列，每个联系人一行，供 AlphabetIndexer 使用
 */
public class IndexCursor extends AbstractCursor {

	private ContactAdapter adapter;

	public IndexCursor(ContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "sortKey" };
	}

	@Override
	public String getString(int column) {
		// The column argument is ignored because sortKey is the only column.
		return adapter.getItem(getPosition()).getSortKey();
	}

	@Override
	public short getShort(int column) {
		return 0;
	}

	@Override
	public int getInt(int column) {
		return 0;
	}

	@Override
	public long getLong(int column) {
		return 0;
	}

	@Override
	public float getFloat(int column) {
		return 0;
	}

	@Override
	public double getDouble(int column) {
		return 0;
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
