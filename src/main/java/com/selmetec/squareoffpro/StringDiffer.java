package com.selmetec.squareoffpro;

import java.util.ArrayList;
import java.util.List;

public class StringDiffer {

    /**
     * Compares only over str1's length; positions past the end of str2 count as differences. Extra
     * characters in str2 are ignored.
     */
    private List<Integer> diffIndices(char[] str1, char[] str2) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < str1.length; i++) {
            if (i >= str2.length || str1[i] != str2[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public String stripMarkers(String src) {
        return src.replace("30#", "").replace("*", "");
    }

    /**
     * Markers are stripped first, so indices refer to the stripped strings. For example, "a*b"
     * against "ab" gives an empty list.
     */
    public List<Integer> diffPositions(String str1, String str2) {
        str1 = stripMarkers(str1);
        str2 = stripMarkers(str2);
        return diffIndices(str1.toCharArray(), str2.toCharArray());
    }

}
