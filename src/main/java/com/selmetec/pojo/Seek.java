/*
 * Mutable public-field record of a game seek: an opponent, an integer colour and a nested time
 * setting whose day count starts at one.
 */
package com.selmetec.pojo;

public class Seek {
    public String opponent;
    public int color;
    public Time time;

    @Override
    public String toString() {
        return "Seek [opponent=" + opponent + ", color=" + color + ", time=" + time + "]";
    }

    public static class Time{
        public int numOfDays=1;

        @Override
        public String toString() {
            return "Time [numOfDays=" + numOfDays + "]";
        }
    }
}
