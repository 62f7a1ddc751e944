/*
 * Jackson binds the live state of a game into this class: the move list, each side's clock and
 * increment, draw offers, and the result. The status and winner are stored as plain strings, so
 * any value in the payload is kept even when it is not one of the nested enum constants.
 */
package com.selmetec.lichess.board.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selmetec.lichess.ResponseVO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameState extends ResponseVO {
	String moves;
	/**
	 * The long clock fields and int increments take whatever numbers the payload holds, with no
	 * unit conversion here.
	 */
	long wtime;
	long btime;
	int winc;
	int binc;
	/**
	 * Primitive draw flags default to false when the key is absent.
	 */
	boolean wdraw;
	boolean bdraw;
	String status;
	String winner;
	
	public int getBinc() {
		return binc;
	}
	
	public long getBtime() {
		return btime;
	}
	
	public String getMoves() {
		return moves;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getWinc() {
		return winc;
	}
	
	public String getWinner() {
		return winner;
	}
	
	public long getWtime() {
		return wtime;
	}
	
	public boolean isBdraw() {
		return bdraw;
	}
	
	public boolean isWdraw() {
		return wdraw;
	}
	
	public void setBdraw(boolean bdraw) {
		this.bdraw = bdraw;
	}

	public void setBinc(int binc) {
		this.binc = binc;
	}

	public void setBtime(long btime) {
		this.btime = btime;
	}

	public void setMoves(String moves) {
		this.moves = moves;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWdraw(boolean wdraw) {
		this.wdraw = wdraw;
	}

	public void setWinc(int winc) {
		this.winc = winc;
	}
	
	public void setWinner(String winner) {
		this.winner = winner;
	}
	
	public void setWtime(long wtime) {
		this.wtime = wtime;
	}

	@Override
	public String toString() {
		return "GameState [moves=" + moves + ", wtime=" + wtime + ", btime=" + btime + ", winc=" + winc + ", binc="
				+ binc + ", wdraw=" + wdraw + ", bdraw=" + bdraw + ", status=" + status + ", winner=" + winner + "]";
	}
	
	
	public enum Winner {
		white,
		black;
	}
	
	/**
	 * Constant names match the status words exactly, so valueOf on an exact string resolves
	 * directly. Any other spelling or case throws IllegalArgumentException.
	 */
	public enum GameStatus {
		created,
		started,
		aborted,
		mate,
		resign,
		stalemate,
		timeout,
		draw,
		outoftime,
		cheat,
		noStart,
		variantEnd
	}
}
