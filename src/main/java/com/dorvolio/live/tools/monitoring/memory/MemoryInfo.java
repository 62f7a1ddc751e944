/*
 * Marker interface with no members, implemented by MemoryInfoImpl heap snapshots.
 */
package com.dorvolio.live.tools.monitoring.memory;

public interface MemoryInfo {
}
