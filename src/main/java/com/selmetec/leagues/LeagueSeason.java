/*
 * Describes a league season by its key, start and end date strings, end time in milliseconds and
 * active flag. The dialog reads only endMillis, comparing it with System.currentTimeMillis to
 * drive its countdown, so that value is treated as epoch milliseconds.
 */
package com.selmetec.leagues;

class LeagueSeason {
    private int key;
    private String startDate;
    private String endDate;
    private long endMillis;
    /**
     * The flag is stored boxed, while isActive and setActive take and return a primitive boolean,
     * so the accessors unbox and box it.
     */
    private Boolean isActive;

    public String getEndDate() {
        return endDate;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public int getKey() {
        return key;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toString() {
        return "LeagueSeason{" +
                "key=" + key +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", endMillis=" + endMillis +
                ", isActive=" + isActive +
                '}';
    }
    /**
     * The parameter order differs from the assignment order, but each value goes to its matching
     * field.
     */
    public LeagueSeason(int key, String startDate, String endDate, long endMillis,boolean isActive)
    {
        this.key = key;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isActive =isActive;
        this.endMillis = endMillis;
    }

    /**
     * Same as the five-argument constructor, except that key stays at 0.
     */
    public LeagueSeason(String startDate, String endDate, long endMillis,boolean isActive)
    {
        this.startDate = startDate;
        this.endDate = endDate;
        this.isActive =isActive;
        this.endMillis = endMillis;
    }
}
