/*
 * Holds a response made of a list of game records and a total count, which Jackson binds to the
 * keys games and total_games_count. Keys the class does not declare go into a map through
 * setAdditionalProperty and are written back out as top-level keys through
 * getAdditionalProperties, so a read-then-write keeps them. Properties that are null are left out
 * when serialized.
 */
package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "games",
        "total_games_count"
})
public class AllGamesData {



    @JsonProperty("games")
    private List<GameData> games = null;

    // Stored as received; nothing here compares it with the size of games.
    @JsonProperty("total_games_count")
    private Integer totalGamesCount;
    // @JsonIgnore stops the map from being written as a property of its own; its entries reach the
    // output only through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();




    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("games")
    public List<GameData> getGames() {
        return games;
    }

    @JsonProperty("total_games_count")
    public Integer getTotalGamesCount() {
        return totalGamesCount;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("games")
    public void setGames(List<GameData> games) {
        this.games = games;
    }

    @JsonProperty("total_games_count")
    public void setTotalGamesCount(Integer totalGamesCount) {
        this.totalGamesCount = totalGamesCount;
    }

    @Override
    public String toString() {
        return "AllGamesData{" +
                "games=" + games +
                ", totalGamesCount=" + totalGamesCount +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
