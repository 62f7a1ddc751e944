/*
 * Declares an empty abstract base type with no members.
 */
package com.selmetec;

public abstract class BaseHelper {
}
