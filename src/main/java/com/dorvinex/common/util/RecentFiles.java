/*
 * Keeps a comma-separated list of up to three recent paths under the "recent_files" preference,
 * and filters folders named chess or pgn.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileFilter;

public class RecentFiles {

    /**
     * Counts commas by removing them and comparing lengths; for example, "a,b,c" gives 2.
     */
    public static int countCommas(String input) {
        int count = input.length();
        return count - input.replace(",","").length();
    }

    public static FileFilter chessFileFilter() {
        return new FileFilter() {
            public boolean accept(File pathName) {
                return (pathName.isDirectory() &&
                        (( "chess".equalsIgnoreCase(pathName.getName()) ||
                        ("pgn".equalsIgnoreCase(pathName.getName()))))
                );
            }
        };
    }


    public static void addRecentFile(String path, SharedPreferences sharedPreferences) {
        int count = 0;
        String recent = sharedPreferences.getString("recent_files",null);
        String save = path;
        if (null != recent && recent.length() > 0 ) {
            count = countCommas(recent);
            // contains matches substrings, so a path that appears inside a longer stored path
            // counts as already present, and the list is left unchanged.
            if (!recent.contains(path)) {
                save = recent+","+save;
                // Two commas means three entries, so the oldest (first) one is dropped; for
                // example, "x,y,z" plus "w" becomes "y,z,w".
                if (count >=2) {
                    int s = save.indexOf(',');
                    save = save.substring(s+1);
                }
            } else {
                save = recent;
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("recent_files",save);
        PrefsCompat.apply(editor);
    }
}
