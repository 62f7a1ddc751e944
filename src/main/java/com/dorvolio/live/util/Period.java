/*
 * Mutable pair of start and end dates, where null means that bound is unset. Equality, hash code
 * and length are all computed from the current pair.
 */
package com.dorvolio.live.util;

import java.util.Date;

/**
 * Represents period of time
 */
public class Period {

    private Date start;
    private Date end;

    public Period() {
        this(null, null);
    }

    public Period(Date start) {
        this(start, null);
    }

    public Period(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Period period = (Period) o;

        // Each bound is compared in a null-safe way, and two null bounds count as equal.
        return !((end != null) ? !end.equals(period.end) : period.end != null) &&
                !((start != null) ? !start.equals(period.start) : period.start != null);
    }

    public Date getEnd() {
        return end;
    }

    public long getLength() {
        // Gives the length in milliseconds, which is negative if end is before start. It returns 0
        // when either bound is null, so an open period cannot be told apart from a zero-length one
        // by this value.
        return (start != null && end != null) ? end.getTime() - start.getTime() : 0;
    }

    public Date getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        int result = (start != null) ? start.hashCode() : 0;
        result = 31 * result + ((end != null) ? end.hashCode() : 0);
        return result;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    @Override
    public String toString() {
        // An unset bound prints as "NEVER TILL NOW" on either side.
        return new StringBuilder()
                .append("[")
                .append((start != null) ? DateTimeUtils.fromDateTime(start) : "NEVER TILL NOW")
                .append(" - ")
                .append((end != null) ? DateTimeUtils.fromDateTime(end) : "NEVER TILL NOW")
                .append("]").toString();
    }
}
