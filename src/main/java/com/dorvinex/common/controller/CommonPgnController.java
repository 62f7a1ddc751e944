/*
 * Reads games from a PGN file and feeds them to the games browser. openUserFile must run first: it
 * records the path, picks the file encoding, opens the shared static reader and settles
 * totalGames. When no count is supplied, it counts games with grep or a buffered scan. searchGames
 * then reads game headers from that reader, turns each into a GameListObject inserted at
 * streamCounter, and posts insertions and refresh notices to GamesBrowserActivity's handler.
 * loadGameAt and loadGame reopen the file with a fresh reader, skip to a stored offset and line,
 * and parse one full game. The static list, counter and reader are shared by all instances, and
 * reset clears them for the next file.
 */
package com.dorvinex.common.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.ui.GamesBrowserActivity;
import com.dorvinex.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Controlling class, manages reading games and returning them to the gamebrowser
 */

public class CommonPgnController {
    public static final Charset utf8Charset = Charset.forName("utf-8");
    public static final Charset latin1Charset = Charset.forName("ISO-8859-1");
    /**
     * Shared across instances: opened by openUserFile, read by searchGames and set to null by
     * closeReader.
     */
    public static galtetix.pgn.PGNReader pgnReader = null;
    /**
     * Kept in file order; each entry's mark and startLineNumber are what skipToGame uses to find
     * that game again.
     */
    public static volatile List<GameListObject> games = new ArrayList<>();
    /**
     * Used for navigation while the browser's filter is active, and searched by gameNo rather than
     * by position.
     */
    public static List<GameListObject> filteredGames = new ArrayList<>();
    /**
     * Index at which the next scanned game is inserted. It is set to 0 on open and on reset, so a
     * new scan fills the list from the top.
     */
    public static int streamCounter;
    /**
     * Created lazily with three slots by getOrCreateItems; getItems returns null before that or
     * after setItems(null).
     */
    private static SavedGameState[] items;
    /**
     * Checked before each header read in searchGames, so setting it stops a scan after the current
     * game.
     */
    public boolean interrupted;
    public int totalGames = 0;
    public Parcelable savedListState;
    public String openFilePath;
    private final int maxBufferSize = 1024000;
    /**
     * Position of the game last loaded by loadGameAt, or -1 before any load; getNextGameNumber
     * steps from it.
     */
    private int currentGameNo = -1;
    private final PgnReaderHelper pgnReaderHelper;

    public CommonPgnController() {
        System.out.println("creating new CommonPGNController");
        pgnReaderHelper = new PgnReaderHelper();
    }

    /**
     * Creates the array only once; later calls return the same array, including one installed
     * through setItems.
     */
    public static SavedGameState[] getOrCreateItems() {
        if (items == null) {
            int maxItems = 3;
            items = new SavedGameState[maxItems];
        }
        return items;
    }

    public static SavedGameState[] getItems() {
        return items;
    }

    public static void setItems(SavedGameState[] items) {
        CommonPgnController.items = items;
    }

    public static void updateGameOffsets(int start, int deltString,
                                         long deltPos, boolean decList) {
        //start inclusive
        if (games != null && games.size() > 0) {
            int sSize = games.size();
            if (sSize == 1) {//update the mark if there is only one game
                GameListObject object = games.get(0);
                if (object != null) {
                    if (decList) {
                        object.gameNo = 0;
                    }
                    object.mark = 0;//first game so set mark as 0
                    object.startLineNumber = 1;
                    System.out.println("new game object is " + object);
                    return;
                } else {
                    System.out.println("Could not update mark/startline num, game is null, pos 0");
                }
            }
            System.out.println("update file lines, games size " + games.size() + " position " + start);
            for (int i = 0; i < games.size(); i++) {
                if (i < start) continue;
                if (i >= start) {
                    GameListObject gameListObject = games.get(i);
                    if (gameListObject != null) {
                        if (decList) {
                            gameListObject.gameNo--;
                        }
                        gameListObject.mark += deltPos;
                        gameListObject.startLineNumber += deltString;
                        System.out.println("new mark " + gameListObject.mark + " startline " + gameListObject.startLineNumber + " for game " + gameListObject.white + " - " + gameListObject.black + " pos " + i + " gameno " + gameListObject.gameNo);
                    } else {
                        System.out.println("Could not update mark/startline num, game is null, pos " + i);
                    }
                }
            }
        }
    }

    /**
     * Does nothing until openUserFile has set a positive totalGames; searchGames only logs the
     * argument.
     */
    public void loadGamesUpTo(int lastVisibleGame) {
        System.out.println("lastVisibleGame " + lastVisibleGame + " mtotalgames " + totalGames);
        if (totalGames > 0) {
            searchGames(lastVisibleGame);
        } else {
            System.out.println("not building game list, games 0");
        }
    }

