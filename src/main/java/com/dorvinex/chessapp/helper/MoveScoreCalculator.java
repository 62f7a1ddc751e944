package com.dorvinex.chessapp.helper;

public class MoveScoreCalculator {

    int[] lowLevelValues = {};
    int[] highLevelValues = {};
    public int winBonus = 250;
    public int lossPenalty = -75;
    private int drawValue = 0;
    // Level 0 is treated as level 5; a level the (empty) tables hold no value for scores nothing
    private int lookupLowLevel(int level) {
        if (level == 0) level = 5;
        return level <= lowLevelValues.length ? lowLevelValues[level - 1] : 0;
    }

    int lookupHighLevel(int level) {
        if (level == 0) level = 5;
        return level <= highLevelValues.length ? highLevelValues[level - 1] : 0;
    }

    boolean isAboveThreshold(int margin) {
        return margin > 25;
    }

    /**
     * Main scoring function.
     *
     * @param level  index into the level tables (0 is treated as 5)
     * @param result 1 for a win, -1 for a loss
     * @param type   move category
     * @param margin value that must exceed 25 for a win to score
     * @return score for the given type and result, or 0
     */
    public int computeScore(int level, int result, int type, int margin) {
        if (type == 1) {
            if (result == 1 && isAboveThreshold(margin)) {
                return lookupHighLevel(level);
            } else if (result == -1) {
                return lookupLowLevel(level);
            }
        } else if (type == 2 || type == 12 || type == 14) {
            if (result == 1 && isAboveThreshold(margin)) {
                return winBonus;
            } else if (result == -1) {
                return lossPenalty;
            }
            return 0;
        } else if (type == 5 || type == 10 || type == 16) {

            if (result == 1 && isAboveThreshold(margin)) {
                return winBonus;
            } else if(result == -1){
                return lossPenalty;
            }
        }  else if (type == 7) {
            return drawValue;
        }
        return 0;
    }
}
