/*
 * Declares no members; it is an empty marker type.
 */
package com.selmetec.setting;

public interface ChooserMarker {
}
