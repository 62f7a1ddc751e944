/*
 * Starts a daemon thread on construction that takes a stack dump of all threads, logs it, and then
 * pauses for pollingInterval through Utils.sleep. Three flags shape each dump. logBlockedOnly
 * lists only threads in the BLOCKED state. logRepeatedlyBlockedOnly lists only threads that were
 * also BLOCKED on the previous pass. sortByName orders the threads by name, ignoring case. The set
 * of blocked thread keys carries state from one log call to the next. An optional listener
 * receives the start and stop messages, each dump that is logged with its blocked Thread objects,
 * and any errors.
 */
package com.dorvolio.live.util;

import com.dorvolio.live.tools.log.Logger2;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ThreadMonitor {

    public static final boolean DEFAULT_LOG_BLOCKED_ONLY = false;
    public static final boolean DEFAULT_LOG_REPEATEDLY_BLOCKED_ONLY = false;
    public static final float DEFAULT_POLLING_INTERVAL = 60.0f;
    public static final boolean DEFAULT_SORT_BY_NAME = false;

    private static final Logger2 LOG = Logger2.forClass(ThreadMonitor.class);

    private final Monitor monitor = new Monitor();
    private final float pollingInterval;
    private final boolean logBlockedOnly;
    private final boolean logRepeatedlyBlockedOnly;
    private final boolean sortByName;
    private ThreadMonitorListener listener;
    /**
     * Holds "id-name" keys of the threads found BLOCKED by the previous log pass. It is replaced,
     * not merged, at the end of each pass.
     */
    private Set<String> blockedThreads = new HashSet<String>();

    public ThreadMonitor() {
        this(DEFAULT_POLLING_INTERVAL);
    }

    public ThreadMonitor(boolean logBlockedOnly) {
        this(logBlockedOnly, DEFAULT_LOG_REPEATEDLY_BLOCKED_ONLY);
    }

    public ThreadMonitor(float pollingInterval) {
        this(pollingInterval, DEFAULT_LOG_BLOCKED_ONLY, DEFAULT_LOG_REPEATEDLY_BLOCKED_ONLY, DEFAULT_SORT_BY_NAME);
    }

    public ThreadMonitor(boolean logBlockedOnly, boolean logRepeatedlyBlockedOnly) {
        this(logBlockedOnly, logRepeatedlyBlockedOnly, DEFAULT_SORT_BY_NAME);
    }

    public ThreadMonitor(boolean logBlockedOnly, boolean logRepeatedlyBlockedOnly, boolean sortByName) {
        this(DEFAULT_POLLING_INTERVAL, logBlockedOnly, logRepeatedlyBlockedOnly, sortByName);
    }

    public ThreadMonitor(float pollingInterval, boolean logBlockedOnly, boolean logRepeatedlyBlockedOnly, boolean sortByName) {
        this(pollingInterval, logBlockedOnly, logRepeatedlyBlockedOnly, sortByName, null);
    }

    public ThreadMonitor(float pollingInterval, boolean logBlockedOnly, boolean logRepeatedlyBlockedOnly,
            boolean sortByName, ThreadMonitorListener listener) {

        this.pollingInterval = pollingInterval;
        this.logBlockedOnly = logBlockedOnly;
        this.logRepeatedlyBlockedOnly = logRepeatedlyBlockedOnly;
        this.sortByName = sortByName;
        this.listener = listener;
        // The monitor thread is started before onStarted runs, so a first dump may reach the
        // listener before or alongside the start message.
        monitor.start();
        String msg = this.getClass().getSimpleName() + " started";
        LOG.info(msg);
        if (listener != null) {
            listener.onStarted(msg);
        }
    }

    private Map<Thread, StackTraceElement[]> createThreadMap() {
        Map<Thread, StackTraceElement[]> originalMap = Thread.getAllStackTraces();
        if (sortByName) {
            // A TreeMap with this comparator can only be iterated. Since compare never returns 0,
            // key lookups would not find their entries, and log only iterates.
            Map<Thread, StackTraceElement[]> sortedMap = new TreeMap<Thread, StackTraceElement[]>(new Comparator<Thread>() {
                @Override
                public int compare(Thread t1, Thread t2) {
                    int res = t1.getName().compareToIgnoreCase(t2.getName());
                    // never return 0 so that threads with the same name are all kept
                    return (res == 0) ? -1 : res;
                }
            });
            sortedMap.putAll(originalMap);
            // A count mismatch is reported to the log and the listener, with a null exception, but
            // the sorted map is still returned.
            if (originalMap.size() != sortedMap.size()) {
                String msg = "ThreadMonitor.createThreadMap(): sortedMap.size (" + sortedMap.size() + 
                        ") != originalMap.size (" + originalMap.size() + ")";
                LOG.error(msg);
                if (listener != null) {
                    listener.onError(msg, null);
                }
            }
            return sortedMap;
        } else {
            return originalMap;
        }
    }

    public ThreadMonitorListener getListener() {
        return listener;
    }

    public float getPollingInterval() {
        return pollingInterval;
    }

    public boolean isLogBlockedOnly() {
        return logBlockedOnly;
    }

    public boolean isLogRepeatedlyBlockedOnly() {
        return logRepeatedlyBlockedOnly;
    }

    public boolean isSortByName() {
        return sortByName;
    }

    public void log() {
        try {
            StringBuilder sb = new StringBuilder("");
            Map<Thread, StackTraceElement[]> threads = createThreadMap();

            // Collects every BLOCKED thread seen this pass, whether or not it gets printed, so the
            // next pass can recognise repeats.
            Set<String> currentBlockedThreads = new HashSet<String>();
            int blocked = 0;
            // the blockedThreadObjects is only passed to the listener
            Set<Thread> blockedThreadObjects = new HashSet<Thread>();
            for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
                Thread thread = entry.getKey();
                // Both filter flags restrict the dump to BLOCKED threads. With neither set, every
                // thread is listed.
                if (!(logBlockedOnly || logRepeatedlyBlockedOnly) ||
                        thread.getState() == Thread.State.BLOCKED) {
                    String threadName = thread.getId() + "-" + thread.getName();
                    if (thread.getState() == Thread.State.BLOCKED) {
                        currentBlockedThreads.add(threadName);
                    }
                    // With logRepeatedlyBlockedOnly set, a thread is printed only on its second
                    // and later consecutive blocked passes. On the first pass, blockedThreads is
                    // empty, so nothing is printed.
                    if (!logRepeatedlyBlockedOnly || blockedThreads.contains(threadName)) {
                        if (thread.getState() == Thread.State.BLOCKED) {
                            // Counts only the blocked threads that are printed, whereas inTotal
                            // below counts every thread in the dump.
                            blocked++;
                        }
                        sb.append("\n  Thread: ")
                                .append("id=").append(thread.getId())
                                .append(", name=").append(thread.getName())
                                .append(", isAlive=").append(thread.isAlive())
                                .append(", isInterrupted=").append(thread.isInterrupted())
                                .append(", state=").append(thread.getState())
                                .append(", priority=").append(thread.getPriority())
                                .append(", isDaemon=").append(thread.isDaemon());
                        if (thread.getState() == Thread.State.BLOCKED) {
                            currentBlockedThreads.add(threadName);
                            blockedThreadObjects.add(thread);
                            sb.append("\n    BLOCKED at: ");
                            for (StackTraceElement stackTraceElement : entry.getValue()) {
                                sb.append("\n\tat ").append(stackTraceElement);
                            }
                        }
                    }
                }
            }
            // A thread that was not blocked in this pass drops out of the set, so it has to be
            // blocked twice in a row again before it is reported.
            blockedThreads = currentBlockedThreads;
            // log only if something was appended
            if (sb.length() != 0) {
                // In a filtered mode, a pass with no qualifying threads logs nothing and does not
                // call onLogged.
                sb.insert(0, "Threads Dump: inTotal=" + threads.size() + ", blocked=" + blocked);
                LOG.info(sb);
                if (listener != null) {
                    listener.onLogged(sb.toString(), blockedThreadObjects);
                }
            }
        } catch (Exception e) {
            // Failures are caught per pass, so the monitor loop survives them and tries again
            // after the next pause.
            LOG.errorWithCause("Thread Dumping Error", e);
            if (listener != null) {
                listener.onError("Thread Dumping Error", e);
            }
        }
    }

    public void setListener(ThreadMonitorListener listener) {
        this.listener = listener;
    }

    public void terminate() {
        monitor.terminate();
        // Monitor does not override terminate, so this interrupt is the call that targets a thread
        // that may be inside Utils.sleep.
        monitor.getThreadInternal().interrupt();
        String msg = this.getClass().getSimpleName() + " terminated";
        LOG.info(msg);
        if (listener != null) {
            listener.onTerminated(msg);
        }
    }

    /**
     * onStarted and onTerminated run on the caller of the constructor or of terminate. onLogged
     * and onError run on whichever thread calls log, including the monitor thread.
     */
    public static interface ThreadMonitorListener {

        void onError(String msg, Exception e);

        void onLogged(String msg, Collection<Thread> blockedThreads);

        void onStarted(String msg);

        void onTerminated(String msg);

    }

    /**
     * An inner, non-static class, so each iteration reads the enclosing monitor's interval and
     * filter settings.
     */
    public class Monitor extends AbstractThread {
        public Monitor() {
            super(ThreadMonitor.class.getSimpleName());
        }

        @Override
        protected void doThreadIteration() {
            log();
            Utils.sleep(pollingInterval);
        }
    }
}
