/*
 * Stores settings as string key/value pairs, reading through SettingsCacheManager and writing rows
 * to SettingDB's settings table. A write updates the cache, lets SettingsConfig bump the sync time
 * and version, then inserts the row in a transaction. Each database access holds
 * SettingDB.settings_lock, and exceptions are printed and swallowed. Typed getters parse the
 * cached string, so a missing key reads as "" or the given default.
 */
package com.evvabex.libcore.database;

import android.util.Pair;

import com.evvabex.libcore.utils.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings {
	public static final String SET = "1";
	public static final String UNSET = "0";
	static final String TABLE_NAME = "settings";

	/**
	 * Stores the list joined by MiscUtil.join with a comma, the format getArraylist splits on.
	 */
	public static int set(String key, ArrayList<Integer> arr) {
		return Settings.set(key, MiscUtil.join(arr.toArray(), ","));
	}

	/**
	 * A missing key reads as "", whose single empty piece the length check drops; for "3,x,7" the
	 * bad piece is printed and skipped, giving [3, 7].
	 */
	public static ArrayList<Integer> getArraylist(String key) {
		String[] arr = Settings.get(key).split(",");
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (String s : arr) {
			if (s != null && s.length() > 0)
				try {
					res.add(Integer.parseInt(s));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return res;
	}

	public static int set(ISetable key, Object val) {
		return set(key.getKey(), val);
	}

	
	public static int set(String key, Object val) {
		// Only a String val can equal the cached text and be skipped; e.g. Integer 5 never equals
		// the stored "5", so it is written again. A null val writes nothing.
		if (val != null && !val.equals(get(key, null))) {
			SettingsCacheManager.put(key, val.toString());

			// May re-enter set for the time and version keys, which it excludes itself, so
			// recursion stops after one level.
			SettingsConfig.update_KEY_USER_SETTINGS_UPDATE_TIME(key);

			HashMap<String, String> cv = getRowMap(key, val);
			synchronized (SettingDB.settings_lock) {
				SettingDB db = null;
				try {
					db = new SettingDB(TABLE_NAME, SettingDB.WRITABLE);
					db.beginTransaction();
					db.insert(cv, true);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}
			}
		}
		return 0;
	}

	public static void del(String key) {
		SettingsCacheManager.remove(key);

		Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("key=?", new ArrayList<String>());
		where.second.add(key);
		synchronized (SettingDB.settings_lock) {
			SettingDB db = null;
			try {
				db = new SettingDB(TABLE_NAME, SettingDB.WRITABLE);
				db.delete(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * key is a SQL LIKE pattern, e.g. "info%" deletes every key beginning with "info"; the whole
	 * cache is cleared because it cannot match patterns.
	 */
	public static void delAll(String key) {
		clearCache();

		Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("key like ? ", new ArrayList<String>());
		where.second.add(key);
		synchronized (SettingDB.settings_lock) {
			SettingDB db = null;
			try {
				db = new SettingDB(TABLE_NAME, SettingDB.WRITABLE);
				db.delete(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	public static String get(String key, String defVal) {
		String ret = SettingsCacheManager.get(key);
		if (ret == null) {
			ret = defVal;
		}
		return ret;
	}

	public static String get(ISetable key, String defVal) {
		return get(key.getKey(), defVal);
	}

	public static boolean isNull(String key) {
		String ret = SettingsCacheManager.get(key);
		return (ret == null);
	}

	public static boolean getBoolean(String key) {
		boolean ret = false;
		// Only the exact text "1" is true; a missing key defaults to "0" and any other text is
		// false too.
		if (get(key, UNSET).equals(SET))
			ret = true;
		return ret;
	}

	public static boolean getBoolean(String key, boolean def) {
		// def applies only when the key has no stored value; a stored "yes" still reads false.
		return (isNull(key)) ? def : getBoolean(key);
	}

	public static void setBoolean(String key, boolean val) {
		Settings.set(key, (val) ? SET : UNSET);
	}

	public static String get(String key) {
		return get(key, "");
	}

	public static int getInt(ISetable iSetable) {
		return getInt(iSetable, 0);
	}

	public static int getInt(ISetable key, int defVal) {
		return getInt(key.getKey(), defVal);
	}

	public static int getInt(String key) {
		return MiscUtil.parseInt(get(key), 0);
	}

	public static int getInt(String key, int defVal) {
		return MiscUtil.parseInt(get(key), defVal);
	}

	public static long getLong(String key) {
		return MiscUtil.parseLong(get(key), 0L);
	}

	public static long getLong(String key, long defVal) {
		return MiscUtil.parseLong(get(key), defVal);
	}

	public static void clearCache() {
		SettingsCacheManager.removeAll();
	}

	public static boolean isNull(ISetable key) {
		return isNull(key.getKey());
	}

	public static String get(ISetable key) {
		return get(key.getKey());
	}

	public static void del(ISetable key) {
		del(key.getKey());
	}

	public static HashMap<String, String> getRowMap(String key, Object val) {
		HashMap<String, String> cv = new HashMap<String, String>();
		cv.put("key", key);
		cv.put("value", val.toString());
		return cv;
	}
}
