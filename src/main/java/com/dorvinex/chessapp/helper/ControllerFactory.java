/*
 * Maps a game type number to the ChallengeHelper that serves it. Null and 2 give a new
 * ChallengeUtils, 5 the ChessComLiveManager instance, 10 and 16 the LichessManager instance, and
 * 11 a new FirebaseChallengeHelper.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;

import com.dorvinex.chessapp.ui.FirebaseChallengeHelper;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.lichess.LichessManager;

public class ControllerFactory {

    public static ChallengeHelper createController(Integer type,Context context) {
        ChallengeHelper controller = null;
        if(null == type) {
            controller = new ChallengeUtils();
        }else {
            switch (type.intValue()){
                case 2:controller = new ChallengeUtils();
                break;
                case 5:controller = ChessComLiveManager.getInstance(context);
                break;
                case 10:
                case 16:controller = LichessManager.getInstance();
                break;
                case 11:controller = new FirebaseChallengeHelper();
                break;
            }
        }
        // Any other type returns null, so callers must check the result.
        return controller;
    }
}
