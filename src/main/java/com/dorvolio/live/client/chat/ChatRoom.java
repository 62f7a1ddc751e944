/*
 * Mutable description of one chat room, identified by its ChatId, with optional settings and links
 * to a user, game, examine board or tournament. Equality and hashing use only the chat id.
 * isAvailableTo decides whether the client can use the room from the server features advertised
 * through the facade's connection manager, plus the game manager for game rooms. The shorter
 * constructors chain down to the full one and fill everything not given with null.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.tournament.Tournament;
import com.dorvolio.live.client.examine.Examine;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.chat.ChatPrefix;

import java.util.Set;

public class ChatRoom {

	private ChatId chatId;
	private String name;
	private String topic;
	private Boolean moderatorsOnly;
	private Integer requiredMembershipLevel;
	private Boolean moderated;
	private Boolean monitored;
	private User2 user;
	private ClientGame game;
	private Examine examineBoard;
	private Tournament tournament;
	private String url;
	/**
	 * url, vulgarFilterEnabled, chessGroupAdmin and chessGroupMod are not constructor arguments
	 * and are set only through their setters.
	 */
	private Boolean vulgarFilterEnabled;
	private Boolean chessGroupAdmin;
	private Boolean chessGroupMod;
	private String note;
	private Boolean hidden;

	public ChatRoom(ChatId chatId) {
		this(chatId, (String) null);
	}

	public ChatId getChatId() {
		return chatId;
	}

	public ChatPrefix getRoomType() {
		// The room type comes from the chat id, so a null chatId throws here and in toString.
		return chatId.getType();
	}

	// Whether the server's enabled features allow this room to be used by the client.
	public boolean isAvailableTo(CometDClientFacade client) {
		// Any feature missing from these attribute keys counts as disabled in the checks below.
		Set<ServerFeature> serverFeatures = client.getConnectionManager().getAttributeKeys();

		boolean disabledGeneralChat = !serverFeatures.contains(ServerFeature.GenericChatSupport);
		boolean disabledPublicChats = !serverFeatures.contains(ServerFeature.PublicChats);
		boolean disabledChessGroups = !serverFeatures.contains(ServerFeature.ChessGroups);
		boolean disabledPrivateChats = !serverFeatures.contains(ServerFeature.PrivateChats);
		boolean genericGameSupport = serverFeatures.contains(ServerFeature.GenericGameSupport);
		boolean multipleGames = serverFeatures.contains(ServerFeature.MultipleGames);
		boolean gameObserve = serverFeatures.contains(ServerFeature.GameObserve);
		boolean multipleGamesObserve = serverFeatures.contains(ServerFeature.MultipleGamesObserve);
		boolean disabledTournaments = !serverFeatures.contains(ServerFeature.Tournaments);
		boolean disabledTeamMatches = !serverFeatures.contains(ServerFeature.TeamMatches);
		boolean disabledExamineBoards = !serverFeatures.contains(ServerFeature.ExamineBoards);

		// Generic chat support gates every room; without it nothing is available.
		if (disabledGeneralChat) {
			return false;
		}

		// The room whose id string is R0 is never offered, and neither is any monitored room.
		// isMonitored reads null as false.
		if (("R0".equals(chatId.toString())) || isMonitored()) {
			return false;
		}

		// Each room type is tested only against its own feature flag, and a type with no test here
		// falls through to the game check and then to true.
		ChatPrefix type = getRoomType();

		if (type == ChatPrefix.Service) {
			if (disabledPublicChats) {
				return false;
			}
		}

		if (type == ChatPrefix.ChessGroup) {
			if (disabledChessGroups) {
				return false;
			}
		}

		if (type == ChatPrefix.Private) {
			if (disabledPrivateChats) {
				return false;
			}
		}

		// A game chat needs a known game. The id is looked up among played games if generic or
		// multiple games are supported, then among observed games if observing is supported. For
		// example, with only GameObserve on, a game the client is playing is not looked up, so the
		// room is unavailable.
		if (chatId.isPlayerOrObserver())	{
			Long gameId = chatId.getPlayerId();

			GameManager gameManager = client.getFeature(GameManager.class);
			ClientGame game = null;

			if (gameManager != null) {
				if ((genericGameSupport || multipleGames)) {
					game = gameManager.getPlayedGame(gameId);
				}
				if (game == null)	{
					if (gameObserve || multipleGamesObserve)	{
						game = gameManager.getObservedGame(gameId);
					}
				}
			}

			// This is also false when no GameManager feature is registered, because game then
			// stays null.
			if (game == null) {
				return false;
			}
		}

		if (type == ChatPrefix.Tournament) {
			if (disabledTournaments) {
				return false;
			}
		}

		if (type == ChatPrefix.TeamMatch) {
			if (disabledTeamMatches) {
				return false;
			}
		}

		if (type == ChatPrefix.Examine)	{
			if (disabledExamineBoards) {
				return false;
			}
		}

		// Reached only when every check that applies to this room has passed.
		return true;
	}

	public Boolean isMonitored() {
		// A null monitored value reads as false instead of throwing NullPointerException on
		// unboxing.
		return monitored != null && monitored;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatRoom chatRoom = (ChatRoom) o;

		// Only the chat ids are compared, so two rooms with the same id but different settings are
		// equal. A null chatId here throws NullPointerException.
		return chatId.equals(chatRoom.chatId);
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setChessGroupAdmin(Boolean chessGroupAdmin) {
		this.chessGroupAdmin = chessGroupAdmin;
	}

	public void setChessGroupMod(Boolean chessGroupMod) {
		this.chessGroupMod = chessGroupMod;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the chat id. Calling setChatId while the room sits in a
		// hash set or as a map key leaves it under the old hash.
		return chatId.hashCode();
	}

	public void setExamineBoard(Examine examineBoard) {
		this.examineBoard = examineBoard;
	}

	public void setGame(ClientGame game) {
		this.game = game;
	}

	public void setChatId(ChatId chatId) {
		this.chatId = chatId;
	}

	public void setModerated(Boolean moderated) {
		this.moderated = moderated;
	}

	public void setModeratorsOnly(Boolean moderatorsOnly) {
		this.moderatorsOnly = moderatorsOnly;
	}

	public void setMonitored(Boolean monitored) {
		this.monitored = monitored;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequiredMembershipLevel(Integer requiredMembershipLevel) {
		this.requiredMembershipLevel = requiredMembershipLevel;
	}

	public void setTournament(Tournament tournament) {
		this.tournament = tournament;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(User2 user) {
		this.user = user;
	}

	public void setVulgarFilterEnabled(Boolean vulgarFilterEnabled) {
		this.vulgarFilterEnabled = vulgarFilterEnabled;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	@Override
	public String toString() {
		// Linked objects are printed by username or id only, and topic, hidden and note are left
		// out.
		return getClass().getSimpleName() + "{" +
				"id=" + chatId +
				", roomType=" + getRoomType() +
				", name=" + name +
				", moderatorsOnly=" + moderatorsOnly +
				", requiredMembershipLevel=" + requiredMembershipLevel +
				", moderated=" + moderated +
				", monitored=" + monitored +
				", user=" + (user != null ? user.getUsername() : null) +
				", gameId=" + (game != null ? game.getId(): null) +
				", examineBoardId=" + (examineBoard != null ? examineBoard.getId(): null) +
				", tournamentId=" + (tournament != null ? tournament.getId(): null) +
				", url=" + url +
				", vulgarFilterEnabled=" + vulgarFilterEnabled +
				", chessGroupAdmin=" + chessGroupAdmin +
				", chessGroupMod=" + chessGroupMod +
				"}";
	}

	public ChatRoom(ChatId chatId, String name) {
		this(chatId, name, (User2) null);
	}

	public ChatRoom(ChatId chatId, String name, User2 user) {
		this(chatId, name, user, null);
	}

	public ChatRoom(ChatId chatId, String name, User2 user, ClientGame game) {
		this(chatId, name, null, null, null,
                null, null, user, game, null, null, null, null);
	}

	/**
	 * Every field is assigned through its setter, so any checks later added to a setter also apply
	 * during construction.
	 */
	public ChatRoom(ChatId chatId, String name, String topic, Boolean moderatorsOnly, Integer requiredMembershipLevel,
                    Boolean moderated, Boolean monitored, User2 user, ClientGame game, Examine examineBoard,
                    Tournament tournament, Boolean hidden, String note) {
		setChatId(chatId);
		setName(name);
		setTopic(topic);
		setModeratorsOnly(moderatorsOnly);
		setRequiredMembershipLevel(requiredMembershipLevel);
		setModerated(moderated);
		setMonitored(monitored);
		setUser(user);
		setGame(game);
		setExamineBoard(examineBoard);
		setTournament(tournament);
		setHidden(hidden);
		setNote(note);
	}
}
