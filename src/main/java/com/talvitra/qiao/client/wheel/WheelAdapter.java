package com.talvitra.qiao.client.wheel;

/**
 * Wheel items adapter interface
 * 
 */
public interface WheelAdapter {
	/**
	 * 根据索引获取某条数据
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * @return the maximum item length or -1 if no items
	 */
	public int getMaximumLength();
}
