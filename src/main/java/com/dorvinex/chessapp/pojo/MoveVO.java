package com.dorvinex.chessapp.pojo;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

@SuppressWarnings("javadoc")
public final class MoveVO extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @Key
    private String clock;
    /**
     * The value may be {@code null}.
     */
    @Key
    private String comment;
    /**
     * The value may be {@code null}.
     */
    @JsonString
    @Key
    private Long hash;
    /**
     * The value may be {@code null}.
     */
    @Key
    private String move;

    /**
     * @return value or {@code null} for none
     */
    public String getClock() {
        return clock;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return value or {@code null} for none
     */
    public Long getHash() {
        return hash;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getMove() {
        return move;
    }

    /**
     * The setters return this so that calls can be chained.
     */
    public MoveVO setClock(String clock) {
        this.clock = clock;
        return this;
    }

    public MoveVO setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public MoveVO setHash(Long hash) {
        this.hash = hash;
        return this;
    }

    public MoveVO setMove(String move) {
        this.move = move;
        return this;
    }

    /**
     * These overrides only narrow the return type to MoveVO, so callers need no cast.
     */
    @Override
    public MoveVO set(String fieldName, Object value) {
        return (MoveVO) super.set(fieldName, value);
    }

    @Override
    public MoveVO clone() {
        return (MoveVO) super.clone();
    }

}
