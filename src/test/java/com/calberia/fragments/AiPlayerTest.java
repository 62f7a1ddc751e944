/*
 * Checks AiPlayer's reply to a user move. After the user drops a disc in column 3, the AI must
 * report a column through GameCallback.onMove within 30 seconds, and both discs must be in
 * ai.board. waitForTurn sleeps 5 ms per call until the answer is counted, then throws
 * InterruptedException.
 */
package com.calberia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AiPlayerTest {

    @Test
    public void aiAnswersTheUsersMoveWithALegalColumn() throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        // One-element array so the anonymous callback can write the AI's column; -1 means no
        // answer yet.
        final int[] column = {-1};
        AiPlayer ai = new AiPlayer(new GameCallback() {
            @Override
            public void onMove(int move) {
                column[0] = move;
                answered.countDown();
            }

            @Override
            public void waitForTurn() throws InterruptedException {
                if (answered.getCount() == 0) {
                    throw new InterruptedException();
                }
                Thread.sleep(5);
            }

            @Override
            public void onGameEnd(int endState) {
            }
        }, 1, 0);
        assertEquals(1, ai.makeMove(3));
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        assertTrue(column[0] >= 0 && column[0] < 8);
        assertEquals(1, ai.board[3][0]);
        // The board is indexed [column][row]: if the AI also chose column 3, its disc (-1) sits in
        // row 1 above the user's disc, otherwise in row 0.
        assertEquals(-1, ai.board[column[0]][column[0] == 3 ? 1 : 0]);
    }
}
