/*
 * Jackson maps the JSON reply onto these fields by the names in @JsonProperty; the seek id is
 * reached through getData().getGameSeek().getId().
 */
package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the games API to a posted seek: a status and the created seek.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChallengeResponse {

    @JsonProperty("status")
    private String status;
    @JsonProperty("data")
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * As in the outer class, unknown fields are skipped; any level may be null when its key is
     * missing from the reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("game_seek")
        private GameSeek gameSeek;

        public GameSeek getGameSeek() {
            return gameSeek;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GameSeek {
        @JsonProperty("id")
        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
