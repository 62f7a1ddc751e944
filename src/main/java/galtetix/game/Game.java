package galtetix.game;

import galtetix.Chess;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;
import galtetix.position.FenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A game: headers and a move tree (its model) with a cursor on one node and the position there.
 * A move played on the position (getCurrentPosition().doMove(…)) enters the tree as the next move of the cursor's node:
 * the main continuation when it is the first, a variation otherwise; a move already there is followed.
 */
public class Game implements Position.Listener {

    /** Number of the game in its PGN file, the line it starts on, and the offset of its first character. */
    public int gameNumber;
    public int startLineNumber;
    public long startOffset;

    private final GameModel model;
    private final Position position;
    private GameMoveModel.Node current;
    private boolean hadError;

    public Game() {
        this(new GameModel());
    }

    /** A new cursor on a model, at its start. */
    public Game(GameModel model) {
        this.model = model;
        this.position = new Position(startFen());
        this.position.setListener(this);
        this.current = model.getMoveModel().root();
    }

    private String startFen() {
        String fen = model.getMoveModel().startFen;
        return fen != null ? fen : FenUtils.START_POSITION;
    }

    /** Model (headers and moves). */
    public GameModel getModel() {
        return model;
    }

    /** Position at the cursor. */
    public Position getCurrentPosition() {
        return position;
    }

    @Override
    public void moveDone(Position pos, Move move) {
        for (GameMoveModel.Node next : current.children) {
            if (next.move.getCode() == move.getCode()) {
                current = next;
                return;
            }
        }
        current = model.getMoveModel().add(current, move);
    }

    // ---- navigation ----

    /** Number of the cursor's node. */
    public int getCurrentNodeIndex() {
        return current.index;
    }

    /** Number of the start node. */
    public int getRootNodeIndex() {
        return model.getMoveModel().root().index;
    }

    /** Goes to the start. */
    public void goToStart() {
        position.setFen(startFen());
        current = model.getMoveModel().root();
    }

    /** Goes back until the cursor is on the main line. */
    public void goBackToMainLine() {
        while (!isOnMainLine(current)) {
            goBack();
        }
    }

