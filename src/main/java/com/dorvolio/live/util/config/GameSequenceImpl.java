/*
 * Holds one game sequence in final fields and gives it value-based equality. equals and hashCode
 * use the same five fields. A null initial position equals only another null. hashCode calls
 * methods on every other field, so those must be non-null for hashing to work.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;

public class GameSequenceImpl implements GameSequence {

    private final Variant2 gameType;
    private final GameResult whiteResult;
    private final GameResult blackResult;
    private final String initialPosition;
    private final String moveSequence;

    public GameSequenceImpl(Variant2 gameType,
                            GameResult whiteResult,
                            GameResult blackResult,
                            String initialPosition,
                            String moveSequence) {
        this.gameType = gameType;
        this.whiteResult = whiteResult;
        this.blackResult = blackResult;
        this.initialPosition = initialPosition;
        this.moveSequence = moveSequence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof keeps subclass instances from equaling this class,
        // so equality stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        GameSequenceImpl that = (GameSequenceImpl) o;

        // The enum fields are compared by identity, which is exact for enum constants.
        if (gameType != that.gameType) return false;
        if (whiteResult != that.whiteResult) return false;
        if (blackResult != that.blackResult) return false;
        if (initialPosition != null ? !initialPosition.equals(that.initialPosition) : that.initialPosition != null)
            return false;
        if (!moveSequence.equals(that.moveSequence)) return false;

        return true;
    }

    public GameResult getBlackResult() {
        return blackResult;
    }

    public Variant2 getGameType() {
        return gameType;
    }

    public String getInitialPosition() {
        return initialPosition;
    }

    public String getMoveSequence() {
        return moveSequence;
    }

    public GameResult getWhiteResult() {
        return whiteResult;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier; a null initial position contributes 0,
        // matching how equals treats it.
        int result = gameType.hashCode();
        result = 31 * result + whiteResult.hashCode();
        result = 31 * result + blackResult.hashCode();
        result = 31 * result + (initialPosition != null ? initialPosition.hashCode() : 0);
        result = 31 * result + moveSequence.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null.
        return getClass().getSimpleName() + "{" +
                "gameType=" + gameType +
                ", whiteResult=" + whiteResult +
                ", blackResult=" + blackResult +
                ", initialPosition=" + initialPosition +
                ", moveSequence=" + moveSequence +
                '}';
    }

}
