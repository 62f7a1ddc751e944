/*
 * Maps one game record from JSON onto typed properties through Jackson and writes it back out.
 * Each key is bound by @JsonProperty on the field, the getter and the setter together, so the Java
 * names need not match the keys. Keys the class does not declare pass through
 * setAdditionalProperty into a map and come back out as top-level keys through
 * getAdditionalProperties, so a read-then-write keeps them. Properties left null are dropped on
 * output, and the declared ones are written in the order the class annotation lists.
 */
package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Any property still null is left out when serialized, whether its key was missing or sent as JSON
 * null, so a round trip turns an explicit null into a missing key. When renaming a key, change it
 * in the field, getter and setter annotations and in the order list so they stay in step.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "i_play_as",
        "game_type_id",
        "time_remaining",
        "fen",
        "timestamp",
        "displayName",
        "last_move_from_square",
        "last_move_to_square",
        "is_opponent_online",
        "is_my_turn",
        "has_new_message",
        "game_score",
        "white_username",
        "black_username",
        "user_to_move",
        "white_rating",
        "black_rating",
        "is_rated",
        "days_per_move",
        "draw_offered",
        "encoded_moves_piotr_string",
        "starting_fen_position",
        "result_message",
        "white_avatar",
        "black_avatar",
        "white_premium_status",
        "black_premium_status",
        "white_country_id",
        "black_country_id",
        "white_first_name",
        "white_last_name",
        "black_first_name",
        "black_last_name",
        "is_tournament_game",
        "is_opponent_on_vacation",
        "white_chess_title",
        "black_chess_title",
        "game_start_time",
        "is_opponent_friend",
        "is_paused",
        "eco_moves",
        "eco_moves_piotr",
        "is_chat_enabled",
        "white_user_id",
        "black_user_id",
        "move_by_time",
        "rating_change"
})
public class GameData {

