/*
 * Callback that lets a list row report a checkbox change by its position.
 */
package com.selmetec.setting

interface ToggleListener {
    public fun onItemChecked(position: Int, isChecked: Boolean?)

}
