package com.selmetec.createprofile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProfileValidator {

    /**
     * Checks whether the user has chess.com credentials saved.
     *
     * @param context Context to access SharedPreferences
     * @return true if both chess.com username and password exist
     */
    public static boolean hasChesscomCredentials(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String username = prefs.getString("chesscomusername", null);
        String password = prefs.getString("chesscompass", null);

        // Only presence is checked. Empty strings count as saved, and nothing is verified against
        // chess.com.
        return username != null && password != null;
    }

}
