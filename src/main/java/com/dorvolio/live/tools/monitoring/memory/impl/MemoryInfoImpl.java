/*
 * Holds one immutable reading of the initial, max and used heap sizes, plus an optional map of
 * extra values. The constructor wraps that map once, and equals, hashCode and toString are all
 * built from the same four fields. Two snapshots are therefore interchangeable as map keys or set
 * members whenever their numbers and extra maps match.
 */
package com.dorvolio.live.tools.monitoring.memory.impl;

import com.dorvolio.live.tools.monitoring.memory.MemoryInfo;

import java.util.Collections;
import java.util.Map;

/**
 * Immutable snapshot of the initial, max and used heap sizes with optional extended info.
 */
public class MemoryInfoImpl implements MemoryInfo {
    private final long initialHeapSize;
    private final long maxHeapSize;
    private final long usedHeapSize;
    /**
     * Either null or a read-only view of the caller's map. It is a view, not a copy, so later
     * changes made through the caller's own reference still show here.
     */
    private final Map<String, Object> extendedInfo;

    public MemoryInfoImpl(long initialHeapSize, long maxHeapSize, long usedHeapSize, Map<String, Object> extendedInfo) {
        this.initialHeapSize = initialHeapSize;
        this.maxHeapSize = maxHeapSize;
        this.usedHeapSize = usedHeapSize;
        if (extendedInfo != null) {
            this.extendedInfo = Collections.unmodifiableMap(extendedInfo);
        } else {
            this.extendedInfo = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain MemoryInfoImpl.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        MemoryInfoImpl that = (MemoryInfoImpl) o;

        // Two snapshots with null extra maps are equal. A null map is never equal to an empty one.
        return (initialHeapSize == that.initialHeapSize) &&
                (maxHeapSize == that.maxHeapSize) &&
                (usedHeapSize == that.usedHeapSize) &&
                ((extendedInfo != null) ? extendedInfo.equals(that.extendedInfo) : that.extendedInfo == null);
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR-ing its high and low 32 bits. For example, 2^32 +
        // 1 becomes (2^32 + 1) ^ 1 = 2^32, which truncates to 0.
        int result = (int) (initialHeapSize ^ (initialHeapSize >>> 32));
        result = 31 * result + (int) (maxHeapSize ^ (maxHeapSize >>> 32));
        result = 31 * result + (int) (usedHeapSize ^ (usedHeapSize >>> 32));
        result = 31 * result + ((extendedInfo != null) ? extendedInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "initialHeapSize=" + initialHeapSize +
                ", maxHeapSize=" + maxHeapSize +
                ", usedHeapSize=" + usedHeapSize +
                ", extendedInfo=" + extendedInfo +
                '}';
    }
}
