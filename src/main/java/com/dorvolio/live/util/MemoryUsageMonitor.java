/*
 * On construction, starts a daemon thread that repeatedly requests garbage collection, logs the
 * runtime's free, total and max memory in megabytes, and then pauses for iterationDelay through
 * Utils.sleep. gc and log are public, so they can also be called directly. terminate stops the
 * loop. The formatter is shared by each log call, and DecimalFormat is not synchronised, so
 * calling log from several threads at once shares it.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.tools.log.Logger2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class MemoryUsageMonitor {
    public static final float DEFAULT_ITERATION_DELAY = 60f;
    private static final String MB_FORMAT_PATTERN = "#####0.000";
    private static final long MB = (1024 * 1024);
    private static final Logger2 LOG = Logger2.forClass(MemoryUsageMonitor.class);

    private final float iterationDelay;
    private final DecimalFormat format = new DecimalFormat(MB_FORMAT_PATTERN);
    private final Monitor monitor = new Monitor();

    public MemoryUsageMonitor() {
        this(DEFAULT_ITERATION_DELAY);
    }

    public MemoryUsageMonitor(float iterationDelay) {
        this.iterationDelay = iterationDelay;
        DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
        // Forces a dot as the decimal separator, so log output does not depend on the default
        // locale.
        dfs.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(dfs);
        monitor.start();
        LOG.info(this.getClass().getSimpleName() + " started");
    }

    private String formatMB(long bytes) {
        // Divides in double so fractions are kept. For example, 1572864 bytes gives 1.5 and is
        // formatted as "1.500".
        String res = format.format(bytes / (double) MB);
        StringBuilder b = new StringBuilder(res);
        // Left-pads to 10 characters so columns line up. "1.500" gets five spaces and ends up as "
        // 1.500MB".
        while (b.length() < 10) {
            b.insert(0, ' ');
        }
        return b.append("MB").toString();
    }

    public void gc() {
        System.gc();
    }

    public void log() {
        try {
            Runtime runtime = Runtime.getRuntime();
            
            String free = formatMB(runtime.freeMemory());
            String total = formatMB(runtime.totalMemory());
            String max = formatMB(runtime.maxMemory());

            StringBuilder sb = new StringBuilder("Memory Info").append(": ")
                    .append("free=").append(free).append(", ")
                    .append("total=").append(total).append(", ")
                    .append("max=").append(max);

            LOG.info(sb);
        } catch (Exception e) {
            LOG.errorWithCause("Memory Dumping Error", e);
        }
    }

    public void terminate() {
        monitor.terminate();
        LOG.info(this.getClass().getSimpleName() + " terminated");
    }


    public class Monitor extends AbstractThread {
        public Monitor() {
            super(MemoryUsageMonitor.class.getSimpleName());
        }

        @Override
        protected void doThreadIteration() {
            // Collecting first means the logged free memory reflects the heap after the collection
            // request rather than garbage still waiting to be collected.
            gc();
            log();
            Utils.sleep(iterationDelay);
        }

        @Override
        public void terminate() {
            super.terminate();
            // The flag alone is read only between iterations. Interrupting as well targets a
            // thread that may be paused inside Utils.sleep.
            getThreadInternal().interrupt();
        }
    }
}
