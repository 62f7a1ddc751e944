/*
 * Jackson maps the JSON object's items array onto a list of Item and ignores any other property.
 * An absent items key keeps the empty list, while an explicit null sets items to null.
 */
package com.dorvinex.chessapp.pojo.live;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The live games endpoint's collection response: its items are the games.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveGame {

    @JsonProperty("items")
    private List<Item> items = new ArrayList<>();

    @JsonProperty("items")
    public List<Item> getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(List<Item> items) {
        this.items = items;
    }
}
