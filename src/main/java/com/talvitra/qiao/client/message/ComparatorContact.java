/*
 * Orders Contact objects by sortKey using String's case-sensitive compareTo, in ascending order.
 */
package com.talvitra.qiao.client.message;

import java.util.Comparator;

/**
 * 按英文字母排列姓名
 *
 */
public class ComparatorContact implements Comparator<Contact> {

	@Override
	public int compare(Contact lhs, Contact rhs) {
		return lhs.getSortKey().compareTo(rhs.getSortKey());
	}

}
