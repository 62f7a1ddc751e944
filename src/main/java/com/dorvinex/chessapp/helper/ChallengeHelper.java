/*
 * Builds chess challenges between the current player and an opponent, and converts them into the
 * app's local objects. createChallenge copies both players, fills in colours and a game state, and
 * adds a clock config when there is one. It then attaches names and photos through a game-play
 * object and, for most challenge types, starts an asynchronous send. The static converters turn a
 * Challenge into a LocalChallenge. Null fields are mostly skipped, so the local defaults stay
 * where the source has no value.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.async.SendChallengeTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ChallengeHelper {
	private static final String TAG = "r";

	/**
	 * Subclasses supply this; the helper itself only builds and converts challenges.
	 */
	public abstract void handleChallengeInvitation(Challenge challenge, int i, AppCompatActivity context);

	public void cancelRandomSeek(final String callerIdentifier) {
	}

	public void createRandomChallenge(final int basetime, final int increment, final Integer minElo, final Integer maxElo, boolean usesec, final Context context) {
	}

	/**
	 * The timed flag is passed to getClockConfig as its usesec argument, so it picks seconds
	 * instead of minutes for baseTime. Color 0 makes p1 white and anything else makes p1 black.
	 */
	public Challenge createChallenge(Player p1, Player p2, AppCompatActivity activity, int color, int baseTime, int increment,
			boolean timed, boolean hasClock, boolean rated, int gameType, Integer minElo, Integer maxElo) {

		ClockConfig clock = getClockConfig(baseTime, increment, timed, hasClock);

		Challenge challenge = new Challenge();
		// The opponent's user type decides the challenge type; getChallengeTypeFromUser returns
		// null for types other than -1, 1, 2, 3 and 4.
		Integer userType = p2.getUserType();
		Integer challengeType = getChallengeTypeFromUser(userType);
		challenge.setChallengeType(challengeType);
		challenge.setChallengeSubType(0);
		challenge.setP1(p1);
		Player player = prepareP2Info(p2);
		challenge.setP2(player);

		// p1 is the caller's own object and is changed in place here. After this step both sides
		// carry the opponent's user type.
		p1.setUserType(userType);
		player.setUserType(userType);

		if (color == 0) {
			challenge.setIsWhite(1);
			challenge.setWhite(p1);
			challenge.setBlack(player);
		} else {
			challenge.setIsWhite(0);
			challenge.setBlack(p1);
			challenge.setWhite(player);
		}
		challenge.setColor(color);
		challenge.setChallengeCreateDate(Calendar.getInstance().getTimeInMillis());

		// With color 0 the game state marks it as p1's move, because p1 plays white.
		GameState gamestate = prepareGameState(color);
		if (clock != null) {
			// Both clocks start at the base time. createLocalChallenge later reads index 0 as
			// white's clock and index 1 as black's.
			List<Long> clocks = new ArrayList<Long>();
			clocks.add(clock.getBasetime());
			clocks.add(clock.getBasetime());
			gamestate.setClocks(clocks);
			gamestate.setAck(1);
			challenge.setClock(clock);
		}
		challenge.setGameState(gamestate);
		challenge.setIsWhite(color == 0 ? 1 : 0);

		// The game-play object built here is given player names, but this method returns only the
		// challenge.
		setPlayerNames(activity, challenge, createGamePlayObject(player, color, challenge));

		// challenge types 5 and 11 are not sent to the server
		if (challengeType != null && challengeType.intValue() != 5 && challengeType.intValue() != 11) {
			// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
			// queueing on the serial default. The challenge is returned without waiting for the
			// send.
			SendChallengeTask sendChallengeTask = new SendChallengeTask(challenge, activity);
			sendChallengeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		return challenge;
	}

	protected static OnlineGamePlay createGamePlayObject(Player p2, int color, Challenge challenge) {
		OnlineGamePlay onGamePlay = new OnlineGamePlay();
		onGamePlay.challenge = ChallengeHelper.createLocalChallenge(challenge);
		onGamePlay.challengeId = challenge.getChallengeId();

		// Example: an opponent with user type 2 gives mode 5 and gametype 2; a null or any other
		// type gives mode 2 and gametype 1.
		if (p2.getUserType() != null && p2.getUserType().intValue() == 2) {
			onGamePlay.mode = 5;
			onGamePlay.gametype = 2;
		} else {
			onGamePlay.mode = 2;
			onGamePlay.gametype = 1;
		}

		onGamePlay.isUserWhite = color == 0;
		return onGamePlay;
	}

	/**
	 * getIsWhite must be non-null, since it is unboxed. A value of 1 puts p1 on the white side and
	 * p2 on the black side; any other value swaps them. A missing display name falls back to the
	 * anonymous string resource, and a null player leaves that side's LocalPlayer empty.
	 */
	public static void setPlayerNames(Context context, Challenge challenge, OnlineGamePlay onlineGamePlay) {
		LocalPlayer w = new LocalPlayer();
		LocalPlayer b = new LocalPlayer();

		Player p1 = challenge.getP1();
		Player p2 = challenge.getP2();

		if (challenge.getIsWhite().intValue() == 1) {
			if (p1 != null) {
				w.displayName = p1.getDisplayName() != null ? p1.getDisplayName() : context.getString(R.string.anonymous);
				w.photoUrl = p1.getPhotoUrl();
			}
			if (p2 != null) {
				b.displayName = p2.getDisplayName() != null ? p2.getDisplayName() : context.getString(R.string.anonymous);
				b.photoUrl = p2.getPhotoUrl();
			}
		} else {
			if (p2 != null) {
				w.displayName = p2.getDisplayName() != null ? p2.getDisplayName() : context.getString(R.string.anonymous);
				w.photoUrl = p2.getPhotoUrl();
			}
			if (p1 != null) {
				b.displayName = p1.getDisplayName() != null ? p1.getDisplayName() : context.getString(R.string.anonymous);
				b.photoUrl = p1.getPhotoUrl();
			}
		}

		onlineGamePlay.white = w;
		onlineGamePlay.black = b;
	}

	/**
	 * The loaded player must be non-null. Its fields go into a new Player, so prepareP1Info can
	 * set isWithSqf without changing the loaded object's own fields. Email, registration token and
	 * status are not carried over.
	 */
	public static Player getCurrentPlayerPojo(Context context) {
		Player playerfromdb = ChessAppUtils.loadPlayer(context);
		Player currentplayer = new Player();
		currentplayer.setUserName(playerfromdb.getUserName());
		currentplayer.setDisplayName(playerfromdb.getDisplayName());
		currentplayer.setPlayerId(playerfromdb.getPlayerId());
		currentplayer.setPhotoUrl(playerfromdb.getPhotoUrl());
		currentplayer.setElo(playerfromdb.getElo());
		currentplayer.setCountry(playerfromdb.getCountry());
        currentplayer.setUserType(playerfromdb.getUserType());
		return currentplayer;
	}
	
	public static LocalPlayer createLocalPlayer(final Player player) {
		LocalPlayer p = new LocalPlayer();
		if (player != null) {
			p.playerId = player.getPlayerId();

			p.email = player.getEmail();
			p.userName = player.getUserName();
			p.photoUrl = player.getPhotoUrl();
			p.regToken = player.getRegToken();
			p.displayName = player.getDisplayName();

			// The elo and status fields change only for non-null source values, so the LocalPlayer
			// defaults otherwise stay.
			if (player.getElo() != null)
				p.elo = player.getElo();

			if (player.getStatus() != null)
				p.status = player.getStatus();

			// A missing display name is replaced by the user name.
			if (player.getDisplayName() == null) {
				p.displayName = player.getUserName();
			}

			// Country, isWithSqf and user type are copied only for a player that has an id.
			if (player.getPlayerId() != null) {
				if (player.getCountry() != null) {
					p.country = player.getCountry();
				}

				if (player.getIsWithSqf() != null) {
					p.isWithSqf = player.getIsWithSqf();
				}

				if (player.getUserType() != null) {
					p.userType = player.getUserType();
				}
			}
		}
		return p;
	}

	public static LocalChallenge createLocalChallenge(final Challenge challenge) {
		LocalChallenge localChallenge = new LocalChallenge();
		LocalGameState lgs = new LocalGameState();
		// A null challenge still yields a LocalChallenge, with an empty LocalGameState attached.
		if (challenge != null) {
			localChallenge.challengeId = challenge.getChallengeId();
			localChallenge.challengeCreateDate = challenge.getChallengeCreateDate();
			localChallenge.isWhite = challenge.getIsWhite();

			localChallenge.challengeType = challenge.getChallengeType();
			if (challenge.getChallengeSubType() != null) {
                localChallenge.challengeSubType = challenge.getChallengeSubType();
			}

			localChallenge.p1 = createLocalPlayer(challenge.getP1());
			localChallenge.p2 = createLocalPlayer(challenge.getP2());

			localChallenge.pgn = challenge.getPgn();

			if (challenge.getLastModified() != null) {
				localChallenge.lastModified = challenge.getLastModified();
			}

            if (challenge.getGameTimeConfig() != null) {
                localChallenge.gameTimeConfig = challenge.getGameTimeConfig();
            }

			// The game state is read without a null check, so any non-null challenge must carry
			// one.
			GameState gameState = challenge.getGameState();
			if (gameState.getIsMoveOfP1() != null) {
				lgs.isMoveOfP1 = gameState.getIsMoveOfP1();
			}

			if (gameState.getStatus() != null) {
                lgs.status = gameState.getStatus();
			}

			if (gameState.getSubStatus() != null) {
                lgs.subStatus = gameState.getSubStatus();
			}

			if (gameState.getResult() != null) {
                lgs.result = gameState.getResult();
			}

			if (gameState.getSubResult() != null) {
                lgs.subResult = gameState.getSubResult();
			}

			if (gameState.getClocks() != null && gameState.getClocks().size() > 0) {
                lgs.wclock = gameState.getClocks().get(0);
                lgs.bclock = gameState.getClocks().get(1);
			}

			ClockConfig clock = challenge.getClock();
			// clockConfig is set only when the clock has a base time; otherwise it keeps the
			// LocalChallenge default.
			if (clock != null && clock.getBasetime() != null) {
                localChallenge.clockConfig = createLocalClockConfig(challenge.getClock());
			}

			lgs.lm = gameState.getLm();
			lgs.fen = gameState.getFen();
		}
		localChallenge.gameState = lgs;
		return localChallenge;
	}

	/**
	 * The caller has already checked that the clock and its base time are non-null.
	 */
	private static LocalClockConfig createLocalClockConfig(final ClockConfig clock) {
		LocalClockConfig lcc = new LocalClockConfig();
		lcc.basetime = clock.getBasetime();
		lcc.increment = clock.getIncrement();

		if (clock.getClockReady() != null) {
            lcc.clockReady = clock.getClockReady();
		}

		if (clock.getClockType() != null) {
            lcc.clockType = clock.getClockType();
		}
		return lcc;
	}

	/**
	 * Example: -1 or 1 gives 2, 2 gives 5, 3 gives 10 and 4 gives 16. A null argument cannot be
	 * handled, because it is unboxed in the first comparison.
	 */
	public static Integer getChallengeTypeFromUser(final Integer userType) {
		if (userType.intValue() == 1 || userType.intValue() == -1) {
			return 2;
		} else if (userType.intValue() == 2) {
			return 5;
		} else if (userType.intValue() == 3) {
			return 10;
		} else if (userType.intValue() == 4) {
			return 16;
		}

		return null;
	}

	public static Player prepareP1Info(Context context) {
		Player P1 = getCurrentPlayerPojo(context);
		// isWithSqf is 1 only when a connection manager exists and reports a connected GATT link;
		// otherwise it is 2.
		if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
			P1.setIsWithSqf(1);
		} else {
			P1.setIsWithSqf(2);
		}
		return P1;
	}
	
	/**
	 * The fields go into a fresh Player, and the opponent is always marked with isWithSqf 2,
	 * whatever the source says.
	 */
	protected Player prepareP2Info(Player p2) {
		Player p2obj = new Player();
		p2obj.setDisplayName(p2.getDisplayName());
		p2obj.setUserName(p2.getUserName());
		p2obj.setPlayerId(p2.getPlayerId());
		p2obj.setPhotoUrl(p2.getPhotoUrl());
		p2obj.setCountry(p2.getCountry());
		p2obj.setIsWithSqf(2);
		p2obj.setElo(p2.getElo());
        p2obj.setUserType(p2.getUserType());
		return p2obj;
	}

	/**
	 * Status starts at 0. With color 0 it is p1's move (isMoveOfP1 1); with any other colour it is
	 * the opponent's move (0).
	 */
	public static GameState prepareGameState(int color) {
		GameState gameState = new GameState();
		gameState.setStatus(0);
		if (color == 0) {
			gameState.setIsMoveOfP1(1);
		} else {
			gameState.setIsMoveOfP1(0);
		}
		return gameState;
	}

	public static ClockConfig getClockConfig(int basetime, int increment, boolean usesec, boolean hasclock) {
		int min = 60 * 1000; //milliseconds per min
		int sec = 1 * 1000;
		// usesec picks seconds; otherwise the base time is taken as minutes. Example: basetime 5
		// with usesec false gives 5 × 60000 = 300000 ms.
		int multiplier = (usesec) ? sec : min;
		if (hasclock) {
			ClockConfig clock = new ClockConfig();
			clock.setBasetime((long) (basetime * multiplier));
			// The increment is always counted in seconds, whatever usesec says. Example: increment
			// 3 gives 3000 ms.
			clock.setIncrement((long) (increment * 1000));
			// A clock type of 1 marks a seconds-based base time and 0 a minutes-based one.
			clock.setClockType(((usesec) ? 1 : 0));
			clock.setClockReady(1);
			return clock;
		}
		// Without a clock the result is null, and createChallenge then leaves the clocks and the
		// clock config unset.
		return null;
	}
}
