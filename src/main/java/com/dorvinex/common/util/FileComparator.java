/*
 * Orders files with directories before regular files, then by case-insensitive name; two
 * directories or two files are compared by name alone.
 */
package com.dorvinex.common.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    public int compare(File f1, File f2) {
        if(f1.isDirectory() && f2.isFile()) {
            return -1;

        } else if(f2.isDirectory() && f1.isFile()) {
            return 1;
        }
        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
    }

}
