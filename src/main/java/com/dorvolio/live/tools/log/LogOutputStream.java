package com.dorvolio.live.tools.log;

import org.apache.logging.log4j.Level;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that passes the buffered text to a logger on flush.
 *
 */
public class LogOutputStream extends OutputStream {

    /** platform specific line separator */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** The internal logger */
    public static final Logger2 LOG = Logger2.forClass(LogOutputStream.class);

    /** Keeps track of the closed state of this class. */
    private boolean closed;

    /** Unlimited buffer for building up lines to be logged */
    private byte[] buffer = new byte[0];

    /** Keeps track of how many valid bytes are in the buffer */
    private int count;

    /**
     * Current length of buffer; it grows in 2048-byte steps.
     */
    private int capacity;

    private Logger2 logger;

    private Level level;

    /**
     * Creates a stream whose flushed text is logged to the given logger at the given level.
     */
    public LogOutputStream(Logger2 logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    /**
     * Resets the buffer to empty.
     */
    private void reset() {
        // Keeps the array and its capacity, so later writes reuse it.
        count = 0;
    }

    /**
     * Closes this output stream and releases any system resources associated with the stream.
     */
    public void close() {
        // Since we are bypassing the super's close method, do the flush here.
        flush();
        // Close the stream.
        closed = true;
    }

    /**
     * Flushes this output stream and forces any buffered output characters to be written out.
     */
    public void flush() {
        if (count != 0) {
            // Skip output that is only a line separator
            if (count == LINE_SEPARATOR.length() && LINE_SEPARATOR.equals(new String(buffer, 0, count))) {
                reset();
                return;
            }

            // Copies only the count valid bytes, and the string is decoded with the platform
            // default charset.
            byte[] trimmedBuffer = new byte[count];
            System.arraycopy(buffer, 0, trimmedBuffer, 0, count);
            String msg = new String(trimmedBuffer);

            logger.log(level, msg);

            // Reset the buffer to empty.
            reset();
        }
    }

    /**
     * Writes the specified byte to this output stream. The byte to be written is the eight low-order bits of the
     * argument <code>b</code>. The 24 high-order bits of <code>b</code> are ignored.
     * 
     * @param b The byte to be written
     * @exception IOException if the stream has been closed
     */
    public void write(int b) throws IOException {
        // Writes after close throw, but flush still works.
        if (closed) {
            throw new IOException("The stream has been closed");
        }

        // Grows by 2048 bytes when full: at capacity 2048, the 2049th byte raises it to 4096.
        if (count == capacity) {
            int differentialFromBase = capacity;

            // grow
            capacity += 2048;
            byte[] newBuf = new byte[capacity];
            System.arraycopy(buffer, 0, newBuf, 0, differentialFromBase);
            buffer = newBuf;
        }

        // Add the data to the buffer
        buffer[count] = (byte) b;
        count += 1;
    }

}
