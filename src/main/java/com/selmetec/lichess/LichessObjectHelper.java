/*
 * Builds the app's Challenge, GameState, ClockConfig and User objects from Lichess board,
 * challenge and profile data. Both challenge builders go through the same private helpers.
 * getPlayer maps each Lichess player. One clock helper copies a live board state's black time
 * as-is, and the other scales a challenge's time control by 1000. getGameState replays the
 * space-separated move string through the chess engine to get a FEN, the last move and a ply
 * index. getUserFromRoot reads an account JSON tree into a User with stats and an online status.
 * Every method is static, and only constants are shared between calls.
 */
package com.selmetec.lichess;

import galtetix.game.Game;
import galtetix.position.Position;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorvinex.chessapp.pojo.PlayerStatus;
import com.dorvinex.chessapp.pojo.Stat;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.board.models.GameState;
import com.selmetec.lichess.challenge.models.ChallengeRequest;
import com.selmetec.lichess.challenge.models.TimeControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts Lichess game, challenge and profile models into the app's Challenge, Player and User
 * objects. Numeric codes used here: challenge type 16 when a BOT title is involved, otherwise 10;
 * user type 4 for Game bot, otherwise 3.
 */
public class  LichessObjectHelper {
    private static final String BOT_TYPE = "BOT";
    private static final String TAG = "LichessObjectHelper";
    /**
     * The caller's localPlayer is changed in place. Its Elo is overwritten with the rating of the
     * side it plays, and the same object becomes both P1/white or P2/black. The opponent is mapped
     * twice, so its P slot and colour slot hold separate Player objects.
     */
    public static Challenge getChallengeFromFullgame(FullGame fullGame,String playerId,Player localPlayer){
        Challenge challenge = new Challenge();
        challenge.setChallengeId(fullGame.getId());
        challenge.setChallengeCreateDate(System.currentTimeMillis());
        // isWhite is 1 for either side; the side actually played is recorded by setColor below (1
        // when local is white, 0 otherwise).
        challenge.setIsWhite(1);
        // Only white's id is compared, so any playerId that is not white's, including one matching
        // neither player, takes the black branch. playerId must be non-null.
        if(playerId.equals(fullGame.getWhite().getId())){
            //PlayerId is white in this game
            challenge.setP2(getPlayer(fullGame.getBlack()));
            localPlayer.setElo(fullGame.getWhite().getRating());
            challenge.setP1(localPlayer);
            challenge.setColor(1);
            challenge.setBlack(getPlayer(fullGame.getBlack()));
            challenge.setWhite(localPlayer);
        }else{
            localPlayer.setElo(fullGame.getBlack().getRating());
            challenge.setP2(localPlayer);
            challenge.setP1(getPlayer(fullGame.getWhite()));
            challenge.setColor(0);
            challenge.setBlack(localPlayer);
            challenge.setWhite(getPlayer(fullGame.getWhite()));

        }
        challenge.setClock(getClockConfig(fullGame.getState()));
        // Type 10 when neither side has a title, 16 when either title is BOT, and 10 for any other
        // title.
        if(fullGame.getBlack().getTitle() == null && fullGame.getWhite().getTitle() == null){
            challenge.setChallengeType(10);
        }else if(BOT_TYPE.equals(fullGame.getBlack().getTitle()) || BOT_TYPE.equals(fullGame.getWhite().getTitle())){
            challenge.setChallengeType(16);
        }else{
            challenge.setChallengeType(10);
        }
        // The move flag is always 1 and the status always 2, whichever side the local player has.
        challenge.setGameState(getGameState(fullGame.getState(),1,2));
        return challenge;
    }
    /**
     * The challenger always becomes black and P1, and the destination user becomes white and P2,
     * whatever colour was requested. The colour code records the request: random 2, white 0, black
     * 1. Any other string leaves the colour unset.
     */
    public static Challenge getChallengeFromLichess(com.selmetec.lichess.challenge.models.Challenge lichessChallenge, String userId,String playerId) {
        Challenge chessmoveChallenge = new Challenge();
        chessmoveChallenge.setChallengeId(lichessChallenge.getId());
        chessmoveChallenge.setChallengeCreateDate(System.currentTimeMillis());
        if (lichessChallenge.getChallenger() != null) {
            chessmoveChallenge.setBlack(getPlayer(lichessChallenge.getChallenger()));
        }
        if (lichessChallenge.getDestUser() != null) {
            chessmoveChallenge.setWhite(getPlayer(lichessChallenge.getDestUser()));
        }

        chessmoveChallenge.setIsWhite(0);
        // getColor() must be non-null, and it is compared with the enum constant names.
        if (lichessChallenge.getColor().equals(ChallengeRequest.Color.random.name())) {
            chessmoveChallenge.setColor(2);
        } else if (lichessChallenge.getColor().equals(ChallengeRequest.Color.white.name())) {
            chessmoveChallenge.setColor(0);
        } else if (lichessChallenge.getColor().equals(ChallengeRequest.Color.black.name())) {
            chessmoveChallenge.setColor(1);
        }
        int isp1 = 0;
        // userId is compared with the challenger's Lichess id. Only the matching side's Player
        // gets the app's playerId; the other side keeps its Lichess id.
        if (lichessChallenge.getChallenger().getId().equals(userId)){
            if (lichessChallenge.getChallenger() != null) {
                chessmoveChallenge.setP1(getPlayer(lichessChallenge.getChallenger()));
            }
            if (lichessChallenge.getDestUser() != null) {
                chessmoveChallenge.setP2(getPlayer(lichessChallenge.getDestUser()));
            }
            // P1 here is a separate object from black, so black still carries the Lichess id after
            // this.
            chessmoveChallenge.getP1().setPlayerId(playerId);
            isp1 = 1;
        }else{
            if (lichessChallenge.getChallenger() != null) {
                chessmoveChallenge.setP1(getPlayer(lichessChallenge.getChallenger()));
            }
            if (lichessChallenge.getDestUser() != null) {
                chessmoveChallenge.setP2(getPlayer(lichessChallenge.getDestUser()));
            }
            chessmoveChallenge.getP2().setPlayerId(playerId);
            isp1 = 0;
        }
        // Both players' titles are read below, so destUser and challenger must be present for the
        // type check.
        chessmoveChallenge.setClock(getClockConfigFromTimeControl(lichessChallenge.getTimeControl()));
        // A BOT title on either the challenger or the destination user gives 16.
        if(BOT_TYPE.equals(lichessChallenge.getDestUser().getTitle()) || BOT_TYPE.equals(lichessChallenge.getChallenger().getTitle())){
            chessmoveChallenge.setChallengeType(16);
        }else{
            chessmoveChallenge.setChallengeType(10);
        }
        // With a null state, getGameState sets only the status (0 here). No FEN, last move, clocks
        // or move flag are filled.
        chessmoveChallenge.setGameState(getGameState(null,isp1,0));
        return chessmoveChallenge;
    }

