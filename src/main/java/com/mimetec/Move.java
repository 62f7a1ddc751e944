/*
 * Holds a move as a start and an end board coordinate, each a column and row pair, with two moves
 * equal when both coordinates match.
 */
package com.mimetec;

public class Move {
    private Coordinate start;
    private Coordinate end;
    /**
     * Creates new Coordinate objects, so this move shares no state with the caller.
     */
    public Move(int startcol, int startrow, int endcol, int endrow) {
        start = new Coordinate();
        start.column=startcol;
        start.row=startrow;
        end = new Coordinate();
        end.column=endcol;
        end.row=endrow;
    }
    boolean sameCoordinate(Coordinate c1,Coordinate c2) {
        return c1.column==c2.column&& c1.row==c2.row;
    }
    public Coordinate getEnd() {
        return end;
    }
    public Coordinate getStart() {
        return start;
    }
    /**
     * Any object that is not a Move, null included, is unequal; otherwise start is compared with
     * start and end with end.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof Move)) {
            return false;
        }
        Move ms = (Move) obj;
        return sameCoordinate(getStart(), ms.getStart()) && sameCoordinate(getEnd(), ms.getEnd());
    }
    public String toString() {
        return "Start: "+start.column+","+start.row+" End: "+end.column+","+end.row;
    }
    /**
     * Stores the given Coordinate references themselves, so later changes to those objects show
     * through in this move.
     */
    public Move(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Column and row are boxed and stay null after the no-argument constructor until assigned.
     */
    public static class Coordinate {
        public Integer column;
        public Integer row;
        public Coordinate() {}
        @Override
        public String toString() {
            return "CheckersCoor{" +
                    "x=" + column +
                    ", y=" + row +
                    '}';
        }
        public Coordinate(Integer column, Integer row) {
            this.column = column;
            this.row = row;
        }
    }
}
