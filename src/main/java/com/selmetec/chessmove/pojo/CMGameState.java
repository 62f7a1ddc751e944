/*
 * Holds one game's state as a mutable bean. ChessMovesApi.voidGame sends it as a JSON body, and
 * CMChallenge nests it as its gameState. It has twelve boxed fields with getters and setters, so
 * any field may be null and is then left out of Gson's output. The JSON keys are the field names
 * exactly, including short ones such as lm and lp.
 */
package com.selmetec.chessmove.pojo;

public class CMGameState {
    private Integer ack;
    private Integer drawOfferedBy;
    private String fen;
    /**
     * isMoveOfP1 is an Integer, so it is sent as a number rather than a JSON boolean.
     */
    private Integer isMoveOfP1;
    private String lm;
    private Integer lp;
    /**
     * The two time-left values are Long, while every other numeric field in this class is Integer.
     */
    private Long p1MoveTimeLeft;
    private Long p2MoveTimeLeft;


    public Integer getAck() {
        return ack;
    }

    public Integer getDrawOfferedBy() {
        return drawOfferedBy;
    }

    public String getFen() {
        return fen;
    }

    public Integer getIsMoveOfP1() {
        return isMoveOfP1;
    }

    /**
     * This getter is written on one line but works the same as the others.
     */
    public String getLm() {return lm;}

    public Integer getLp() {
        return lp;
    }

    public Long getP1MoveTimeLeft() {
        return p1MoveTimeLeft;
    }

    public Long getP2MoveTimeLeft() {
        return p2MoveTimeLeft;
    }

    public Integer getResult() {
        return result;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getSubResult() {
        return subResult;
    }

    public Integer getSubStatus() {
        return subStatus;
    }

    public void setAck(Integer ack) {
        this.ack = ack;
    }

    public void setDrawOfferedBy(Integer drawOfferedBy) {
        this.drawOfferedBy = drawOfferedBy;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setIsMoveOfP1(Integer isMoveOfP1) {
        this.isMoveOfP1 = isMoveOfP1;
    }

    public void setLm(String lm) {
        this.lm = lm;
    }

    public void setLp(Integer lp) {
        this.lp = lp;
    }

    public void setP1MoveTimeLeft(Long p1MoveTimeLeft) {
        this.p1MoveTimeLeft = p1MoveTimeLeft;
    }

    public void setP2MoveTimeLeft(Long p2MoveTimeLeft) {
        this.p2MoveTimeLeft = p2MoveTimeLeft;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubResult(Integer subResult) {
        this.subResult = subResult;
    }

    public void setSubStatus(Integer subStatus) {
        this.subStatus = subStatus;
    }

    /**
     * These four fields are declared after the accessors and are still serialized by Gson and
     * printed by toString.
     */
    private Integer result;
    private Integer status;
    private Integer subResult;
    private Integer subStatus;

    /**
     * Only fen and lm, the two String fields, are quoted in the output.
     */
    @Override
    public String toString() {
        return "CMGameState{" +
                "ack=" + ack +
                ", drawOfferedBy=" + drawOfferedBy +
                ", fen='" + fen + '\'' +
                ", isMoveOfP1=" + isMoveOfP1 +
                ", lm='" + lm + '\'' +
                ", lp=" + lp +
                ", p1MoveTimeLeft=" + p1MoveTimeLeft +
                ", p2MoveTimeLeft=" + p2MoveTimeLeft +
                ", result=" + result +
                ", status=" + status +
                ", subResult=" + subResult +
                ", subStatus=" + subStatus +
                '}';
    }
}
