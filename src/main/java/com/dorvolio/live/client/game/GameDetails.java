/*
 * Holds a read-only snapshot of one game in public final fields: its ids, variant and state,
 * per-player lists and the move record. The constructor only asserts on gameId and stores every
 * other argument as given, so the list fields share the caller's list objects. equals compares
 * every field except players. hashCode mixes a subset of the fields that equals compares, so equal
 * objects keep equal hashes. toString prints every field, players included, for logging.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;
import com.dorvolio.live.tools.Assert;
import java.util.List;

public class GameDetails {

    /**
     * Required key; equals and hashCode call its methods directly, with no null guard.
     */
    public final Long gameId;
    public final Long tournamentId;
    public final Long teamMatchId;
    public final Long arenaId;
    public final Variant2 gameType;
    public final GameState2 gameStatus;
    public final Long gameAge;
    public final Integer guessersCount;
    public final String aborterUsername;

    /**
     * The constructor checks neither length nor ordering across these per-player lists, so keeping
     * their indices aligned is up to whoever builds the object.
     */
    public final List<User2> players;
    public final List<Boolean> abortables;
    public final List<Long> clocks;
    public final List<Boolean> draws;
    public final List<GameResult> results;
    public final List<Double> grudgeMatchScores;
    public final List<Double> tournamentScores;
    public final List<Integer> toggleRates;
    public final List<Integer> stallTimeouts;
    public final List<Integer> abandonTimeouts;
    public final List<Integer> disconnectTimeouts;

    public final String initialPosition;
    public final Integer moveCount;
    public final String moves;

    public final Boolean protectedGame;

    /**
     * Every parameter except gameId may be null; equals, hashCode and toString each handle null
     * field by field.
     */
    public GameDetails(Long gameId, Long tournamentId, Long teamMatchId, Long arenaId, Variant2 gameType,
                       GameState2 gameStatus, Long gameAge, Integer guessersCount, String aborterUsername,
                       List<User2> players, List<Boolean> abortables, List<Long> clocks, List<Boolean> draws,
                       List<GameResult> results, List<Double> grudgeMatchScores, List<Double> tournamentScores,
                       List<Integer> toggleRates, List<Integer> stallTimeouts, List<Integer> abandonTimeouts,
                       List<Integer> disconnectTimeouts, String initialPosition, Integer moveCount, String moves,
                       Boolean protectedGame) {
        // gameId must not be null, because equals and hashCode call gameId.equals and
        // gameId.hashCode without checking for null.
        Assert.assertNotNull(gameId);
        this.gameId = gameId;
        this.tournamentId = tournamentId;
        this.teamMatchId = teamMatchId;
        this.arenaId = arenaId;
        this.gameType = gameType;
        this.gameStatus = gameStatus;
        this.gameAge = gameAge;
        this.guessersCount = guessersCount;
        this.aborterUsername = aborterUsername;

        // The lists are stored by reference, not copied, so changes the caller makes to them later
        // show through here and change what equals returns.
        this.players = players;
        this.abortables = abortables;
        this.clocks = clocks;
        this.draws = draws;
        this.results = results;
        this.grudgeMatchScores = grudgeMatchScores;
        this.tournamentScores = tournamentScores;
        this.toggleRates = toggleRates;
        this.stallTimeouts = stallTimeouts;
        this.abandonTimeouts = abandonTimeouts;
        this.disconnectTimeouts = disconnectTimeouts;

        this.initialPosition = initialPosition;
        this.moveCount = moveCount;
        this.moves = moves;

        this.protectedGame = protectedGame;
    }

    /**
     * Value equality that is null-safe on each field; players is not compared, so two objects that
     * differ only in their players are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and returns false for null, so no separate null check
        // is needed.
        if (!(o instanceof GameDetails)) return false;

        GameDetails that = (GameDetails) o;

        if (!gameId.equals(that.gameId)) return false;
        if (tournamentId != null ? !tournamentId.equals(that.tournamentId) : that.tournamentId != null) return false;
        if (teamMatchId != null ? !teamMatchId.equals(that.teamMatchId) : that.teamMatchId != null) return false;
        if (arenaId != null ? !arenaId.equals(that.arenaId) : that.arenaId != null) return false;
        if (gameType != null ? !gameType.equals(that.gameType) : that.gameType != null) return false;
        // gameStatus alone is compared by reference rather than with equals.
        if (gameStatus != that.gameStatus) return false;
        if (gameAge != null ? !gameAge.equals(that.gameAge) : that.gameAge != null) return false;
        if (guessersCount != null ? !guessersCount.equals(that.guessersCount) : that.guessersCount != null) return false;
        if (aborterUsername != null ? !aborterUsername.equals(that.aborterUsername) : that.aborterUsername != null) return false;
        if (abortables != null ? !abortables.equals(that.abortables) : that.abortables != null) return false;
        if (clocks != null ? !clocks.equals(that.clocks) : that.clocks != null) return false;
        if (draws != null ? !draws.equals(that.draws) : that.draws != null) return false;
        if (results != null ? !results.equals(that.results) : that.results != null) return false;
        if (grudgeMatchScores != null ? !grudgeMatchScores.equals(that.grudgeMatchScores) : that.grudgeMatchScores != null) return false;
        if (tournamentScores != null ? !tournamentScores.equals(that.tournamentScores) : that.tournamentScores != null) return false;
        if (toggleRates != null ? !toggleRates.equals(that.toggleRates) : that.toggleRates != null) return false;
        if (stallTimeouts != null ? !stallTimeouts.equals(that.stallTimeouts) : that.stallTimeouts != null) return false;
        if (abandonTimeouts != null ? !abandonTimeouts.equals(that.abandonTimeouts) : that.abandonTimeouts != null) return false;
        if (disconnectTimeouts != null ? !disconnectTimeouts.equals(that.disconnectTimeouts) : that.disconnectTimeouts != null) return false;
        if (initialPosition != null ? !initialPosition.equals(that.initialPosition) : that.initialPosition != null) return false;
        if (moveCount != null ? !moveCount.equals(that.moveCount) : that.moveCount != null) return false;
        if (moves != null ? !moves.equals(that.moves) : that.moves != null) return false;
        // The last check is folded into the return: the double negation yields true only when
        // protectedGame matches, with two nulls counting as a match.
        return !(protectedGame != null ? !protectedGame.equals(that.protectedGame) : that.protectedGame != null);
    }

    /**
     * Uses only gameId, the three parent ids, gameType, gameStatus, initialPosition, moveCount and
     * moves, all of which equals also compares; lists, counters and protectedGame can differ
     * without changing the hash. For example, gameId 5 with every other hashed field null gives 5
     * × 31^8, wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = gameId.hashCode();
        result = 31 * result + (tournamentId != null ? tournamentId.hashCode() : 0);
        result = 31 * result + (teamMatchId != null ? teamMatchId.hashCode() : 0);
        result = 31 * result + (arenaId != null ? arenaId.hashCode() : 0);
        result = 31 * result + (gameType != null ? gameType.hashCode() : 0);
        result = 31 * result + (gameStatus != null ? gameStatus.hashCode() : 0);
        result = 31 * result + (initialPosition != null ? initialPosition.hashCode() : 0);
        result = 31 * result + (moveCount != null ? moveCount.hashCode() : 0);
        result = 31 * result + (moves != null ? moves.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // players is rendered through User2.describeAll instead of the list's own toString, and
        // protectedGame is labelled protected in the output.
        return new StringBuilder(getClass().getSimpleName())
                .append("{gameId=")
                .append(gameId)
                .append(", tournamentId=")
                .append(tournamentId)
                .append(", teamMatchId=")
                .append(teamMatchId)
                .append(", arenaId=")
                .append(arenaId)
                .append(", gameType=")
                .append(gameType)
                .append(", gameStatus=")
                .append(gameStatus)
                .append(", gameAge=")
                .append(gameAge)
                .append(", guessersCount=")
                .append(guessersCount)
                .append(", aborterUsername=")
                .append(aborterUsername)
                .append(", players=")
                .append(User2.describeAll(players))
                .append(", abortables=")
                .append(abortables)
                .append(", clocks=")
                .append(clocks)
                .append(", draws=")
                .append(draws)
                .append(", results=")
                .append(results)
                .append(", grudgeMatchScores=")
                .append(grudgeMatchScores)
                .append(", tournamentScores=")
                .append(tournamentScores)
                .append(", toggleRates=")
                .append(toggleRates)
                .append(", stallTimeouts=")
                .append(stallTimeouts)
                .append(", abandonTimeouts=")
                .append(abandonTimeouts)
                .append(", disconnectTimeouts=")
                .append(disconnectTimeouts)
                .append(", initialPosition=")
                .append(initialPosition)
                .append(", moveCount=")
                .append(moveCount)
                .append(", moves=")
                .append(moves)
                .append(", protected=")
                .append(protectedGame)
                .append("}")
                .toString();
    }

}
