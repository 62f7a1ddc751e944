/*
 * Maps an integer game type, and whether the game was played over the board, to the mode submitted
 * with a game result. Types 0 and 4 both map to AI, and unknown types return plain AI even over
 * the board.
 */
package com.dorvinex.chessapp.ui.aftergame;

public class GameTypeMapper {
    public static GameTypeMode fromGameType(int gameType, boolean isOtb) {
        switch (gameType) {
            case 1:
                return  isOtb? GameTypeMode.SQF_ONLINE_OTB : GameTypeMode.SQF_ONLINE ;
            case 3:
                return  isOtb? GameTypeMode.LIVE_STREAM_OTB : GameTypeMode.LIVE_STREAM ;
            case 4:
            case 0:
                return isOtb ? GameTypeMode.AI_OTB : GameTypeMode.AI;
            case 2:
                return isOtb? GameTypeMode.CC_OTB : GameTypeMode.CC;
            case 5:
                return isOtb? ( GameTypeMode.LICHESS_OTB) : GameTypeMode.LICHESS;
            case 7:
                return  isOtb? GameTypeMode.CUSTOM_POS_OTB : GameTypeMode.CUSTOM_POS;
            case 8:
                return isOtb? GameTypeMode.CM_OTB : GameTypeMode.CM;
            default:
                return GameTypeMode.AI;
        }
    }

    /**
     * The ordinal is the value sent to the server, so inserting or reordering constants changes
     * the submitted values.
     */
    public enum GameTypeMode {
        AI, AI_OTB, SQF_ONLINE, SQF_ONLINE_OTB, LIVE_STREAM,
        LIVE_STREAM_OTB, CC, CC_OTB, LICHESS, LICHESS_OTB,
        CUSTOM_POS, CUSTOM_POS_OTB, CM, CM_OTB,C24, C24_OTB,
    }
    public enum ReviewAction {
        SKIPPED, TAPPED_ON_REVIEW
    }
    public enum StoreChannel {
        STORE, AMAZON
    }
}
