package com.calberia.fragments;

/**
 * Both arrays are indexed by level, 0 to 2; AiPlayer's constructor throws for any other level.
 */
interface Difficulty {
    public static final int levelThresholds[] = new int[] {3, 6, 9}; // search depth per difficulty level. "easy" uses the most shallow
                                               // and fastest search. "hard" takes longest but predicts better.
    public static final double levelWeights[] = new double[] {1.0, .5, .3}; // levels of additive random noise in AI move scoring.
                                                                // greater variation at easier levels leads to weaker play.
}
