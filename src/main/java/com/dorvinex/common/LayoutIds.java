/*
 * Gathers layout ids as public static final ints. boardLayout and promotionLayout are blank finals
 * that the static initializer fills from literals. Every other field copies the same-named field
 * of R.layout and keeps its spelling, PUZZLE_LAYOUT included.
 */
package com.dorvinex.common;

public final class LayoutIds {
    public static final int boardLayout;
    public static final int promotionLayout;

    static {
        // These literals are not read from R.layout, so they change only when edited here.
        int boardLayoutId = 2131427336;
        boardLayout = boardLayoutId;

        int promotionLayoutId = 2131427349;
        promotionLayout = promotionLayoutId;
    }

    public static final int PUZZLE_LAYOUT = R.layout.PUZZLE_LAYOUT;
    public static final int activityOurChessApps = R.layout.activityOurChessApps;
    public static final int activity_games_browser = R.layout.activity_games_browser;
    public static final int annotationEditor = R.layout.annotationEditor;
    /**
     * board_color_item, colorGridItem and colorRow are separate fields, each copied from its own
     * R.layout entry.
     */
    public static final int board_color_item = R.layout.board_color_item;
    public static final int colorGridItem = R.layout.colorGridItem;
    public static final int colorRow = R.layout.colorRow;
    /**
     * fileBrowser and file_browser are two distinct fields with separately sourced values, so one
     * name cannot stand in for the other.
     */
    public static final int fileBrowser = R.layout.fileBrowser;
    public static final int file_browser = R.layout.file_browser;
    public static final int file_item = R.layout.file_item;
    public static final int fragmentOurApps = R.layout.fragmentOurApps;
    public static final int fragment_board_theme = R.layout.fragment_board_theme;
    public static final int gameListItem = R.layout.gameListItem;
    public static final int item_line_break = R.layout.item_line_break;
    public static final int newFileDialog = R.layout.newFileDialog;
    public static final int ourAppItem = R.layout.ourAppItem;
    public static final int piece_chooser_dialog = R.layout.piece_chooser_dialog;
    public static final int piece_style_item = R.layout.piece_style_item;
    public static final int popup_menu = R.layout.popup_menu;
    public static final int popup_menu_item = R.layout.popup_menu_item;
    public static final int saveGame = R.layout.saveGame;
    public static final int sq_highlight_row = R.layout.sq_highlight_row;
}
