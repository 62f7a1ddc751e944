/*
 * Adjusts the engine's playing level from its evaluations. A score of at least 2.0 in the user's
 * favour counts toward raising the level, and one of at least 2.0 against the user counts toward
 * lowering it. evaluateScore classifies a single engine move, and evaluateMove keeps a running
 * count and calls the LevelChangeListener once three qualifying evaluations have built up.
 */
package com.selmetec.play;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.common.AppHelpers;

public class EngineLevelController {
    private final int userColor;
    private final LevelChangeListener levelListener;
    /**
     * One counter serves both directions, so the third qualifying evaluation decides: losing,
     * winning, losing moves it to 1, 2 and 3 and lowers the level.
     */
    private int userColorCount;


    public EngineLevelController(int engineColor, LevelChangeListener levelListener) {
        this.userColor = engineColor;
        this.levelListener = levelListener;
    }


    public MoveEvaluation evaluateMove(int ply, EngineMove engineMove, int currAiLevel, int maxAiLevel) {
        System.out.println("evaluate move " + ply + " engine move " + engineMove + " currAiLevel " + currAiLevel + " user color " + userColor);
        MoveEvaluation evaluation = evaluateScore(engineMove);
        boolean levelChanged = false;
        if (evaluation.userLosing) {
            userColorCount++;
            System.out.println("decrease count is " + userColorCount);
            if (userColorCount >= 3) {
                // The level drops only from 4 or above and before ply 60; otherwise the counter is
                // still reset and the level stays.
                if (currAiLevel >= 4 && ply < 60) {
                    currAiLevel--;
                    levelChanged = true;
                } else {
                    System.out.println("not changing level since we are in endgame");
                }
                userColorCount = 0;
            }

        } else if (evaluation.userWinning) {
            userColorCount++;
            System.out.println("increment count is " + userColorCount);
            if (userColorCount >= 3) {
                userColorCount = 0;
                currAiLevel++;
                levelChanged = true;
            }

        }
        // Clamping happens after the change, so at the maximum an increase is undone but
        // levelChanged stays true: with maxAiLevel 8, the level goes from 8 to 9, is clamped back
        // to 8, and setLevel(8) is still called.
        if (currAiLevel < 1) {
            currAiLevel = 1;
        } else if (currAiLevel > maxAiLevel) {
            currAiLevel = maxAiLevel;
        }
        if (levelListener != null && levelChanged) {
            System.out.println("set new level " + currAiLevel + " at ply " + ply);

            levelListener.setLevel(currAiLevel);
        }
        return evaluation;
    }



    MoveEvaluation evaluateScore(EngineMove engineMove) {

        MoveEvaluation evaluation = new MoveEvaluation();
        // Missing score text leaves both flags false, so such a move neither counts toward nor
        // resets the tally.
        if (AppHelpers.isNullOrEmpty(engineMove.centiPawnText)) {
            return evaluation;
        }

        float centipawn = Float.parseFloat(engineMove.centiPawnText);

        boolean isMoveBeneficialToScore = centipawn >= 2.0;
        boolean isMoveBeneficialToOpp = centipawn <= -2.0;

        // 0 = white, 1 = black
        int color = userColor;

        // Positive scores favour white: with userColor 0 a score of -2.5 marks the user as losing,
        // and with userColor 1 it marks the user as winning; anything strictly between -2.0 and
        // 2.0 is neutral.
        boolean isUserLosing = (color == 0 && isMoveBeneficialToOpp) || (color == 1 && isMoveBeneficialToScore);
        boolean isUserWinning = (color == 1 && isMoveBeneficialToOpp) || (color == 0 && isMoveBeneficialToScore);
        System.out.println("isuserlosing " + isUserLosing + " isuserwinning " + isUserWinning + " pos " + isMoveBeneficialToScore + " neg " + isMoveBeneficialToOpp);
        System.out.println("getEval: centipawn = " + engineMove.centiPawnText);


        if (isUserLosing) {
            System.out.println("user is losing, decrement");
            evaluation.userLosing = true;

        } else if (isUserWinning) {
            System.out.println("user is winning, increment");
            evaluation.userWinning = true;

        } else {
            System.out.println("not changing level");
        }
        return evaluation;
    }

    public static class MoveEvaluation {
        boolean userWinning;
        boolean userLosing;

        MoveEvaluation() {
        }
    }

    public interface LevelChangeListener {
        void setLevel(int level);
    }

}
