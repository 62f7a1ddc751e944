/*
 * Splits a command line into arguments at whitespace, with single or double quotes grouping text
 * that contains spaces. parse scans one character at a time and tracks the quote that is currently
 * open. simpleParse is the older splitter, which splits on single spaces and rejoins pieces
 * between double quotes.
 */
package com.dorvolio.live.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ParseCommandLine {

    public static final Set<Character> SPACES = new HashSet<Character>(Arrays.asList(' ', '\t', '\n', '\r', '\f', '\b', '\0'));

    public static final Set<Character> QUOTES = new HashSet<Character>(Arrays.asList('\'', '"'));

    public static List<String> parse(String input) {
        List<String> result = new LinkedList<String>();
        StringBuilder sb = new StringBuilder();
        // The value '\0' means no quote is open. Because '\0' is also in SPACES, a NUL in the
        // input acts as a separator.
        char quote = '\0';
        for (int i = 0; i < input.length(); i++) {
            char chr = input.charAt(i);

            // Inside quotes, whitespace is kept. Outside them, runs of whitespace collapse and
            // never produce empty arguments.
            if (SPACES.contains(chr)) {
                if (quote != '\0') {
                    sb.append(chr);
                } else if (sb.length() > 0) {
                    result.add(sb.toString());
                    sb = new StringBuilder();
                }
            } else if (QUOTES.contains(chr)) {
                // The closing quote always emits an argument, even an empty one, and joins any
                // text written right before the opening quote. So `a "" b` gives a, "", b, and
                // ab"cd" gives abcd.
                if (quote == chr) {
                    result.add(sb.toString());
                    sb = new StringBuilder();
                    quote = '\0';
                } else if (quote == '\0') {
                    quote = chr;
                } else { // another type of quotes
                    sb.append(chr);
                }
            } else {
                sb.append(chr);
            }
        }
        // Text left after an unclosed quote is still returned as the last argument.
        if (sb.length() > 0) {
            result.add(sb.toString());
        }
        return result;
    }

    /**
     *
     * @deprecated use parse() method instead
     */
    @Deprecated
    public static List<String> simpleParse(String commandLine) {
        // Splitting on single spaces and appending without a separator drops the spaces inside
        // quotes and keeps the quote marks. For example, a "b c" d gives a, "bc", d.
        String[] s = commandLine.split(" ");
        List<String> result = new LinkedList<String>();
        StringBuilder sb = new StringBuilder();
        for (String s1 : s) {
            if (sb.length() > 0) {
                sb = sb.append(s1);
                char ch = s1.charAt(s1.length() - 1);
                if (ch == '"') {
                    result.add(sb.toString());
                    sb = new StringBuilder();
                }
            } else {
                char ch = s1.charAt(0);
                if (ch == '"') {
                    sb.append(s1);
                } else {
                    result.add(s1);
                }
            }
        }
        return result;
    }
}