    //Return null if no clock config found
    public static ClockConfig getClockConfig(GameState state) {
        // Only black's time and increment are read, with no unit change; white's values are
        // ignored. For example, btime 180000 and binc 2000 give basetime 180000 and increment
        // 2000.
        if(state == null || state.getBtime() <= 0)
            return null;
        ClockConfig config = new ClockConfig();
        config.setBasetime(state.getBtime());
        config.setIncrement((long) state.getBinc());
        config.setClockReady(1);
        config.setClockType(0);
        return config;
    }
    /**
     * For example, limit 300 and increment 3 give basetime 300000 and increment 3000. A null limit
     * or increment leaves that field unset, but the config is still marked ready.
     */
    private static ClockConfig getClockConfigFromTimeControl(TimeControl control) {
        if(control != null){
            ClockConfig config = new ClockConfig();
            if(control.getLimit() != null){
                config.setBasetime(control.getLimit() * 1000L); //Convert it to millis
            }
            if(control.getIncrement() != null){
                config.setIncrement(control.getIncrement() * 1000L); //Convert it to millis
            }
            config.setClockReady(1);
            config.setClockType(0);
            return config;
        }else{
            return null;
        }
    }
    /**
     * For example, moves "e2e4 e7e5 g1f3" give lm "g1f3", lp 2 and the FEN after replaying all
     * three moves. If any move fails to replay, the FEN is left unset while lm and lp are still
     * filled. The status is set even when state is null.
     */
    public static com.dorvinex.chessmoves.model.GameState getGameState(GameState state, int isP1, int status){
        com.dorvinex.chessmoves.model.GameState gameState = new com.dorvinex.chessmoves.model.GameState();
        if(state != null){
            String lastMove = getLastMove(state.getMoves());
            int movecount = getMoveCount(state.getMoves());
            String[] moveArr = getMoveArr(state.getMoves());
            if(moveArr != null){
                Position p = LichessObjectHelper.getPositionFromMoveList(Arrays.asList(moveArr));
                if (p != null) {
                    gameState.setFen(p.toFen());
                }
            }
            if(lastMove != null){
                gameState.setLm(lastMove);
            }
            gameState.setIsMoveOfP1(isP1);
            gameState.setLp(movecount);
            // The clocks list is ordered white then black. It is filled, with ack set to 1, only
            // when black's time is positive.
            if(state.getBtime() > 0){
                List<Long> times = new ArrayList<>();
                times.add(state.getWtime());
                times.add(state.getBtime());
                gameState.setClocks(times);
                gameState.setAck(1);
            }
        }
        gameState.setStatus(status);
        return gameState;
    }
    /**
     * The string is split on single spaces, and String.split drops trailing empty tokens, so "e2e4
     * " still yields "e2e4".
     */
    private static String getLastMove(String moves){
        if(moves != null && moves.length()>0){
            String []movelist = moves.split(" ");
            return movelist[movelist.length-1];
        }else{
            return null;
        }
    }
    public static String[] getMoveArr(String moves){
        if(moves != null && moves.length()>0) {
            String[] movelist = moves.split(" ");
            return movelist;
        }else{
            return null;
        }
    }
    /**
     * The token count minus one gives a zero-based ply index. One move gives 0 and three give 2,
     * and null or empty also gives 0.
     */
    private static int getMoveCount(String moves){
        if(moves != null && moves.length()>0) {
            String[] movelist = moves.split(" ");
            return movelist.length - 1; // Starts with 0
        }else{
            return 0;
        }
    }
    /**
     * The Lichess name fills both the display name and the user name. The Lichess id becomes the
     * player id, and the Lichess rating becomes the Elo.
     */
    private static Player getPlayer(com.selmetec.lichess.challenge.models.Player lichessPlayer){
        Player player = new Player();
        player.setPlayerId(lichessPlayer.getId());
        player.setDisplayName(lichessPlayer.getName());
        player.setUserName(lichessPlayer.getName());
        player.setElo(lichessPlayer.getRating());
        if (lichessPlayer.getTitle() != null && lichessPlayer.getTitle().equals(BOT_TYPE)) {
            player.setUserType(4);
        } else {
            player.setUserType(3);
        }
        return player;
    }

