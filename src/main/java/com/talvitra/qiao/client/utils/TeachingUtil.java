/*
 * Holds parallel tables for a grid of teacher entries. Index i gives one entry's count field name,
 * label, icon, target Activity and new-flag key, so all five arrays must keep the same length and
 * order.
 */
package com.talvitra.qiao.client.utils;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.mine.MyCommentsActivity;
import com.talvitra.qiao.client.mine.MyCourseActivity;
import com.talvitra.qiao.client.mine.MyInComeActivity;
import com.talvitra.qiao.client.mine.MyMediaCatalogActivity;
import com.talvitra.qiao.client.mine.MySomePraiseActivity;
import com.talvitra.qiao.client.mine.MyStudentsAcitity;

public class TeachingUtil {

	/**
	 * Position i lines up with title[i], resId[i], classId[i] and isNew[i]. For example, index 4
	 * pairs "totalincome" with MyInComeActivity and with the only non-empty isNew entry.
	 */
	public static String[] num = { "studentnum", "lsum", "commentnum", "likenum", "totalincome", "" };

	public static String[] title = { "学员", "课程", "快速回复", "被赞", "收益", "素材" };

	public static int[] resId = { R.drawable.xueyuan, R.drawable.my_tea_kecheng, R.drawable.pinglun,
			R.drawable.beizan, R.drawable.shouyi, R.drawable.sucai, };

	public static Class[] classId = { MyStudentsAcitity.class, MyCourseActivity.class, MyCommentsActivity.class,
			MySomePraiseActivity.class, MyInComeActivity.class, MyMediaCatalogActivity.class, };

	public static String[] isNew = { "", "", "", "", "isNew", "" };

}
