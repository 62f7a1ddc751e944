/*
 * Checks whether the stored player or given credentials belong to the guest account by comparing
 * against the email built from guestEmailChars; isGuestPlayer loads the player from the Context
 * first.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;

import com.dorvinex.chessmoves.model.Player;

public class AccountChecks {
    public static final char[] reservedChars = {};
    private static final char[] guestEmailChars = {};
    public static final char[] guestPasswordChars = {};
    public static final char[] defaultPinChars = {};
    public static final char[] unusedCharsA = {};

    public static boolean isGuestPlayer(Context context) {
        Player player = ChessAppUtils.loadPlayer(context);

        // Gives false when no player is loaded, and the constant string is the receiver of equals,
        // so a null email also gives false.
        return player != null && new String(guestEmailChars).equals(player.getEmail());
    }

    public static boolean isGuestEmail (String email) {
        return new String(guestEmailChars).equals(email);
    }

    public static boolean isDefaultCredentials(String email, String pin) {
        boolean isDefault = true;
        StringBuilder builder = new StringBuilder();
        // default pin is the digits 1 to 6
        for (int i = 1; i <= 6; i++) {
            builder.append(i);
        }
        // Because of short-circuiting, the pin is read only when the email matches, so a null pin
        // then throws NullPointerException; the guest email with "123456" returns true.
        if (!new String(guestEmailChars).equals(email) || !pin.equals(builder.toString())) {
            isDefault = false;
        }

        return isDefault;
    }
}