    // Every scalar here uses a wrapper type, not a primitive, so a key missing from the input
    // leaves null rather than 0 or false; callers must check for null before unboxing.
    @JsonProperty("id")
    private Integer id;
    // The annotations bind this field, getiPlayAs and setiPlayAs to the snake_case key i_play_as;
    // without them Jackson would read and write the key as iPlayAs.
    @JsonProperty("i_play_as")
    private Integer iPlayAs;
    @JsonProperty("game_type_id")
    private Integer gameTypeId;
    // Declared as Object, so Jackson stores whatever JSON shape arrives: a String, a number, a
    // Boolean, a Map for an object or a List for an array. Callers must check the runtime type
    // before casting.
    @JsonProperty("time_remaining")
    private Object timeRemaining;
    @JsonProperty("fen")
    private String fen;
    // Bound as a 32-bit Integer; a JSON number outside Integer range makes Jackson fail the whole
    // read instead of truncating. The same holds for gameStartTime, moveByTime and the other
    // Integer fields.
    @JsonProperty("timestamp")
    private Integer timestamp;
    // Unlike the snake_case keys around it, this one is the camelCase key displayName, bound to a
    // field and accessors called name; toString also labels it displayName.
    @JsonProperty("displayName")
    private String name;
    // The square fields are kept as raw strings, with no parsing or checking in this class.
    @JsonProperty("last_move_from_square")
    private String lastMoveFromSquare;
    @JsonProperty("last_move_to_square")
    private String lastMoveToSquare;
    // The Boolean flags have three states: true, false, or null when the key is absent or sent as
    // null.
    @JsonProperty("is_opponent_online")
    private Boolean isOpponentOnline;
    @JsonProperty("is_my_turn")
    private Boolean isMyTurn;
    @JsonProperty("has_new_message")
    private Boolean hasNewMessage;
    // Typed as Object, so the score may arrive as a number, a string or a structure; inspect its
    // type before use.
    @JsonProperty("game_score")
    private Object gameScore;
    @JsonProperty("white_username")
    private String whiteUsername;
    @JsonProperty("black_username")
    private String blackUsername;
    // Held as a plain Integer; nothing in this class links it to whiteUserId or blackUserId.
    @JsonProperty("user_to_move")
    private Integer userToMove;
    // Values for white and black sit in separate parallel fields rather than in a per-side object,
    // so code handling both sides has to read each pair explicitly.
    @JsonProperty("white_rating")
    private Integer whiteRating;
    @JsonProperty("black_rating")
    private Integer blackRating;
    @JsonProperty("is_rated")
    private Boolean isRated;
    @JsonProperty("days_per_move")
    private Integer daysPerMove;
    // Typed as Integer rather than Boolean, so it keeps the number as sent, and any test on it
    // must compare that number explicitly.
    @JsonProperty("draw_offered")
    private Integer drawOffered;
    // Stored exactly as received; this class does not decode the move string.
    @JsonProperty("encoded_moves_piotr_string")
    private String encodedMovesPiotrString;
    // Typed as Object while fen is a String, so this can hold a non-string value and must be
    // type-checked before being used as a position.
    @JsonProperty("starting_fen_position")
    private Object startingFenPosition;
    @JsonProperty("result_message")
    private Object resultMessage;
    @JsonProperty("white_avatar")
    private String whiteAvatar;
    @JsonProperty("black_avatar")
    private String blackAvatar;
    // The premium status and country ids are opaque Integer codes here; this class attaches no
    // meaning to their values.
    @JsonProperty("white_premium_status")
    private Integer whitePremiumStatus;
    @JsonProperty("black_premium_status")
    private Integer blackPremiumStatus;
    @JsonProperty("white_country_id")
    private Integer whiteCountryId;
    @JsonProperty("black_country_id")
    private Integer blackCountryId;
    // The name fields for both sides are typed as Object, so they are not guaranteed to be
    // strings; use toString or a type check rather than a cast.
    @JsonProperty("white_first_name")
    private Object whiteFirstName;
    @JsonProperty("white_last_name")
    private Object whiteLastName;
    @JsonProperty("black_first_name")
    private Object blackFirstName;
    @JsonProperty("black_last_name")
    private Object blackLastName;
    // Like the other Boolean flags, a missing key gives null, and calling booleanValue on it
    // throws.
    @JsonProperty("is_tournament_game")
    private Boolean isTournamentGame;
    @JsonProperty("is_opponent_on_vacation")
    private Boolean isOpponentOnVacation;
    // The title fields accept any JSON value, including objects or arrays, which arrive as Map or
    // List.
    @JsonProperty("white_chess_title")
    private Object whiteChessTitle;
    @JsonProperty("black_chess_title")
    private Object blackChessTitle;
    @JsonProperty("game_start_time")
    private Integer gameStartTime;
    @JsonProperty("is_opponent_friend")
    private Boolean isOpponentFriend;
    @JsonProperty("is_paused")
    private Boolean isPaused;
    // Both opening fields are untyped and kept as received.
    @JsonProperty("eco_moves")
    private Object ecoMoves;
    @JsonProperty("eco_moves_piotr")
    private Object ecoMovesPiotr;
    @JsonProperty("is_chat_enabled")
    private Boolean isChatEnabled;
    // The two user ids are Integers, while the usernames are separate Strings; this class does not
    // check that they match.
    @JsonProperty("white_user_id")
    private Integer whiteUserId;
    @JsonProperty("black_user_id")
    private Integer blackUserId;
    @JsonProperty("move_by_time")
    private Integer moveByTime;
    // Untyped, so the rating change may come in as a number or a structure.
    @JsonProperty("rating_change")
    private Object ratingChange;
    // @JsonIgnore stops the map from being written as a nested additionalProperties key; its
    // entries are written as top-level keys by the any-getter instead. HashMap gives no key order,
    // so the extra keys may be written in any order.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // The getters return the stored reference without copying or defaulting, so a missing key
    // reads as null.
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    // Jackson finds this accessor through the annotation, which ties it to the same i_play_as
    // property as the field.
    @JsonProperty("i_play_as")
    public Integer getiPlayAs() {
        return iPlayAs;
    }

