package com.calberia;

/**
 * The connect four grid seen by the screen: 8 rows of 8 columns, row 0 at the top, each cell 0 or
 * the code of the player whose disc is there (-10 red, the user; -20 yellow, the engine).
 */
public class Board2 {

    public static final int RED = -10;
    public static final int YELLOW = -20;

    private final int[][] grid = new int[8][8];
    private int currentPlayer = RED;
    private boolean animating;
    private boolean active = true;
    private int level;

    public int getColumnCount() {
        return 8;
    }

    public int getRowCount() {
        return 8;
    }

    public int[][] getGrid() {
        return grid;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(int player) {
        currentPlayer = player;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Drops a disc of the current player into the column; returns its row, or -1 if the column
     * is full.
     */
    public int drop(int column) {
        for (int row = getRowCount() - 1; row >= 0; row--) {
            if (grid[row][column] == 0) {
                grid[row][column] = currentPlayer;
                return row;
            }
        }
        return -1;
    }

    /**
     * True if the disc on (row, column) is part of four in a row in any direction.
     */
    public boolean isFourInRow(int row, int column) {
        int player = grid[row][column];
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            int n = 1;
            for (int sign = -1; sign <= 1; sign += 2) {
                int r = row + sign * d[0], c = column + sign * d[1];
                while (r >= 0 && r < getRowCount() && c >= 0 && c < getColumnCount() && grid[r][c] == player) {
                    n++;
                    r += sign * d[0];
                    c += sign * d[1];
                }
            }
            if (n >= 4) {
                return true;
            }
        }
        return false;
    }

    public boolean isFull() {
        for (int column = 0; column < getColumnCount(); column++) {
            if (grid[0][column] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The engine's score of the board: the rows of four still open to the engine less those still
     * open to the user.
     */
    public int getScore() {
        int score = 0;
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                for (int[] d : directions) {
                    int endRow = row + 3 * d[0], endColumn = column + 3 * d[1];
                    if (endRow >= getRowCount() || endColumn < 0 || endColumn >= getColumnCount()) {
                        continue;
                    }
                    boolean red = false, yellow = false;
                    for (int i = 0; i < 4; i++) {
                        int cell = grid[row + i * d[0]][column + i * d[1]];
                        red |= cell == RED;
                        yellow |= cell == YELLOW;
                    }
                    if (red && !yellow) {
                        score--;
                    } else if (yellow && !red) {
                        score++;
                    }
                }
            }
        }
        return score;
    }
}
