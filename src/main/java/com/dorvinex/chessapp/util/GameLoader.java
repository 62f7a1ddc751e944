/*
 * Turns shared game text, either a PGN or a FEN position, into loaded games, final-position FEN
 * strings and EngineGamePlay objects. createEngineGamePlay is the main path. It picks a usable
 * line with findValidLine, converts it with PgnUtils.convertToPgn, loads it with GameHelper and
 * advances to the end of the main line. It then fills colours, mode, players and result from the
 * loaded game, and hands the outcome to recordLaunch. Failures are caught and reported as null
 * rather than thrown.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.GameSettingsDialog2;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.PgnUtils;

import java.util.HashMap;

public class GameLoader {

    /**
     * Scans the text line by line and returns the first line PgnUtils accepts as a FEN, trimmed.
     * If no line qualifies, the whole input comes back unchanged, so a multi-line PGN passes
     * through intact.
     */
    public static String findValidLine(String pgndata) {
        String[] pgn = pgndata.split("\n");
        for (int len = 0; len < pgn.length; len++) {
            String data = pgn[len];
            String[] lines = data.split("/");
            if (PgnUtils.isFen(pgn[len], lines)) {
                //that could be the valid game
                return pgn[len].trim();
            }
        }
        return pgndata;
    }

    /**
     * Returns the game positioned at its last move, or null if conversion or parsing throws.
     */
    public static galtetix.game.Game loadGame(String pgndata) {
        try {
            String pgn = PgnUtils.convertToPgn(pgndata);
            galtetix.game.Game game = GameHelper.loadGameFromPgn(pgn);
            game.goToEndOfLine();
            return game;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Gives the FEN of the final position only when the whole input is itself a FEN. Any other
     * input, or a parse failure, yields null.
     */
    public static String getGameResult(String pgndata) {
        String result = null;
        {
            String[] lines = pgndata.split("/");
            boolean isFen = PgnUtils.isFen(pgndata, lines);
            if (isFen) {
                try {
                    String pgn = PgnUtils.convertToPgn(pgndata);
                    galtetix.game.Game gameTmp = GameHelper.loadGameFromPgn(pgn);
                    gameTmp.goToEndOfLine();
                    result = gameTmp.getCurrentPosition().toFen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    public static EngineGamePlay createEngineGamePlay(String pgndata, Context context) {

        ChessAppUtils.logError("shared data = "+pgndata);
        ChessAppUtils.sendBleMessage("shared data = "+pgndata);

        // Shared text may carry extra lines around a FEN, so the first FEN line is preferred over
        // the raw input.
        String pgnP = findValidLine(pgndata);
        EngineGamePlay egp = null;
        boolean isFen = false;
        String myPgn = null;
        // If an exception is thrown after egp is created, the partly filled object is still
        // returned. If it is thrown before, null is returned.
        try {
            String[] lines = pgnP.split("/");
            isFen = PgnUtils.isFen(pgnP, lines);
            myPgn = PgnUtils.convertToPgn(pgnP);
            galtetix.game.Game game = GameHelper.loadGameFromPgn(myPgn);
            game.goToEndOfLine();
            egp = new EngineGamePlay();
            egp.pgn = myPgn;
            egp.challengeId = GameSettingsDialog2.generateChallengeId();

            egp.isUserWhite = isUserWhite(game);
            egp.isUserP1 = true;
            egp.mode = getGameMode(game);
            egp.gametype = getGameType(isFen);
            egp.white = createPlayer(game.getWhite());
            egp.black = createPlayer(game.getBlack());
            // In mode 9 the names read from the game are replaced: the user's saved player takes
            // the side chosen by isUserWhite and the default opponent takes the other.
            if (egp.isUserWhite && egp.mode == 9) {
                egp.black = createDefaultPlayer(context);
                egp.white = (ChallengeHelper.createLocalPlayer(ChessAppUtils.loadPlayer(context)));
            } else if (egp.mode == 9) {
                egp.white = createDefaultPlayer(context);
                egp.black = (ChallengeHelper.createLocalPlayer(ChessAppUtils.loadPlayer(context)));
            }
            egp.result = game.getResultCode();
        } catch (Exception e) {
            // ignore
        }
        // Runs for failed loads too; a null egp reports the offending line.
        recordLaunch(context, egp, pgnP);
        return egp;
    }

    private static int getGameType(boolean isfen) {
        return 4;
    }

    /**
     * The user plays the side to move in the final position; a getToPlay value of 0 means white.
     */
    private static boolean isUserWhite(galtetix.game.Game game) {
        int col = game.getCurrentPosition().getToPlay();
        return col == 0;
    }

    /**
     * Mode is 9 only when getResultCode() returns 3; every other value gives 8.
     */
    private static int getGameMode(galtetix.game.Game game) {
        int mode = 8;
        int result = game.getResultCode();

        if (result == 3) {
            mode = 9;
        }
        return mode;

    }

    /**
     * The same name fills both display and user name; a null name is copied as is.
     */
    public static LocalPlayer createPlayer(String name) {
        LocalPlayer localPlayer = new LocalPlayer();
        localPlayer.displayName = name;
        localPlayer.userName = name;
        return localPlayer;
    }

    private static LocalPlayer createDefaultPlayer(Context context) {
        LocalPlayer localPlayer = new LocalPlayer();
        localPlayer.displayName = "Robo Rival";
        localPlayer.userName = "Robo Rival";
        localPlayer.photoUrl = "aiimage";
        // Opponent strength comes from the "lastlevel" preference, defaulting to 1 when it is
        // unset.
        localPlayer.difficulty = ChessAppUtils.getIntPreference("lastlevel", context, 1);
        localPlayer.userType = 0;
        return localPlayer;
    }

    private static void recordLaunch(Context context, EngineGamePlay egp, String pgn) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (egp != null) {
            map.put("game_id", egp.challengeId);
            map.put("replay", egp.mode == 9 ? 1 : 0);
        } else {
            map.put("error", pgn);
            ChessAppUtils.logDisappointment(context, "incorrect_pgn_fen", pgn);
        }
    }
}
