/*
 * Turns a galtetix game into HTML move text for a web view, and builds the JavaScript that
 * highlights one move link in it. toHtmlWithFlag walks a Game built from the source game's model
 * with a listener. The listener writes numbered moves, NAG symbols, comments and variation
 * brackets into one StringBuilder, and wraps each move in a link named by its node index.
 * Bracketed %clk and %emt commands in comments become per-move elapsed times, using the base time
 * and increment from the TimeControl tag, and are then stripped from the shown text. The highlight
 * and unhighlight scripts share highlightedName, so unhighlighting acts on the link highlighted
 * last.
 */
package com.dorvinex.common.controller;

import android.text.TextUtils;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.PgnUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoveTextFormatter {

    /**
     * Each command pattern matches from its opening bracket to the first ']', so "[%clk 0:05:00]
     * ok" matches only the bracketed part.
     */
    public static final Pattern calPattern = Pattern.compile("\\[%cal .*?]");

    private static final Pattern emtPattern = Pattern.compile("\\[%emt .*?]");
    public static final Pattern clkPattern = Pattern.compile("\\[%clk .*?]");

    /**
     * Matches http, https, ftp and file URLs; the last character cannot be '.', ',', ';', ':', '?'
     * or '!', so a trailing full stop stays outside the link.
     */
    private static final Pattern urlPattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    protected static final String simpleName = MoveTextFormatter.class.getSimpleName();

    /**
     * Set when the next side-0 move needs its own number, for example after a comment; cleared
     * after each move.
     */
    private boolean needsSeparator;

    /**
     * Name of the move link last passed to buildHighlightScript; buildUnhighlightScript acts on
     * it.
     */
    private String highlightedName;

    public MoveTextFormatter() {

    }

    /**
     * Replaces every %clk, %cal and %emt command with a space and trims the result, so "[%clk
     * 0:05:00] Good move" becomes "Good move"; other bracketed text stays.
     */
    public static String stripCommands(String move) {
        StringBuilder sb = new StringBuilder(move);
        Matcher clkmatcher = clkPattern.matcher(sb);
        while (clkmatcher.find()) {
            sb = new StringBuilder(clkmatcher.replaceAll(" "));
        }
        Matcher calmatcher = calPattern.matcher(sb);
        while (calmatcher.find()) {
            sb = new StringBuilder(calmatcher.replaceAll(" "));
        }
        Matcher emtmatcher = emtPattern.matcher(sb);
        while (emtmatcher.find()) {
            sb = new StringBuilder(emtmatcher.replaceAll(" "));
        }
        return sb.toString().trim();
    }

    /**
     * Reads H:M:S or M:S, so "1:05:30" gives 1, 5, 30 and "5:30" gives 0, 5, 30; a single field
     * gives 0, 0, 0. A non-numeric field prints the stack trace and returns an empty string.
     */
    public static String formatClockTime(String s) {
        StringBuilder sb = new StringBuilder();
        String[] timestamps = s.split(":");
        try {
            int hours = timestamps.length == 3 ? Integer.parseInt(timestamps[0]) : 0;
            int mins = timestamps.length == 3 ? Integer.parseInt(timestamps[1])
                    : timestamps.length == 2 ? Integer.parseInt(timestamps[0]) : 0;
            int secs = timestamps.length == 3 ? Integer.parseInt(timestamps[2])
                    : timestamps.length == 2 ? Integer.parseInt(timestamps[1]) : 0;
            return PgnUtils.formatTime(hours, mins, secs);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Splits a TimeControl value into base time and increment: "300+2" gives formatDuration(300)
     * and 2, and "600" gives formatDuration(600) and 0. "-", "?" and a non-numeric increment give
     * null. A base that is not a plain integer, as in "40/9000", still returns a ClockInfo, with
     * clockTime null and increment 0.
     */
    public static ClockInfo parseClockInfo(String timeControl) {
        ClockInfo timeControlInfo = null;

        if (!AppHelpers.isNullOrEmpty(timeControl) && isPresent(timeControl)) {
            boolean isIncremental = false;
            String incrementString;
            String clockTime = null;
            int inc = 0;
            int plusindex = timeControl.indexOf('+');
            if (plusindex > -1) {
                isIncremental = true;
            }
            try {
                if (isIncremental) {
                    incrementString = timeControl.substring(plusindex + 1);
                    inc = Integer.parseInt(incrementString);
                    String baseString = timeControl.substring(0, plusindex);
                    if (!AppHelpers.isNullOrEmpty(baseString)) {
                        clockTime = PgnUtils.formatDuration(Integer.parseInt(baseString));
                    }
                } else {
                    if (isInteger(timeControl)) {
                        clockTime = PgnUtils.formatDuration(Integer.parseInt(timeControl));
                    }
                }
                timeControlInfo = new ClockInfo(clockTime, inc);
            } catch (NumberFormatException e) {
            }

        }
        return timeControlInfo;
    }

    /**
     * The first %clk command wins, and its second space-separated token is returned. For
     * example, "%clk 1:05:30" gives "1:05:30". A matching command without a value is skipped and
     * the search goes on. Returns null for a null list or no match.
     */
    public static String findClockValue(List<String> commands) {
        if (commands != null) {
            for (String cmd : commands) {
                boolean isClockCommand = cmd.startsWith("%clk");
                if (isClockCommand) {
                    String[] parts = cmd.split(" ");
                    if (parts.length > 1) {
                        String timestamp = parts[1];
                        return timestamp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the time one side used between two clock readings: the gap from before to ref in
     * seconds, plus moveIncr, as an absolute value formatted by formatSeconds. For ref "1:04:50",
     * before "1:05:30" and increment 2 this is |3930 - 3890 + 2| = 42. If parsing fails and ref
     * has no ':', ref is read as a count of seconds, so "45.5" gives formatDuration(45); otherwise
     * the result is null.
     */
    public static String timeDifference(String ref, String before, int moveIncr) {
        String sd;
        // A new formatter per call means none is shared between threads; its numeric fields accept
        // fewer digits than the pattern, so "1:04:50" parses.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
        Date currentTime;
        try {
            currentTime = dateFormat.parse(ref);
            Date commentTime = dateFormat.parse(before);
            long commentTimeSeconds = commentTime.getTime();
            long currentTimeSeconds = currentTime.getTime();
            int elapsed = (int) (Math.abs((commentTimeSeconds / 1000) - (currentTimeSeconds / 1000) + moveIncr));
            sd = PgnUtils.formatSeconds(elapsed);
        } catch (ParseException e) {
            if (ref.indexOf(':') < 0) {
                try {
                    sd = PgnUtils.formatDuration((int) Float.parseFloat(ref));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                    sd = null;
                }
            } else {
                sd = null;
            }
        }
        return sd;
    }

    /**
     * The time gets an 's' suffix and a space inside a clkcomment span, and is appended without
     * HTML encoding.
     */
    public void appendClockComment(StringBuilder sb, String time) {
        String elapsed = time + 's';
        sb.append("<span class=\"clkcomment\">");
        sb.append(elapsed);
        sb.append(' ');
        sb.append("</span>");
    }

    /**
     * Fallback when no clock difference is available: each %emt command with exactly one value, as
     * in "%emt 0:00:07", is formatted by formatClockTime and appended as a clock span; other
     * commands are skipped.
     */
    public void appendEmtTimes(StringBuilder sb, List<String> cmds) {
        if (cmds != null) {
            if (cmds.size() > 0) {
                String timeInSpan;
                for (String cmd : cmds) {
                    if (!TextUtils.isEmpty(cmd)) {
                        if (cmd.startsWith("%emt")) {
                            String[] parts = cmd.split(" ");
                            if (parts.length == 2) {
                                timeInSpan = formatClockTime(parts[1]);
                                appendClockComment(sb, timeInSpan);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns each bracketed group's content without its brackets, so "[%clk 1:00:00][%emt
     * 0:00:05]" gives two entries; an unclosed bracket yields none.
     */
    public static List<String> extractBracketed(String cmd) {
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(cmd);
        List<String> split = new ArrayList<>();
        while (matcher.find()) {
            split.add(matcher.group(1));
        }
        return split;
    }

    /**
     * Only pieceType 0 gets the chess span; any other notation style comes back unchanged.
     */
    static String wrapChessSpan(String san, int pieceType) {
        String loadHTMLstyle = "<span class=\"chess\">%s</span>";
        String wrapped = san;
        if (pieceType == 0) {
            wrapped = String.format(loadHTMLstyle, san);
        }
        return wrapped;
    }

    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * "-" and "?" are treated as an absent time control.
     */
    private static boolean isPresent(String value) {
        return !"-".equals(value) && !"?".equals(value);
    }

    static String linkifyUrls(String postComment) {
        // The text is encoded before matching so comment text cannot add markup. An "&" inside a
        // URL therefore appears as "&amp;" in both href and link text, which HTML reads back as
        // "&".
        String encoded = TextUtils.htmlEncode(postComment);
        String urlized = encoded;
        Matcher urlMatcher = urlPattern.matcher(encoded);
        if (urlMatcher.find()) {
            // Only the first URL is turned into a link
            urlized = urlMatcher.replaceFirst("<a href=\"" + urlMatcher.group() + "\"><u>" + urlMatcher.group() + "</u></a>");
        }
        return urlized;
    }

    /**
     * Same as toHtmlWithFlag with its last flag false.
     */
    public String toHtml(galtetix.game.Game game, final int MOVES_START,
                         final int pieceType, final boolean isComputerGame) throws IllegalArgumentException {
        return toHtmlWithFlag(game, MOVES_START, pieceType, isComputerGame, false);
    }


    // Returns formatted hyperlink string for embedding in html view
    public String toHtmlWithFlag(galtetix.game.Game game, final int MOVES_START,
                                 final int pieceType, final boolean isComputerGame, final boolean initialize) throws IllegalArgumentException {

        // All HTML is collected here; a null game gives an empty string.
        final StringBuilder sb = new StringBuilder();
        if (game != null) {

            final String timeControl = game.getTag("TimeControl");

            // Null when the tag is absent or unreadable; the listener then starts with no previous
            // clock reading and uses increment 0.
            final ClockInfo clock = MoveTextFormatter.parseClockInfo(timeControl);
            System.out.println("clock info " + clock);


            // The walk runs on a new Game built from the same model, and move numbers and node
            // indices below are read from it.
            final galtetix.game.Game newGame = new galtetix.game.Game(game.getModel());

            String initialComment = newGame.getPostComment();
            if (!AppHelpers.isNullOrEmpty(initialComment)) {
                sb.append("<span class=\"comment\">");
                sb.append(linkifyUrls(initialComment));
                sb.append("</span> ");
            }

            // A start with side 1 to play sets needsSeparator, so the first side-0 move is
            // numbered.
            if (newGame.getCurrentPosition().getToPlay() == 1) {
                needsSeparator = true;
            }
            newGame.walkThrough(new galtetix.game.GameListener() {

                // Last %clk value seen for side 0 (even) and for any other side (odd); both start
                // at the base time so each side's first reading has something to compare with.
                private String lastClockOdd;
                private String lastClockEven;

                // Set at a variation boundary and cleared after the next move, so the first move
                // after a bracket is numbered even for side 0.
                private boolean variationStart;
                private boolean variationEnd;
                // True while a maingame paragraph is open; moves switch between it and an
                // annotation paragraph as the level changes.
                private boolean mainLineOpen;

                {
                    // Both sides start from the base clock time
                    lastClockOdd = clock != null ? clock.clockTime : null;
                    lastClockEven = clock != null ? clock.clockTime : null;
                }


                // Takes the first %clk value in the comment and compares it with the same side's
                // previous reading plus the increment, then makes it that side's previous reading.
                // Without a %clk value or a previous reading, any %emt values are shown instead.
                public void appendClock(StringBuilder sb, String first, int sideToMove2) {
                    String time;
                    List<String> cmds = extractBracketed(first);
                    String lastClock = findClockValue(cmds);

                    if (lastClock != null) {
                        int increment = clock != null ? clock.increment : 0;
                        if (sideToMove2 == 0) {
                            if (lastClockEven != null) {
                                time = timeDifference(lastClock, lastClockEven, increment);
                            } else {
                                time = null;
                            }
                            lastClockEven = lastClock;
                        } else {
                            if (lastClockOdd != null) {
                                time = timeDifference(lastClock, lastClockOdd, increment);
                            } else {
                                time = null;
                            }
                            lastClockOdd = lastClock;
                        }
                    } else {
                        time = null;
                    }
                    if (time != null) {
                        appendClockComment(sb, time);
                    } else {
                        appendEmtTimes(sb, cmds);
                    }
                }

                // inc is the variation level. The current move number and separator go before san;
                // at level 0 they sit in a comment span, so move 12 gives "<span
                // class="comment">12. </span> Nf3", while inside a variation it gives "12. Nf3".
                private String wrapMove(int inc, CharSequence moveNumber, String san) {
                    StringBuilder sb1 = new StringBuilder();
                    if (inc == 0) {
                        sb1.append("<span class=\"comment\">");
                    }
                    sb1.append(String.valueOf(newGame.getCurrentMoveNumber()));
                    sb1.append(moveNumber);
                    if (inc == 0) {
                        sb1.append("</span> ");
                    }
                    sb1.append(san);
                    return sb1.toString();
                }

                @Override
                public void onMove(galtetix.move.Move move, char[] nag,
                              String preComment, String postComment, final int origin,
                              final int level) {
                    // A null move adds nothing and leaves the variation flags set.
                    if (move != null) {
                        int sideToMove = newGame.getCurrentPosition().getToPlay();
                        if (preComment != null) {
                            if (level == 0) {
                                // Main-line pre-comments holding a %clk go through appendComment
                                // for clock handling; others are shown with their first URL
                                // linked. Pre-comments inside variations are written in the level
                                // branch below.
                                if (preComment.contains("%clk")) {
                                    appendComment(isComputerGame, sb, TextUtils.htmlEncode(preComment), level, sideToMove);
                                } else {
                                    sb.append("<span class=\"comment\">");
                                    sb.append(linkifyUrls(preComment));
                                    sb.append("</span> ");
                                }

                            }

                        }
                        // The first move of a variation closes the maingame paragraph and opens an
                        // annotation paragraph; later variation moves only add their pre-comment.
                        if (level > 0) {
                            if (mainLineOpen) {
                                mainLineOpen = false;
                                sb.append("</p>\n ");
                                sb.append("\n<p class=\"annotation\">");
                                if (preComment != null) {
                                    sb.append("<span class=\"textcomment\">");
                                    sb.append(TextUtils.htmlEncode(preComment));
                                    sb.append("</span> ");
                                }
                                sb.append(' ');
                            } else if (preComment != null) {
                                sb.append("<span class=\"textcomment\">");
                                sb.append(TextUtils.htmlEncode(preComment));
                                sb.append("</span> ");
                            }
                        } else {
                            // The first main-line move, and the first one after a variation,
                            // closes the current paragraph and opens a new maingame paragraph.
                            if (level == 0) {
                                if (!mainLineOpen) {
                                    sb.append("</p>\n");
                                    sb.append(' ');
                                    mainLineOpen = true;
                                    sb.append("<p class=\"maingame\">");
                                }
                            }
                        }
                        String san = move.toNotation(pieceType);
                        san = wrapChessSpan(san, pieceType);
                        // Move numbers
                        if (needsSeparator || variationStart || variationEnd) {
                            // Side 0 gets "... " only after a comment, a variation boundary or an
                            // initial needsSeparator; side 1 always gets ". ".
                            if (sideToMove == 0) {
                                san = wrapMove(level, "... ", san);
                            }
                        }
                        needsSeparator = false;
                        if (sideToMove == 1) {
                            san = wrapMove(level, ". ", san);
                        }
                        // NAG symbols
                        if (nag != null) {
                            if (nag.length > 0) {
                                for (int nagix = 0; nagix < nag.length; nagix++) {
                                    char c = nag[nagix];
                                    // Each NAG code c becomes "$c" and is mapped by
                                    // PgnUtils.replaceNags, so code 1 is looked up as "$1"; the
                                    // result goes in a sym span after the move.
                                    String symbolReplaced = PgnUtils.replaceNags("$" + (int) c);
                                    String textValue = symbolReplaced;
                                    san = san + "<span class=\"sym\">" + textValue + "</span>";
                                }
                            }
                        }
                        // The node index serves as both link target and name, so node 7 gives href
                        // "/gtm(7)" and name "7", the name buildHighlightScript looks up.
                        int nodeIndex = newGame.getCurrentNodeIndex();
                        String linkTemplate = "<a href=\"/gtm(%s)\" name = \"%s\">%s</a>";
                        sb.append(String.format(linkTemplate, Integer.valueOf(nodeIndex), Integer.valueOf(nodeIndex), san)).append(' ');
                        int nextColor = (origin + 1) % 2;
                        if (postComment != null) {
                            // Post-comments are linkified before appendComment, so clock parsing
                            // and stripping see HTML-encoded text.
                            appendComment(isComputerGame, sb, linkifyUrls(postComment), level, sideToMove);
                        }
                        variationStart = false;
                        variationEnd = false;
                    }
                }

                @Override
                public void onVariationStart(int var) {
                    // variation start
                    variationStart = true;
                    // Variation 0 is shown as a line break; deeper variations open a bracket.
                    if (var > 0) {
                        sb.append(' ');
                        sb.append('(');
                    } else {
                        sb.append("<br>");
                    }
                }

                @Override
                public void onVariationEnd(int var) {
                    // One trailing space is dropped so the bracket closes right after the last
                    // move: "(e4 " becomes "(e4) ".
                    int severalMovesesOffset2 = sb.length();
                    if (severalMovesesOffset2 > 0) {
                        if (sb.charAt(severalMovesesOffset2 - 1) == ' ') {
                            sb.deleteCharAt(severalMovesesOffset2 - 1);
                        }
                    }
                    variationEnd = true;
                    if (var > 0) {
                        sb.append(')');
                        sb.append(' ');
                    } else {
                        sb.append("<br>");
                    }
                }

                // Clock spans come before the text; any comment text left after stripping commands
                // goes in a span chosen by level and sets needsSeparator, so the next side-0 move
                // is numbered.
                protected void appendComment(boolean isComputerGame, StringBuilder sb, String comment, int level, int side) {
                    // Clock times are not shown for computer games
                    if (!isComputerGame) {
                        appendClock(sb, comment, side);
                    }

                    comment = stripCommands(comment);
                    if (comment.length() > 0) {
                        if (level > 0) {
                            sb.append("<span class=\"textcomment\">");
                        } else {
                            sb.append("<span class=\"comment\">");
                        }
                        sb.append(comment);
                        sb.append(' ');
                        sb.append("</span> ");
                        needsSeparator = true;
                    }
                }

            }, true);

            // Only result codes 0, 1 and 2 add the game's result text before the closing paragraph
            // tag.
            int result = game.getResultCode();
            if (result == 0 || result == 2 || result == 1) {
                sb.append(game.getResult());
            }
            sb.append("</p>\n");
        }

        return sb.toString();
    }

    /**
     * Returns JavaScript that highlights the move link with the given name.
     * The highlight colour is fixed.
     */
    public StringBuilder buildHighlightScript(String gtmval, String highlightColor) {
        // Builds a javascript: URL that sets the background and text colour of the first element
        // named gtmval.
        StringBuilder script = new StringBuilder();
        script.append("javascript:(function() { ");
        script.append("document.getElementsByName('").append(gtmval)
                .append("')[0].style.backgroundColor = '")
                .append("#FAC2B8").append("'; ");
        script.append("document.getElementsByName('").append(gtmval)
                .append("')[0]" + "" + "" + ".style.color = '")
                .append("#000000").append("'; ");
        script.append("})()");

        // Recorded so the next buildUnhighlightScript call targets this link.
        this.highlightedName = gtmval;
        return script;
    }

    /**
     * Returns JavaScript that removes the highlight from the last highlighted move
     * and sets its text colour.
     */
    public StringBuilder buildUnhighlightScript(String colourHex) {
        StringBuilder script = new StringBuilder();

        // Before any highlight the script is empty; highlightedName is not cleared here, so
        // repeated calls rebuild the same script.
        if (highlightedName != null) {
            script.append("javascript:(function() { ");
            script.append("document.getElementsByName('")
                    .append(highlightedName)
                    .append("')[0].style.backgroundColor = 'transparent'; ");
            script.append("document.getElementsByName('")
                    .append(highlightedName).append("')[0].style.color = '")
                    .append(colourHex).append("'; ");
            script.append("})()");

        }
        return script;
    }

    /**
     * Base time from the TimeControl tag, formatted by formatDuration or null, plus the increment
     * that timeDifference adds to each gap in seconds.
     */
    public static class ClockInfo {
        public String clockTime;
        public int increment;

        public ClockInfo(String clockTime, int increment) {
            this.clockTime = clockTime;
            this.increment = increment;
        }

        @Override
        public String toString() {
            return "ClockInfo{" +
                    "clockHHMMSS='" + clockTime + '\'' +
                    ", increment=" + increment +
                    '}';
        }
    }
}
