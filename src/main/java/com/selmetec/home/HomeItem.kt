/*
 * Immutable row data for puzzle and event cards, including lock state.
 */
package com.selmetec.home

/**
 * icon, cardcolor and highlighttextcolor are resource ids that the adapter passes directly to
 * resource setters.
 */
data class HomeItem(val icon: Int, val title: String, val subtitle: String?, val cardcolor: Int, val type: Int,val highlighttextcolor: Int,val islocked: Boolean)
