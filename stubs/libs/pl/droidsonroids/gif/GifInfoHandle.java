// Stand-in for the native part of android-gif-drawable 1.2.28 (served: pl.droidsonroids.gif, whose other classes are used
// as they are). The served GifInfoHandle binds to libpl_droidsonroids_gif.so, built for Android (bionic libc, libjnigraphics,
// libandroid, libGLESv2): it can't load on the host, so the served class fails in its initialiser. This one holds the members
// the served GifDrawable calls for the source the app gives (a resource Uri): data that is not a GIF is refused as the native
// decoder refuses it (NOT_GIF_FILE), and GifImageView then shows it as a plain image; a GIF shows its first frame, decoded by
// the platform, as a still.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class GifInfoHandle {
    private Bitmap frame;

    /** The served openUri hands the native decoder a file descriptor; this reads the same data as a stream. */
    static GifInfoHandle openUri(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open " + uri);
        }
        return new GifInfoHandle(in);
    }

    private GifInfoHandle(InputStream in) throws IOException {
        byte[] data;
        try {
            data = in.readAllBytes();
        } finally {
            in.close();
        }
        String signature = new String(data, 0, Math.min(6, data.length), StandardCharsets.US_ASCII);
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new GifIOException(GifError.NOT_GIF_FILE.getErrorCode(), null);
        }
        frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            throw new GifIOException(GifError.READ_FAILED.getErrorCode(), null);
        }
    }

    /** Draws the frame into the drawable's buffer; -1: no next frame to schedule. */
    synchronized long renderFrame(Bitmap buffer) {
        new Canvas(buffer).drawBitmap(frame, 0, 0, null);
        return -1;
    }

    synchronized long restoreRemainder() {
        return -1;
    }

    synchronized void saveRemainder() {
    }

    synchronized void recycle() {
        frame = null;
    }

    synchronized boolean isRecycled() {
        return frame == null;
    }

    synchronized int getWidth() {
        return frame.getWidth();
    }

    synchronized int getHeight() {
        return frame.getHeight();
    }

    synchronized boolean isOpaque() {
        return !frame.hasAlpha();
    }
}
