/*
 * Keeps bitmaps in an access-ordered map and counts their total byte size. Whenever a put pushes
 * the total over a quarter of the maximum heap, it evicts from the least recently used end.
 */
package com.dorvinex.common.loader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by URL for ImageLoader, dropping the least recently used once a quarter of the heap
 * is held.
 */
public class MemoryCache {
    /**
     * The true flag orders entries by access, so get moves an entry to the end and iteration
     * starts at the least recently used one.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        synchronized (cache) {
            Bitmap old = cache.put(url, bitmap);
            if (old != null) {
                size -= old.getByteCount();
            }
            size += bitmap.getByteCount();
            java.util.Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            // The bitmap just added is last in order, so it is removed too if it alone still
            // exceeds the limit.
            while (size > limit && it.hasNext()) {
                size -= it.next().getValue().getByteCount();
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }
}
