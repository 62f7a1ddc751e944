/*
 * Loads each typeface once per path and keeps it in a process-wide cache that also serves as the
 * lock. Paths whose lowercase form contains the marker string load a font resource; all others
 * load from assets. A failed load is logged, returns null and is not cached, so the next call
 * tries again.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.dorvinex.common.ViewIds;

import java.util.Hashtable;

public class Typefaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        // Holding the lock across the check and the load means two threads asking for the same
        // path load it only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t;
                    if (assetPath.toLowerCase().contains("chesscases")) {
                        t = ResourcesCompat.getFont(context, ViewIds.boardView);
                    } else {
                        t = Typeface.createFromAsset(context.getAssets(),
                                assetPath);
                    }
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '"
                            + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
