package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply envelope of the games API: a status and, on success, the GameData it carries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameDataResponse {

    @JsonProperty("status")
    private String status;
    @JsonProperty("data")
    private GameData data;

    public String getStatus() {
        return status;
    }

    public GameData getData() {
        return data;
    }
}
