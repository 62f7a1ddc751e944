/*
 * Plain holder with getters and setters for one listed app, and every field starts null until set.
 * Only packageName is package-private, so code in this package can also set it directly.
 */
package com.dorvinex.common.ui.ourapps;

/**
 * One app of the "our apps" list: name, subtitle, package, icon URL and the activity to open.
 */
public class AppEntry {
    String packageName;
    private String name;
    private String subtitle;
    private String iconUrl;
    private String activityName;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
}
