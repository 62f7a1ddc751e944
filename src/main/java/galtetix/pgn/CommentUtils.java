package galtetix.pgn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for working with PGN comments.
 * Handles removal of clock tags, arrows, move times, and eval annotations.
 */
public class CommentUtils {

    /** Regex for arrow annotations like [%cal ...] */
    public final static Pattern arrowPattern = Pattern.compile("\\[%cal .*?]");

    /** Regex for move time annotations like [%emt ...] */
    private final static Pattern moveTimePattern = Pattern.compile("\\[%emt .*?]");

    /** Regex for clock annotations like [%clk ...] */
    public final static Pattern clockPattern = Pattern.compile("\\[%clk .*?]");

    /** Regex for eval annotations like [%eval ...] */
    public final static Pattern evalPattern = Pattern.compile("\\[%eval.*?\\]");

    /**
     * Removes all annotations like clock, arrow, move time and eval from a comment.
     *
     * @param comment the original PGN comment
     * @return stripped comment
     */
    public static String stripAnnotations(String comment) {
        Matcher matcher = clockPattern.matcher(comment);
        while (matcher.find()) {
            // Each tag becomes a space so the words on either side stay apart; trim() then drops
            // edge spaces.
            comment = matcher.replaceAll(" ");
        }

        matcher = arrowPattern.matcher(comment);
        while (matcher.find()) {
            comment = matcher.replaceAll(" ");
        }

        matcher = moveTimePattern.matcher(comment);
        while (matcher.find()) {
            comment = matcher.replaceAll(" ");
        }

        // Eval is stripped last, after the other tags; its pattern stops at the first "]".
        matcher = evalPattern.matcher(comment);
        while (matcher.find()) {
            comment = matcher.replaceAll(" ");
        }

        return comment.trim();
    }

    /**
     * Extracts clock or move time info (e.g. %clk 1:23:45) from a list of annotations.
     * @param contents a list of annotations like ["%clk 1:23:45", "%emt 0:01:00"]
     * @return the first clock-like value, or null
     */
    public static String getClockValue(List<String> contents) {
        String clock = null;
        if (contents != null) {
            for (String content : contents) {
                // Only the first %clk or %emt entry that has a value after a space is used, and
                // later entries are ignored; a bare "%clk" is skipped.
                boolean clk = content.startsWith("%clk");
                boolean emt = content.startsWith("%emt");
                if (clk || emt) {
                    String[] parts = content.split(" ");
                    if (parts.length > 1) {
                        clock = parts[1];
                        break;
                    }
                }
            }
        }
        // This is null when the list is null or no entry qualifies.
        return clock;
    }

    /**
     * Extracts the contents inside all [brackets] from a string.
     * @param input a PGN-style comment
     * @return a list of contents inside brackets
     */
    public static List<String> extractBracketContents(String input) {
        // The match is lazy, so "[a [b] c]" yields "a [b". Text without brackets yields an empty
        // list.
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(input);
        List<String> results = new ArrayList<>();

        while (matcher.find()) {
            results.add(matcher.group(1));
        }
        return results;
    }

    /**
     * Wraps a time value in PGN clock notation.
     * @param time e.g. "0:02:45"
     * @return a string like "[%clk 0:02:45]"
     */
    public static String formatClock(String time) {
        return "[%clk " + time + "]";
    }
}