    public void closeReader() {
        if (pgnReader != null) {
            pgnReader.close();
            pgnReader = null;
        }
    }

    /**
     * When the browser's handler exists, the game goes to it as message 3 with the index in arg1
     * and this method leaves games untouched. Only without a handler is the game added to games
     * here.
     */
    private void insertGame(int index, GameListObject game) {
        Message msg;
        Handler handler = GamesBrowserActivity.handler;
        if (handler != null) {
            msg = Message.obtain(handler);
            msg.obj = game;
            msg.arg1 = index;
            msg.what = 3;
            handler.sendMessage(msg);
        } else {
            System.out.println("adding directly to list since handler is null, means probably there is no games list in front");
            games.add(index, game);
        }
    }

    /**
     * Linear scan on gameNo; returns -1 when the list is null or holds no such game.
     */
    private int indexOfGame(int gameno, List<GameListObject> games) {
        int index = -1;
        if (games != null) {
            System.out.println("Finding index of game, current games size " + games.size());
            for (int i = 0; i < games.size(); i++) {
                GameListObject gameListObject = games.get(i);
                System.out.println("gameno from object " + gameListObject.gameNo + " searchgame " + gameno);
                if (gameListObject.gameNo == gameno) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Tries grep first; any exception from it, such as a failure to start the process, switches to
     * the buffered count.
     */
    private int countGames(String filePath) {
        long time = System.currentTimeMillis();
        int count;
        try {
            count = (int) countGamesWithGrep(filePath);
            System.out.println("Total game count using grep " + count);
        } catch (Exception grepE) {
            count = countGamesBuffered(filePath);
        }
        System.out.println("time taken to count games, grep " + (System.currentTimeMillis() - time) + "ms, count is " + count);
        return count;
    }

    /**
     * Errors are printed and yield 0 rather than propagating.
     */
    public int countGamesBuffered(String filePath) {
        int count = 0;
        try {
            count = AppHelpers.countGames(filePath);
            System.out.println("Total game count using buffis " + count);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns -1 when gamePos is past the end of the list or its entry is null.
     */
    public long getGameMark(int gamePos) {
        long mark = -1;
        if (games != null && gamePos < games.size()) {
            GameListObject game = games.get(gamePos);
            if (game != null) {
                mark = game.mark;
            }
        }
        return mark;
    }

    /**
     * Moves one step from oldGameNo within filteredGames. If oldGameNo is not in that list its
     * index is -1, so forward gives the first filtered game and backward gives -1. Stepping past
     * either end also gives -1.
     */
    public int findNextFilteredGameNum(boolean goForward, int oldGameNo) {
        System.out.println("getfiltered game, fwd " + goForward + " oldgameno " + oldGameNo);
        int gameNo = -1;
        if (oldGameNo > -1 && filteredGames.size() > 0) {
            int oldIndex = indexOfGame(oldGameNo, filteredGames);
            System.out.println("index of curr game " + oldGameNo + " is " + oldIndex);
            if (goForward) {
                oldIndex++;
            } else {
                oldIndex--;
            }
            if (oldIndex > -1 && oldIndex < filteredGames.size()) {
                gameNo = filteredGames.get(oldIndex).gameNo;
                System.out.println("next gamenum from filtered list " + gameNo);
            }
        }
        return gameNo;
    }

    /**
     * Uses its own reader, closed in finally, so the shared scan reader keeps its position.
     */
    public galtetix.game.Game loadGame(long gameMark, int startLine, String filePath) throws IOException, galtetix.pgn.PGNSyntaxError {
        galtetix.pgn.PGNReader newReader = openPgnReader(filePath);
        try {
            return parseGame(gameMark, startLine, filePath, newReader);
        } finally {
            newReader.close();
        }
    }

    /**
     * gameMark is skipped relative to the reader's current position, so the reader passed in must
     * still be at the start of the file.
     */
    public galtetix.game.Game parseGame(long gameMark, int startLine, String filePath, galtetix.pgn.PGNReader pgnReader) throws IOException, galtetix.pgn.PGNSyntaxError {
        PgnReaderHelper.skipToGame(gameMark, startLine, pgnReader);

        galtetix.game.Game game = pgnReader.readNextGame();

        System.out.println("parsed game " + game.getWhite() + " event " + game.getEvent());
        System.out.println("line number after game load " + pgnReader.getLineNumber());
        return game;
    }

    /**
     * position indexes games and becomes currentGameNo even if loading then fails. The game is
     * rewound, moved to the filter's position if one is selected, and the FEN of that position is
     * stored in GameHelper.currentFen. openFilePath must already be set by openUserFile.
     */
    public galtetix.game.Game loadGameAt(int position) throws IOException, galtetix.pgn.PGNSyntaxError {
        currentGameNo = position;
        long time = System.currentTimeMillis();
        GameListObject game = games.get(position);
        galtetix.game.Game game1 = loadGame(game.mark, game.startLineNumber, openFilePath);
        System.out.println("get game at position " + position + " event " + game1.getEvent() + " gamelistobj: " + game);
        game1.goToStart();
        setStartPosition(game1);

        GameHelper.currentFen = game1.getCurrentPosition().toFen();

        System.out.println("time taken to get game " + (System.currentTimeMillis() - time) + " ms");
        return game1;
    }

    /**
     * Counts lines containing [White " with grep -c, which matches one per game when each game has
     * one White tag on its own line. The process is awaited before its output is read. The last
     * output line that parses as a number becomes the count, and 0 remains if none does.
     */
    public long countGamesWithGrep(String filePath) throws Exception {
        long time = System.currentTimeMillis();

        // The Java string \\[ reaches grep as \[, so the bracket is matched literally instead of
        // opening a character class.
        String[] cmda = {"grep", "-c", "\\[White \"", filePath};

        System.out.println("count total games using grep, command " + Arrays.toString(cmda));
        long count = 0;
        Process process = Runtime.getRuntime().exec(cmda);
        try {
            process.waitFor();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        count = Long.parseLong(line);
                    } catch (NumberFormatException e) {
                        System.out.println("exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } finally {
                reader.close();
            }
        } finally {
            // destroy runs even when reading fails, so the child process is released on every
            // path.
            process.destroy();
        }

        System.out.println("time taken " + (System.currentTimeMillis() - time) + "ms, count " + count);
        return count;
    }

    /**
     * Returns -1 until a game has been loaded. With the filter active, the number comes from
     * filteredGames and currentGameNo stays as it is until that game is loaded. Otherwise
     * currentGameNo itself moves one step, e.g. 7 becomes 8 forward or 6 backward, with no range
     * check here.
     */
    public int getNextGameNumber(boolean goForward) {
        int gameNo = -1;
        if (currentGameNo < 0) {
            return gameNo;
        }
        GamesBrowserActivity activity = GamesBrowserActivity.getInstance();
        if (activity != null && activity.adapter != null && activity.adapter.isFilterActive()) {
            gameNo = findNextFilteredGameNum(goForward, currentGameNo);
        } else {
            if (goForward) {
                gameNo = ++currentGameNo;
            } else {
                gameNo = --currentGameNo;
            }
        }
        System.out.println("returning next game num " + gameNo);
        return gameNo;
    }

    /**
     * Uses the stored line when gameNo is inside the scanned list. Otherwise it rereads the file
     * from the current game's line and mark to find where the following game starts, giving -1 if
     * that fails.
     */
    public int getStartLine(int gameNo, String filePath, int currentLineNo, long currentMark) {
        int startLine = -1;
        System.out.println("pgngames " + games + " filePath " + filePath);
        if (games != null) {
            System.out.println("games size " + games.size());
        }
        if (games != null && gameNo < games.size()) {
            GameListObject game = games.get(gameNo);
            System.out.println("game list obj" + game);
            if (game != null) {
                startLine = game.startLineNumber;
            }
        } else {
            System.out.println("pgngames is empty or not completely scanned, read again from file");
            startLine = pgnReaderHelper.findGameLine(gameNo, filePath, currentLineNo, currentMark);
            System.out.println("start line from file " + startLine);
        }
        return startLine;
    }

    public galtetix.pgn.PGNReader openPgnReader(String filePath) throws FileNotFoundException {
        return pgnReaderHelper.createReader(filePath);
    }

    public void openUserFile(String fileToOpen, int gameCount, Activity activity) throws
            FileNotFoundException {
        AppHelpers.printLine("CPC oUF " + fileToOpen + " gamecount " + gameCount);
        System.out.println("openUserFile update gamecount on UI thread, reader: " + pgnReader + " mtotal games " + totalGames);
        openFilePath = fileToOpen;
        // Detected once per file and stored on the helper, so every reader later created for this
        // file decodes it alike; UTF-8 is the fallback.
        pgnReaderHelper.encoding = FileUtils.detectEncoding(openFilePath);
        if(pgnReaderHelper.encoding == null){
            pgnReaderHelper.encoding = "UTF-8";
        }
        pgnReader = openPgnReader(fileToOpen);
        System.out.println("open user file, games from prefs " + gameCount);
        // -1 means the caller has no stored count, so the file is counted here.
        if (gameCount == -1) {
            gameCount = countGames(fileToOpen);
        }
        final int count = gameCount;
        // The latch makes this method wait until totalGames is set. runOnUiThread runs the task at
        // once when already on the UI thread, so calling from there does not block.
        final CountDownLatch latch = new CountDownLatch(1);
        if (activity != null) {
            System.out.println("update gamecount on UI thread");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("runonui totalgames " + count);
                    totalGames = count;
                    latch.countDown();
                }
            });
        } else {
            System.out.println("activity is null");
            totalGames = gameCount;
            latch.countDown();
        }
        try {
            System.out.println("wait till runnable");
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("openuserfile, total games " + totalGames);
        // Inserts for the new file start at index 0, and then message 4 is posted to the browser's
        // handler.
        streamCounter = 0;
        System.out.println("notify count, stream counter set to 0");
        notifyScanFinished();

    }

    /**
     * Copies header tags plus gameNumber, startLineNumber and startOffset into a list entry; round
     * is set separately after construction.
     */
    GameListObject toPgnGame(galtetix.game.Game game) {
        GameListObject pgnGame = new GameListObject(game.getWhite(), game.getBlack(), game.getEco(), game.getResult(), game.getEvent(), game.getWhiteEloText(), game.getBlackEloText(), game.getDate(), game.getTag("Annotator"), game.gameNumber, game.startLineNumber, game.startOffset);
        pgnGame.round = game.getRound();
        return pgnGame;
    }

    /**
     * Clears the shared list and refreshes the adapter. Clearing the encoding makes the next file
     * be detected afresh, and clearing interrupted lets a stopped scan run again. filteredGames is
     * left as it is.
     */
    public void reset() {
        AppHelpers.printLine("CPC reset");
        streamCounter = 0;
        games.clear();
        GamesBrowserActivity games1 = GamesBrowserActivity.getInstance();
        if (games1 != null) {
            RecyclerView.Adapter adapter = games1.adapter;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        interrupted = false;
        pgnReaderHelper.encoding = null;
        closeReader();
    }

    /**
     * Continues from wherever the shared reader stands, so repeated calls append after the last
     * header read instead of rescanning. pgnReader must already be open. The list is refreshed
     * every 100 games and once at the end. A read or syntax error stops the scan and skips the
     * final refresh, but games already inserted stay.
     */
    public void searchGames(int lastVisibleGame) {
        System.out.println("searchgamesnew visiblegame " + lastVisibleGame + " streamcounter " + streamCounter);

        long startTime = System.currentTimeMillis();
        try {
            galtetix.game.Game game;
            int gct = 0;
            System.out.println("sStreamCounter " + streamCounter + " lastvisible " + lastVisibleGame + ", size of pgngames " + games.size() + " interrupt " + interrupted);

            while (true) {
                if (interrupted) {
                    System.out.println("interrupted, breaking");
                    break;
                }
                game = pgnReader.readNextGameHeader();
                if (game == null) {
                    System.out.println("game is null, breaking");
                    break;
                }
                System.out.println("game " + game.getWhite() + " - " + game.getBlack() + " startline " + game.startLineNumber + " mark " + game.startOffset);
                insertGame(streamCounter, toPgnGame(game));
                gct++;
                // Pre-increment: inserting the 100th game makes streamCounter 100 and triggers a
                // refresh.
                if (++streamCounter % 100 == 0) {
                    System.out.println("streamcounter " + streamCounter);
                    System.out.println(gct + 1 + " : " + game.getWhite() + " - " + game.getBlack() + " streamctr " + streamCounter + " linenum " + pgnReader.getLineNumber() + " gameno " + game.gameNumber);
                    notifyGameListChanged();
                }
            }
            System.out.println("total games found by search " + gct);
            notifyGameListChanged();
            long endTime = System.currentTimeMillis();
            System.out.println("time taken to search games " + (endTime - startTime) + " ms");
        } catch (IOException e) {
            System.out.println("IOException, " + e.getMessage());
            e.printStackTrace();
        } catch (galtetix.pgn.PGNSyntaxError e) {
            System.out.println("PGNSyntax Error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts message 2 to the browser's handler; nothing happens when there is no handler.
     */
    private void notifyGameListChanged() {
        Handler handler = GamesBrowserActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    private void notifyScanFinished() {
        Handler handler = GamesBrowserActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Searches only when a position is selected (selectedId is not -1). The check runs before each
     * step, so a match at the first position keeps the game there. The game must already be at its
     * start, which loadGameAt ensures.
     */
    public void setStartPosition(galtetix.game.Game game) {
        GamesBrowserActivity activity = GamesBrowserActivity.getInstance();
        if (activity != null && activity.adapter != null) {
            if (activity.adapter.selectedId != -1) {
                System.out.println("filtered, hashcode " + activity.adapter.selectedId);
                // step through the moves until the position matches the filter, else go back to the start
                do {
                    if (game.getCurrentPosition().getHashKey() == activity.adapter.selectedId) {
                        return;
                    }
                } while (game.goForward());
                game.goToStart();
            }
        }
        System.out.println("Set game start position to " + game.getLastMove());
    }
}
