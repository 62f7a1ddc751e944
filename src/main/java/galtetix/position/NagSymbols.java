package galtetix.position;

/** Numeric annotation glyphs (NAGs) and their symbols. */
public final class NagSymbols {

    private static final String[] SYMBOLS = {"", "!", "?", "!!", "??", "!?", "?!", "", "", "", "=",
            "", "", "∞", "⩲", "⩱", "±", "∓", "+-", "-+"};

    private NagSymbols() {
    }

    /** Symbol of a NAG, e.g. 1 gives "!"; a NAG without symbol gives "$n". */
    public static String symbolOf(char nag) {
        if (nag < SYMBOLS.length && !SYMBOLS[nag].isEmpty()) {
            return SYMBOLS[nag];
        }
        return "$" + (int) nag;
    }

    /** NAG of a symbol or of "$n" text, 0 when it is neither. */
    public static char nagOf(String symbol) {
        if (symbol == null) {
            return 0;
        }
        symbol = symbol.trim();
        if (symbol.startsWith("$")) {
            try {
                return (char) Integer.parseInt(symbol.substring(1));
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (!SYMBOLS[i].isEmpty() && SYMBOLS[i].equals(symbol)) {
                return (char) i;
            }
        }
        return 0;
    }
}
