package com.selmetec.chessopening;

import android.content.Context;

import com.opencsv.CSVReaderBuilder;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.chess.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import galtetix.game.Game;
import galtetix.pgn.PGNSyntaxError;

/**
 * Holds the opening trie built from the raw openings resource. loadOpenings must run before
 * findOpening, because root stays null until then.
 */
public class OpeningRepository {

    private OpeningNode root;
    private static OpeningRepository instance;

    /**
     * Walks the trie along the moves and creates any missing children. A later row with the same
     * move list overwrites the earlier row's data on that node. An empty move list marks the root
     * itself.
     */
    private void insertOpening(OpeningNode root, String eco, String name, String variation, List<String> moves) {
        OpeningNode current = root;
        for (String move : moves) {
            OpeningNode next = current.get(move);
            if (next == null) {
                next = new OpeningNode();
                current.put(move, next);
            }
            current = next;
        }
        // Mark terminal with info
        current.setEco(eco);
        current.setName(name);
        current.setVariation(variation);
        System.out.println("ChessOpeningElement = " + current);
    }


    /**
     * Lazily creates the single instance on the first call.
     */
    public static OpeningRepository getInstance() {
        if (instance == null) {
            instance = new OpeningRepository();
        }
        return instance;
    }
    // Collect the moves of the given game as strings
    private List<String> extractMoves(Game game) {
        List<String> list = new ArrayList<>();
        game.goToStart();
        while (game.goForward()) {
            list.add(game.getLastMove().toString());
        }
        return list;
    }

    /**
     * Rebuilds the trie from scratch on every call. Each row is read as ECO, name and PGN move
     * text; the resource has no variation column, so the variation is stored as null. An
     * IOException is rethrown unchecked.
     */
    public void loadOpenings(Context context) {
        // Tree root
        root = new OpeningNode();
        try (InputStream stream = openOpeningsStream(context);
             InputStreamReader isr = new InputStreamReader(stream)) {
            CSVReaderBuilder csvReader = new CSVReaderBuilder(isr);
            List<String[]> entries = csvReader
                    .withSkipLines(1)
                    .build()
                    .readAll();
            for (String[] fields : entries) {
                String eco   = fields[0];
                String name  = fields[1];
                String variation = null;
                // Moves are replayed through the PGN loader so the keys use the same
                // game.getLastMove().toString() form that extractMoves produces for a live game. Lookups
                // only match when both sides use that same form.
                List<String> moves = parseMoves(fields[2]);
                insertOpening(root, eco, name, variation, moves);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Follows the game's moves down the trie and keeps the deepest node that has an ECO code. It
     * stops at the first move with no child. With no match it returns an all-null OpeningMatch,
     * whose formatDisplay gives null.
     */
    public OpeningMatch findOpening(Game game, Context context) {
        OpeningNode current = root;
        OpeningMatch lastMatched = new OpeningMatch(null, null, null);
        for (String move : extractMoves(game)) {
            current = current.get(move);
            if (current == null) break;
            if (current.getEco() != null) {
                lastMatched = new OpeningMatch(
                        current.getEco(),
                        current.getName(),
                        current.getVariation()
                );
            }
        }
        return lastMatched;
    }


    /**
     * A parse failure is rethrown unchecked, so one bad row aborts the whole loadOpenings call.
     */
    List<String> parseMoves(String movesString) {
        System.out.println("game object = " + movesString);
        Game game = null;
        try {
            game = GameHelper.loadGameFromPgn(movesString);
        } catch (PGNSyntaxError | IOException e) {
            throw new RuntimeException(e);
        }
        game.getMainLinePlyCount();
        game.goToStart();
        List<String> list = new ArrayList<>();
        while (game.goForward()) {
            list.add(game.getLastMove().toString());
        }
        return list;
    }


    protected InputStream openOpeningsStream(Context context) {
        return context
                .getResources()
                .openRawResource(R.raw.chess_openings);
    }


}
