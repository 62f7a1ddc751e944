/*
 * Common control surface for chess engines: start, set strength, search a position, and quit.
 */
package com.dorvinex.chessapp.engine;

import java.io.IOException;

public interface ChessEngine {
    
    void setSkillLevel(int skillLevel);
    
    void setEloLimit(int elo);
    
    void startSearch(String setPosCmd, int depth, int timeLeft);
    
    void quit();
    
    void start2() throws IOException;
}
