package com.vallatec.analytics

/** Analytics constants: the parameter names an event may carry. */
object AnalyticsConstants {
    object EventParams {
        /** The allowed parameter names, the analytics fields. */
        @JvmStatic
        fun getAllowedEvents(): Array<String> = AnalyticsFieldsAccessor.fields
    }
}
