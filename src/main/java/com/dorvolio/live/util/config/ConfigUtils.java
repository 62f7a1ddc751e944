/*
 * Declares an empty final class that has no members.
 */
package com.dorvolio.live.util.config;

public final class ConfigUtils {
}
