package com.dorvinex.common.play;

public class ArrayIndexFinder {

  /**
   * Example with evals {10,20,30}: scoreDiff 25 returns 2, scoreDiff 5 returns 1, and an empty
   * array also returns 1.
   */
  public static int findInsertionIndex(int scoreDiff, int[] evals) {
    int index = evals.length - 1;
    // Scan from the end for the last entry that scoreDiff exceeds; falls back to 0 when none does
    while (true) {
      if (index < 0) {
        index = 0;
        break;
      }
      if (scoreDiff > evals[index]) {
        break;
      }
      index--;
    }

    return index + 1;
  }
}
