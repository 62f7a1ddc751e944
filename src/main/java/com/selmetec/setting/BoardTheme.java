/*
 * Lists the five board themes in display order, each with a title, an icon drawable, a
 * checkers-board drawable, a boolean flag and a SKU string matched against owned themes.
 * ThemePrefs stores a theme by its constant name, so renaming a constant stops stored selections
 * from matching it.
 */
package com.selmetec.setting;

import com.selmetec.chess.R;

public enum BoardTheme {
    CLASSIC("Classic", R.drawable.classic_theme_icon, R.drawable.classic_checkers_theme, true, "com.selmetec.boardtheme.classic"),
    MODERN("Modern", R.drawable.modern_theme_icon, R.drawable.modern_checkers_theme, true, "com.selmetec.boardtheme.modern"),
    DARK_KNIGHT("Dark Knight", R.drawable.darkknight_theme_icon, R.drawable.darkknight_checkers_theme, false, "com.selmetec.boardtheme.darkknight"),
    ARABIAN_KNIGHT("Arabian Knight", R.drawable.arabian_theme_icon, R.drawable.arabian_checkers_theme, false, "com.selmetec.boardtheme.arabianknight"),
    MAGMA("Harry Potter Edition", R.drawable.magma_theme_icon, R.drawable.magma_checkers_theme, false, "com.selmetec.boardtheme.magma");

    int iconRes;
    int checkersRes;
    boolean premium;
    String sku;
    String title;

    /**
     * Arguments arrive as title, icon, checkers drawable, flag, SKU; the flag is stored in
     * premium.
     */
    BoardTheme(String title, int icon, int checkers, boolean free, String sku) {
        this.sku = sku;
        this.iconRes = icon;
        this.checkersRes = checkers;
        this.premium = free;
        this.title = title;
    }
}
