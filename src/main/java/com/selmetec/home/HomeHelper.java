/*
 * Declares an empty final class with no fields or methods.
 */
package com.selmetec.home;

public final class HomeHelper {
}
