/*
 * Builds share text from the puzzle's game info, a newline and its title, and appends a localized
 * view-game label and the link when gameLink is non-empty.
 */
package com.dorvinex.common.puzzles;

import android.content.Context;
import android.text.TextUtils;

import com.dorvinex.common.StringIds;

public class PuzzleTextBuilder {

  public static String buildShareText(Context context, PuzzleVO puzzle) {
    String shareText = puzzle.gameInfo + "\n" + puzzle.title;
    if (!TextUtils.isEmpty(puzzle.gameLink)) {
      shareText += ". " + context.getString(StringIds.VIEW_GAME_LABEL) + " " + puzzle.gameLink;
    }
    return shareText;
  }
}
