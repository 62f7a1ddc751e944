/*
 * Loads images from urls into ImageViews off the main thread. displayImage records the url each
 * view now wants, then either shows a memory-cached bitmap at once or queues a LoadTask on a
 * five-thread pool. The task tries the disk cache, otherwise downloads into it, decodes a shrunk
 * bitmap, stores it in memory and posts a DisplayTask through mainHandler. The view-to-url map is
 * checked before the download, after it and before display, so a view reused for another url does
 * not receive the older image.
 */
package com.dorvinex.common.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader is a simple custom implementation of image loader.
 * 
 * It uses a thread pool to process the download queue, keeps memory caching and
 * disk caching with a simple heuristic to not load bigger than necessary the
 * bitmaps.
 * 
 * 
 */
public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let discarded views be collected; the map is synchronized because pool threads and
     * the creating thread both read it.
     */
    private final Map<ImageView, String> imageViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    DiskCache diskCache;
    ExecutorService executor;
    /**
     * Bound to the thread that creates the loader, so DisplayTask sets bitmaps on that thread.
     */
    Handler mainHandler = new Handler();

    public ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    // Decode image from file, using sub sampling
    private Bitmap decodeSampled(File filename) {
        try {
            // Decodes bounds only, then halves the size while both halves stay at least 70, and
            // decodes with one halving less. For 400x300 the loop reaches scale 4 at 100x75 and
            // stops; scale drops to 2 and the bitmap is decoded at 200x150.
            final int REQUIRED_SIZE = 70;
            int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(filename);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            int w = o.outWidth;
            int h = o.outHeight;
            while (true) {
                if (w / 2 < REQUIRED_SIZE || h / 2 < REQUIRED_SIZE)
                    break;
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            if (scale >= 2)
                scale /= 2;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap downloadBitmap(String url) {
        File f = diskCache.fileFor(url);
        // from SD cache
        Bitmap b = decodeSampled(f);
        // A cached file that decodes is used without touching the network.
        if (b != null)
            return b;
        // from web
        try {
            Bitmap bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                try {
                    // The response is written to the cache file first and then decoded from it, so
                    // the next request for the url is served from disk.
                    OutputStream os = new FileOutputStream(f);
                    try {
                        StreamUtil.copy(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            bitmap = decodeSampled(f);
            return bitmap;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // After an out-of-memory error the memory cache is emptied to free space, and null is
            // returned.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    private class LoadRequest {
        public LoadRequest(String url, ImageView view) {
            super();
            this.url = url;
            this.view = view;
        }

        public String url;
        public ImageView view;
    }

    class LoadTask implements Runnable {
        LoadRequest request;

        LoadTask(LoadRequest req) {
            this.request = req;
        }

        @Override
        public void run() {
            try {
                // A request whose view has since moved to another url is dropped before any
                // download.
                if (isRequestCurrent(request)) {
                    return;
                }
                Bitmap bmp = downloadBitmap(request.url);
                // The bitmap is cached even if the view has moved on, so it can serve a later
                // request for the same url.
                memoryCache.put(request.url, bmp);
                if (isRequestCurrent(request)) {
                    return;
                }
                DisplayTask displayTask = new DisplayTask(bmp, request);
                mainHandler.post(displayTask);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    class DisplayTask implements Runnable {
        Bitmap bitmap;
        LoadRequest request;

        public DisplayTask(Bitmap b, LoadRequest request) {
            bitmap = b;
            this.request = request;
        }

        public void run() {
            if (isRequestCurrent(request)) {
                return;
            }

            if (bitmap != null)
                request.view.setImageBitmap(bitmap);
            else
                request.view.setImageDrawable(null);
        }
    }

    private void enqueue(String url, ImageView imageView) {
        LoadRequest req = new LoadRequest(url, imageView);
        executor.submit(new LoadTask(req));
    }

    public void displayImage(String url, ImageView imageView) {
        imageViewUrls.put(imageView, url);
        // The url is registered before the cache lookup, so any earlier pending request for this
        // view becomes stale.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            enqueue(url, imageView);
            // The view stays blank until the DisplayTask delivers the image.
            imageView.setImageDrawable(null);
        }
    }

    // True when the view no longer waits for this request's url
    boolean isRequestCurrent(LoadRequest request) {
        String tag = imageViewUrls.get(request.view);
        if (tag == null || !tag.equals(request.url))
            return true;
        return false;
    }
}
