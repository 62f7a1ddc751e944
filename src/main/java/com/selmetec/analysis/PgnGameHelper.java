/*
 * Wraps a parsed PGN game for the analysis screen. loadGame parses text and stores the result both
 * in the field and in the shared GameHelper.currentGame; the ply navigation methods then step that
 * game forward or back. The class also builds a file name from the players and the date, writes
 * PGN text to the public Downloads folder, and turns a game-over result into a StatsRecord.
 * gotoPly and gotoMoveForSide need a successful loadGame first.
 */
package com.selmetec.analysis;

import android.content.Context;
import android.os.Environment;

import galtetix.pgn.PGNSyntaxError;

import com.dorvinex.chessapp.helper.StatsReporter;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.FileUtils;
import com.selmetec.stats.StatsRecord;

import java.io.File;
import java.io.IOException;

public class PgnGameHelper {
    private final Context context;

    /**
     * Stays null until loadGame succeeds.
     */
    galtetix.game.Game game;
    private final boolean  playingBlack;
    public PgnGameHelper(Context context,  boolean      playingBlack) {
        this.context = context;
        this.playingBlack = playingBlack;
    }

    private String trimAtSpace(String text) {
        // Keeps only the text before the first space, so "White Player" becomes "White" and a name
        // with no space is kept whole.
        if (!text.contains(" ")) return text;
        return text.substring(0, text.indexOf(" "));
    }

    void loadGame(String content) {
        try {
            // The field and the shared static are set together. If parsing fails, the error is
            // only printed and both keep their previous values.
            GameHelper.currentGame = game = GameHelper.loadGameFromPgn(content);
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public String buildPgnFileName( galtetix.game.Game game) {
        String whiteName = trimAtSpace(game.getWhite());
        String blackName = trimAtSpace(game.getBlack());
        String date = game.getDate();
        // Removes commas, spaces, semicolons and path separators, then lower-cases the result.
        whiteName = whiteName.replaceAll("[, ;/\\\\]", "").toLowerCase();
        blackName = blackName.replaceAll("[, ;/\\\\]", "").toLowerCase();
        // Characters - + . ^ : and , in the date become underscores. The epoch seconds are then
        // appended straight after the date, with no separator.
        String dateSafe = date.replaceAll("[-+.^:,]", "_");
        long epochMs = System.currentTimeMillis();
        // A timestamp in seconds gives different names to saves made in different seconds. Two
        // saves of the same game within one second get the same name.
        long epochSeconds = epochMs / 1000L;
        return   whiteName + "_vs_" + blackName + "_" + dateSafe + epochSeconds + ".pgn";
    }

    public void gotoPly(int plyIndex) {

        // The loop bounds depend on the current ply, so each call moves relative to wherever the
        // game stands now.
        int current = game.getCurrentPly();

        // Forward case loops plyIndex - current + 1 times, e.g. current 3 and target 5 gives three
        // goForward calls.
        if (current <= plyIndex) {
            for (int i = current; i <= plyIndex; i++)
                game.goForward();
        } else {
            // Backward case loops current - plyIndex - 1 times, e.g. current 7 and target 2 gives
            // four goBack calls.
            for (int i = plyIndex+2; i <= current; i++)
                game.goBack();
        }
    }

    public void gotoMoveForSide(int moveNo, boolean isWhiteMove) {
        // A white move n is ply 2n and a black move is 2n+1, so move 3 for black becomes ply 7.
        int plyIndex = isWhiteMove
                ? (moveNo * 2) : (moveNo * 2 + 1);
        gotoPly(plyIndex);
    }

    public void saveGameStats(Context context, Player player, GameOverPojo pojo){
        StatsRecord.Builder b = StatsRecord.newBuilder();

        b.setWidth(1);
        b.setLevel(pojo.result);
        b.setChannels(pojo.gametype);
        // Mode 6 is the only mode that sets the minimum to 1.
        if(pojo.mode== 6){
            b.setMinimum(1);
        }else{
            b.setMinimum(0);
        }
        b.setCategory(pojo.challengeId);
        // Player ids are recorded only for modes 2, 14 and 5. isFromP1 decides which slot holds
        // the local player's id and which holds an id taken from the pojo's black or white player,
        // chosen by playingBlack. Pan records the same flag as 1 or 0.
        if(pojo.mode== 2 ||
                pojo.mode== 14 ||
                pojo.mode== 5
        ){
            boolean net_master=pojo.isFromP1;
            if(net_master){
                b.setIconUrl(player.getPlayerId());
                if(this.playingBlack){
                    b.setCodec(pojo.blackPlayer.playerId);
                }else{
                    b.setCodec(pojo.whitePlayer.playerId);
                }
            } else{
                b.setCodec(player.getPlayerId());
                if(this.playingBlack){
                    b.setIconUrl(pojo.blackPlayer.playerId);
                }else{
                    b.setIconUrl(pojo.whitePlayer.playerId);
                }
            }
            b.setPan(net_master? 1:0);
        }
        // The app's version name is stored as the source of every record.
        b.setSourceName(AppHelpers.getVersionName(context));
        StatsReporter sr=new StatsReporter(pojo.mode);
        sr.saveStats(b.build(),context);
    }

    public String normalizeText(String pgn) {
        return GameHelper.normalizePgn(pgn);
    }

    boolean saveToDownloads(String pgnContent, String pgnFileName){
       // Builds a path in the public Downloads folder and returns FileUtils.overwriteText's result
       // as the success flag.
       File downloadPath = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pgnFileName);
        return FileUtils.overwriteText(downloadPath.getPath(), pgnContent);
    }
}