    /**
     * Get the {@link k} object from the move list stored in string format
     *
     * @param moveList move list
     * @return position
     */
    static Position getPositionFromMoveList(final List<String> moveList) {

        // Each move string is fed in order to GameHelper.engineMove on a fresh Game. Any exception
        // aborts the replay and returns null, so one bad move drops the whole FEN. goToEndOfLine
        // moves to the final position before it is read.
        try {
            Game game = new Game();
            for (String moveStr : moveList) {
                GameHelper.engineMove(moveStr, game);
            }
            game.goToEndOfLine();
            return game.getCurrentPosition();

        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * The username fills userName, displayName and playerId. The stats come from count
     * all/win/draw/loss, and the Elo comes only from the blitz rating. For a null root, the User
     * is returned with no player info, stats or status.
     */
    public static User getUserFromRoot(JsonNode root){
        User user = new User();
        Player player = new Player();
        if(root != null){
            player.setUserType(3);
            player.setUserName(root.get(LiProfile.Profile.username.name()).asText());
            player.setDisplayName(root.get(LiProfile.Profile.username.name()).asText());
            player.setPlayerId(root.get(LiProfile.Profile.username.name()).asText());

            Stat stat = new Stat();
            stat.setCcPlayed(root.get(LiProfile.Profile.count.name()).get(LiProfile.Count.all.name()).asLong());
            stat.setCcWon(root.get(LiProfile.Profile.count.name()).get(LiProfile.Count.win.name()).asLong());
            stat.setCcDrew(root.get(LiProfile.Profile.count.name()).get(LiProfile.Count.draw.name()).asLong());
            stat.setCcLost(root.get(LiProfile.Profile.count.name()).get(LiProfile.Count.loss.name()).asLong());
            stat.setCcElo(root.get(LiProfile.Profile.perfs.name()).get(LiProfile.Perfs.blitz.name()).get(LiProfile.Blitz.rating.name()).asInt());

            PlayerStatus status = new PlayerStatus();
            if(root.has(LiProfile.Profile.online.name())){
                // Online true gives 1. False or a missing field gives 3.
                status.setStatus(root.get(LiProfile.Profile.online.name()).asBoolean()?1:3);
            }else{
                status.setStatus(3);
            }
            status.setTimestamp(System.currentTimeMillis());
            user.setPlayerinfo(player);
            user.setStats(stat);
            user.setStatus(status);
        }
        return user;
    }
    //Returns 1 if the user is P1, else 0.
    public static int isUserP1(Challenge challenge,String userId){
        // userId is matched against P1's userName, not its playerId. P1 must be non-null when the
        // challenge is.
        if(challenge != null && userId != null && userId.equals(challenge.getP1().getUserName())){
            return 1;
        }else return 0;
    }
}
