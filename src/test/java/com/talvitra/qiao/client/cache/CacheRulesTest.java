/*
 * Saves eight lesson maps through CacheUtil and reads the cache back as id plus price in stored
 * order.
 */
package com.talvitra.qiao.client.cache;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

	@Test
	public void lastSixLessonsAreKeptNewestFirstAndARepeatedLessonKeepsItsPlace() {
		// Seven distinct ids are saved, with l2 repeated. Only six remain, so l1 drops out. The
		// second l2 does not move ahead of l3.
		for (String id : "l1 l2 l3 l2 l4 l5 l6 l7".split(" ")) {
			Map<String, Object> lesson = new HashMap<>();
			lesson.put("id", id);
			lesson.put("price", 0);
			CacheUtil.save(lesson);
		}
		StringBuilder got = new StringBuilder();
		for (Map m : CacheUtil.get())
			got.append(m.get("id")).append(m.get("price")).append(' ');
		assertEquals("l70 l60 l50 l40 l30 l20 ", got.toString());
	}
}
