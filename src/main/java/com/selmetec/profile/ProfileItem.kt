/*
 * One menu row; type decides which click action ProfileAdapter calls.
 */
package com.selmetec.profile

data class ProfileItem(
    val type: String,
    val imageid: Int,
    val title: String,
    val subtitle: String
)