    @JsonProperty("game_type_id")
    public Integer getGameTypeId() {
        return gameTypeId;
    }

    @JsonProperty("time_remaining")
    public Object getTimeRemaining() {
        return timeRemaining;
    }

    @JsonProperty("fen")
    public String getFen() {
        return fen;
    }

    @JsonProperty("timestamp")
    public Integer getTimestamp() {
        return timestamp;
    }

    // Written under displayName, not name, because the annotation overrides the name Jackson would
    // derive from the method.
    @JsonProperty("displayName")
    public String getName() {
        return name;
    }

    @JsonProperty("last_move_from_square")
    public String getLastMoveFromSquare() {
        return lastMoveFromSquare;
    }

    @JsonProperty("last_move_to_square")
    public String getLastMoveToSquare() {
        return lastMoveToSquare;
    }

    // Without the annotation, Jackson would derive the name isOpponentOnline from this getter; the
    // annotation keeps it on the snake_case key, and the other getIs accessors work the same way.
    @JsonProperty("is_opponent_online")
    public Boolean getIsOpponentOnline() {
        return isOpponentOnline;
    }

    @JsonProperty("is_my_turn")
    public Boolean getIsMyTurn() {
        return isMyTurn;
    }

    @JsonProperty("has_new_message")
    public Boolean getHasNewMessage() {
        return hasNewMessage;
    }

    @JsonProperty("game_score")
    public Object getGameScore() {
        return gameScore;
    }

    @JsonProperty("white_username")
    public String getWhiteUsername() {
        return whiteUsername;
    }

    @JsonProperty("black_username")
    public String getBlackUsername() {
        return blackUsername;
    }

    @JsonProperty("user_to_move")
    public Integer getUserToMove() {
        return userToMove;
    }

    @JsonProperty("white_rating")
    public Integer getWhiteRating() {
        return whiteRating;
    }

    @JsonProperty("black_rating")
    public Integer getBlackRating() {
        return blackRating;
    }

    @JsonProperty("is_rated")
    public Boolean getIsRated() {
        return isRated;
    }

    @JsonProperty("days_per_move")
    public Integer getDaysPerMove() {
        return daysPerMove;
    }

    @JsonProperty("draw_offered")
    public Integer getDrawOffered() {
        return drawOffered;
    }

    @JsonProperty("encoded_moves_piotr_string")
    public String getEncodedMovesPiotrString() {
        return encodedMovesPiotrString;
    }

    @JsonProperty("starting_fen_position")
    public Object getStartingFenPosition() {
        return startingFenPosition;
    }

    @JsonProperty("result_message")
    public Object getResultMessage() {
        return resultMessage;
    }

    @JsonProperty("white_avatar")
    public String getWhiteAvatar() {
        return whiteAvatar;
    }

    @JsonProperty("black_avatar")
    public String getBlackAvatar() {
        return blackAvatar;
    }

    @JsonProperty("white_premium_status")
    public Integer getWhitePremiumStatus() {
        return whitePremiumStatus;
    }

    @JsonProperty("black_premium_status")
    public Integer getBlackPremiumStatus() {
        return blackPremiumStatus;
    }

    @JsonProperty("white_country_id")
    public Integer getWhiteCountryId() {
        return whiteCountryId;
    }

    @JsonProperty("black_country_id")
    public Integer getBlackCountryId() {
        return blackCountryId;
    }

    @JsonProperty("white_first_name")
    public Object getWhiteFirstName() {
        return whiteFirstName;
    }

    @JsonProperty("white_last_name")
    public Object getWhiteLastName() {
        return whiteLastName;
    }

    @JsonProperty("black_first_name")
    public Object getBlackFirstName() {
        return blackFirstName;
    }

