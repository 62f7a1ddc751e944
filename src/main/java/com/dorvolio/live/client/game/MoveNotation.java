/*
 * Converts chess moves in coordinate form to a two-character code and back, using lookup tables
 * filled once in the static initializer. Each square has its own character. A promotion replaces
 * the target square with a character for the file step and the promoted piece, and a drop replaces
 * the source square with a piece character. encodeMove checks and lowercases its input, decodeMove
 * reverses one code, and the two list helpers decode a string of concatenated two-character codes.
 * The square, pair and piece alphabets share no character, so decodeMove can tell the cases apart
 * from the characters alone.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.tools.log.Logger2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class MoveNotation {

    private static final Logger2 LOGGER = Logger2.forClass(MoveNotation.class);

    /**
     * Each table is paired with its exact inverse. They are written only in the static block and
     * only read after that.
     */
    private static final Map<Character, String> charToCode = new HashMap<Character, String>();
    private static final Map<String, Character> codeToChar = new HashMap<String, Character>();
    private static final Map<Character, String> charToPair = new HashMap<Character, String>();
    private static final Map<String, Character> pairToChar = new HashMap<String, Character>();
    private static final Map<Character, Integer> charToOffset = new HashMap<Character, Integer>();
    private static final Map<Integer, Character> offsetToChar = new HashMap<Integer, Character>();
    private static final Map<Character, String> charToPromotion = new HashMap<Character, String>();
    private static final Map<String, Character> promotionToChar = new HashMap<String, Character>();

    /**
     * At most one of these patterns matches a lowercased move: plain moves have four characters,
     * promotions have five and end in b, r, n or q, and drops start with @@ and end in a piece
     * letter, which may be the king.
     */
    private static final Pattern movePattern = Pattern.compile("^[a-h][1-8][a-h][1-8]$");
    private static final Pattern promotionPattern = Pattern.compile("^[a-h][1-8][a-h][1-8][brnq]$");
    private static final Pattern dropPattern = Pattern.compile("^@@[a-h][1-8][pbrnqk]$");

    static {
        // Square characters are given out in the order a1, b1 … h1, a2 … h8, drawn in turn from
        // a–z, A–Z, 0–9, ! and ?, 64 in all.
        codeToChar.put("a1", 'a');
        codeToChar.put("a2", 'i');
        codeToChar.put("a3", 'q');
        codeToChar.put("a4", 'y');
        codeToChar.put("a5", 'G');
        codeToChar.put("a6", 'O');
        codeToChar.put("a7", 'W');
        codeToChar.put("a8", '4');
        codeToChar.put("b1", 'b');
        codeToChar.put("b2", 'j');
        codeToChar.put("b3", 'r');
        codeToChar.put("b4", 'z');
        codeToChar.put("b5", 'H');
        codeToChar.put("b6", 'P');
        codeToChar.put("b7", 'X');
        codeToChar.put("b8", '5');
        codeToChar.put("c1", 'c');
        codeToChar.put("c2", 'k');
        codeToChar.put("c3", 's');
        codeToChar.put("c4", 'A');
        codeToChar.put("c5", 'I');
        codeToChar.put("c6", 'Q');
        codeToChar.put("c7", 'Y');
        codeToChar.put("c8", '6');
        codeToChar.put("d1", 'd');
        codeToChar.put("d2", 'l');
        codeToChar.put("d3", 't');
        codeToChar.put("d4", 'B');
        codeToChar.put("d5", 'J');
        codeToChar.put("d6", 'R');
        codeToChar.put("d7", 'Z');
        codeToChar.put("d8", '7');
        codeToChar.put("e1", 'e');
        codeToChar.put("e2", 'm');
        codeToChar.put("e3", 'u');
        codeToChar.put("e4", 'C');
        codeToChar.put("e5", 'K');
        codeToChar.put("e6", 'S');
        codeToChar.put("e7", '0');
        codeToChar.put("e8", '8');
        codeToChar.put("f1", 'f');
        codeToChar.put("f2", 'n');
        codeToChar.put("f3", 'v');
        codeToChar.put("f4", 'D');
        codeToChar.put("f5", 'L');
        codeToChar.put("f6", 'T');
        codeToChar.put("f7", '1');
        codeToChar.put("f8", '9');
        codeToChar.put("g1", 'g');
        codeToChar.put("g2", 'o');
        codeToChar.put("g3", 'w');
        codeToChar.put("g4", 'E');
        codeToChar.put("g5", 'M');
        codeToChar.put("g6", 'U');
        codeToChar.put("g7", '2');
        codeToChar.put("g8", '!');
        codeToChar.put("h1", 'h');
        codeToChar.put("h2", 'p');
        codeToChar.put("h3", 'x');
        codeToChar.put("h4", 'F');
        codeToChar.put("h5", 'N');
        codeToChar.put("h6", 'V');
        codeToChar.put("h7", '3');
        codeToChar.put("h8", '?');

        // Must stay the exact inverse of codeToChar, because decodeMove reads squares only from
        // this table.
        charToCode.put('a', "a1");
        charToCode.put('i', "a2");
        charToCode.put('q', "a3");
        charToCode.put('y', "a4");
        charToCode.put('G', "a5");
        charToCode.put('O', "a6");
        charToCode.put('W', "a7");
        charToCode.put('4', "a8");
        charToCode.put('b', "b1");
        charToCode.put('j', "b2");
        charToCode.put('r', "b3");
        charToCode.put('z', "b4");
        charToCode.put('H', "b5");
        charToCode.put('P', "b6");
        charToCode.put('X', "b7");
        charToCode.put('5', "b8");
        charToCode.put('c', "c1");
        charToCode.put('k', "c2");
        charToCode.put('s', "c3");
        charToCode.put('A', "c4");
        charToCode.put('I', "c5");
        charToCode.put('Q', "c6");
        charToCode.put('Y', "c7");
        charToCode.put('6', "c8");
        charToCode.put('d', "d1");
        charToCode.put('l', "d2");
        charToCode.put('t', "d3");
        charToCode.put('B', "d4");
        charToCode.put('J', "d5");
        charToCode.put('R', "d6");
        charToCode.put('Z', "d7");
        charToCode.put('7', "d8");
        charToCode.put('e', "e1");
        charToCode.put('m', "e2");
        charToCode.put('u', "e3");
        charToCode.put('C', "e4");
        charToCode.put('K', "e5");
        charToCode.put('S', "e6");
        charToCode.put('0', "e7");
        charToCode.put('8', "e8");
        charToCode.put('f', "f1");
        charToCode.put('n', "f2");
        charToCode.put('v', "f3");
        charToCode.put('D', "f4");
        charToCode.put('L', "f5");
        charToCode.put('T', "f6");
        charToCode.put('1', "f7");
        charToCode.put('9', "f8");
        charToCode.put('g', "g1");
        charToCode.put('o', "g2");
        charToCode.put('w', "g3");
        charToCode.put('E', "g4");
        charToCode.put('M', "g5");
        charToCode.put('U', "g6");
        charToCode.put('2', "g7");
        charToCode.put('!', "g8");
        charToCode.put('h', "h1");
        charToCode.put('p', "h2");
        charToCode.put('x', "h3");
        charToCode.put('F', "h4");
        charToCode.put('N', "h5");
        charToCode.put('V', "h6");
        charToCode.put('3', "h7");
        charToCode.put('?', "h8");

        // A promotion may step to the file minus one, the same file, or the file plus one; l, s
        // and r name those steps and are joined with the piece letter to form the pairToChar key.
        offsetToChar.put(-1, 'l');
        offsetToChar.put(0, 's');
        offsetToChar.put(1, 'r');

        // Twelve codes, one for each step and piece from q, n, r and b; promotionPattern admits no
        // other piece.
        pairToChar.put("lq", '{');
        pairToChar.put("sq", '~');
        pairToChar.put("rq", '}');
        pairToChar.put("ln", '(');
        pairToChar.put("sn", '^');
        pairToChar.put("rn", ')');
        pairToChar.put("lr", '[');
        pairToChar.put("sr", '_');
        pairToChar.put("rr", ']');
        pairToChar.put("lb", '@');
        pairToChar.put("sb", '#');
        pairToChar.put("rb", '$');

        charToOffset.put('l', -1);
        charToOffset.put('s', 0);
        charToOffset.put('r', 1);

        charToPair.put('{', "lq");
        charToPair.put('~', "sq");
        charToPair.put('}', "rq");
        charToPair.put('(', "ln");
        charToPair.put('^', "sn");
        charToPair.put(')', "rn");
        charToPair.put('[', "lr");
        charToPair.put('_', "sr");
        charToPair.put(']', "rr");
        charToPair.put('@', "lb");
        charToPair.put('#', "sb");
        charToPair.put('$', "rb");

        // encodeMove reads this table only when encoding a drop, and decodeMove treats a first
        // character found in charToPromotion as a drop.
        promotionToChar.put("p", '=');
        promotionToChar.put("b", '+');
        promotionToChar.put("r", '*');
        promotionToChar.put("n", '-');
        promotionToChar.put("q", '&');
        promotionToChar.put("k", '%');

        charToPromotion.put('=', "p");
        charToPromotion.put('+', "b");
        charToPromotion.put('*', "r");
        charToPromotion.put('-', "n");
        charToPromotion.put('&', "q");
        charToPromotion.put('%', "k");
    }

    public static String encodeMove(String move) throws NullPointerException, IllegalArgumentException {
        if (move == null) {
            throw new NullPointerException("Move is null");
        }
        // Lowercasing first lets E2E4 match the lowercase-only patterns; the error message shows
        // the lowercased move.
        move = move.toLowerCase();

        boolean mm = movePattern.matcher(move).matches();
        boolean mp = promotionPattern.matcher(move).matches();
        boolean mdr = dropPattern.matcher(move).matches();

        if (!(mm || mp || mdr)) {
            throw new IllegalArgumentException("Illegal move: " + move);
        }
        // In a drop, from holds @@ and is not looked up; to is the target square in all three
        // forms.
        String from = move.substring(0, 2);
        String to = move.substring(2, 4);

        // a promotion encodes the file step and the promoted piece instead of the target square
        Character b;
        if (mp) {
            // Worked example for e7e8q: the offset e minus e is 0, giving s, so the key sq maps to
            // ~, and since e7 is 0 the result is 0~.
            int offset = to.charAt(0) - from.charAt(0);
            b = pairToChar.get(offsetToChar.get(offset) + move.substring(move.length() - 1));
        } else {
            b = codeToChar.get(to);
        }

        // a drop encodes the dropped piece instead of the source square
        String dist;
        if (mdr) {
            // dropPattern ensures the fifth character is one of the six keys here, so this lookup
            // finds an entry.
            dist = promotionToChar.get(move.substring(4, 5)).toString() + b;
        } else {
            // Both movePattern and promotionPattern begin with a square, so from is always a key
            // of codeToChar here.
            dist = codeToChar.get(from).toString() + b;
        }

        // A promotion more than one file sideways, such as a7c8q, finds no step letter, so b is
        // null and dist becomes Wnull; the length test turns that into IllegalArgumentException.
        if (dist == null || dist.length() != 2) {
            throw new IllegalArgumentException("Illegal move: " + move);
        }
        return dist;
    }

    public static String decodeMove(String move) throws NullPointerException, IllegalArgumentException {
        if (move == null) {
            throw new NullPointerException("move is null");
        }
        if (move.length() != 2) {
            throw new IllegalArgumentException("Illegal move: " + move);
        }

        String pfx;
        // No character is in both charToPromotion and charToCode, so looking in the drop table
        // first only decides which lookup runs first.
        String sfx = charToPromotion.get(move.charAt(0));
        if (sfx == null) {
            pfx = charToCode.get(move.charAt(0));
            if (pfx == null) {
                throw new IllegalArgumentException("Illegal move: " + move);
            }
            sfx = "";
        } else {
            pfx = "@@";
        }

        String dist;
        String pair = charToPair.get(move.charAt(1));
        if (pair == null) {
            dist = charToCode.get(move.charAt(1));
            if (dist == null) {
                throw new IllegalArgumentException("Illegal move: " + move);
            }
        } else {
            // The first letter of the pair gives the file step from the source file; 0~ decodes to
            // source e7, step 0, rank 8 and piece q, giving e7e8q.
            int offset = charToOffset.get(pair.charAt(0));
            char file = (char) (pfx.charAt(0) + (char) offset);
            // promotion from the seventh rank lands on '8', otherwise on '1'
            int rank = pfx.charAt(1) == '7' ? 56 : 49;
            dist = Character.toString(file) + (char) rank + pair.charAt(1);
        }
        return pfx + dist + sfx;
    }

    /**
     * Decodes each two-character slice in order. The input must be non-null and of even length,
     * since an odd length makes the last substring call throw StringIndexOutOfBoundsException; an
     * empty string gives an empty list.
     */
    public static List<String> decodeMoveList(String moves) {
        int len = moves.length();
        List<String> ms = new ArrayList<String>(len / 2);
        for (int i = 0; i < len; i += 2) {
            ms.add(MoveNotation.decodeMove(moves.substring(i, (i + 2))));
        }
        return ms;
    }

    /**
     * Slices the input the same way as decodeMoveList but puts delim before every move except the
     * first; mC0K with a space gives "e2e4 e7e5", and empty input gives an empty string.
     */
    public static String joinDecodedMoves(String moves, String delim) {
        int len = moves.length();
        StringBuilder ms = new StringBuilder();
        for (int i = 0; i < len; i += 2) {
            String d = (i != 0) ? delim : "";
            ms.append(d).append(MoveNotation.decodeMove(moves.substring(i, (i + 2))));
        }
        return ms.toString();
    }

}
