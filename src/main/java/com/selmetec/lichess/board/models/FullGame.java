/*
 * Jackson binds a game object from JSON into this class, with nested players, state, status, time
 * control and variant objects, and the rest of the code reads it back through getters.
 * ChallengeResponseHandler builds it from the "game" member of a gameStart message and looks only
 * at its id and speed. Unknown JSON keys are skipped, so extra fields sent by the server do not
 * make binding fail.
 */
package com.selmetec.lichess.board.models;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selmetec.lichess.ResponseVO;
import com.selmetec.lichess.challenge.models.Player;
import com.selmetec.lichess.challenge.models.Status;
import com.selmetec.lichess.challenge.models.TimeControl;
import com.selmetec.lichess.challenge.models.Variant;

/**
 * Without this, any key not mapped to a field here would make Jackson throw and the whole game
 * would come back null from nodeToObject.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FullGame extends ResponseVO {
    Player black;
    String id;
    /**
     * Jackson binds this from the key "intitialFen", the spelling the setter carries, or from
     * "initialFen". A payload using another spelling leaves it null.
     */
    @JsonAlias("initialFen")
    String intitialFen;
    /**
     * A primitive boolean, so a payload that omits "rated" leaves it false rather than null.
     */
    boolean rated;
    /**
     * ChallengeResponseHandler reads this: when it is null or equals "correspondence", a gameStart
     * message produces no onChallengeAccepted callback.
     */
    String speed;
    /**
     * Bound as a nested GameState, which applies its own unknown-key rule to the inner object.
     */
    GameState state;
    Status status;
    TimeControl timeControl;
    Variant variant;
    Player white;

    public Player getBlack() {
        return black;
    }

    public String getId() {
        return id;
    }

    public String getIntitialFen() {
        return intitialFen;
    }

    public String getSpeed() {
        return speed;
    }

    public GameState getState() {
        return state;
    }

    public Status getStatus() {
        return status;
    }

    public TimeControl getTimeControl() {
        return timeControl;
    }

    public Variant getVariant() {
        return variant;
    }

    public Player getWhite() {
        return white;
    }

    public boolean isRated() {
        return rated;
    }

    public void setBlack(Player black) {
        this.black = black;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntitialFen(String intitialFen) {
        this.intitialFen = intitialFen;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setState(GameState state) {
        this.state = state;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTimeControl(TimeControl timeControl) {
        this.timeControl = timeControl;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public void setWhite(Player white) {
        this.white = white;
    }

    @Override
    public String toString() {
        // Prints every field, and nested objects use their own toString, so a null member shows as
        // the text "null".
        return "FullGame [id=" + id + ", variant=" + variant + ", speed=" + speed + ", status=" + status + ", rated="
                + rated + ", white=" + white + ", black=" + black + ", intitialFen=" + intitialFen + ", timeControl="
                + timeControl + ", state=" + state + "]";
    }
}
