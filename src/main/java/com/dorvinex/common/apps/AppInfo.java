/*
 * Pairs an app name with a package name; toString prints both fields quoted.
 */
package com.dorvinex.common.apps;

public class AppInfo {
    String appName;
    String pkgName;

    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                '}';
    }
}
