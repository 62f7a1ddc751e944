/*
 * Enumerates the playable game variants, binding each to a lookup code, a display label, a player
 * count, a GameRules object, a MoveParser and the ServerFeature tied to it. fromCode resolves a
 * code string to its variant, and getRules and getRuleSet hand out the rules and the parser. Each
 * constant creates its own parser instance when the enum initializes, while rules come from the
 * getInstance methods of the rule classes. Chess and OddsChess differ only in code, label and
 * feature.
 */
package com.dorvolio.live.common.game;

import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.common.game.rules.MoveParser;
import com.dorvolio.live.common.game.rules.bughouse.BughouseMoveParser;
import com.dorvolio.live.common.game.rules.bughouse.BughouseRules;
import com.dorvolio.live.common.game.rules.chess.ChessRules;
import com.dorvolio.live.common.game.rules.chess.CodeMoveParser;
import com.dorvolio.live.common.game.rules.chess960.Chess960Rules;
import com.dorvolio.live.common.game.rules.crazyhouse.CrazyhouseNotation;
import com.dorvolio.live.common.game.rules.crazyhouse.CrazyhouseRules;
import com.dorvolio.live.common.game.rules.kingofthehill.HillRules;
import com.dorvolio.live.common.game.rules.threecheck.ThreeCheckRules;

public enum Variant2 {
    Chess("chess", "Standard Chess", 2, ChessRules.getInstance(), new CodeMoveParser(), ServerFeature.PlayChess),
    OddsChess("oddschess", "Odds Chess", 2, ChessRules.getInstance(), new CodeMoveParser(), ServerFeature.PlayOddsChess),
    Chess960("chess960", "Chess960", 2, Chess960Rules.getInstance(), new CodeMoveParser(), ServerFeature.PlayChess960),
    KingOfTheHill("kingofthehill", "King of the Hill", 2, HillRules.getInstance(), new CodeMoveParser(), ServerFeature.PlayKingOfTheHill),
    ThreeCheck("threecheck", "Three-Check", 2, ThreeCheckRules.getInstance(), new CodeMoveParser(), ServerFeature.PlayThreeCheck),
    Crazyhouse("crazyhouse", "Crazyhouse", 2, CrazyhouseRules.getInstance(), new CrazyhouseNotation(), ServerFeature.PlayCrazyhouse),
    /**
     * Bughouse is the only four-player variant and the only one with BughouseMoveParser; every
     * other constant has two players.
     */
    Bughouse("bughouse", "Bughouse", 4, BughouseRules.getInstance(), new BughouseMoveParser(), ServerFeature.PlayBughouse);

    /**
     * A field aliasing Chess, not a constant, so values() and fromCode never return it separately.
     */
    public static final Variant2 DEFAULT = Chess;
    private final String code;
    private final String label;
    private final int playerCount;
    private final GameRules rules;
    /**
     * Holds the MoveParser from the fifth constructor argument; getRuleSet returns it, while
     * getRules returns the GameRules.
     */
    private final MoveParser ruleSet;
    private final ServerFeature playType;

    Variant2(String code, String label, int playerCount, GameRules rules, MoveParser ruleSet, ServerFeature playType) {
        this.code = code;
        this.label = label;
        this.playerCount = playerCount;
        this.rules = rules;
        this.ruleSet = ruleSet;
        this.playType = playType;
    }

    /**
     * Matches code exactly and case-sensitively, never the label, so chess gives Chess while Chess
     * throws; null returns null and an unmatched code throws IllegalArgumentException naming it.
     */
    public static Variant2 fromCode(String code) {
        if (code == null)
            return null;

        for (Variant2 variant : values()) {
            if (code.equals(variant.code)) {
                return variant;
            }
        }
        throw new IllegalArgumentException("No " + Variant2.class.getSimpleName() + " for the code=" + code);
    }

    public String getCode() {
        return code;
    }

    public GameRules getRules() {
        return rules;
    }

    public MoveParser getRuleSet() {
        return ruleSet;
    }
}
