package com.selmetec.setting;

/**
 * Plain row data read by SettingsAdapter. value is shown for types 2, 3 and 4 only.
 */
public class SettingItem {
    boolean expanded;
    String title;
    int type; //1 for toggle switch, 2 for action button, 3 for value text, 4 for more info, 5 for none
    int colorRes;
    boolean checked;
    String value;
}
