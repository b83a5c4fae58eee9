/*
 * Holds settings as an in-memory Cache of key/value strings whose miss callback reads them from
 * SettingDB's table under SettingDB.settings_lock. On a miss with an empty cache it loads stored
 * rows in bulk; otherwise it queries only the missed key. Settings reaches it through the static
 * put, get, remove and removeAll methods.
 */
package com.evvabex.libcore.database;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsCacheManager {

	/**
	 * An instance method, yet it returns the single static cache shared by all callers.
	 */
	public Cache<String, String> getCache() {
		return memCache;
	}

	private static Cache<String, String> memCache = new Cache<String, String>(new Cache.CallBack<String, String>() {

		@Override
		public String onMiss(String key) {
			String val = null;
			// An empty cache is filled with all stored settings at once
			if (memCache.getSize() == 0) {
				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(" 1 = 1 ", null);
				Rows rows = null;
				synchronized (SettingDB.settings_lock) {
					SettingDB db = null;
					try {
						db = new SettingDB(SettingDB.TABLE_NAME);
						rows = new Rows(db.findAll(where, 200));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (db != null)
							db.close();
					}
				}
				if(rows != null)
					for (Row t : rows) {
						String k = t.get("key");
						String v = t.get("value");
						if (k != null && v != null) {
							memCache.put(k, v);
						}
					}
				// Looks up the missed key among the rows just loaded, so it stays null if the
				// table had no such row.
				val = memCache.getRaw(key);
			} else {
				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("key=?",
						new ArrayList<String>());
				where.second.add(key);
				HashMap<String, String> row = null;
				synchronized (SettingDB.settings_lock) {
					SettingDB db = null;
					try {
						db = new SettingDB(SettingDB.TABLE_NAME);
						row = db.findOne(where);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (db != null)
							db.close();
					}
				}
				// An empty or absent row, or a failed query, leaves val null.
				if (row != null && row.size() > 0)
					val = row.get("value");
			}
			return val;
		}

		@Override
		public HashMap<String, String> onMisses(String miss) {
			return null;
		}

		@Override
		public void afterHit(String key, String val) {

		}

		@Override
		public void onRemove(String key, String val) {
		}

	}, 100);

	public static void put(String key, String value) {
		memCache.put(key, value);
	}

	public static String get(String key) {
		return memCache.get(key);
	}

	public static void remove(String key) {
		memCache.remove(key);
	}

	public static void removeAll() {
		memCache.removeAll();
	}

}
