/*
 * Bundles what image loading needs: an in-memory bitmap cache, a disk cache folder, a main-thread
 * Handler and a five-thread pool, plus a weak-keyed synchronized map from each ImageView to a
 * String.
 */
package com.selmetec.analysispro.ui.ad;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
        MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let an ImageView be garbage collected once nothing else holds it; the wrapper
     * makes each map call thread-safe.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so an ImageLoader must be
     * built on a thread that has one.
     */
    Handler handler = new Handler();

    DiskCache diskCache;
    ExecutorService executor;

    public ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }
}
