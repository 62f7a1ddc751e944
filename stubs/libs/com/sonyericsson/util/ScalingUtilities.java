// Stand-in for Sony Ericsson's ScalingUtilities (not served as a library): decode and scale bitmaps with crop or fit.
package com.sonyericsson.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {
    public enum ScalingLogic {
        CROP, FIT
    }

    /** Decodes a resource subsampled to about the size it will be scaled to. */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, logic);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The bitmap drawn into dstWidth x dstHeight (cropped or fitted); the same bitmap when it has that size already. */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic, boolean filter) {
        if (src == null) return null;
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, logic);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, logic);
        // When neither a crop nor a resize is needed, src itself comes back rather than a copy, so
        // recycling one recycles both. The public class always draws into a new bitmap and always
        // sets bitmap filtering, with no filter argument.
        if (srcRect.width() == src.getWidth() && srcRect.height() == src.getHeight()
                && dstRect.width() == src.getWidth() && dstRect.height() == src.getHeight()) {
            return src;
        }
        Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(src, srcRect, dstRect, new Paint(filter ? Paint.FILTER_BITMAP_FLAG : 0));
        return scaled;
    }

    /** The bitmap scaled to the given width, keeping its aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap src, int width, boolean filter) {
        if (src == null || src.getWidth() == 0) return src;
        int height = Math.max(1, Math.round(src.getHeight() * (float) width / src.getWidth()));
        return createScaledBitmap(src, width, height, ScalingLogic.FIT, filter);
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
        // Non-positive sizes give 1 here, and every result is at least 1. The public class divides
        // without these guards.
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) return 1;
        boolean wider = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
        if (logic == ScalingLogic.FIT) return Math.max(1, wider ? srcWidth / dstWidth : srcHeight / dstHeight);
        return Math.max(1, wider ? srcHeight / dstHeight : srcWidth / dstWidth);
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
        if (logic == ScalingLogic.CROP) {
            float srcAspect = (float) srcWidth / srcHeight, dstAspect = (float) dstWidth / dstHeight;
            if (srcAspect > dstAspect) {
                int w = (int) (srcHeight * dstAspect);
                int x = (srcWidth - w) / 2;
                return new Rect(x, 0, x + w, srcHeight);
            }
            int h = (int) (srcWidth / dstAspect);
            int y = (srcHeight - h) / 2;
            return new Rect(0, y, srcWidth, y + h);
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
        if (logic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / srcHeight;
            if (srcAspect > (float) dstWidth / dstHeight) return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
