/*
 * Turns the untyped maps carried by CometD messages into chat objects: a room description becomes
 * a ChatRoom and a room member entry becomes a ChatUserInfo. Each method casts its payload to a
 * Map, reads fields by fixed keys with direct casts, and parses the room id into a ChatId. The
 * fields are then combined with state taken from the facade: the logged-in user and, for rooms,
 * the game found through GameManager. Member parsing also writes moderator, membership level and
 * title onto the shared current-user object when the entry describes that user.
 */
package com.dorvolio.live.client.chat.cometd;

import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.client.chat.ChatUserInfo;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.user.MembershipLevel;
import com.dorvolio.live.common.user.UserTitle;
import com.dorvolio.live.tools.Assert;

import java.util.Map;

public class ChatEntityParser extends MessageParsers {

    /**
     * Every field is read with a direct cast, so a missing key yields null, while a value of
     * another type (such as an Integer where a Long is expected) throws ClassCastException.
     */
    public static ChatRoom parseChat(Object _chat, CometDClientFacade facade) {
        Map chat = (Map) _chat;

        String id = (String) chat.get("id");
        String name = (String) chat.get("name");
        String description = (String) chat.get("message");
        Boolean modOnly = (Boolean) chat.get("modonly");
        Long minMembershipLevel = (Long) chat.get("minml");
        Boolean approved = (Boolean) chat.get("moderated");
        Boolean monitored = (Boolean) chat.get("monitored");

        String url = (String) chat.get("url");
        Boolean vulgarFilterEnabled = (Boolean) chat.get("vulgarfilterenabled");
        Boolean chessGroupAdmin = (Boolean) chat.get("chessgroupadmin");
        Boolean chessGroupMod = (Boolean) chat.get("chessgroupmod");

        Boolean av = (Boolean) chat.get("av");
        String avatar = (String) chat.get("avatar");

        ChatId chatId = ChatId.parse(id);
        // The parsed id is checked here because chatId.getPlayerId() dereferences it just below.
        Assert.assertNotNull(chatId);

        GameManager gameManager = facade.getFeature(GameManager.class);
        // The game lookup is optional: without a GameManager feature, or when none matches the
        // room's player id, the room is built with a null game.
        ClientGame game = gameManager != null ? gameManager.getGame(chatId.getPlayerId()) : null;
        // minml is narrowed to int only when present; because the conditional's type is Integer,
        // an absent level stays null instead of unboxing to zero.
        ChatRoom chatRoom = new ChatRoom(chatId, name, description, modOnly,
                minMembershipLevel != null ? minMembershipLevel.intValue() : null,
                approved, monitored, facade.getUser(), game, null, null, av, avatar);

        // These four fields have no constructor parameter, so they are applied through setters
        // after construction.
        chatRoom.setUrl(url);
        chatRoom.setVulgarFilterEnabled(vulgarFilterEnabled);
        chatRoom.setChessGroupAdmin(chessGroupAdmin);
        chatRoom.setChessGroupMod(chessGroupMod);

        return chatRoom;
    }

    public static ChatUserInfo parseChatMember(Object _member, CometDClientFacade facade) {
        Map member = (Map) _member;

        String roomId = (String) member.get("roomid");
        String uid = (String) member.get("uid");
        Boolean status = (Boolean) member.get("status");
        Long ml = (Long) member.get("ml");
        Boolean moderator = (Boolean) member.get("mod");
        Boolean chessGroupAdmin = (Boolean) member.get("chessgroupadmin");
        Boolean chessGroupMod = (Boolean) member.get("chessgroupmod");
        String title = (String) member.get("title");
        Boolean head = (Boolean) member.get("head");

        ChatId chatId = ChatId.parse(roomId);
        // ml holds membership points, converted through MembershipLevel.fromPoints; an absent
        // value gives a null level.
        MembershipLevel membershipLevel = ml != null ? MembershipLevel.fromPoints(ml.intValue()) : null;
        UserTitle chessTitle = UserTitle.fromTitle(title);

        User2 thisUser = facade.getUser();
        // When uid matches the logged-in user's name, that existing User2 is updated in place and
        // wrapped, so every other holder of the object sees the new moderator flag, level and
        // title. Any other uid gets a ChatUserInfo built from the raw values, and the current user
        // is left untouched.
        if (thisUser.getUsername().equals(uid)) {
            thisUser.setModerator(moderator);
            thisUser.setMembershipLevel(membershipLevel);
            thisUser.setChessTitle(chessTitle);
            return new ChatUserInfo(chatId, thisUser, status, chessGroupAdmin, chessGroupMod, head);
        } else {
            return new ChatUserInfo(chatId, uid, status, membershipLevel, moderator, chessGroupAdmin, chessGroupMod,
                    chessTitle, head);
        }
    }
}
