/*
 * Holds one game entry from a JSON feed as a Jackson-bound bean. Each known key maps to a field
 * through matching @JsonProperty annotations on the field, its getter and its setter. Any key that
 * matches no declared property is caught by the any-setter into a map and written back out by the
 * any-getter, so a read-then-write round trip keeps unknown keys. When serialized, null fields are
 * left out and the ten listed keys come first, in the listed order. The class only stores and
 * returns values.
 */
package com.dorvinex.chessapp.pojo.live;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL drops any field that is null when serializing, so a game with no ratings set emits
 * neither whiteelo nor blackelo. Properties not named in the order list (event, userresult and the
 * extra keys) are written after the ten listed ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "pgn",
        "lastModified",
        "result",
        "roundId",
        "trnCode",
        "fcGameId",
        "white",
        "black",
        "whiteelo",
        "blackelo"
})
public class Item {

    // Nested object, parsed through the Pgn type's own bindings.
    @JsonProperty("pgn")
    private com.dorvinex.chessapp.pojo.live.Pgn pgn;
    @JsonProperty("lastModified")
    private String lastModified;
    @JsonProperty("result")
    private String result;
    @JsonProperty("roundId")
    private String roundId;
    @JsonProperty("trnCode")
    private String trnCode;
    @JsonProperty("fcGameId")
    private String fcGameId;
    @JsonProperty("white")
    private String white;
    @JsonProperty("black")
    private String black;
    // A boxed Integer rather than int, so a missing rating stays null and is omitted on output
    // instead of turning into 0.
    @JsonProperty("whiteelo")
    private Integer whiteelo;
    @JsonProperty("blackelo")
    private Integer blackelo;
    // event and userresult are bound like the other fields but are not part of the property order
    // list.
    @JsonProperty("event")
    private String event;
    @JsonProperty("userresult")
    private String userresult;

    // Not a JSON property itself. It receives every key that matches no declared property, and its
    // entries are written back at the top level. A repeated key overwrites the earlier value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("pgn")
    public com.dorvinex.chessapp.pojo.live.Pgn getPgn() {
        return pgn;
    }

    @JsonProperty("pgn")
    public void setPgn(com.dorvinex.chessapp.pojo.live.Pgn pgn) {
        this.pgn = pgn;
    }

    @JsonProperty("lastModified")
    public String getLastModified() {
        return lastModified;
    }

    @JsonProperty("lastModified")
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @JsonProperty("result")
    public String getResult() {
        return result;
    }

    @JsonProperty("result")
    public void setResult(String result) {
        this.result = result;
    }

    @JsonProperty("roundId")
    public String getRoundId() {
        return roundId;
    }

    @JsonProperty("roundId")
    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    @JsonProperty("trnCode")
    public String getTrnCode() {
        return trnCode;
    }

    @JsonProperty("trnCode")
    public void setTrnCode(String trnCode) {
        this.trnCode = trnCode;
    }

    @JsonProperty("fcGameId")
    public String getFcGameId() {
        return fcGameId;
    }

    @JsonProperty("fcGameId")
    public void setFcGameId(String fcGameId) {
        this.fcGameId = fcGameId;
    }

    @JsonProperty("white")
    public String getWhite() {
        return white;
    }

    @JsonProperty("white")
    public void setWhite(String white) {
        this.white = white;
    }

    @JsonProperty("black")
    public String getBlack() {
        return black;
    }

    @JsonProperty("black")
    public void setBlack(String black) {
        this.black = black;
    }

    @JsonProperty("whiteelo")
    public Integer getWhiteelo() {
        return whiteelo;
    }

    @JsonProperty("whiteelo")
    public void setWhiteelo(Integer whiteelo) {
        this.whiteelo = whiteelo;
    }

    @JsonProperty("blackelo")
    public Integer getBlackelo() {
        return blackelo;
    }

    @JsonProperty("blackelo")
    public void setBlackelo(Integer blackelo) {
        this.blackelo = blackelo;
    }

    // Returns the live map rather than a copy, so any change a caller makes shows up in later
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key during deserialization.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Prints every field except userresult, and prints the extra keys through the map's own
    // toString.
    @Override
    public String toString() {
        return "Item{" +
                "pgn=" + pgn +
                ", lastModified='" + lastModified + '\'' +
                ", result='" + result + '\'' +
                ", roundId='" + roundId + '\'' +
                ", trnCode='" + trnCode + '\'' +
                ", fcGameId='" + fcGameId + '\'' +
                ", white='" + white + '\'' +
                ", black='" + black + '\'' +
                ", whiteelo=" + whiteelo +
                ", blackelo=" + blackelo +
                ", event='" + event + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
    @JsonProperty("event")
    public String getEvent() {
        return event;
    }

    @JsonProperty("event")
    public void setEvent(String event) {
        this.event = event;
    }
    @JsonProperty("userresult")
    public String getUserresult() {
        return userresult;
    }

    @JsonProperty("userresult")
    public void setUserresult(String userresult) {
        this.userresult = userresult;
    }
}
