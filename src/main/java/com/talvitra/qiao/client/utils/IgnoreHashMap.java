/*
 * A HashMap whose String keys are stored and looked up in lower case, so put("Name", v) followed
 * by get("NAME") returns v.
 */
package com.talvitra.qiao.client.utils;

import java.util.HashMap;

public class IgnoreHashMap<K, V> extends HashMap<String, V> {
	private static final long serialVersionUID = 1L;
	public IgnoreHashMap() {
		super();
	}

	@Override
	public boolean containsKey(Object k) {
		// The lookup key goes through toString before lowering, so a null key throws instead of
		// being looked up.
		String key = k.toString().toLowerCase();
		return super.containsKey(key);
	}

	@Override
	public V get(Object k) {
		String key = k.toString().toLowerCase();
		return super.get(key);
	}

	@Override
	public V put(String k, V value) {
		String key = k.toLowerCase();
		return super.put(key, value);
	}

	@Override
	public V remove(Object k) {
		String key = k.toString().toLowerCase();
		return super.remove(key);
	}
}
