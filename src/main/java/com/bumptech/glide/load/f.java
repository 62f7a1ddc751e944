/*
 * Runs an ordered list of ImageHeaderParser instances over one image source (a file descriptor
 * from a ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer) and keeps the first answer
 * one of them gives. Each public method wraps its source in a one-method callback (g for int
 * results, h for ImageType results) that hands the source to a single parser and then runs a
 * follow-up step in a finally block. The private loops d and h call that callback for each parser
 * in list order and stop at the first result that is not -1 or UNKNOWN. The stream variants set a
 * mark before the loop and reset to it after each parser, so every parser reads from the same
 * starting point.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.d0;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class f {

    /**
     * Each parser attempt opens a new FileInputStream on the descriptor from rewinder.a() and
     * wraps it in d0 with the pool. The finally block calls j() on the wrapper only if it was
     * built, then calls rewinder.a() again, whether the parser returned or threw.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final com.bumptech.glide.load.engine.bitmap_recycle.b pool) throws IOException {
        return d(parsers, new g() {

            @Override
            public int a(ImageHeaderParser parser) throws IOException {

                d0 bufferedStream = null;
                try {
                    bufferedStream = new d0(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
                    return parser.d(bufferedStream, pool);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.j();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream yields -1 without consulting any parser.
     */
    public static int b(List<ImageHeaderParser> parsers, InputStream is, final com.bumptech.glide.load.engine.bitmap_recycle.b pool) throws IOException {
        if (is == null) {
            return -1;
        }
        // The stream is wrapped in d0 only when it lacks mark/reset support, so a mark-capable
        // stream is passed to the parsers as is.
        final InputStream markedStream = is.markSupported() ? is : new d0(is, pool);
        // The read limit is 5 * 1024 * 1024 = 5,242,880 bytes; under the InputStream contract,
        // reset may fail if a parser reads further than that past the mark.
        markedStream.mark(5 * 1024 * 1024);
        return d(parsers, new g() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.d(markedStream, pool);
                } finally {
                    // The reset runs in finally, so the stream is back at the mark for the next
                    // parser, and for the caller even when a parser throws.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * A null buffer yields -1 without consulting any parser.
     */
    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer buffer, final com.bumptech.glide.load.engine.bitmap_recycle.b pool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(buffer, pool);
                } finally {
                    // This call runs after every parser attempt, including one that throws.
                    com.bumptech.glide.util.a.d(buffer);
                }
            }
        });
    }

    // Returns the first result other than -1, or -1 when no parser knows the orientation.
    private static int d(List<ImageHeaderParser> parsers, g orientationCallback) throws IOException {
        // The size is read once, so parsers added to the list during the loop are not tried, and
        // an empty list returns -1 at once.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // Example: with parsers [P1, P2, P3], if P1 gives -1 and P2 gives 6, the method
            // returns 6 and P3 is never called; an exception from any callback ends the loop and
            // propagates.
            int result = orientationCallback.a(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * This is the ImageType version of a: it uses the same per-attempt FileInputStream and d0
     * wrapper and the same finally steps, but calls parser.c without the pool.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final com.bumptech.glide.load.engine.bitmap_recycle.b pool) throws IOException {
        return h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                d0 bufferedStream = null;
                try {
                    bufferedStream = new d0(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
                    return parser.c(bufferedStream);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.j();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream yields UNKNOWN. Otherwise the stream is marked and wrapped the same way as in
     * b, and reset after each parser.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, InputStream is, final com.bumptech.glide.load.engine.bitmap_recycle.b pool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markedStream = is.markSupported() ? is : new d0(is, pool);
        markedStream.mark(5 * 1024 * 1024);
        return h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.c(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this takes no pool, and parser.a is given only the buffer.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(buffer);
                } finally {
                    com.bumptech.glide.util.a.d(buffer);
                }
            }
        });
    }

    /**
     * Mirrors d, with UNKNOWN as the no-answer value: it returns the first other ImageType, or
     * UNKNOWN for an empty list or when every parser gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, h typeCallback) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType result = typeCallback.a(parser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Callback for the int-returning lookups; each anonymous implementation binds one source and
     * applies it to the parser it is given.
     */
    private interface g {

        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Callback for the ImageType lookups, used by h in the same way as g is used by d.
     */
    private interface h {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
