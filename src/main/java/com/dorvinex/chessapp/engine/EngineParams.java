/*
 * Holds search settings derived from a 1-based skill level, looked up in two parallel 20-entry
 * tables.
 */
package com.dorvinex.chessapp.engine;

public class EngineParams {
    public int skillLevel;
    public int depth;
    public int time;
    public int estRating;
    
    /**
     * Indexed by skill level minus 1, so valid levels are 1 to 20. Level 5, for example, gives
     * depth 4.
     */
    public static final int[] DEPTH_BY_SKILL_LEVEL={1,1,2,3,4,4,5,5,6,6,7,8,8,9,10,10,11,12,13,14};
    public static final int[] ELO_BY_SKILL_LEVEL={800,900,1100,1200,1326,1360,1404,1449,1493,1550,1671,1716,1842,1983,2116,2205,2295,2606,3185,3380};

    public static EngineParams ofSkillLevel(final int skillLevel) {
        final EngineParams engineParams = new EngineParams();
        engineParams.skillLevel = skillLevel;
        // Levels outside 1 to 20 throw ArrayIndexOutOfBoundsException. time and estRating stay 0.
        engineParams.depth = DEPTH_BY_SKILL_LEVEL[skillLevel-1];
        return engineParams;
    }

    public static EngineParams ofSkillLevelAndRating(final int skill, final int eloGuess) {
        final EngineParams engineParams = new EngineParams();
        engineParams.skillLevel = skill;
        engineParams.depth = DEPTH_BY_SKILL_LEVEL[skill - 1];
        // estRating takes the caller's guess rather than a table value.
        engineParams.estRating = eloGuess;
        return engineParams;
    }

    @Override
    public String toString() {
        return "EngineParams{" +
                "skillLevel=" + skillLevel +
                ", depth=" + depth +
                ", time=" + time +
                ", estRating=" + estRating +
                '}';
    }
}
