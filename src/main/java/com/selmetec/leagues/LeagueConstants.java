/*
 * Holds the fixed league tiers and promotion outcomes that the dialog turns league JSON into text
 * with. LEAGUES.valueOf and Gson's enum mapping both match by constant name, so renaming l1 to l5
 * or promote, retain and demote changes which JSON values are accepted.
 */
package com.selmetec.leagues;

public class LeagueConstants
{
 public enum LEAGUES
    {
        l1("Master's Tournament", 6),
        l2("Grand Master's Tournament", 6),
        l3("International Tournament", 6),
        l4("Championship Tournament", 1),
        l5("Finale", 1);

        private final String leagueName;
        private final int numOfGroups;

		LEAGUES(String leagueName, int numOfGroups)
        {
            this.leagueName = leagueName;
            this.numOfGroups = numOfGroups;
        }


        public String getLeagueDisplayName()
		{
			return leagueName;
		}

		public int getNumOfGroups()
		{
			return numOfGroups;
		}


    }
    enum PROMOTION_STATUS
    {
        /**
         * Each status string is only a message prefix; the dialog puts the destination league's
         * name in a separate banner view.
         */
        promote("You have been promoted to"),retain("You have been retained in"),demote("You have been demoted to");
        private String status;

        PROMOTION_STATUS(String status)
        {
            this.status = status;
        }

        public String getStatus()
        {
            return status;
        }
    }

}
