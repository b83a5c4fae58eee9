/*
 * Wraps one result row of string column values in a HashMap, with typed getters that parse a
 * column through MiscUtil and fall back to a default.
 */
package com.evvabex.libcore.database;

import com.evvabex.libcore.utils.MiscUtil;

import java.util.HashMap;

public class Row extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * A null map gives an empty row rather than failing.
	 */
	public Row(HashMap<String, String> map) {
		if(map == null)
			map = new HashMap<String, String>();
		
		this.putAll(map);
	}
	
	public int getInt(String key) {
		return MiscUtil.getInt(get(key), 0);
	}

	public long getLong(String key) {
		return MiscUtil.getLong(get(key), 0L);
	}

	public String get(String key) {
		return super.get(key);
	}

	public Long getLong(String key, long defaultValue) {
		return MiscUtil.parseLong(get(key), defaultValue);
	}
}
