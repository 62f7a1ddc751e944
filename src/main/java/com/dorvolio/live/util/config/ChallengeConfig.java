/*
 * Turns numbered groups of properties into challenge settings. readChallengeConfigs asks a Config
 * for each field under keys built from a prefix, an index starting at 1 and a fixed suffix, and
 * keeps going until an index yields no value at all. Each ChallengeConfig holds nullable fields,
 * where null means the key was absent or could not be read. An optional fallback entry built from
 * the DEFAULT_ constants is returned when nothing was read. A second constructor copies a GameSeek
 * instead, and equals and hashCode cover the same twelve fields.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.PlayerColor;
import com.dorvolio.live.common.game.Variant2;

import java.util.LinkedList;
import java.util.List;

public class ChallengeConfig {
    /**
     * Suffixes are appended right after prefix and index, so with prefix "challenge." and index 2
     * this one gives the key "challenge.2.gameTimeConfig.baseTime", and SUFFIX_BASE_TIME_AROUND
     * extends that key with ".around".
     */
    public static final String SUFFIX_BASE_TIME = ".gameTimeConfig.baseTime";
    public static final String SUFFIX_BASE_TIME_AROUND = SUFFIX_BASE_TIME + ".around";
    public static final String SUFFIX_COLOR = ".color";
    public static final String SUFFIX_GAME_TYPE = ".gameType";
    public static final String SUFFIX_INITIAL_POSITION = ".initialPosition";
    public static final String SUFFIX_MAX_RATING = ".maxRating";
    public static final String SUFFIX_MIN_RATING = ".minRating";
    public static final String SUFFIX_RANDOM_PROBABILITY = ".randomProbability";
    public static final String SUFFIX_RATED = ".rated";
    public static final String SUFFIX_TIME_INCREMENT_AROUND = ".gameTimeConfig.timeIncrement.around";
    public static final String SUFFIX_TIME_INCREMET = ".gameTimeConfig.timeIncrement";
    public static final String SUFFIX_TO = ".to";

    /**
     * These values are used only for the fallback entry and in the GameSeek constructor; the null
     * ones leave a field unset, so the fallback entry has no to and isSeek returns true for it.
     */
    public static final String DEFAULT_TO = null;
    public static final Variant2 DEFAULT_GAME_TYPE = Variant2.Chess;
    public static final PlayerColor DEFAULT_COLOR = PlayerColor.UNDEFINED;
    public static final Boolean DEFAULT_RATED = Boolean.TRUE;
    public static final Integer DEFAULT_BASE_TIME = 500;
    public static final Integer DEFAULT_BASE_TIME_AROUND = null;
    public static final Integer DEFAULT_TIME_INCREMET = 10;
    public static final Integer DEFAULT_TIME_INCREMENT_AROUND = null;
    public static final Integer DEFAULT_RANDOM_PROBABILITY = null;
    public static final Integer DEFAULT_MIN_RATING = null;
    public static final Integer DEFAULT_MAX_RATING = null;
    public static final String DEFAULT_INITIAL_POSITION = null;

    /**
     * Returns entries in index order, one for each consecutive index that has at least one
     * readable field; a null config or prefix reads nothing. The first fully empty index ends the
     * scan, so when 1, 2 and 4 are set but 3 is not, entry 4 is never read. The list is never
     * null: it is empty, or holds the single default entry when useDefaultIfNothingRead is true
     * and nothing was read.
     */
    public static List<ChallengeConfig> readChallengeConfigs(Config config, String prefix, boolean useDefaultIfNothingRead) {
        List<ChallengeConfig> challengeConfigs = new LinkedList<ChallengeConfig>();

        if (config != null && prefix != null) {
            boolean hasNextConfig;
            int i = 1;
            do {
                ChallengeConfig challengeConfig = new ChallengeConfig();

                // Each Config getter returns null for a missing value or one it cannot parse, and
                // the emptiness test below relies on exactly that.
                challengeConfig.to = config.getString(prefix + i + SUFFIX_TO);
                // A gameType of RANDOM is read as null by Config.getGameType, so an index whose
                // only key is that gameType counts as empty and ends the scan.
                challengeConfig.gameType = config.getGameType(prefix + i + SUFFIX_GAME_TYPE);
                // The color is stored as an integer and mapped by getPieceColor, so non-numeric
                // text reads as null.
                challengeConfig.color = config.getPieceColor(prefix + i + SUFFIX_COLOR);
                challengeConfig.rated = config.getBoolean(prefix + i + SUFFIX_RATED);
                challengeConfig.baseTime = config.getInteger(prefix + i + SUFFIX_BASE_TIME);
                challengeConfig.baseTimeAround = config.getInteger(prefix + i + SUFFIX_BASE_TIME_AROUND);
                challengeConfig.timeIncrement = config.getInteger(prefix + i + SUFFIX_TIME_INCREMET);
                challengeConfig.timeIncrementAround = config.getInteger(prefix + i + SUFFIX_TIME_INCREMENT_AROUND);
                challengeConfig.randomProbability = config.getInteger(prefix + i + SUFFIX_RANDOM_PROBABILITY);
                challengeConfig.minRating = config.getInteger(prefix + i + SUFFIX_MIN_RATING);
                challengeConfig.maxRating = config.getInteger(prefix + i + SUFFIX_MAX_RATING);
                challengeConfig.initialPosition = config.getString(prefix + i + SUFFIX_INITIAL_POSITION);
    
                // checks if all fields are empty
                hasNextConfig = !(challengeConfig.to == null && 
                    challengeConfig.gameType == null &&
                    challengeConfig.color == null &&
                    challengeConfig.rated == null &&
                    challengeConfig.baseTime == null &&
                    challengeConfig.baseTimeAround == null &&
                    challengeConfig.timeIncrement == null &&
                    challengeConfig.timeIncrementAround == null &&
                    challengeConfig.randomProbability == null &&
                    challengeConfig.minRating == null &&
                    challengeConfig.maxRating == null &&
                    challengeConfig.initialPosition == null);
                // Only non-empty entries are kept, and only they advance the index; an empty one
                // ends the do-while loop.
                if (hasNextConfig) {
                    challengeConfigs.add(challengeConfig);
                    i++;
                }
            } while (hasNextConfig);
        }

        // The fallback also applies when config or prefix was null, because the list is still
        // empty then.
        if (useDefaultIfNothingRead && challengeConfigs.size() == 0) {
            ChallengeConfig challengeConfig = new ChallengeConfig();

            challengeConfig.to = DEFAULT_TO;
            challengeConfig.gameType = DEFAULT_GAME_TYPE;
            challengeConfig.color = DEFAULT_COLOR;
            challengeConfig.rated = DEFAULT_RATED;
            challengeConfig.baseTime = DEFAULT_BASE_TIME;
            challengeConfig.baseTimeAround = DEFAULT_BASE_TIME_AROUND;
            challengeConfig.timeIncrement = DEFAULT_TIME_INCREMET;
            challengeConfig.timeIncrementAround = DEFAULT_TIME_INCREMENT_AROUND;
            challengeConfig.randomProbability = DEFAULT_RANDOM_PROBABILITY;
            challengeConfig.minRating = DEFAULT_MIN_RATING;
            challengeConfig.maxRating = DEFAULT_MAX_RATING;
            challengeConfig.initialPosition = DEFAULT_INITIAL_POSITION;

            challengeConfigs.add(challengeConfig);
        }

        return challengeConfigs;
    }

    /**
     * Only readChallengeConfigs creates instances this way, and it fills the fields directly
     * afterwards.
     */
    private ChallengeConfig() {
    }

    /**
     * Compares field by field and handles nulls; color and gameType are compared by identity, the
     * rest with equals. The classes must match exactly, so a subclass instance is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChallengeConfig that = (ChallengeConfig) o;

        if (baseTime != null ? !baseTime.equals(that.baseTime) : that.baseTime != null) return false;
        if (baseTimeAround != null ? !baseTimeAround.equals(that.baseTimeAround) : that.baseTimeAround != null)
            return false;
        if (color != that.color) return false;
        if (gameType != that.gameType) return false;
        if (initialPosition != null ? !initialPosition.equals(that.initialPosition) : that.initialPosition != null)
            return false;
        if (maxRating != null ? !maxRating.equals(that.maxRating) : that.maxRating != null) return false;
        if (minRating != null ? !minRating.equals(that.minRating) : that.minRating != null) return false;
        if (randomProbability != null ? !randomProbability.equals(that.randomProbability) : that.randomProbability != null)
            return false;
        if (rated != null ? !rated.equals(that.rated) : that.rated != null) return false;
        if (timeIncrement != null ? !timeIncrement.equals(that.timeIncrement) : that.timeIncrement != null)
            return false;
        if (timeIncrementAround != null ? !timeIncrementAround.equals(that.timeIncrementAround) : that.timeIncrementAround != null)
            return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;

        return true;
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public Integer getBaseTimeAround() {
        return baseTimeAround;
    }

    public PlayerColor getColor() {
        return color;
    }

    public Variant2 getGameType() {
        return gameType;
    }

    public String getInitialPosition() {
        return initialPosition;
    }

    public Integer getMaxRating() {
        return maxRating;
    }

    public Integer getMinRating() {
        return minRating;
    }

    public Integer getRandomProbability() {
        return randomProbability;
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }

    public Integer getTimeIncrementAround() {
        return timeIncrementAround;
    }

    public String getTo() {
        return to;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, and a null field
     * contributes 0, so equal objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = to != null ? to.hashCode() : 0;
        result = 31 * result + (gameType != null ? gameType.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (rated != null ? rated.hashCode() : 0);
        result = 31 * result + (baseTime != null ? baseTime.hashCode() : 0);
        result = 31 * result + (baseTimeAround != null ? baseTimeAround.hashCode() : 0);
        result = 31 * result + (timeIncrement != null ? timeIncrement.hashCode() : 0);
        result = 31 * result + (timeIncrementAround != null ? timeIncrementAround.hashCode() : 0);
        result = 31 * result + (randomProbability != null ? randomProbability.hashCode() : 0);
        result = 31 * result + (minRating != null ? minRating.hashCode() : 0);
        result = 31 * result + (maxRating != null ? maxRating.hashCode() : 0);
        result = 31 * result + (initialPosition != null ? initialPosition.hashCode() : 0);
        return result;
    }

    /**
     * Boxed, so null means rated was not configured.
     */
    public Boolean isRated() {
        return rated;
    }

    /**
     * True whenever to is null, which holds for the default entry and for any indexed entry
     * without a .to key.
     */
    public boolean isSeek() {
        return to == null;
    }

    /**
     * Lists all fields; initialPosition appears under the label initPos.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
            "to=" + to +                                                       
            ", gameType=" + gameType +
            ", color=" + color +
            ", rated=" + rated +
            ", baseTime=" + baseTime +
            ", baseTimeAround=" + baseTimeAround +
            ", timeIncrement=" + timeIncrement +
            ", timeIncrementAround=" + timeIncrementAround +
            ", randomProbability=" + randomProbability +                                                       
            ", minRating=" + minRating +
            ", maxRating=" + maxRating +
            ", initPos=" + initialPosition +
            "}";
    }

    /**
     * Copies values from a GameSeek; gameSeek and its getTimeConfig() must be non-null, or a
     * NullPointerException is thrown. baseTimeAround, timeIncrementAround and randomProbability
     * are not taken from the seek but set to their DEFAULT_ values, which are null.
     */
    public ChallengeConfig(GameSeek gameSeek) {
        this.to = gameSeek.getTo();
        this.gameType = gameSeek.getGameType();
        this.color = gameSeek.getColor();
        this.rated = gameSeek.getRated();
        this.baseTime = gameSeek.getTimeConfig().getBaseTime();
        this.baseTimeAround = DEFAULT_BASE_TIME_AROUND;
        this.timeIncrement = gameSeek.getTimeConfig().getTimeIncrement();
        this.timeIncrementAround = DEFAULT_TIME_INCREMENT_AROUND;
        this.randomProbability = DEFAULT_RANDOM_PROBABILITY;
        this.minRating = gameSeek.getMinRating();
        this.maxRating = gameSeek.getMaxRating();
        this.initialPosition = gameSeek.getInitialPosition();
    }

    /**
     * Every field is a reference type so that null can mean not set; there are no setters, and
     * values are assigned only by the constructors and readChallengeConfigs.
     */
    private String to;
    private Variant2 gameType;
    private PlayerColor color;
    private Boolean rated;
    private Integer baseTime;
    private Integer baseTimeAround;
    private Integer timeIncrement;
    private Integer timeIncrementAround;
    private Integer randomProbability;
    private Integer minRating;
    private Integer maxRating;
    private String initialPosition;
}
