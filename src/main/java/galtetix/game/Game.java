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
 * A move played on the position (J().doMove(…)) enters the tree as the next move of the cursor's node:
 * the main continuation when it is the first, a variation otherwise; a move already there is followed.
 */
public class Game implements Position.Listener {

    /** Number of the game in its PGN file, the line it starts on, and the offset of its first character. */
    public int i;
    public int j;
    public long k_2;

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
        this.current = model.b().root();
    }

    private String startFen() {
        String fen = model.b().startFen;
        return fen != null ? fen : FenUtils.START_POSITION;
    }

    /** Model (headers and moves). */
    public GameModel x() {
        return model;
    }

    /** Position at the cursor. */
    public Position J() {
        return position;
    }

    /** Position at the cursor (see J). */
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
        current = model.b().add(current, move);
    }

    // ---- navigation ----

    /** Number of the cursor's node. */
    public int p() {
        return current.index;
    }

    /** Number of the start node. */
    public int O() {
        return model.b().root().index;
    }

    /** Goes to the start. */
    public void n0() {
        position.setFen(startFen());
        current = model.b().root();
    }

    /** Goes back until the cursor is on the main line. */
    public void b0() {
        while (!isOnMainLine(current)) {
            X();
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
    public void j0() {
        while (d0()) {
            // walk on
        }
    }

    /** Goes one move forward on the main continuation. */
    public boolean d0() {
        return e0(0);
    }

    /** Whether a move follows the cursor. */
    public boolean q0() {
        return !current.children.isEmpty();
    }

    /** Goes one move forward on next move number index (0 is the main one). */
    public boolean e0(int index) {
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
    public boolean X() {
        if (current.parent == null) {
            return false;
        }
        GameMoveModel.Node parent = current.parent;
        l0(parent.index);
        return true;
    }

    /** Goes to a node by its number. */
    public void l0(int index) {
        GameMoveModel.Node target = model.b().node(index);
        if (target == null || !target.isAttached()) {
            return;
        }
        List<GameMoveModel.Node> path = new ArrayList<>();
        for (GameMoveModel.Node node = target; node.parent != null; node = node.parent) {
            path.add(0, node);
        }
        n0();
        for (GameMoveModel.Node node : path) {
            e0(current.children.indexOf(node));
        }
    }

    /** Deletes the cursor's move with all that follows it and goes back one move. */
    public void h() {
        GameMoveModel.Node node = current;
        if (X()) {
            current.children.remove(node);
        }
    }

    /** Takes back the cursor's move: deletes it with all that follows and goes back one move. */
    public void e() throws IllegalMoveException {
        if (current.parent == null) {
            throw new IllegalMoveException("No move to take back");
        }
        h();
    }

    /** Deletes all moves. */
    public void j() {
        model.b().root().children.clear();
        n0();
    }

    // ---- moves ----

    /** Move that led to the cursor, or null at the start. */
    public Move w() {
        return current.move;
    }

    /** Next move on the main continuation, or null at the end. */
    public Move z() {
        return current.children.isEmpty() ? null : current.children.get(0).move;
    }

    /** Code of the next main move, ILLEGAL_MOVE at the end. */
    public char B() {
        Move next = z();
        return next == null ? Move.ILLEGAL_MOVE : next.getCode();
    }

    /** Next move number index. */
    public Move A(int index) {
        return current.children.get(index).move;
    }

    /** Codes of the next moves. */
    public char[] D() {
        char[] codes = new char[current.children.size()];
        for (int k = 0; k < codes.length; k++) {
            codes[k] = current.children.get(k).move.getCode();
        }
        return codes;
    }

    /** Number of next moves. */
    public int G() {
        return current.children.size();
    }

    private int startPly() {
        return new Position(startFen()).getPlyNumber();
    }

    /** Number of plies of the main line. */
    public int T() {
        int plies = 0;
        for (GameMoveModel.Node node = model.b().root(); !node.children.isEmpty(); node = node.children.get(0)) {
            plies++;
        }
        return plies;
    }

    /** Number of moves (white and black one) of the main line. */
    public int F() {
        return (T() + 1) / 2;
    }

    /** Ply number at the end of the main line. */
    public int H() {
        return startPly() + T();
    }

    /** Ply number at the cursor. */
    public int r() {
        return position.getPlyNumber();
    }

    /** Move number at the cursor. */
    public int q() {
        return (r() + 1) / 2;
    }

    // ---- NAGs and comments ----

    /** NAGs of the cursor's move, or null when it has none. */
    public char[] y() {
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
    public void d(char nag) {
        if (nag != 0 && !current.nags.contains(nag)) {
            current.nags.add(nag);
        }
    }

    /** Removes a NAG from the cursor's move. */
    public void w0(char nag) {
        current.nags.remove(Character.valueOf(nag));
    }

    private static String emptyToNull(String comment) {
        return comment == null || comment.isEmpty() ? null : comment;
    }

    /** Comment before the cursor's move. */
    public String L() {
        return current.preComment;
    }

    /** Sets the comment before the cursor's move (null or "" removes it). */
    public void g(String comment) {
        current.preComment = emptyToNull(comment);
    }

    /** Comment after the cursor's move (at the start: the game's comment). */
    public String K() {
        return current.postComment;
    }

    /** Comment at the cursor (see K). */
    public String o() {
        return current.postComment;
    }

    /** Sets the comment after the cursor's move (null or "" removes it). */
    public void z0(String comment) {
        current.postComment = emptyToNull(comment);
    }

    /** Sets the comment after the cursor's move (see z0). */
    public void f(String comment) {
        z0(comment);
    }

    /** Removes the comment after the cursor's move. */
    public void v0() {
        current.postComment = null;
    }

    /** Sets the game's comment, the one before its first move. */
    public void y0(String comment) {
        model.b().root().postComment = emptyToNull(comment);
    }

    // ---- headers ----

    /** Value of a tag, or null. */
    public String R(String tag) {
        return model.a().get(tag);
    }

    /** Sets a tag; null removes it. Setting the FEN of a game without moves sets its start position. */
    public void E0(String tag, String value) {
        model.a().set(tag, value);
        if ("FEN".equals(tag) && model.b().root().children.isEmpty()) {
            model.b().startFen = value;
            n0();
        }
    }

    /** Names of the tags set. */
    public List<String> S() {
        return model.a().names();
    }

    /** White. */
    public String U() {
        return R("White");
    }

    /** Black. */
    public String l() {
        return R("Black");
    }

    /** ECO code. */
    public String t() {
        return R("ECO");
    }

    /** Event. */
    public String u() {
        return R("Event");
    }

    /** Sets the event. */
    public void F0(String event) {
        E0("Event", event);
    }

    /** Date. */
    public String s() {
        return R("Date");
    }

    /** Round. */
    public String P() {
        return R("Round");
    }

    /** White's rating as written. */
    public String W() {
        return R("WhiteElo");
    }

    /** Black's rating as written. */
    public String n() {
        return R("BlackElo");
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** White's rating, 0 when unknown. */
    public int V() {
        return toInt(W());
    }

    /** Black's rating, 0 when unknown. */
    public int m() {
        return toInt(n());
    }

    /** Result text. */
    public String N() {
        return model.a().i();
    }

    /** Sets the result (0 white wins, 1 draw, 2 black wins, any other: not finished). */
    public void D0(int result) {
        E0("Result", result == 0 ? "1-0" : result == 1 ? "1/2-1/2" : result == 2 ? "0-1" : "*");
    }

    /** Result: 0 white wins, 1 draw, 2 black wins, 3 not finished. */
    public int M() {
        switch (N()) {
            case "1-0": return 0;
            case "1/2-1/2": return 1;
            case "0-1": return 2;
            default: return 3;
        }
    }

    /** Whether the game is a Chess960 (Fischer random) game. */
    public boolean r0() {
        String variant = R("Variant");
        return variant != null && (variant.equalsIgnoreCase("chess960") || variant.equalsIgnoreCase("fischerandom"));
    }

    /** Whether reading the game skipped something it could not read. */
    public boolean p0() {
        return hadError;
    }

    public void setError(boolean error) {
        hadError = error;
    }

    /** Number made from the game's headers and main line: the same game gives the same number. */
    public long v() {
        long hash = 0xcbf29ce484222325L;
        for (String tag : S()) {
            String text = tag + '=' + R(tag);
            for (int k = 0; k < text.length(); k++) {
                hash = (hash ^ text.charAt(k)) * 0x100000001b3L;
            }
        }
        for (GameMoveModel.Node node = model.b().root(); !node.children.isEmpty(); node = node.children.get(0)) {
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
    public void G0(c listener, boolean withLines) {
        int start = p();
        n0();
        walk(listener, withLines, 0);
        l0(start);
    }

    private void walk(c listener, boolean withLines, int level) {
        while (!current.children.isEmpty()) {
            GameMoveModel.Node node = current;
            notifyMove(listener, 0, level);
            if (withLines) {
                for (int k = 1; k < node.children.size(); k++) {
                    l0(node.index);
                    listener.a(level + 1);
                    notifyMove(listener, k, level + 1);
                    walk(listener, true, level + 1);
                    listener.b(level + 1);
                }
                l0(node.children.get(0).index);
            }
        }
    }

    private void notifyMove(c listener, int index, int level) {
        e0(index);
        listener.c(current.move, y(), current.preComment, current.postComment, r() - 1, level);
    }

    @Override
    public String toString() {
        return U() + " - " + l() + " " + N();
    }
}
