/*
 * Loads recorded game sequences from classpath text files, one per line, and serves them by
 * variant, by game id, by Chess960 starting position or at random. Only Chess and Chess960 are
 * supported. Each list is loaded on first request, sorted with the default comparator and cached
 * in an AtomicReference. Concurrent first callers may each parse the file, but compareAndSet keeps
 * the first stored result and every caller returns that one. The Chess960 position index is built
 * the same way from the cached Chess960 list.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;
import com.dorvolio.live.tools.Assert;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicReference;

public abstract class GameSequences {

    private static final String DEFAULT_SEQUENCE_FILENAME_FOR_CHESS = "com/dorvolio/live/util/config/game_sequences_for_chess.txt";
    private static final String DEFAULT_SEQUENCE_FILENAME_FOR_CHESS960 = "com/dorvolio/live/util/config/game_sequences_for_chess960.txt";

    /**
     * Null until first loaded; once set, never replaced.
     */
    private static AtomicReference<List<GameSequence>> DEFAULT_SEQUENCES_FOR_CHESS = new AtomicReference<List<GameSequence>>();
    private static AtomicReference<List<GameSequence>> DEFAULT_SEQUENCES_FOR_CHESS960 = new AtomicReference<List<GameSequence>>();
    private static AtomicReference<Map<String, List<GameSequence>>> DEFAULT_SEQUENCES_BY_INITIAL_POSITIONS_FOR_CHESS960 = new AtomicReference<Map<String, List<GameSequence>>>();

    private static Random RANDOM = new Random();

    public static Map<String, List<GameSequence>> getAllGameSequencesByInitialPositionForChess960() {
        Map<String, List<GameSequence>> result = DEFAULT_SEQUENCES_BY_INITIAL_POSITIONS_FOR_CHESS960.get();
        if (result == null) {
            result = new HashMap<String, List<GameSequence>>();
            for (GameSequence sequence : getDefaultGameSequencesFor(Variant2.Chess960)) {
                String position = sequence.getInitialPosition();
                List<GameSequence> sequences = result.get(position);
                if (sequences == null) {
                    sequences = new ArrayList<GameSequence>();
                    result.put(position, sequences);
                }
                sequences.add(sequence);
            }
            // If another thread stored its map first, that map is returned instead, so all callers
            // share one instance.
            if (!DEFAULT_SEQUENCES_BY_INITIAL_POSITIONS_FOR_CHESS960.compareAndSet(null, result)) {
                result = DEFAULT_SEQUENCES_BY_INITIAL_POSITIONS_FOR_CHESS960.get();
            }
        }
        return result;
    }

    public static GameSequence getDefaultGameSequenceFor(Long gameId) {
        if (gameId == null) {
            throw new NullPointerException("gameId expected");
        }
        List<GameSequence> sequences = getDefaultGameSequencesFor(Variant2.Chess);
        // Example: with 5 sequences, gameId -12 gives 12 % 5 = index 2. An empty list makes the
        // modulo throw ArithmeticException.
        int n = (int) (Math.abs(gameId) % sequences.size());
        return sequences.get(n);
    }

    public static List<GameSequence> getDefaultGameSequencesFor(Variant2 gameType) {
        if (gameType == null) {
            throw new NullPointerException("gameType expected");
        }
        AtomicReference<List<GameSequence>> reference;
        String fileName;
        // Chess and Chess960 each pair one cache with one resource file; any other variant is
        // rejected.
        switch (gameType) {
            case Chess:
                reference = DEFAULT_SEQUENCES_FOR_CHESS;
                fileName = DEFAULT_SEQUENCE_FILENAME_FOR_CHESS;
                break;
            case Chess960:
                reference = DEFAULT_SEQUENCES_FOR_CHESS960;
                fileName = DEFAULT_SEQUENCE_FILENAME_FOR_CHESS960;
                break;
            default:
                throw new IllegalArgumentException("Unsupported gameType: " + gameType);
        }
        List<GameSequence> result = reference.get();
        if (result == null) {
            result = loadGameSequences(gameType, fileName, new GameSequence.DefaultComparator());
            if (!reference.compareAndSet(null, result)) {
                result = reference.get();
            }
        }
        return result;
    }

    private static GameResult getGameResultForCode(String code) {
        GameResult result;
        // Codes not listed here, including 0 and any unknown text, map to NONE.
        switch (code) {
            case "2":
                result = GameResult.CHECKMATED;
                break;
            case "3":
                result = GameResult.DRAW_AGREED;
                break;
            case "4":
                result = GameResult.DRAW_BY_REPETITION;
                break;
            case "5":
                result = GameResult.TIMEOUT;
                break;
            case "6":
                result = GameResult.RESIGNED;
                break;
            case "7":
                result = GameResult.STALEMATE;
                break;
            case "9":
                result = GameResult.DRAW_BY_INSUFFICIENT_MATERIAL;
                break;
            case "10":
                result = GameResult.DRAW_BY_50_MOVE;
                break;
            case "11":
                result = GameResult.ABANDONED;
                break;
            case "1":
                result = GameResult.WIN;
                break;
            case "8":
                result = GameResult.LOSE;
                break;
            case "0":
            default:
                result = GameResult.NONE;
        }
        return result;
    }

    public static List<GameSequence> getGameSequencesFor(String initialPosition) {
        if (initialPosition == null) {
            throw new NullPointerException("initialPosition expected");
        }
        // Returns null when no Chess960 sequence has that starting position.
        return getAllGameSequencesByInitialPositionForChess960().get(initialPosition);
    }

    public static GameSequence getRandomGameSequence() {
        // Picks either variant with equal probability.
        Variant2 gameType = RANDOM.nextBoolean() ? Variant2.Chess : Variant2.Chess960;
        return getRandomGameSequenceFor(gameType);
    }

    public static GameSequence getRandomGameSequenceFor(Variant2 gameType) {
        List<GameSequence> sequences = getDefaultGameSequencesFor(gameType);
        // nextInt throws on an empty list, since its bound must be positive.
        return sequences.get(RANDOM.nextInt(sequences.size()));
    }

    public static List<GameSequence> loadGameSequences(Variant2 gameType, String fileName, Comparator<GameSequence> comparator) {
        Assert.assertNotNull(gameType);
        Assert.assertNotNull(fileName);
        List<GameSequence> result = new ArrayList<GameSequence>();
        int count = 0;
        String seqStr = null;
        try {
            // Reads the file as a classpath resource, decoding it with the platform default
            // charset.
            InputStream is = GameSequences.class.getClassLoader().getResourceAsStream(fileName);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
                while ((seqStr = in.readLine()) != null) {
                    GameSequence seq = parseGameSequence(gameType, seqStr);
                    result.add(seq);
                    count++;
                }
            }
            Config.LOG.info("Game Sequences Loaded: gameType=" + gameType + ", fromFile=" + fileName + ", loadedCount=" + count);
        } catch (Exception e) {
            Config.LOG.errorWithCause("Game Sequences Loaded: gameType=" + gameType + ", fromFile=" + fileName + ", loadedCount=" + count + ", lastSeqStr=" + seqStr, e);
        }
        // A null comparator keeps file order.
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    // Line format (tab-separated): white result code, black result code, initial position (Chess960 only), moves
    private static GameSequence parseGameSequence(Variant2 gameType, String seqStr) {
        // StringTokenizer skips empty fields, so consecutive tabs shift the later fields left. A
        // line with too few fields makes nextToken throw, which ends the whole load. Example: a
        // Chess line "1\t8\tmoves" gives white WIN and black LOSE with no position; tokens after
        // the last one read are ignored.
        StringTokenizer st = new StringTokenizer(seqStr, "\t");
        String ws = st.nextToken();
        String bs = st.nextToken();
        String position = gameType == Variant2.Chess960 ? st.nextToken() : null;
        String sequence = st.nextToken();

        GameSequence seq = new GameSequenceImpl(gameType, getGameResultForCode(ws), getGameResultForCode(bs), position, sequence);
        return seq;
    }

}
