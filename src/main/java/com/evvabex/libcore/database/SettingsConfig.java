/*
 * Names the setting keys and decides which ones count as synced: changing a key in either tag list
 * stamps the update time in seconds and increments the update version through Settings.
 */
package com.evvabex.libcore.database;

import java.util.ArrayList;

public class SettingsConfig {

	public static final String KEY_INFO_HEIGHT = "info_height";
	public static final String KEY_INFO_AGE = "info_age";

	public static final String KEY_USER_TYPE = "user_type";

	public static final String KEY_USER_PWSD = "user_password";

	public static final String KEY_USER_ICON = "user_icon";

	public static final String KEY_USER_NICK = "user_nick";

	public static final String KEY_USER_MOBILE = "user_mobile";

	public static final String KEY_USER_IDENTIFY = "user_identify";

	public static final String KEY_USER_ACCESS_TOKEN = "user_access_token";

	public static final String KEY_USER_EXPIRE = "user_expire";

	public static final String KEY_USER_ID = "user_id";

	public static final String KEY_USER_SEX = "user_sex";
	
	public static final String KEY_USER_SETTINGS_UPDATE_TIME = "user_update_time";
	
	public static final String KEY_USER_SETTINGS_UPDATE_VERSION = "user_update_version";


	static ArrayList<String> mainSyncTags = null;

	static ArrayList<String> extraSyncTags = null;
	
	/**
	 * The time and version keys are excluded so their own Settings.set calls stop here instead of
	 * recursing; e.g. a new nick with version 4 sets time to now/1000 and version to 5.
	 */
	public static void update_KEY_USER_SETTINGS_UPDATE_TIME(String key) {
		if (!key.equals(KEY_USER_SETTINGS_UPDATE_TIME) && !key.equals(KEY_USER_SETTINGS_UPDATE_VERSION))
			if (getExtraSyncTags().contains(key) || getMainSyncTags().contains(key)) {
				Settings.set(KEY_USER_SETTINGS_UPDATE_TIME, System.currentTimeMillis() / 1000L);
				Settings.set(KEY_USER_SETTINGS_UPDATE_VERSION,
						Settings.getInt(KEY_USER_SETTINGS_UPDATE_VERSION, 0) + 1);
			}
	}

	/**
	 * Built once on first call; the same list is returned each time, so additions to it change
	 * which keys trigger an update.
	 */
	public static ArrayList<String> getMainSyncTags() {
		if (mainSyncTags == null) {
			mainSyncTags = new ArrayList<String>();
			mainSyncTags.add(KEY_INFO_AGE);
			mainSyncTags.add(KEY_USER_NICK);
		}
		return mainSyncTags;
	}

	public static ArrayList<String> getExtraSyncTags() {
		if (extraSyncTags == null) {
			extraSyncTags = new ArrayList<String>();
			extraSyncTags.add(KEY_USER_SETTINGS_UPDATE_VERSION);			
			extraSyncTags.add(KEY_INFO_HEIGHT);
		}
		return extraSyncTags;
	}
	
}
