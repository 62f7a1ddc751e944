/*
 * Declares Holder, an empty final class with no members or behavior.
 */
package com.calberia;

public final class Holder {
}
