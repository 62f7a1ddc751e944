/*
 * Gathers view ids as public static final ints so other classes read them from one place.
 * boardView alone is a blank final, set from a literal in the static initializer. Every other
 * field copies the same-named field of R.id when the class initializes, and the names keep their
 * mixed spellings: upper case, camel case and underscores.
 */
package com.dorvinex.common;

public final class ViewIds {
    public static final int boardView;

    static {
        // This literal is not read from R.id, so it changes only when edited here, independently
        // of BOARD_VIEW and board_view.
        int viewId = 2131296256;
        boardView = viewId;
    }

    public static final int ANALYZE_BUTTON = R.id.ANALYZE_BUTTON;
    /**
     * BOARD_VIEW, board_view and the literal-based boardView are three separate fields with
     * separately sourced values, so swapping one name for another can change the id used.
     */
    public static final int BOARD_VIEW = R.id.BOARD_VIEW;
    public static final int CONTENT_PANEL = R.id.CONTENT_PANEL;
    public static final int DESCRIPTION_VIEW = R.id.DESCRIPTION_VIEW;
    /**
     * LOADING_VIEW here and loading_view further down are likewise two fields copied from two
     * different R.id entries.
     */
    public static final int LOADING_VIEW = R.id.LOADING_VIEW;
    /**
     * The three numbered icon ids are separate fields. Nothing here relates them by index, so code
     * that wants the nth one has to select the field itself.
     */
    public static final int MISTAKE_ICON_1 = R.id.MISTAKE_ICON_1;
    public static final int MISTAKE_ICON_2 = R.id.MISTAKE_ICON_2;
    public static final int MISTAKE_ICON_3 = R.id.MISTAKE_ICON_3;
    public static final int PROGRESS_LAYOUT = R.id.PROGRESS_LAYOUT;
    public static final int SHARE_BUTTON = R.id.SHARE_BUTTON;
    public static final int TITLE_VIEW = R.id.TITLE_VIEW;
    public static final int VIEW_BUTTON = R.id.VIEW_BUTTON;
    /**
     * The six action_ fields are grouped only by name; each is an independent copy of its own R.id
     * entry.
     */
    public static final int action_delete = R.id.action_delete;
    public static final int action_new_file = R.id.action_new_file;
    public static final int action_open_file = R.id.action_open_file;
    public static final int action_search = R.id.action_search;
    public static final int action_share = R.id.action_share;
    public static final int action_up = R.id.action_up;
    public static final int annotationSpinner = R.id.annotationSpinner;
    public static final int appIcon = R.id.appIcon;
    public static final int appItemLayout = R.id.appItemLayout;
    public static final int appName = R.id.appName;
    public static final int appSubtitle = R.id.appSubtitle;
    public static final int appsRecyclerView = R.id.appsRecyclerView;
    /**
     * These black-side ids (clock, player, rating) mirror whiteClock, whitePlayer and whiteRating
     * at the end of the class.
     */
    public static final int blackClock = R.id.blackClock;
    public static final int blackPlayer = R.id.blackPlayer;
    public static final int blackRating = R.id.blackRating;
    public static final int boardBorder = R.id.boardBorder;
    public static final int boardContainer = R.id.boardContainer;
    public static final int board_frame = R.id.board_frame;
    public static final int board_view = R.id.board_view;
    public static final int browseButton = R.id.browseButton;
    public static final int checked_text = R.id.checked_text;
    public static final int choose_pieces = R.id.choose_pieces;
    public static final int colorGrid = R.id.colorGrid;
    public static final int colorImage = R.id.colorImage;
    public static final int colorName = R.id.colorName;
    public static final int color_image = R.id.color_image;
    public static final int color_list = R.id.color_list;
    public static final int contentLayout = R.id.contentLayout;
    public static final int cse_checkbox = R.id.cse_checkbox;
    public static final int downloadIcon = R.id.downloadIcon;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int ecoEdit = R.id.ecoEdit;
    public static final int fileNameEdit = R.id.fileNameEdit;
    public static final int file_name = R.id.file_name;
    public static final int fragmentContainer = R.id.fragmentContainer;
    /**
     * gameTitle here, game_title below and the plain title field further on are three separate
     * ids.
     */
    public static final int gameDetails = R.id.gameDetails;
    public static final int gameNumber = R.id.gameNumber;
    public static final int gameResult = R.id.gameResult;
    public static final int gameTitle = R.id.gameTitle;
    public static final int game_title = R.id.game_title;
    public static final int games_list = R.id.games_list;
    public static final int headersLayout = R.id.headersLayout;
    public static final int icon = R.id.icon;
    public static final int itemClickSupport = R.id.itemClickSupport;
    public static final int loading_view = R.id.loading_view;
    public static final int locked_label = R.id.locked_label;
    public static final int moreInfo = R.id.moreInfo;
    public static final int navigationView = R.id.navigationView;
    public static final int notationText = R.id.notationText;
    public static final int openButton = R.id.openButton;
    public static final int piece_list = R.id.piece_list;
    public static final int piece_text = R.id.piece_text;
    public static final int positionSpinner = R.id.positionSpinner;
    public static final int postMoveComment = R.id.postMoveComment;
    public static final int preMoveComment = R.id.preMoveComment;
    public static final int progressBar = R.id.progressBar;
    public static final int resultSpinner = R.id.resultSpinner;
    public static final int saveButton = R.id.saveButton;
    public static final int search_panel = R.id.search_panel;
    public static final int search_text = R.id.search_text;
    public static final int select_dir_button = R.id.select_dir_button;
    public static final int shareBoardView = R.id.shareBoardView;
    public static final int shareTitle = R.id.shareTitle;
    public static final int sq_highlight_off = R.id.sq_highlight_off;
    public static final int sq_highlight_on = R.id.sq_highlight_on;
    public static final int stripAnnotations = R.id.stripAnnotations;
    public static final int title = R.id.title;
    public static final int titleEdit = R.id.titleEdit;
    public static final int toolbar = R.id.toolbar;
    /**
     * undo_bar, undobar_button and undobar_message differ in spelling, with and without an
     * underscore, and each has to be used exactly as written.
     */
    public static final int undo_bar = R.id.undo_bar;
    public static final int undobar_button = R.id.undobar_button;
    public static final int undobar_message = R.id.undobar_message;
    public static final int whiteClock = R.id.whiteClock;
    public static final int whitePlayer = R.id.whitePlayer;
    public static final int whiteRating = R.id.whiteRating;
}
