/*
 * Describes one user's presence and chess-group standing in one chat room, with identity and
 * equality defined by the room and user pair.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.user.MembershipLevel;
import com.dorvolio.live.common.user.UserTitle;
import com.dorvolio.live.tools.Assert;

/**
 * Per-room view of a user. Title, membership, staff and moderator values are read from the wrapped
 * User2 on every call.
 */
public class ChatUserInfo {

	private final ChatId chatId;
	private final User2 user;
	private final Boolean isPresent;
	private final Boolean chessGroupAdmin;
	private final Boolean chessGroupMod;
	private final Boolean head;

	public ChatUserInfo(ChatId chatId,
	                    User2 user,
	                    Boolean isPresent,
	                    Boolean chessGroupAdmin,
	                    Boolean chessGroupMod,
	                    Boolean head) {

		// Room and user are required, since the title, membership, name, staff and moderator
		// getters call straight into user and the equals and hashCode methods dereference both.
		Assert.assertNotNull(chatId);
		Assert.assertNotNull(user);

		this.chatId = chatId;
		this.user = user;
		// The Boolean flags may be null and are returned unchanged by their getters, so callers
		// must handle null.
		this.isPresent = isPresent;
		this.chessGroupAdmin = chessGroupAdmin;
		this.chessGroupMod = chessGroupMod;
		this.head = head;
	}

	public ChatId getChatId() {
		return chatId;
	}

	public UserTitle getChessTitle() {
		return user.getChessTitle();
	}

	public MembershipLevel getMembershipLevel() {
		return user.getMembershipLevel();
	}

	public String getUsername() {
		return user.getUsername();
	}

	public Boolean isChessGroupAdmin() {
		return chessGroupAdmin;
	}

	public Boolean isChessGroupMod() {
		return chessGroupMod;
	}

	public Boolean isHead() {
		return head;
	}

	public Boolean isModerator() {
		return user.isModerator();
	}

	public Boolean isPresent() {
		return isPresent;
	}

	public Boolean isStaff() {
		return user.isStaff();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatUserInfo that = (ChatUserInfo) o;

		// Presence, chess-group flags and head are ignored, so two infos for the same user in the
		// same room are equal even if only one is marked present.
		if (!chatId.equals(that.chatId)) return false;
		if (!user.equals(that.user)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// This is a standard 31-multiplier combination. For example, a chat id hash of 7 and a
		// user hash of 3 give 31 * 7 + 3 = 220.
		int result = chatId.hashCode();
		int multiplier = 31;
		result = multiplier * result + user.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// The string is built through the getters, so the values read from User2 reflect its state
		// at the time of the call.
		return getClass().getSimpleName() +
				"{" + "chatId=" + getChatId() +
				", username=" + getUsername() +
				", isPresent=" + isPresent() +
				", membershipLevel=" + getMembershipLevel() +
				", isStaff=" + isStaff() +
				", isModerator=" + isModerator() +
				", chessGroupAdmin=" + isChessGroupAdmin() +
				", chessGroupMod=" + isChessGroupMod() +
				", chessTitle=" + getChessTitle() +
				", head=" + isHead() +
				"}";
	}

	/**
	 * Builds a User2 from the username, title, moderator flag and membership level. Every other
	 * User2 field passed here is null.
	 */
	public ChatUserInfo(ChatId chatId,
	                    String username,
	                    Boolean isPresent,
	                    MembershipLevel membershipLevel,
	                    Boolean isModerator,
	                    Boolean chessGroupAdmin,
	                    Boolean chessGroupMod,
	                    UserTitle chessTitle,
	                    Boolean head) {
		// Argument positions matter: the title goes in second, the moderator flag sixth and the
		// membership level twelfth of the eighteen User2 parameters. Because a new User2 is always
		// passed, the null check in the main constructor cannot catch a null username.
		this(chatId,
				new User2(username,
						chessTitle,
						null,
						null,
						null,
						isModerator,
						null,
						null,
						null,
						null,
						null,
						membershipLevel,
						null,
						null,
						null,
						null,
						null,
						null),
				isPresent,
				chessGroupAdmin,
				chessGroupMod,
				head);
	}

}
