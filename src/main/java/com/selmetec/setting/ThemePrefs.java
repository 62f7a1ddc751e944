/*
 * Stores the selected theme name and the owned theme SKUs in default SharedPreferences under
 * "themename" and "userthemes", both encrypted with StringCipher keyed from
 * AppConstants.unusedCharsF. The static getters decrypt the saved name and map it to piece id
 * arrays, a drawable or a title, falling back to MODERN values when nothing is saved or the name
 * is unknown. buildThemeItems combines the saved name, the owned SKUs and the membership state
 * into the ThemeModel rows that ThemeAdapter shows.
 */
package com.selmetec.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mimetec.CheckersBoardView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.StringCipher;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.views.SelmeTecBoardView;

import java.util.ArrayList;
import java.util.List;

public class ThemePrefs {

    /**
     * Maps the saved theme to checkers piece ids. For example, a saved DARK_KNIGHT gives
     * CD_PIECE_IDS, while MODERN, an unknown name or nothing saved gives CMD_PIECE_IDS.
     */
    public static int[] getCheckersColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = prefs.getString("themename", null);
        int[] pieceIds;
        if (themeName != null) {
            // The stored value must have been written with the same cipher key as in saveTheme, or
            // the decrypted name matches no theme.
            themeName = new StringCipher(new String(AppConstants.unusedCharsF)).decrypt(themeName);
            if (themeName.equals(BoardTheme.DARK_KNIGHT.name())) {
                pieceIds = CheckersBoardView.CD_PIECE_IDS;
            } else if (themeName.equals(BoardTheme.CLASSIC.name())) {
                pieceIds = CheckersBoardView.CC_PIECE_IDS;
            } else if (themeName.equals(BoardTheme.ARABIAN_KNIGHT.name())) {
                pieceIds = CheckersBoardView.CA_PIECE_IDS;
            } else if (themeName.equals(BoardTheme.MAGMA.name())) {
                pieceIds = CheckersBoardView.CM_PIECE_IDS;
            } else {
                pieceIds = CheckersBoardView.CMD_PIECE_IDS;
            }
        } else {
            pieceIds = CheckersBoardView.CMD_PIECE_IDS;
        }
        return pieceIds;
    }

    /**
     * Same mapping for the SelmeTec board arrays, whose letters do not follow enum order:
     * DARK_KNIGHT uses A, ARABIAN_KNIGHT B, CLASSIC C and MAGMA D.
     */
    public static int[] getSelmeTecColors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = prefs.getString("themename", null);
        int[] pieceIds;
        if (themeName != null) {
            themeName = new StringCipher(new String(AppConstants.unusedCharsF)).decrypt(themeName);
            if (themeName.equals(BoardTheme.DARK_KNIGHT.name())) {
                pieceIds = SelmeTecBoardView.styleAPieceIds;
            } else if (themeName.equals(BoardTheme.CLASSIC.name())) {
                pieceIds = SelmeTecBoardView.styleCPieceIds;
            } else if (themeName.equals(BoardTheme.ARABIAN_KNIGHT.name())) {
                pieceIds = SelmeTecBoardView.styleBPieceIds;
            } else if (themeName.equals(BoardTheme.MAGMA.name())) {
                pieceIds = SelmeTecBoardView.styleDPieceIds;
            } else {
                pieceIds = SelmeTecBoardView.standardPieceIds;
            }
        } else {
            pieceIds = SelmeTecBoardView.standardPieceIds;
        }
        return pieceIds;
    }

    public static String getThemeTitle(Context context) {
        String title;
        String themeName = getSavedThemeName(context);
        if (themeName != null) {
            if (themeName.equals(BoardTheme.DARK_KNIGHT.name())) {
                title = context.getString(R.string.title_darkknight);
            } else if (themeName.equals(BoardTheme.CLASSIC.name())) {
                title = context.getString(R.string.title_classic);
            } else if (themeName.equals(BoardTheme.ARABIAN_KNIGHT.name())) {
                title = context.getString(R.string.title_arabianknight);
            } else if (themeName.equals(BoardTheme.MAGMA.name())) {
                // MAGMA uses the enum's literal title instead of a string resource.
                title = BoardTheme.MAGMA.title;
            } else {
                title = context.getString(R.string.title_modern);
            }
        } else {
            title = context.getString(R.string.title_modern);
        }
        return title;
    }

    /**
     * Returns the board drawable of the saved theme, with modern_theme as the fallback.
     */
    public static int getThemeDrawable(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = prefs.getString("themename", null);
        int pieceIds;
        if (themeName != null) {
            themeName = new StringCipher(new String(AppConstants.unusedCharsF)).decrypt(themeName);
            if (themeName.equals(BoardTheme.DARK_KNIGHT.name())) {
                pieceIds = R.drawable.darkknight_theme;
            } else if (themeName.equals(BoardTheme.CLASSIC.name())) {
                pieceIds = R.drawable.classic_theme;
            } else if (themeName.equals(BoardTheme.ARABIAN_KNIGHT.name())) {
                pieceIds = R.drawable.arabian_theme;
            } else if (themeName.equals(BoardTheme.MAGMA.name())) {
                pieceIds = R.drawable.magma_theme;
            } else {
                pieceIds = R.drawable.modern_theme;
            }
        } else {
            pieceIds = R.drawable.modern_theme;
        }
        return pieceIds;
    }

    /**
     * Returns the decrypted name, or MODERN's name when nothing is saved, so callers such as
     * buildThemeItems can call equals on the result.
     */
    public static String getSavedThemeName(Context context) {
        String themeName;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        themeName = prefs.getString("themename", null);
        if (themeName != null) {
            themeName = new StringCipher(new String(AppConstants.unusedCharsF)).decrypt(themeName);
        } else {
            themeName = BoardTheme.MODERN.name();
        }

        return themeName;
    }

    /**
     * An active membership unlocks every theme; otherwise the SKU must exactly equal one of the
     * owned SKUs.
     */
    private boolean isThemeUnlocked(String sku, List<String> userThemes) {
        if (PlusFeatureManager.getInstance().isMembershipActive()) {
            return true;
        }
        int len = userThemes.size();
        for (int i = 0; i < len; i++) {
            if (userThemes.get(i).equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name is encrypted before storing and written through PrefsCompat.apply.
     */
    public static void saveTheme(String themeName, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        themeName = new StringCipher(new String(AppConstants.unusedCharsF)).encrypt(themeName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("themename", themeName);
        PrefsCompat.apply(editor);
    }

    public static void saveUserThemes(String userThemes, Context context) {
        // A null list is ignored, leaving the previously stored list in place.
        if (userThemes != null) {
            userThemes = new StringCipher(new String(AppConstants.unusedCharsF)).encrypt(userThemes);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("userthemes", userThemes);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * The decrypted value is parsed as a JSON array of strings. For example,
     * ["com.selmetec.boardtheme.magma"] gives a one-element list, and nothing stored gives an
     * empty list.
     */
    public List<String> getUserThemes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userThemes = prefs.getString("userthemes", null);
        List<String> userThemeSkus = new ArrayList<String>();
        if (userThemes != null) {
            userThemes = new StringCipher(new String(AppConstants.unusedCharsF)).decrypt(userThemes);
            JsonArray array = new JsonParser().parse(userThemes).getAsJsonArray();
            int len = array.size();
            for (int i = 0; i < len; i++) {
                userThemeSkus.add(array.get(i).getAsString());
            }
        }
        return userThemeSkus;
    }

    /**
     * Builds one item per enum constant in declaration order. CLASSIC and MODERN are always owned;
     * other themes are owned when unlocked. Owned items get the select text, and locked ones get
     * price 5000 with the coin shown.
     */
    public List<ThemeModel> buildThemeItems(Context context) {
        String selectedTheme = getSavedThemeName(context);
        List<String> userThemes = getUserThemes(context);
        List<ThemeModel> items = new ArrayList<ThemeModel>();
        BoardTheme[] themes = BoardTheme.values();
        for (int i = 0; i < themes.length; i++) {
            BoardTheme theme = themes[i];
            ThemeModel item = new ThemeModel();
            item.setExpanded(false);
            if (theme.name().equals(BoardTheme.CLASSIC.name()) || theme.name().equals(BoardTheme.MODERN.name())) {
                item.setOwned(true); // free themes
            } else if (isThemeUnlocked(theme.sku, userThemes)) {
                item.setOwned(true);
            } else {
                item.setOwned(false);
            }

            if (item.isOwned()) {
                item.setPurchaseBtnText(context.getString(R.string.select));
                item.setShouldShowCoin(false);
            } else {
                item.setPrice(5000);
                item.setPurchaseBtnText("5000");
                item.setShouldShowCoin(true);
            }
            // A saved theme is marked selected only if it is owned, so a saved paid theme with no
            // unlock shows as locked and nothing is ticked.
            if (selectedTheme.equals(theme.name()) && item.isOwned()) {
                item.setShouldShowCoin(false);
                item.setPurchaseBtnText(context.getString(R.string.selected));
                item.setSelected(true);
            }

            item.setTheme(theme);
            items.add(item);
        }
        return items;
    }
}
