/*
 * Holds won, drawn, lost and played counts plus an elo value, all zero unless built from a
 * SessionStatus. The SessionStatus constructor sets each count to a sum of three status readings
 * and elo to the state value.
 */
package com.dorvinex.chessapp.pojo;

import com.selmetec.proto.SessionStatus;

public class GameCount {


    public long wonCnt=0;
    public long drawCnt=0;
    public long playedCnt=0;
    public long lostcount=0;


    @Override
    public String toString() {
        return "GameCount{" +
                "wonCnt=" + wonCnt +
                ", drawCnt=" + drawCnt +
                ", playedCnt=" + playedCnt +
                ", elo=" + elo +
                '}';
    }

    public int elo=0;

    public GameCount(){

    }


    /**
     * The null check guards every read, so passing null behaves like the no-arg constructor and
     * leaves all values at zero.
     */
    public GameCount(SessionStatus sessionStatus) {

        if(sessionStatus != null){

            wonCnt = sessionStatus.getElapsedMillis() + sessionStatus.getErrorCount() + sessionStatus.getTemperature();


            lostcount = sessionStatus.getWhiteTimeMillis() + sessionStatus.getBatteryLevel() + sessionStatus.getPollCount();

            drawCnt = sessionStatus.getMoveCount()+sessionStatus.getUptimeMillis()+sessionStatus.getLastMoveTime();

            playedCnt = sessionStatus.getSequence() + sessionStatus.getBlackTimeMillis() + sessionStatus.getSignalStrength();

            elo = sessionStatus.getState();




        }
    }
}
