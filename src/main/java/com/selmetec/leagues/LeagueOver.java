/*
 * Holds one parsed league result as Gson builds it from the dialog's JSON: the season number, the
 * viewing player's own entry with its reward, the ranked winners list and the next season's
 * timing. The dialog reads it through the getters.
 */
package com.selmetec.leagues;

import java.util.List;

public class LeagueOver
{
    private int leagueKey;
    private LeaguePlayer player;
    /**
     * Order matters, because the dialog shows the first three entries as ranks 1 to 3.
     */
    private List<LeaguePlayer> winners;
    /**
     * The dialog reads only endMillis from this object.
     */
    private LeagueSeason nextSeason;

    public int getLeagueKey()
    {
        return leagueKey;
    }

    public com.selmetec.leagues.LeagueSeason getNextSeason() {
        return nextSeason;
    }

    public com.selmetec.leagues.LeaguePlayer getPlayer() {
        return player;
    }

    public List<LeaguePlayer> getWinners() {
        return winners;
    }

    public void setLeagueKey(int leagueKey) {
        this.leagueKey = leagueKey;
    }

    public void setNextSeason(LeagueSeason nextSeason) {
        this.nextSeason = nextSeason;
    }

    public void setPlayer(LeaguePlayer player) {
        this.player = player;
    }

    public void setWinners(List<LeaguePlayer> winners) {
        this.winners = winners;
    }

    @Override
    public String toString() {
        return "LeagueNotification{" +
                "leagueKey=" + leagueKey +
                ", player=" + player +
                ", winners=" + winners +
                ", nextSeason=" + nextSeason +
                '}';
    }
}
