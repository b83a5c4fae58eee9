package com.evvabex.libcore.database;

import com.evvabex.healthy.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The settings table behind the login state: it outlives the in-memory cache. */
public class SettingsTest extends AppTest {

    @Test
    public void valuesComeBackFromTheTableAfterACacheClear() {
        Settings.delAll("%");
        Settings.set("user_nick", "张三");
        Settings.set("user_nick", "李四");
        for (int i = 0; i < 150; i++) {
            Settings.set("info_k" + i, "v" + i);
        }
        Settings.clearCache();
        // the first read reloads the whole table, more rows than the cache holds
        assertEquals("v0", Settings.get("info_k0"));
        assertEquals("李四", Settings.get("user_nick"));
        assertEquals("v149", Settings.get("info_k149"));

        Settings.delAll("%user_%");
        Settings.clearCache();
        assertEquals("", Settings.get("user_nick"));
        assertEquals("v7", Settings.get("info_k7"));
    }
}
