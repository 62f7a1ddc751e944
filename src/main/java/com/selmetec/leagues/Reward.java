/*
 * Carries a player's end-of-season result: diamonds won, final rank, promotion outcome and the
 * next league's key. The dialog reads all four values, turning promotionStatus into a message and
 * a banner and nextLeague into a league display name.
 */
package com.selmetec.leagues;

public class Reward
{
    private int diamonds;
    /**
     * The rank is a long, unlike diamonds, and the dialog converts it with String.valueOf for
     * display.
     */
    private long leagueRank;
    private LeagueConstants.PROMOTION_STATUS promotionStatus;
    /**
     * Holds a LEAGUES constant name such as l3, not a display name; the dialog gets the display
     * text through valueOf.
     */
    private String nextLeague;

    /**
     * The argument order differs from the field order: diamonds, status, rank, then next league.
     */
    public Reward(int diamonds, LeagueConstants.PROMOTION_STATUS promotionStatus, long leagueRank, String nextLeague) {
        this.diamonds = diamonds;
        this.promotionStatus = promotionStatus;
        this.leagueRank = leagueRank;
        this.nextLeague = nextLeague;
    }

    public int getDiamonds()
    {
        return diamonds;
    }

    public long getLeagueRank()
    {
        return leagueRank;
    }

    public String getNextLeague() {
        return nextLeague;
    }

    public LeagueConstants.PROMOTION_STATUS getPromotionStatus() {
        return promotionStatus;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setLeagueRank(long leagueRank) {
        this.leagueRank = leagueRank;
    }

    public void setNextLeague(String nextLeague) {
        this.nextLeague = nextLeague;
    }

    public void setPromotionStatus(LeagueConstants.PROMOTION_STATUS promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    @Override
    public String toString() {
        return "Reward{" +
                "diamonds=" + diamonds +
                ", leagueRank=" + leagueRank +
                ", promotionStatus=" + promotionStatus +
                ", nextLeague='" + nextLeague + '\'' +
                '}';
    }
}
