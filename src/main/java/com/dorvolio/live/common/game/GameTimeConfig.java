/*
 * Describes a game clock as a required base time plus an optional per-move increment, and sorts it
 * into lightning, blitz or standard. The constructor computes an expected duration once; every
 * classification method compares that number with two thresholds read, when the class loads, from
 * a resource bundle named after this class. equals and hashCode use only base time and increment,
 * and toJSON writes those two as basetime and timeinc.
 */
package com.dorvolio.live.common.game;

import static com.dorvolio.live.tools.Assert.assertNotNull;

import java.util.Map;
import java.util.ResourceBundle;
import org.eclipse.jetty.util.ajax.JSON;

/**
 * Base time and increment of a game.
 * The time class is derived from the expected game duration and the limits of the resource bundle.
 */
public class GameTimeConfig implements JSON.Convertible {
    /**
     * A missing bundle or key, or a value that is not an integer, fails class initialization, so
     * no instance can then be created.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(GameTimeConfig.class.getName());
    private static final Integer MIN_EXPECTED_BLITZ_TIME = Integer.parseInt(RESOURCE_BUNDLE.getString("MIN_EXPECTED_BLITZ_TIME"));
    private static final Integer MIN_EXPECTED_STANDARD_TIME = Integer.parseInt(RESOURCE_BUNDLE.getString("MIN_EXPECTED_STANDARD_TIME"));

    private final Integer baseTime;
    private final Integer timeIncrement;
    private final Integer expectedDuration;

    /**
     * A null base time fails the assertion; a null increment counts as zero, so base 180 with
     * increment 2 gives 180 + 2 * 40 = 260, and base 300 with a null increment gives 300.
     */
    public GameTimeConfig(Integer baseTime, Integer timeIncrement) {
        assertNotNull(baseTime);
        this.baseTime = baseTime;
        this.timeIncrement = timeIncrement;
        // rough estimate assuming 40 moves
        expectedDuration = baseTime + (timeIncrement != null ? timeIncrement : 0) * 40;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameTimeConfig that = (GameTimeConfig) o;

        // A null increment equals only another null increment, so 300 with null and 300 with 0 are
        // unequal even though both expect 300.
        return baseTime.equals(that.baseTime) && (timeIncrement == null ? that.timeIncrement == null : timeIncrement.equals(that.timeIncrement));
    }

    @Override
    public void fromJSON(Map map) {
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public int getExpectedDuration() {
        return expectedDuration;
    }

    /**
     * Checks thresholds in order: below the blitz minimum is lightning, then below the standard
     * minimum is blitz, else standard; with limits 180 and 900, duration 260 is blitz.
     */
    public GameTimeClass getGameTimeClass() {
        return expectedDuration < MIN_EXPECTED_BLITZ_TIME ?
                GameTimeClass.LIGHTNING :
                (expectedDuration < MIN_EXPECTED_STANDARD_TIME ? GameTimeClass.BLITZ : GameTimeClass.STANDARD);
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }

    @Override
    public int hashCode() {
        int result = baseTime.hashCode();
        result = 31 * result + (timeIncrement != null ? timeIncrement.hashCode() : 0);
        return result;
    }

    /**
     * Uses the same bounds as getGameTimeClass, so when the blitz minimum is not above the
     * standard minimum exactly one of isLightning, isBlitz and isStandard is true.
     */
    public boolean isBlitz() {
        return MIN_EXPECTED_BLITZ_TIME <= expectedDuration && expectedDuration < MIN_EXPECTED_STANDARD_TIME;
    }

    public boolean isLightning() {
        return expectedDuration < MIN_EXPECTED_BLITZ_TIME;
    }

    public boolean isStandard() {
        return expectedDuration >= MIN_EXPECTED_STANDARD_TIME;
    }

    @Override
    public void toJSON(JSON.Output json) {
        json.add("basetime", baseTime);
        // The increment is written even when null, unlike the optional fields of ExamineInfo.
        json.add("timeinc", timeIncrement);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "baseTime=" + baseTime +
                ", timeIncrement=" + timeIncrement +
                ", expectedDuration=" + getExpectedDuration() +
                ", gameTimeClass=" + getGameTimeClass() +
                '}';
    }
}
