package com.vallatec.analytics

/** Exposes the analytics field names (top-level FIELDS) through a companion object. */
class AnalyticsFieldsAccessor {
    companion object {
        /**
         * The getter hands out FIELDS itself, so writes through it change FIELDS.
         */
        val fields: Array<String>
            get() = FIELDS
    }
}
