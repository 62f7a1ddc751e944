/*
 * Converts between Date and text with SimpleDateFormat; fromDateTime(date) and fromTime use the
 * two pattern constants, which differ only in whether the date part is present.
 */
package com.dorvolio.live.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates; a null date or text gives null.
 */
public class DateTimeUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String TIME_PATTERN = "HH:mm:ss.SSS";

    public static String fromDateTime(Date date) {
        return fromDateTime(date, DATE_TIME_PATTERN);
    }

    public static String fromDateTime(Date date, String pattern) {
        // A new format is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return date != null ? new SimpleDateFormat(pattern).format(date) : null;
    }

    public static String fromTime(Date date) {
        return fromDateTime(date, TIME_PATTERN);
    }

    public static Date toDateTime(String text, String pattern) throws ParseException {
        return text != null ? new SimpleDateFormat(pattern).parse(text) : null;
    }
}
