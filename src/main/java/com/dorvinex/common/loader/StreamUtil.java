/*
 * Copies all bytes from an input stream to an output stream in 1024-byte chunks until the input
 * reports end of stream.
 */
package com.dorvinex.common.loader;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    public static void copy(InputStream is, OutputStream os) {
        // Any exception ends the copy quietly, so callers see a normal return even after a partial
        // copy; closing both streams is left to them.
        try {
            final int BUFFER_SIZE = 1024;
            byte[] bytes = new byte[BUFFER_SIZE];
            for (;;) {
                int count = is.read(bytes, 0, BUFFER_SIZE);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }
}
