package com.dorvinex.chessapp.pojo.live;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The PGN text of a live game, sent by the live games endpoint as {"value": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pgn {

    @JsonProperty("value")
    private String value;

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }
}
