package com.evvabex.libcore.database;

import com.evvabex.libcore.utils.MiscUtil;

import java.util.HashMap;

/**
 * A copy of one result row, mapping column name to value. A null map gives an empty row.
 */
public class Row extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public Row(HashMap<String, String> forM) {
		if(forM == null)
			forM = new HashMap<String, String>();
		
		this.putAll(forM);
	}
	
	/**
	 * Passes 0 as the fallback value.
	 */
	public int getInt(String token) {
		return MiscUtil.getInt(get(token), 0);
	}

	public long getLong(String token) {
		return MiscUtil.getLong(get(token), 0L);
	}

	public String get(String string) {
		return super.get(string);
	}

	/**
	 * Returns a boxed Long, unlike getLong(String), which returns a primitive.
	 */
	public Long getLong(String string, long defaultValue) {
		long ret = MiscUtil.parseLong(get(string), defaultValue);
		return ret;
	}
}
