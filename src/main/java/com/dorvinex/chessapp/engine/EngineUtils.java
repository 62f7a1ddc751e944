/*
 * Picks a ChessEngine implementation by number and parses keyword values out of engine output
 * lines.
 */
package com.dorvinex.chessapp.engine;

import android.content.Context;

import com.dorvinex.chessapp.engine.cloudengine.CloudEngine;

public class EngineUtils {
    /**
     * 0 selects SkillLevelEngine, 1 selects EloLimitedEngine, and any other number selects
     * CloudEngine.
     */
    public static ChessEngine createEngine(int engineNum, Context context, SkillLevelEngine.EngineListener el) {
        if(engineNum==0){
            return new SkillLevelEngine(context,el);
        }else if(engineNum==1){
            return new EloLimitedEngine(context,el);
        }else{
            return new CloudEngine(el,context);
        }

    }
    /**
     * Returns the word after the first occurrence of keyword, up to the next space or the end of
     * the line. bestmove e2e4 ponder e7e5 gives e2e4, and so does bestmove e2e4. Returns null if
     * the keyword is absent.
     */
    public static String extractValue(final String line, final String keyword) {
        String value = null;
        int idx = line.indexOf(keyword);
        if (idx != -1) {
            final int endIdx = line.indexOf(' ', idx + keyword.length());
            if (endIdx != -1) {
                value = line.substring(idx + keyword.length(), endIdx);
            } else {
                value = line.substring(idx + keyword.length());
            }
        }
        return value;
    }
}
