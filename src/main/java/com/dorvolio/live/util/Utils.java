package com.dorvolio.live.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Small helpers for lists, maps, threads and classes.
 */
public class Utils {

    protected Utils() {
    }

    public static <T> List<T> unmodifiableList(Collection<T> items) {
        return items != null ? Collections.unmodifiableList(new ArrayList<T>(items)) : null;
    }

    /**
     * A null collection gives null; any other must hold exactly size items.
     */
    public static <T> List<T> unmodifiableList(Collection<T> items, int size) {
        if (items != null && items.size() != size)
            throw new IllegalArgumentException("Expected " + size + " items: " + items);
        return unmodifiableList(items);
    }

    public static <T> List<T> listFilledBy(T value, int size) {
        return new ArrayList<T>(Collections.nCopies(size, value));
    }

    public static <T> List<T> unmodifiableListFilledBy(T value, int size) {
        return Collections.nCopies(size, value);
    }

    public static String mapToString(Map<?, ?> map) {
        return mapToString(map, "\n");
    }

    /**
     * One "key = value" line per entry, each line starting with nl; nested maps go one level
     * deeper.
     */
    public static String mapToString(Map<?, ?> map, String nl) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            sb.append(nl).append("  ").append(entry.getKey()).append(" = ")
                    .append(value instanceof Map ? mapToString((Map<?, ?>) value, nl + "  ") : value);
        }
        return sb.append(nl).append("}").toString();
    }

    /**
     * Sleeps the given number of seconds; an interrupt ends the sleep and is kept on the thread.
     */
    public static void sleep(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String stackTraceToString(String separator) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            sb.append(separator).append(element);
        }
        return sb.toString();
    }

    /**
     * The time the class file was written, or null where it can't be read.
     */
    public static Date getClassCompileTimeStamp(Class<?> cls) {
        try {
            URL url = cls.getResource(cls.getSimpleName() + ".class");
            long time = url != null ? url.openConnection().getLastModified() : 0;
            return time > 0 ? new Date(time) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
