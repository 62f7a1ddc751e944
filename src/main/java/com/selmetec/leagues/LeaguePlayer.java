/*
 * Extends Player with one player's standing in a league group: league and group ids, points,
 * league key, games played and the season reward. Gson fills these fields and the inherited ones,
 * such as playerId and displayName, from the same JSON object. The dialog reads leagueId, points,
 * reward, displayName and playerId.
 */
package com.selmetec.leagues;

public class LeaguePlayer extends Player
{
    /**
     * Must be a LEAGUES constant name, since the dialog resolves it with valueOf.
     */
    private String leagueId;
    private String groupId;
    private int points;
    private int leagueKey;
    private int gameCount;
    private Reward reward;

    public LeaguePlayer()
    {
    }

    public int getGameCount() {
        return gameCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public int getLeagueKey() {
        return leagueKey;
    }

    /**
     * Returns the inherited protected field, exactly as Player.getPlayerId does.
     */
    @Override
    public String getPlayerId() {
        return playerId;
    }

    public int getPoints() {
        return points;
    }

    public com.selmetec.leagues.Reward getReward() {
        return reward;
    }

    public void setGameCount(int gameCount) {
        this.gameCount = gameCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public void setLeagueKey(int leagueKey) {
        this.leagueKey = leagueKey;
    }

    @Override
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setReward(com.selmetec.leagues.Reward reward) {
        this.reward = reward;
    }

    /**
     * The output has no class name or braces, so it reads as a plain field list when embedded in
     * LeagueOver's output. It also prints the inherited playerId, photoUrl and displayName.
     */
    @Override
    public String toString() {
        return "leagueId='" + leagueId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", points=" + points +
                ", leagueKey=" + leagueKey +
                ", gameCount=" + gameCount +
                ", reward=" + reward +
                ", playerId='" + playerId + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", displayName='" + displayName + '\'' ;
    }

    /**
     * Leaves gameCount and leagueKey at 0, and reward and the other inherited fields at null.
     */
    public LeaguePlayer(String playerId, String leagueId, String groupId, int points)
    {
        this.playerId = playerId;
        this.leagueId = leagueId;
        this.groupId = groupId;
        this.points = points;
    }
}