    private static boolean isOnMainLine(GameMoveModel.Node node) {
        for (; node.parent != null; node = node.parent) {
            if (node.parent.children.indexOf(node) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Goes forward along the main continuation to the end of the line. */
    public void goToEndOfLine() {
        while (goForward()) {
            // walk on
        }
    }

    /** Goes one move forward on the main continuation. */
    public boolean goForward() {
        return goForward(0);
    }

    /** Whether a move follows the cursor. */
    public boolean hasNextMove() {
        return !current.children.isEmpty();
    }

    /** Goes one move forward on next move number index (0 is the main one). */
    public boolean goForward(int index) {
        if (index < 0 || index >= current.children.size()) {
            return false;
        }
        GameMoveModel.Node next = current.children.get(index);
        try {
            position.play(next.move.getCode());
        } catch (IllegalMoveException ex) {
            return false;
        }
        current = next;
        return true;
    }

    /** Goes one move back. */
    public boolean goBack() {
        if (current.parent == null) {
            return false;
        }
        GameMoveModel.Node parent = current.parent;
        goToNode(parent.index);
        return true;
    }

    /** Goes to a node by its number. */
    public void goToNode(int index) {
        GameMoveModel.Node target = model.getMoveModel().node(index);
        if (target == null || !target.isAttached()) {
            return;
        }
        List<GameMoveModel.Node> path = new ArrayList<>();
        for (GameMoveModel.Node node = target; node.parent != null; node = node.parent) {
            path.add(0, node);
        }
        goToStart();
        for (GameMoveModel.Node node : path) {
            goForward(current.children.indexOf(node));
        }
    }

    /** Deletes the cursor's move with all that follows it and goes back one move. */
    public void deleteCurrentMove() {
        GameMoveModel.Node node = current;
        if (goBack()) {
            current.children.remove(node);
        }
    }

    /** Takes back the cursor's move: deletes it with all that follows and goes back one move. */
    public void takeBack() throws IllegalMoveException {
        if (current.parent == null) {
            throw new IllegalMoveException("No move to take back");
        }
        deleteCurrentMove();
    }

    /** Deletes all moves. */
    public void clearMoves() {
        model.getMoveModel().root().children.clear();
        goToStart();
    }

    // ---- moves ----

    /** Move that led to the cursor, or null at the start. */
    public Move getLastMove() {
        return current.move;
    }

    /** Next move on the main continuation, or null at the end. */
    public Move getNextMove() {
        return current.children.isEmpty() ? null : current.children.get(0).move;
    }

    /** Code of the next main move, ILLEGAL_MOVE at the end. */
    public char getNextMoveCode() {
        Move next = getNextMove();
        return next == null ? Move.ILLEGAL_MOVE : next.getCode();
    }

    /** Next move number index. */
    public Move getNextMove(int index) {
        return current.children.get(index).move;
    }

    /** Codes of the next moves. */
    public char[] getNextMoveCodes() {
        char[] codes = new char[current.children.size()];
        for (int k = 0; k < codes.length; k++) {
            codes[k] = current.children.get(k).move.getCode();
        }
        return codes;
    }

    /** Number of next moves. */
    public int getNextMoveCount() {
        return current.children.size();
    }

    private int startPly() {
        return new Position(startFen()).getPlyNumber();
    }

    /** Number of plies of the main line. */
    public int getMainLinePlyCount() {
        int plies = 0;
        for (GameMoveModel.Node node = model.getMoveModel().root(); !node.children.isEmpty(); node = node.children.get(0)) {
            plies++;
        }
        return plies;
    }

    /** Number of moves (white and black one) of the main line. */
    public int getMainLineMoveCount() {
        return (getMainLinePlyCount() + 1) / 2;
    }

    /** Ply number at the end of the main line. */
    public int getMainLineEndPly() {
        return startPly() + getMainLinePlyCount();
    }

    /** Ply number at the cursor. */
    public int getCurrentPly() {
        return position.getPlyNumber();
    }

    /** Move number at the cursor. */
    public int getCurrentMoveNumber() {
        return (getCurrentPly() + 1) / 2;
    }

    // ---- NAGs and comments ----

    /** NAGs of the cursor's move, or null when it has none. */
    public char[] getNags() {
        if (current.nags.isEmpty()) {
            return null;
        }
        char[] nags = new char[current.nags.size()];
        for (int k = 0; k < nags.length; k++) {
            nags[k] = current.nags.get(k);
        }
        return nags;
    }

    /** Adds a NAG to the cursor's move. */
    public void addNag(char nag) {
        if (nag != 0 && !current.nags.contains(nag)) {
            current.nags.add(nag);
        }
    }

    /** Removes a NAG from the cursor's move. */
    public void removeNag(char nag) {
        current.nags.remove(Character.valueOf(nag));
    }

    private static String emptyToNull(String comment) {
        return comment == null || comment.isEmpty() ? null : comment;
    }

    /** Comment before the cursor's move. */
    public String getPreComment() {
        return current.preComment;
    }

    /** Sets the comment before the cursor's move (null or "" removes it). */
    public void setPreComment(String comment) {
        current.preComment = emptyToNull(comment);
    }

    /** Comment after the cursor's move (at the start: the game's comment). */
    public String getPostComment() {
        return current.postComment;
    }

    /** Sets the comment after the cursor's move (null or "" removes it). */
    public void setPostComment(String comment) {
        current.postComment = emptyToNull(comment);
    }

    /** Removes the comment after the cursor's move. */
    public void removePostComment() {
        current.postComment = null;
    }

    /** Sets the game's comment, the one before its first move. */
    public void setGameComment(String comment) {
        model.getMoveModel().root().postComment = emptyToNull(comment);
    }

    // ---- headers ----

    /** Value of a tag, or null. */
    public String getTag(String tag) {
        return model.getHeaderModel().get(tag);
    }

    /** Sets a tag; null removes it. Setting the FEN of a game without moves sets its start position. */
    public void setTag(String tag, String value) {
        model.getHeaderModel().set(tag, value);
        if ("FEN".equals(tag) && model.getMoveModel().root().children.isEmpty()) {
            model.getMoveModel().startFen = value;
            goToStart();
        }
    }

    /** Names of the tags set. */
    public List<String> getTagNames() {
        return model.getHeaderModel().names();
    }

    /** White. */
    public String getWhite() {
        return getTag("White");
    }

    /** Black. */
    public String getBlack() {
        return getTag("Black");
    }

    /** ECO code. */
    public String getEco() {
        return getTag("ECO");
    }

    /** Event. */
    public String getEvent() {
        return getTag("Event");
    }

    /** Sets the event. */
    public void setEvent(String event) {
        setTag("Event", event);
    }

    /** Date. */
    public String getDate() {
        return getTag("Date");
    }

    /** Round. */
    public String getRound() {
        return getTag("Round");
    }

    /** White's rating as written. */
    public String getWhiteEloText() {
        return getTag("WhiteElo");
    }

    /** Black's rating as written. */
    public String getBlackEloText() {
        return getTag("BlackElo");
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** White's rating, 0 when unknown. */
    public int getWhiteElo() {
        return toInt(getWhiteEloText());
    }

    /** Black's rating, 0 when unknown. */
    public int getBlackElo() {
        return toInt(getBlackEloText());
    }

    /** Result text. */
    public String getResult() {
        return model.getHeaderModel().getResult();
    }

    /** Sets the result (0 white wins, 1 draw, 2 black wins, any other: not finished). */
    public void setResultCode(int result) {
        setTag("Result", result == 0 ? "1-0" : result == 1 ? "1/2-1/2" : result == 2 ? "0-1" : "*");
    }

    /** Result: 0 white wins, 1 draw, 2 black wins, 3 not finished. */
    public int getResultCode() {
        switch (getResult()) {
            case "1-0": return 0;
            case "1/2-1/2": return 1;
            case "0-1": return 2;
            default: return 3;
        }
    }

    /** Whether the game is a Chess960 (Fischer random) game. */
    public boolean isChess960() {
        String variant = getTag("Variant");
        return variant != null && (variant.equalsIgnoreCase("chess960") || variant.equalsIgnoreCase("fischerandom"));
    }

    /** Whether reading the game skipped something it could not read. */
    public boolean hasError() {
        return hadError;
    }

    public void setError(boolean error) {
        hadError = error;
    }

    /** Number made from the game's headers and main line: the same game gives the same number. */
    public long getContentHash() {
        long hash = 0xcbf29ce484222325L;
        for (String tag : getTagNames()) {
            String text = tag + '=' + getTag(tag);
            for (int k = 0; k < text.length(); k++) {
                hash = (hash ^ text.charAt(k)) * 0x100000001b3L;
            }
        }
        for (GameMoveModel.Node node = model.getMoveModel().root(); !node.children.isEmpty(); node = node.children.get(0)) {
            hash = (hash ^ node.children.get(0).move.getCode()) * 0x100000001b3L;
        }
        return hash;
    }

    // ---- walking through ----

    /**
     * Walks through the game from the start and tells the listener of each move with the cursor on
     * it; with lines, variations are walked too, each right after the main move they replace.
     * The cursor goes back where it was afterwards.
     */
    public void walkThrough(GameListener listener, boolean withLines) {
        int start = getCurrentNodeIndex();
        goToStart();
        walk(listener, withLines, 0);
        goToNode(start);
    }

    private void walk(GameListener listener, boolean withLines, int level) {
        while (!current.children.isEmpty()) {
            GameMoveModel.Node node = current;
            notifyMove(listener, 0, level);
            if (withLines) {
                for (int k = 1; k < node.children.size(); k++) {
                    goToNode(node.index);
                    listener.onVariationStart(level + 1);
                    notifyMove(listener, k, level + 1);
                    walk(listener, true, level + 1);
                    listener.onVariationEnd(level + 1);
                }
                goToNode(node.children.get(0).index);
            }
        }
    }

    private void notifyMove(GameListener listener, int index, int level) {
        goForward(index);
        listener.onMove(current.move, getNags(), current.preComment, current.postComment, getCurrentPly() - 1, level);
    }

    @Override
    public String toString() {
        return getWhite() + " - " + getBlack() + " " + getResult();
    }
}
