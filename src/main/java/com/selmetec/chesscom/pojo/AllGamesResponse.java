package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply envelope of the games API: a status and, on success, the AllGamesData it carries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllGamesResponse {

    @JsonProperty("status")
    private String status;
    @JsonProperty("data")
    private AllGamesData data;

    public String getStatus() {
        return status;
    }

    public AllGamesData getData() {
        return data;
    }
}
