/*
 * Static helpers for values taken from CometD message maps. They include a shared chat parser that
 * delegates to ChatEntityParser, element-wise converters that turn raw Object arrays into typed
 * lists by casting each element, and a parser for "yyyy.MM.dd HH:mm:ss" date-times that logs
 * failures instead of throwing.
 */
package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.client.chat.cometd.ChatEntityParser;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MessageParsers implements ClientConstants {
	public static final EntityParser<ChatRoom> CHAT_MESSAGE_PARSER = new EntityParser<ChatRoom>() {
		@Override
		public ChatRoom parse(Object valueMap, CometDClientFacade client) {
			return ChatEntityParser.parseChat(valueMap, client);
		}
	};

	/**
	 * Converts one raw array element. Each implementation casts, so an element of another runtime
	 * type throws ClassCastException out of parseList.
	 */
	private interface ValueParser<R> {
		R apply(Object rawValue);
	}

	private static class DoubleParser implements ValueParser<Double> {
		@Override
		public Double apply(Object rawValue) {
			return (Double) rawValue;
		}
	}

	private static class IntegerParser implements ValueParser<Integer> {
		@Override
		public Integer apply(Object rawValue) {
			// Expects a Long. intValue keeps only the low 32 bits, so a value above
			// Integer.MAX_VALUE wraps: 2147483648L becomes -2147483648. Null passes through as
			// null.
			return rawValue != null ? ((Long) rawValue).intValue() : null;
		}
	}

	private static class LongParser implements ValueParser<Long> {
		@Override
		public Long apply(Object rawValue) {
			return (Long) rawValue;
		}
	}

	public static <R> List<R> parseList(Object[] values, ValueParser<R> parser) {
		// Returns null, not an empty list, for a null or empty array, so callers must null-check.
		// Null elements are kept as null entries.
		if(values == null || values.length == 0) {
			return null;
		}
		List<R> result = new ArrayList<R>(values.length);
		for (Object value : values) {
			result.add(parser.apply(value));
		}
		return result;
	}

	public static List<Double> parseDoubles(Object[] values) {
		return parseList(values, new DoubleParser());
	}

	public static List<Integer> parseIntegers(Object[] values) {
		return parseList(values, new IntegerParser());
	}

	public static List<Long> parseLongs(Object[] values) {
		return parseList(values, new LongParser());
	}

	/**
	 * Returns null for a null string or on a ParseException. The user, context and parameter names
	 * only enrich the logged error.
	 */
	public static Date parseDateTime(String dateTimeStr, String userName, String competitionTitle, String parameterName) {
		Date result = null;
		if (dateTimeStr != null) {
			try {
				result = DateTimeUtils.toDateTime(dateTimeStr, "yyyy.MM.dd HH:mm:ss");
			} catch (ParseException e) {
				Log2.errorWithCause("DateTime Parse Error: user=" + userName +
						", context=" + competitionTitle + ", parameter=" + parameterName +
						", dateTimeStr=" + dateTimeStr, e);
			}
		}
		return result;
	}
}
