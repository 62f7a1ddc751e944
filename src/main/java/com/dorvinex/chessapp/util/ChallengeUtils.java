/*
 * Moves challenge records between the Firebase Realtime Database, the Local* storage objects and
 * the game screen. updateChallengeStatus reads one challenge once and, unless its stored status is
 * 1, writes the requested status to the challenge and to both players' active entries, then runs a
 * ChallengeSubmitTask. The converters copy fields between the Local* pojos and the chessmoves
 * model types. startOnlineGame turns a challenge into an OnlineGamePlay and opens
 * GameStartFragment. The createChallenge override gives each new challenge a pushed key and sends
 * it through ChallengeManager2.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorvinex.chessapp.async.ChallengeSubmitTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.challenge.SubmitCallback;
import com.selmetec.chess.R;
import com.selmetec.online.OnlinePlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChallengeUtils extends ChallengeHelper {
    public static final String TAG = "l";

    /**
     * The passed challenge supplies only its id and p2's sqf flag; every other value comes from
     * the database snapshot. Requested status 1 accepts with one multi-path update. Statuses 9 and
     * 12 both store 9, and any other value stores 11.
     */
    public static void updateChallengeStatus(Challenge challenge, int status, final AppCompatActivity activity) {
        String ssm = "check challenge status = "+status+"challenge id = "+challenge.getChallengeId();
        ChessAppUtils.sendBleMessage(ssm);
        // A null p2 flag becomes 0. The copy into the final sqfx lets the anonymous listener
        // capture it.
        int sqf = 0;
        if (challenge.getP2().getIsWithSqf() != null) {
            sqf = challenge.getP2().getIsWithSqf();
        }
        final int sqfx = sqf;
        com.google.firebase.database.DatabaseReference ref = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        ref.child(AppConstants.challengesPath).child(challenge.getChallengeId()).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            // A cancelled read is ignored, so nothing is written and no task runs.
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                // A null value means no challenge exists at that id, and the call ends silently.
                if (dataSnapshot.getValue() != null) {
                     // This local shadows the parameter, so everything below works on the stored
                     // copy.
                     Challenge challenge = dataSnapshot.getValue(Challenge.class);
                     GameState gameState = challenge.getGameState();
                    int gameStatus = gameState.getStatus();
                    ClockConfig clockConfig = null;
                    if (challenge.getClock() != null) {
                         // The ClockConfig returned here is what gets written to the three clock
                         // paths further down.
                         clockConfig = challenge.getClock().setClockReady(1);

                    }

                    // This puts the caller's sqf value onto the stored copy that is later handed
                    // to ChallengeSubmitTask.
                    challenge.getP2().setIsWithSqf(sqfx);

                    challenge.getChallengeSubType();

                    // A stored status of 1 blocks every write and the submit task; only the log
                    // line runs.
                    if (gameStatus != 1) {
                        if (status == 1) {

                            // Keys are absolute paths from the root, so one updateChildren call
                            // writes the challenge and both players' active copies together. For
                            // example, "/" + challengesPath + "/" + id + "/gameState/status" maps
                            // to 2.
                            Map<String, Object> childUpdates = new HashMap<>();
                            StringBuilder sb = new StringBuilder();

                            sb.append("/").append(AppConstants.challengesPath).append("/")
                                    .append(challenge.getChallengeId()).append("/").append("gameState")
                                    .append("/").append("status");
                            childUpdates.put(sb.toString(), 2);

                            // The builder is reused, so it is cleared before each new path is
                            // built.
                            sb.delete(0, sb.length());
                            sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP1().getPlayerId())
                                    .append("/").append("active").append("/").append(challenge.getChallengeId())
                                    .append("/").append("p2").append("/").append("isWithSqf");
                            // Both players' active copies store sqfx under p2, matching where the
                            // value was read from.
                            childUpdates.put(sb.toString(), sqfx);

                            sb.delete(0, sb.length());
                            sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP2().getPlayerId())
                                    .append("/").append("active").append("/").append(challenge.getChallengeId())
                                    .append("/").append("p2").append("/").append("isWithSqf");
                            childUpdates.put(sb.toString(), sqfx);

                            sb.delete(0, sb.length());
                            sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP1().getPlayerId())
                                    .append("/").append("active").append("/").append(challenge.getChallengeId())
                                    .append("/").append("gameState")
                                    .append("/").append("status");
                            // Accepted status 2 is mirrored into both players' active entries so
                            // all three copies agree.
                            childUpdates.put(sb.toString(), 2);

                            sb.delete(0, sb.length());
                            sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP2().getPlayerId())
                                    .append("/").append("active").append("/").append(challenge.getChallengeId())
                                    .append("/").append("gameState")
                                    .append("/").append("status");
                            childUpdates.put(sb.toString(), 2);

                            sb.delete(0, sb.length());

                            // Clock paths are written only when the stored challenge had a clock.
                            if (clockConfig != null) {
                                // update p1 active challenge
                                sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP1().getPlayerId())
                                        .append("/").append("active").append("/").append(challenge.getChallengeId())
                                        .append("/").append("clock");
                                childUpdates.put(sb.toString(), clockConfig);

                                sb.delete(0, sb.length());

                                // update p2 active challenge
                                sb.append("/").append(AppConstants.playersPath).append("/").append(challenge.getP2().getPlayerId())
                                        .append("/").append("active").append("/").append(challenge.getChallengeId())
                                        .append("/").append("clock");
                                childUpdates.put(sb.toString(), clockConfig);

                                sb.delete(0, sb.length());

                                // update challenge
                                sb.append("/").append(AppConstants.challengesPath).append("/").append(challenge.getChallengeId())
                                        .append("/").append("clock");
                                childUpdates.put(sb.toString(), clockConfig);

                                sb.delete(0, sb.length());
                            }

                            sb.append("/").append(AppConstants.challengesPath).append("/")
                                    .append(challenge.getChallengeId()).append("/").append("gameState")
                                    .append("/").append("clocks");
                            String s = sb.toString();

                            // Only the first two stored clock values are written back. When clocks
                            // is null, the key is left out of the update.
                            ArrayList<Long> longClocks = new ArrayList<>();
                            if (gameState.getClocks() != null) {
                                longClocks.add(gameState.getClocks().get(0));
                                longClocks.add(gameState.getClocks().get(1));
                                childUpdates.put(s, longClocks);
                            }
                            sb.delete(0, sb.length());

                            // Failures are logged under err_challenge_accept. Success is not
                            // observed, and nothing is retried.
                            ref.updateChildren(childUpdates).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    ChessAppUtils.logDisappointment(activity, "err_challenge_accept", e.getMessage());
                                }
                            });
                        } else if (status == 9 || status == 12) {
                            // Only the challenge's own status is set here; the players' active
                            // entries are not touched.
                            ref.child(AppConstants.challengesPath).child(challenge.getChallengeId()).child("gameState").child("status").setValue(9)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            ChessAppUtils.logDisappointment(activity, "err_challenge_delete", e.getMessage());
                                        }
                                    });
                        } else {
                            // Any other requested status stores 11, with no failure listener.
                            ref.child(AppConstants.challengesPath).child(challenge.getChallengeId()).child("gameState").child("status").setValue(11);
                        }

                        // The task gets the requested status and the stored challenge. It starts
                        // as soon as the write is issued, without waiting for the write to finish,
                        // and its callbacks do nothing.
                        new ChallengeSubmitTask(challenge, status, activity, new ChallengeSubmitTask.ChallengeCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // This logs the stored status whether or not anything was written.
                    Log.d(TAG, "challenge status, ondatachange " + gameStatus);
                }
            }
        });
    }

    /**
     * Copies a LocalChallenge into a new Challenge. localChallenge.gameState must be non-null
     * because its fields are read directly. Unlike toLocalGameState, lp is not copied here.
     */
    public static Challenge toChallenge(LocalChallenge localChallenge) {
        Challenge challenge = new Challenge();
        challenge.setChallengeId(localChallenge.challengeId);
        challenge.setChallengeCreateDate(localChallenge.challengeCreateDate);
        challenge.setIsWhite(localChallenge.isWhite);
        challenge.setChallengeType(localChallenge.challengeType);
        // An isWhite of 1 makes p1 white; any other value makes p2 white. For example, isWhite 0
        // gives white = p2 and black = p1. Each toPlayer call builds a separate Player, so white
        // and p1 are different objects with equal fields.
        if (localChallenge.isWhite == 1) {
            challenge.setWhite(toPlayer(localChallenge.p1));
            challenge.setBlack(toPlayer(localChallenge.p2));
        }  else {
            challenge.setWhite(toPlayer(localChallenge.p2));
            challenge.setBlack(toPlayer(localChallenge.p1));
        }
        challenge.setP1(toPlayer(localChallenge.p1));
        challenge.setP2(toPlayer(localChallenge.p2));
        challenge.setPgn(localChallenge.pgn);
        challenge.setLastModified(localChallenge.lastModified);
        challenge.setChallengeSubType(localChallenge.challengeSubType);
        // Gamestate
        LocalGameState gs = localChallenge.gameState;
        GameState gameState = new GameState();
        gameState.setIsMoveOfP1(gs.isMoveOfP1);
        gameState.setStatus(gs.status);
        gameState.setSubStatus(gs.subStatus);
        gameState.setResult(gs.result);
        gameState.setSubResult(gs.subResult);
        gameState.setLm(gs.lm);
        gameState.setFen(gs.fen);
        challenge.setGameState(gameState);
        return challenge;
    }

    /**
     * A null gs yields a default LocalGameState. Null boxed fields are skipped so the local
     * defaults stay, while fen and lm are copied even when null.
     */
    public static LocalGameState toLocalGameState(GameState gs) {
        LocalGameState lgs = new LocalGameState();
        if (gs == null) {
            return lgs;
        }
        if (gs.getStatus() != null) {lgs.status = gs.getStatus();}
        if (gs.getSubStatus() != null) {lgs.subStatus = gs.getSubStatus();}
        if (gs.getResult() != null) {lgs.result = gs.getResult();}
        if (gs.getSubResult() != null) {lgs.subResult = gs.getSubResult();}
        if (gs.getIsMoveOfP1() != null) {lgs.isMoveOfP1 = gs.getIsMoveOfP1();}
        lgs.fen = gs.getFen();
        lgs.lm = gs.getLm();

        if (gs.getLp() != null) {
            lgs.lp = gs.getLp();
        }
        return lgs;
    }

    /**
     * A null lp gives an empty Player rather than null, so toChallenge always has an object to
     * set.
     */
    public static Player toPlayer(LocalPlayer lp) {
        Player p = new Player();
        if (lp != null) {
            p.setPlayerId(lp.playerId);
            p.setEmail(lp.email);
            p.setUserName(lp.userName);
            p.setPhotoUrl(lp.photoUrl);
            p.setRegToken(lp.regToken);
            p.setDisplayName(lp.displayName);
            p.setUserType(lp.userType);
            p.setCountry(lp.country);
            p.setElo(lp.elo);
        }
        return p;
    }


    /**
     * Copies a subset of fields, leaving out email and regToken. Unlike toPlayer, it needs a
     * non-null argument.
     */
    public static Player toBasicPlayer(LocalPlayer localPlayer) {
        Player player = new Player();
        player.setPlayerId(localPlayer.playerId);
        player.setDisplayName(localPlayer.displayName);
        player.setElo(localPlayer.elo);
        player.setCountry(localPlayer.country);
        player.setPhotoUrl(localPlayer.photoUrl);
        player.setUserName(localPlayer.userName);
        player.setUserType(localPlayer.userType);
        return player;
    }

    /**
     * Returns false when the player matches neither side. For example, with isWhite 0 and the
     * player as p2, isP1White is false and the result is true.
     */
    public static boolean isWhitePlayer(Challenge challenge, Player currentPlayer) {

       boolean isPlayer1 = currentPlayer.getPlayerId().equals(challenge.getP1().getPlayerId());
       boolean isPlayer2 = currentPlayer.getPlayerId().equals(challenge.getP2().getPlayerId());

        Boolean isP1White = (challenge.getIsWhite() == 1);

        // current player is P1 and P1 is White,
        // or current player is P2 and P1 is Black

       boolean isWhitePlayer = ((isPlayer1 && isP1White) || (isPlayer2 && !isP1White));
       return isWhitePlayer;
    }

    /**
     * A p1 without an id counts the current player as p1.
     */
    private static boolean isPlayerP1(Challenge challenge, Player currentPlayer) {
        Player player1 = challenge.getP1();
        if (player1.getPlayerId() != null) {
            return player1.getPlayerId().equals(currentPlayer.getPlayerId());
        } else {
            return true;
        }
    }

    public static void startOnlineGame(Challenge challenge, Player currentPlayer,
                                       final AppCompatActivity activity) {

        OnlineGamePlay onlineGamePlay = new OnlineGamePlay();
        onlineGamePlay.challengeId = challenge.getChallengeId();

        // A null type is checked before any comparison with an int. Null and unlisted types fall
        // back to mode 2 with game type 1; types 12 and 15 share game type 8.
        if (challenge.getChallengeType() != null && challenge.getChallengeType() == 5) {
            onlineGamePlay.mode = 5;
            onlineGamePlay.gametype = 2;
        } else if (challenge.getChallengeType() == null) {
            onlineGamePlay.mode = 2;
            onlineGamePlay.gametype = 1;
        } else if (challenge.getChallengeType() == 10) {
            onlineGamePlay.mode = 10;
            onlineGamePlay.gametype = 5;
        } else if (challenge.getChallengeType() == 11) {
            onlineGamePlay.mode = 11;
            onlineGamePlay.gametype = 6;
        } else if (challenge.getChallengeType() == 12) {
            onlineGamePlay.mode = 12;
            onlineGamePlay.gametype = 8;
        } else if (challenge.getChallengeType() == 15) {
            onlineGamePlay.mode = 15;
            onlineGamePlay.gametype = 8;
        } else if (challenge.getChallengeType() == 14) {
            onlineGamePlay.mode = 14;
            onlineGamePlay.gametype = 1;
        } else if (challenge.getChallengeType() == 16) {
            onlineGamePlay.mode = 16;
            onlineGamePlay.gametype = 10;
        } else {
            onlineGamePlay.mode = 2;
            onlineGamePlay.gametype = 1;
        }

        // With no subtype, the OnlineGamePlay default stays.
        if (challenge.getChallengeSubType() != null) {
            onlineGamePlay.challengesubtype = challenge.getChallengeSubType();
        }

        onlineGamePlay.isUserWhite = isWhitePlayer(challenge, currentPlayer);
        onlineGamePlay.isUserP1 = isPlayerP1(challenge, currentPlayer);
        // 1 = playing on a connected board, 2 = without one
        if (onlineGamePlay.isUserP1) {
            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isConnected()) {
                challenge.getP1().setIsWithSqf(1);
            } else {
                challenge.getP1().setIsWithSqf(2);
            }
        } else {
            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isConnected()) {
                challenge.getP2().setIsWithSqf(1);
            } else {
                challenge.getP2().setIsWithSqf(2);
            }
        }

        LocalChallenge localChallenge = createLocalChallenge(challenge);
        // White and black follow isWhite the same way as in toChallenge.
        if (challenge.getIsWhite() == 1) {
            onlineGamePlay.white = createLocalPlayer(challenge.getP1());
            onlineGamePlay.black = createLocalPlayer(challenge.getP2());
        } else {
            onlineGamePlay.black  = createLocalPlayer(challenge.getP1());
            onlineGamePlay.white = createLocalPlayer(challenge.getP2());
        }

        onlineGamePlay.challenge = localChallenge;
        // A null activity skips navigation. The transaction goes on the "HomeScreen" back stack,
        // and commitAllowingStateLoss lets it commit even after the activity state is saved.
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().addToBackStack("HomeScreen").replace(R.id.content_main, GameStartFragment
                    .newInstance(onlineGamePlay, 0)).commitAllowingStateLoss();
        }
    }

    /**
     * push().getKey() makes a unique key on the client without writing anything. The id is set
     * before sending, so the caller's object carries it. The context is not used, and the
     * callbacks do nothing.
     */
    public static void createOnlineChallenge(Challenge challenge, Context context) {
        String newChallengeId = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child(AppConstants.challengesPath).push().getKey();
        challenge.setChallengeId(newChallengeId);

        Player p2 = challenge.getP2();
        Player p1 = challenge.getP1();
        ChallengeManager2.getInstance().sendChallenge(new SubmitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        }, p1.getPlayerId(), p2.getPlayerId(), challenge);

    }

    /**
     * The loaded player must be non-null. The status goes to OnlinePlayerManager first and is then
     * logged as an "Onlineusers" event.
     */
    public static void updateOnlineStatus(Context context, int status) {
        String playerIdKey = "usergamestat";
        ChessAppUtils.getStringPreference(playerIdKey, context);
        Player player = ChessAppUtils.loadPlayer(context);

        OnlinePlayerManager.getInstance().setPlayerStatus(player.getPlayerId(), status);

        HashMap<String, Object> onlineParams = new HashMap<>();
        onlineParams.put("playerid", player.getPlayerId());
        onlineParams.put("status", status);
        ChessAppUtils.logEventWithParams(context, "Onlineusers", onlineParams);
    }

    @Override
    public Challenge createChallenge(Player ux, Player uy, AppCompatActivity activity, int challengeType, int gameType, int level, boolean isSelmetec, boolean isRated, boolean isNoClock, int clockType, Integer clockMinutes, Integer incrementSeconds) {
        // The base class builds the challenge, which is then given an id and sent; the returned
        // object holds that id.
        Challenge challenge =  super.createChallenge(ux, uy, activity, challengeType, gameType, level, isSelmetec, isRated, isNoClock, clockType, clockMinutes, incrementSeconds);
        createOnlineChallenge(challenge, activity);
        return challenge;
    }

    @Override
    public void handleChallengeInvitation(Challenge challenge, int challengestatus, AppCompatActivity activity) {
            // Invitation responses go straight to updateChallengeStatus with the same status code.
            updateChallengeStatus(challenge, challengestatus, activity);
    }
}