    @JsonProperty("black_last_name")
    public Object getBlackLastName() {
        return blackLastName;
    }

    @JsonProperty("is_tournament_game")
    public Boolean getIsTournamentGame() {
        return isTournamentGame;
    }

    @JsonProperty("is_opponent_on_vacation")
    public Boolean getIsOpponentOnVacation() {
        return isOpponentOnVacation;
    }

    @JsonProperty("white_chess_title")
    public Object getWhiteChessTitle() {
        return whiteChessTitle;
    }

    @JsonProperty("black_chess_title")
    public Object getBlackChessTitle() {
        return blackChessTitle;
    }

    @JsonProperty("game_start_time")
    public Integer getGameStartTime() {
        return gameStartTime;
    }

    @JsonProperty("is_opponent_friend")
    public Boolean getIsOpponentFriend() {
        return isOpponentFriend;
    }

    @JsonProperty("is_paused")
    public Boolean getIsPaused() {
        return isPaused;
    }

    @JsonProperty("eco_moves")
    public Object getEcoMoves() {
        return ecoMoves;
    }

    @JsonProperty("eco_moves_piotr")
    public Object getEcoMovesPiotr() {
        return ecoMovesPiotr;
    }

    @JsonProperty("is_chat_enabled")
    public Boolean getIsChatEnabled() {
        return isChatEnabled;
    }

    @JsonProperty("white_user_id")
    public Integer getWhiteUserId() {
        return whiteUserId;
    }

    @JsonProperty("black_user_id")
    public Integer getBlackUserId() {
        return blackUserId;
    }

    @JsonProperty("move_by_time")
    public Integer getMoveByTime() {
        return moveByTime;
    }

    @JsonProperty("rating_change")
    public Object getRatingChange() {
        return ratingChange;
    }

    // Returns the live map, not a copy, so entries a caller adds are written out on the next
    // serialization next to the declared properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // The setters store the value as given, with no checks; Jackson calls them once per matching
    // key during a read, and if the input repeats a key the later value wins.
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("i_play_as")
    public void setiPlayAs(Integer iPlayAs) {
        this.iPlayAs = iPlayAs;
    }

    @JsonProperty("game_type_id")
    public void setGameTypeId(Integer gameTypeId) {
        this.gameTypeId = gameTypeId;
    }

