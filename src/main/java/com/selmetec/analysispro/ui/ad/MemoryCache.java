/*
 * Keeps Bitmaps keyed by String in a synchronized access-ordered map with a byte budget of a
 * quarter of the maximum heap.
 */
package com.selmetec.analysispro.ui.ad;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache for bitmaps.
 */
public class MemoryCache {

    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size = 0;
    private long maxSize = 1000000;

    public MemoryCache() {
        // Replaces the 1000000 default at construction; a 256 MB heap limit, for example, gives 64
        // MB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
