/*
 * Integer codes for kinds of settings rows. SettingItem switches on them to choose a layout in
 * getLayoutId and which views setView fills.
 */
package com.evvabex.healthy.views.setting;

public class ItemType {

    public static final int Title = 0; // 0
    public static final int Normal = 1;   // 1
    public static final int Short_line = 2;   // 2
    public static final int Long_line = 3;   // 3
    public static final int Switch = 4;   // 4
    public static final int Exit = 5;   // 5
    public static final int Icon = 6;   // 6
    public static final int Image = 7; // 7
    public static final int Other = 8; // 8
}
