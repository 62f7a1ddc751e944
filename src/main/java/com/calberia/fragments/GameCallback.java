/*
 * Callbacks the computer's search thread uses to report its moves, await the human's turn, and
 * report the game result.
 */
package com.calberia.fragments;

interface GameCallback
{
    public void onMove(int move) throws InterruptedException;
    public void waitForTurn() throws InterruptedException;
    public void onGameEnd(int endState) throws InterruptedException;
}