    @JsonProperty("time_remaining")
    public void setTimeRemaining(Object timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    @JsonProperty("fen")
    public void setFen(String fen) {
        this.fen = fen;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    // Filled from the displayName key.
    @JsonProperty("displayName")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("last_move_from_square")
    public void setLastMoveFromSquare(String lastMoveFromSquare) {
        this.lastMoveFromSquare = lastMoveFromSquare;
    }

    @JsonProperty("last_move_to_square")
    public void setLastMoveToSquare(String lastMoveToSquare) {
        this.lastMoveToSquare = lastMoveToSquare;
    }

    @JsonProperty("is_opponent_online")
    public void setIsOpponentOnline(Boolean isOpponentOnline) {
        this.isOpponentOnline = isOpponentOnline;
    }

    @JsonProperty("is_my_turn")
    public void setIsMyTurn(Boolean isMyTurn) {
        this.isMyTurn = isMyTurn;
    }

    @JsonProperty("has_new_message")
    public void setHasNewMessage(Boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    @JsonProperty("game_score")
    public void setGameScore(Object gameScore) {
        this.gameScore = gameScore;
    }

    @JsonProperty("white_username")
    public void setWhiteUsername(String whiteUsername) {
        this.whiteUsername = whiteUsername;
    }

    @JsonProperty("black_username")
    public void setBlackUsername(String blackUsername) {
        this.blackUsername = blackUsername;
    }

    @JsonProperty("user_to_move")
    public void setUserToMove(Integer userToMove) {
        this.userToMove = userToMove;
    }

    @JsonProperty("white_rating")
    public void setWhiteRating(Integer whiteRating) {
        this.whiteRating = whiteRating;
    }

    @JsonProperty("black_rating")
    public void setBlackRating(Integer blackRating) {
        this.blackRating = blackRating;
    }

    @JsonProperty("is_rated")
    public void setIsRated(Boolean isRated) {
        this.isRated = isRated;
    }

    @JsonProperty("days_per_move")
    public void setDaysPerMove(Integer daysPerMove) {
        this.daysPerMove = daysPerMove;
    }

    @JsonProperty("draw_offered")
    public void setDrawOffered(Integer drawOffered) {
        this.drawOffered = drawOffered;
    }

    @JsonProperty("encoded_moves_piotr_string")
    public void setEncodedMovesPiotrString(String encodedMovesPiotrString) {
        this.encodedMovesPiotrString = encodedMovesPiotrString;
    }

    @JsonProperty("starting_fen_position")
    public void setStartingFenPosition(Object startingFenPosition) {
        this.startingFenPosition = startingFenPosition;
    }

    @JsonProperty("result_message")
    public void setResultMessage(Object resultMessage) {
        this.resultMessage = resultMessage;
    }

    @JsonProperty("white_avatar")
    public void setWhiteAvatar(String whiteAvatar) {
        this.whiteAvatar = whiteAvatar;
    }

    @JsonProperty("black_avatar")
    public void setBlackAvatar(String blackAvatar) {
        this.blackAvatar = blackAvatar;
    }

    @JsonProperty("white_premium_status")
    public void setWhitePremiumStatus(Integer whitePremiumStatus) {
        this.whitePremiumStatus = whitePremiumStatus;
    }

    @JsonProperty("black_premium_status")
    public void setBlackPremiumStatus(Integer blackPremiumStatus) {
        this.blackPremiumStatus = blackPremiumStatus;
    }

    @JsonProperty("white_country_id")
    public void setWhiteCountryId(Integer whiteCountryId) {
        this.whiteCountryId = whiteCountryId;
    }

    @JsonProperty("black_country_id")
    public void setBlackCountryId(Integer blackCountryId) {
        this.blackCountryId = blackCountryId;
    }

    @JsonProperty("white_first_name")
    public void setWhiteFirstName(Object whiteFirstName) {
        this.whiteFirstName = whiteFirstName;
    }

    @JsonProperty("white_last_name")
    public void setWhiteLastName(Object whiteLastName) {
        this.whiteLastName = whiteLastName;
    }

    @JsonProperty("black_first_name")
    public void setBlackFirstName(Object blackFirstName) {
        this.blackFirstName = blackFirstName;
    }

    @JsonProperty("black_last_name")
    public void setBlackLastName(Object blackLastName) {
        this.blackLastName = blackLastName;
    }

    @JsonProperty("is_tournament_game")
    public void setIsTournamentGame(Boolean isTournamentGame) {
        this.isTournamentGame = isTournamentGame;
    }

    @JsonProperty("is_opponent_on_vacation")
    public void setIsOpponentOnVacation(Boolean isOpponentOnVacation) {
        this.isOpponentOnVacation = isOpponentOnVacation;
    }

    @JsonProperty("white_chess_title")
    public void setWhiteChessTitle(Object whiteChessTitle) {
        this.whiteChessTitle = whiteChessTitle;
    }

    @JsonProperty("black_chess_title")
    public void setBlackChessTitle(Object blackChessTitle) {
        this.blackChessTitle = blackChessTitle;
    }

    @JsonProperty("game_start_time")
    public void setGameStartTime(Integer gameStartTime) {
        this.gameStartTime = gameStartTime;
    }

    @JsonProperty("is_opponent_friend")
    public void setIsOpponentFriend(Boolean isOpponentFriend) {
        this.isOpponentFriend = isOpponentFriend;
    }

    @JsonProperty("is_paused")
    public void setIsPaused(Boolean isPaused) {
        this.isPaused = isPaused;
    }

    @JsonProperty("eco_moves")
    public void setEcoMoves(Object ecoMoves) {
        this.ecoMoves = ecoMoves;
    }

    @JsonProperty("eco_moves_piotr")
    public void setEcoMovesPiotr(Object ecoMovesPiotr) {
        this.ecoMovesPiotr = ecoMovesPiotr;
    }

    @JsonProperty("is_chat_enabled")
    public void setIsChatEnabled(Boolean isChatEnabled) {
        this.isChatEnabled = isChatEnabled;
    }

    @JsonProperty("white_user_id")
    public void setWhiteUserId(Integer whiteUserId) {
        this.whiteUserId = whiteUserId;
    }

    @JsonProperty("black_user_id")
    public void setBlackUserId(Integer blackUserId) {
        this.blackUserId = blackUserId;
    }

    @JsonProperty("move_by_time")
    public void setMoveByTime(Integer moveByTime) {
        this.moveByTime = moveByTime;
    }

    @JsonProperty("rating_change")
    public void setRatingChange(Object ratingChange) {
        this.ratingChange = ratingChange;
    }

    // Receives each input key that matches no declared property, so unknown keys are kept rather
    // than failing the read; a repeated key overwrites the earlier entry.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Builds a one-line dump of the declared fields followed by the extra-key map; String-typed
    // fields are wrapped in single quotes, other values are printed through their own toString,
    // and nulls print as null.
    @Override
    public String toString() {
        return "GameData{" +
                "id=" + id +
                ", gameTypeId=" + gameTypeId +
                ", timeRemaining=" + timeRemaining +
                ", fen='" + fen + '\'' +
                ", timestamp=" + timestamp +
                ", displayName='" + name + '\'' +
                ", lastMoveFromSquare='" + lastMoveFromSquare + '\'' +
                ", lastMoveToSquare='" + lastMoveToSquare + '\'' +
                ", isOpponentOnline=" + isOpponentOnline +
                ", isMyTurn=" + isMyTurn +
                ", hasNewMessage=" + hasNewMessage +
                ", gameScore=" + gameScore +
                ", whiteUsername='" + whiteUsername + '\'' +
                ", blackUsername='" + blackUsername + '\'' +
                ", userToMove=" + userToMove +
                ", whiteRating=" + whiteRating +
                ", blackRating=" + blackRating +
                ", isRated=" + isRated +
                ", daysPerMove=" + daysPerMove +
                ", drawOffered=" + drawOffered +
                ", encodedMovesPiotrString='" + encodedMovesPiotrString + '\'' +
                ", startingFenPosition=" + startingFenPosition +
                ", resultMessage=" + resultMessage +
                ", whiteAvatar='" + whiteAvatar + '\'' +
                ", blackAvatar='" + blackAvatar + '\'' +
                ", whitePremiumStatus=" + whitePremiumStatus +
                ", blackPremiumStatus=" + blackPremiumStatus +
                ", whiteCountryId=" + whiteCountryId +
                ", blackCountryId=" + blackCountryId +
                ", whiteFirstName=" + whiteFirstName +
                ", whiteLastName=" + whiteLastName +
                ", blackFirstName=" + blackFirstName +
                ", blackLastName=" + blackLastName +
                ", isTournamentGame=" + isTournamentGame +
                ", isOpponentOnVacation=" + isOpponentOnVacation +
                ", whiteChessTitle=" + whiteChessTitle +
                ", blackChessTitle=" + blackChessTitle +
                ", gameStartTime=" + gameStartTime +
                ", isOpponentFriend=" + isOpponentFriend +
                ", isPaused=" + isPaused +
                ", ecoMoves=" + ecoMoves +
                ", ecoMovesPiotr=" + ecoMovesPiotr +
                ", isChatEnabled=" + isChatEnabled +
                ", whiteUserId=" + whiteUserId +
                ", blackUserId=" + blackUserId +
                ", moveByTime=" + moveByTime +
                ", ratingChange=" + ratingChange +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
