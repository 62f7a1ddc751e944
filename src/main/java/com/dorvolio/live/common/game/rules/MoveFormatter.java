/*
 * Contract for turning a Move into its string form.
 */
package com.dorvolio.live.common.game.rules;

/**
 * MoveFormatter.
 *
 */
public interface MoveFormatter {

    public String format(Move move);
}
