/*
 * Turns user input into PGN text and formats PGN fields. convertToPgn decides whether input is a
 * FEN position or move text. A FEN is cleaned, checked by building a galtetix Position, and
 * wrapped in headers by buildFenHeaders; move text has its characters normalized and gets default
 * headers when it has none. The other static methods render NAG codes as symbols, shorten player
 * names, build clock and elapsed-time tags, strip move numbers and format durations. An invalid
 * FEN surfaces as PgnException.
 */
package com.dorvinex.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.common.AppHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PgnUtils {
    private static final String TAG = "PGNUtil";
	
	/**
	 * Wraps a FEN in the seven standard tags with placeholder values, a FEN tag and the unfinished
	 * result "*", with "*" as the only movetext. Returns null for a null or empty FEN.
	 */
	public static String buildFenHeaders(String fen){
        if (TextUtils.isEmpty(fen)) {
            return null;
        }
        String pgn = "[Event \"?\"]\n"
                + "[Site \"?\"]\n"
                + "[Date \"????.??.??\"]\n"
                + "[Round \"?\"]\n"
                + "[White \"?\"]\n"
                + "[Black \"?\"]\n"
                + "[FEN \"" + fen + "\"]\n"
                + "[Result \"*\"]\n"
                + "\n"
                + "*\n";
		return pgn;
	}
	
	/**
	 * Only one code is handled per call: the first code in this chain that the comment contains,
	 * with every occurrence of it replaced. For example, "$1 $2" becomes "! $2". Longer codes such
	 * as "$142" and "$14" are tested before "$1" so that they are not read as "$1".
	 */
	public static String replaceNags(String comment){
		String possibleNag = comment.replaceAll("\\D+", "");

		try {
			Integer.parseInt(possibleNag);
		} catch (NumberFormatException ex) {
			//nag had no digits
		}
		
		if (comment.contains("$142")) {
            return comment.replace("$142", "\u2313");
        } else if (comment.contains("$146")) {
            return comment.replace("$146", "N");
        } else if (comment.contains("$10")) { //multi-digit NAGs are checked before "$1" would match them
            return comment.replace("$10", "=");
        } else if (comment.contains("$11")) {
            return comment.replace("$11", "=");
        } else if (comment.contains("$12")) {
            return comment.replace("$12", "=");
        } else if (comment.contains("$13")) {
            return comment.replace("$13", "\u221e");
        } else if (comment.contains("$14")) {
            return comment.replace("$14", "+/=");
        } else if (comment.contains("$15")) {
            return comment.replace("$15", "=/+");
        } else if (comment.contains("$16")) {
            return comment.replace("$16", "\u00B1");
        } else if (comment.contains("$17")) {
            return comment.replace("$17", "-/+");
        } else if (comment.contains("$18")) {
            return comment.replace("$18", "+-");
        } else if (comment.contains("$19")) {
            return comment.replace("$19", "-+");
        } else if (comment.contains("$44")) {
            return comment.replace("$44", "=/\u221e");
        } else if (comment.contains("$1")) {
            return comment.replace("$1", "!");
        } else if (comment.contains("$2")) {
            return comment.replace("$2", "?");
        } else if (comment.contains("$3")) {
            return comment.replace("$3", "!!");
        } else if (comment.contains("$4")) {
            return comment.replace("$4", "??");
        } else if (comment.contains("$5")) {
            return comment.replace("$5", "!?");
        } else if (comment.contains("$6")) {
            return comment.replace("$6", "?!");
        } else {
            return comment;
        }
	}
	
	public static String formatName(String name){
		return formatNameWithSeparator(name, true);
	}

	/**
	 * Shortens "Surname, Firstname" to the surname plus the first initial: "Smith, John" gives
	 * "Smith, J", or "Smith J" without the comma. Names with no comma, or with a comma at index 0,
	 * are returned unchanged, and null stays null.
	 */
	public static String formatNameWithSeparator(String name, boolean useComma) {
		if (name != null && name.length() > 0) {
			int commaIndex = name.indexOf(',');
			if (commaIndex > 0) {
                String firstName = name.substring(commaIndex + 1).trim();
                String firstnameInitial;
                if (firstName.length() > 0) {
                    firstnameInitial = String.valueOf(firstName.charAt(0));
                } else {
                    firstnameInitial = "";
                }
                String surname = name.substring(0, commaIndex);

                if (useComma) {
					name = surname + ", " + firstnameInitial;
				} else {
					name = surname + " " + firstnameInitial;
				}
			}
		}
		
		return name;
	}

	/**
	 * 
	 * @param playerNameArg
	 *            IDeally the full name of the player, containing first name and surname
	 * @return Only the surname
	 */
	public static String extractPlayerName(String playerNameArg) {
		String name = playerNameArg;
		if (!AppHelpers.isNullOrEmpty(name)) {
			// Text in parentheses is removed first. The greedy pattern spans from the first '(' to
			// the last ')', so "Smith, John (2700)" becomes "Smith, John " and then "Smith".
			name = stripVariations(name);
			int commaIndex = name.indexOf(',');
			// The comma form applies only when the part before the comma has at least two
			// characters and no '.'. So "J, Smith" falls through to the space rule and gives
			// "Smith".
			if (commaIndex > 0 && (name.substring(0, commaIndex).length() > 1)
					&& name.substring(0, commaIndex).indexOf('.') < 0) {
				// more than one char before comma, probably format is surname, firstname
				name = name.substring(0, commaIndex);
			} else {
				int space = name.indexOf(' ');
				if (space > 0) {
					if (name.substring(space + 1).length() > 2) {
						// more than 2 chars after space, so may be firstname surname format
						name = name.substring(space + 1);
					} else {
						// at most two chars after space, so probably surname and
						// initial
						// first name
						name = name.substring(0, space);
					}
				}
			}
			
			// If the result contains a digit, the original argument is used instead, with its
			// parentheses intact, and then trimmed.
			if (AppHelpers.isNumeric(name) || AppHelpers.containsDigit(name)) {
				name = playerNameArg;
			}
			name = name.trim();
		}

		return name;
	}

    /**
     * Today's date laid out year.month.day, as the PGN Date tag uses.
     */
    public static String currentDate(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        return df.format(new Date());
    }

	public static boolean isFen(String cleanedSaveState, String[] rows) {
		// A FEN has eight ranks joined by seven slashes, so splitting on "/" gives at least eight
		// parts. Input that has both a "[White " and a "[Black " tag is treated as PGN, however
		// many slashes it has.
		return rows != null && rows.length >= 8
            && (!cleanedSaveState.contains("[Black ") || !cleanedSaveState.contains("[White "));
	}
	
	/**
	 * Wraps a value in the clock command, so "1:02:05" gives "[%clk 1:02:05]".
	 */
	public static String clockComment(String value) { 
		return "[%clk " + value + "]";
	}

	public static String emtComment(String value) {
		return "[%emt " + value + "]";
	}
	
	public static String convertToPgn(String input) throws PgnException {
        boolean isFEN = PgnUtils.isFen(input, input.split("/"));
        Log.d(TAG, "isFEN " + isFEN);
        String ret;
        if (isFEN){
            // Cleaning runs before validation, so validateFen and the headers both see the cleaned
            // string.
            input = BoardUtil.cleanValue(input);
            Log.d(TAG, "after cleanFEN " + input);
            PgnUtils.validateFen(input);
			ret = PgnUtils.buildFenHeaders(input);
            Log.d(TAG, "after convertFENtoPGN " + ret);
		} else {
			ret = normalizeCharacters(input);
			// pgnLength - replacedPgn.length() is the number of slashes: "1. e4 e5 1/2-1/2" has
			// two, below the seven a FEN has.
			int pgnLength = ret.length();
			String replacedPgn = ret.replace("/", "");
			// plain move text without tags gets default headers
			if (ret.indexOf('[') < 0 && ret.indexOf(']') < 0 && (pgnLength - replacedPgn.length() < 7)) {
				String header;
				header = "[Event \"?\"]\n"
						+ "[Site \"?\"]\n"
						+ "[Date \"????.??.??\"]\n"
						+ "[Round \"?\"]\n"
						+ "[White \"?\"]\n"
						+ "[Black \"?\"]\n"
						+ "[Result \"*\"]\n"
						+ "\n";
				ret = header + ret;
                Log.d(TAG, "string after prefixing headers before moves " + ret);
			}
		}
		Log.d(TAG, "final fenpgn " + ret);
		return ret;
	}

    private static String stripVariations(String name) {
        // Separate pairs are removed together with the text between them, so "A (x) B (y)" becomes
        // "A ".
        return name.replaceAll("\\(.*\\)", "");
    }

	/**
	 * The first pattern removes "12. ". The second removes digits, three dots and a
	 * space, as in "12... ".
	 */
	public static String stripMoveNumbers(String pgn) {
		pgn = pgn.replaceAll("[0-9]+\\. ", "");
		pgn = pgn.replaceAll("[0-9]+\\.\\.\\. ", "");
		return pgn;
	}

	private static String normalizeCharacters(String str){
		String r = "1/2-1/2";
		String s = "\u00bd-\u00bd";

		// "½-½" becomes "1/2-1/2" and curly double quotes become straight ones. Because this runs
		// first in convertToPgn, those new slashes count toward its slash total.
		String ret = str.replaceAll(s, r);
		ret = ret.replaceAll("\u201c", "\"");
		ret = ret.replaceAll("\u201d", "\"");
		
		return ret;
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour with 125 seconds left, then 2 minutes and 5 seconds, so
	 * "1:02:05". The hour field is never padded.
	 */
	public static String formatDuration(long timeinsec){
		long now = timeinsec;
		long hrs = timeinsec / 3600;
		now = timeinsec % 3600;
		long mins = (now / 60);
		now = now % 60;
		long secs = now;		
		return hrs + ":" + padTimerValue(mins) + ":" + padTimerValue(secs);
	}
	
	/**
	 * Splits a second count into hour, minutes and seconds for formatTime: 65 gives "1:05" and
	 * 3725 gives "1:02:05".
	 */
	public static String formatSeconds(int secondsTaken) {
		final int hour = secondsTaken / 3600;
		final int minutes = (secondsTaken % 3600) / 60;
		final int seconds = secondsTaken % 60;
		return formatTime(hour, minutes, seconds);
	}
	
	public static String formatTime(int hour, int minutes, int seconds) {
		String result;
		String minuteStr, secStr;
		if (minutes == 0) {
			minuteStr = "00";
		} else if (minutes < 10) {
			minuteStr = "0" + minutes;
		} else {
			minuteStr = "" + minutes;
		}
		if (seconds == 0) {
			secStr = "00";
		} else if (seconds < 10) {
			secStr = "0" + seconds;
		} else {
			secStr = "" + seconds;
		}

		// The leading field is not padded, and zero hours or zero minutes are dropped. When both
		// are zero only the seconds remain: 0 seconds shows as "0", while 5 shows as "05".
		if (hour > 0) {
			result = hour + ":" + minuteStr + ":" + secStr;
		} else if (minutes > 0) {
			result = minutes + ":" + secStr;
		} else {
			result = secStr.replace("00", "0");
		}		
		return result;
	}
	
	public static String padTimerValue(long value){
		String ret = String.valueOf(value);
		return value < 10? "0" + value : ret;
	}

	/**
	 * Builds a Position from fen and discards it. Only its IllegalArgumentException matters, and
	 * it is rethrown as PgnException with the same message.
	 */
	public static void validateFen(String fen) throws PgnException {
		galtetix.position.Position p;

		try {
			p = new galtetix.position.Position(fen, true);
		} catch (IllegalArgumentException ex) {
			Log.d(TAG, "illegal argument excp");
			throw new PgnException(ex.getMessage());
		}
	}

	public static class PgnException extends Exception {
		public PgnException(String ex) {
			super(ex);
		}
	}
}
