/*
 * Holds one examine session's settings and its boards, with final fields set once in the
 * constructor. Its only behaviour is toString, which renders the settings and a short summary per
 * board.
 */
package com.dorvolio.live.client.examine;

import java.util.Arrays;
import java.util.Collection;

public class ExamineSession {
	private final Long id;
	private final String owner;
	private final String url;
	private final String[] filters;
	private final String startTime;
	private final Long autoStop;
	private final Long poll;
	private final Long delay;
	private final Collection<Examine> boards;

	public ExamineSession(Long id,
						  String owner,
						  String url,
						  Object[] filters,
						  String startTime,
						  Long autoStop,
						  Long poll,
						  Long delay,
						  Collection<Examine> boards) {
		this.id = id;
		this.owner = owner;
		this.url = url;
		// Filters are copied into a String[]; a non-String element throws ArrayStoreException, and
		// null stays null.
		this.filters = filters != null ? Arrays.copyOf(filters, filters.length, String[].class) : null;
		this.startTime = startTime;
		this.autoStop = autoStop;
		this.poll = poll;
		this.delay = delay;
		// The boards collection is kept by reference, not copied.
		this.boards = boards;
	}

	/**
	 * Prints only id, names, presented and title instead of Examine's full toString.
	 */
	private String describeBoard(Examine board) {
		return new StringBuilder(board.getClass().getSimpleName())
				.append('{')
				.append("id=").append(board.getId()).append(", ")
				.append("white=").append(board.getWhiteName()).append(", ")
				.append("black=").append(board.getBlackName()).append(", ")
				.append("presented=").append(board.getPresented()).append(", ")
				.append("title=").append(board.getTitle())
				.append('}')
				.toString();
	}

	private String describeBoards() {
		// A null or empty collection both print as "[]".
		if (boards == null || boards.isEmpty()) {
			return "[]";
		}

		StringBuilder buf = new StringBuilder();
		buf.append('[');
		for (Examine board : this.boards) {
			// Each board goes on its own line indented four spaces, so two boards print as "[",
			// two indented summaries, then "]" on a final line.
			buf.append("\n    ");
			buf.append(describeBoard(board));
		}
		buf.append("\n]");

		return buf.toString();
	}

	@Override
	public String toString() {
		// startTime alone is wrapped in single quotes in the output.
		return new StringBuilder(this.getClass().getSimpleName())
				.append('{')
				.append("id=").append(id).append(", ")
				.append("owner=").append(owner).append(", ")
				.append("url=").append(url).append(", ")
				.append("filters=").append(Arrays.toString(filters)).append(", ")
				.append("startTime='").append(startTime).append("', ")
				.append("autoStop=").append(autoStop).append(", ")
				.append("poll=").append(poll).append(", ")
				.append("delay=").append(delay).append(", ")
				.append("boards=").append(describeBoards())
				.append('}')
				.toString();
	}
}
