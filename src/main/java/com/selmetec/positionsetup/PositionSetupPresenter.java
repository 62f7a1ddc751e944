/*
 * Backs a chess position editor by keeping a board of piece codes (11–16 white, 21–26 black, 0
 * empty) and editing it as the view reports square taps and tray selections, then pushing each new
 * board back through the view. initPosition parses a FEN and fills the board, move number, side to
 * move and castling checkboxes; the clear and new-board actions reuse it with fixed FENs. With
 * smart setup on, repeated taps on one square cycle the tray piece through white, black and empty.
 * A tap counter tracks that cycle and is reset whenever another square or tray piece is chosen.
 * The class also maps piece codes to the drawables of the saved board theme and rewrites the
 * side-to-move field of a FEN before PGN conversion.
 */
package com.selmetec.positionsetup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import galtetix.position.Position;

import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.PgnUtils;
import com.selmetec.chess.R;
import com.selmetec.setting.BoardTheme;
import com.selmetec.setting.ThemePrefs;

public class PositionSetupPresenter implements IPositionSetupContract.Presenter{
    private static final String TAG = PositionSetupPresenter.class.getSimpleName();
    private final IPositionSetupContract.View mView;
    private final Context mContext;
    /**
     * Row-major board, one byte per square, read and written at index y * 8 + x; refreshBoard and
     * invertPieces replace the array rather than editing it.
     */
    private   byte[] mBoard;
    /**
     * Last FEN that got through initPosition; it is put back into the view when a later FEN fails.
     */
    private String mFen;
    private int mMoveNumber = 1;
    private boolean mHasChanges;
    /**
     * Taps counted on the current square in smart setup; getPieceToPlace clears the square and
     * zeroes this on the third tap of a cycle.
     */
    private int squareTapCount;
    /**
     * Index of the previous smart-setup tap, -1 before any, so the first tap always starts a fresh
     * count.
     */
    private int lastTouchedSquare = -1;

    /**
     * When false, onSquareTouched uses plain toggling and never calls getPieceToPlace.
     */
    private boolean smartPositionSetupEnabled;

    public PositionSetupPresenter(IPositionSetupContract.View view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * Picks the code to place by comparing kinds with code % 10, so 12 and 22 count as the same
     * kind. Trace with white 12 on an empty square: first tap makes the count 1, kinds differ (2
     * vs 0), count set to 1 and 12 placed; second tap makes it 2, same kind, board piece white and
     * 12 is not above 16, so 22 is placed; third tap reaches 3, the count resets and 0 clears the
     * square. A fourth tap starts again at 12.
     */
    private byte getPieceToPlace(byte selectedpiece, byte boardpiece){

        boolean isSamePieceType = (selectedpiece % 10) == (boardpiece % 10);

        // The only caller is the smart branch of onSquareTouched, so each call counts exactly one
        // tap.
        if(smartPositionSetupEnabled)
            ++squareTapCount;

        Log.d(TAG, "is same piece type " + isSamePieceType + " selpiece " + selectedpiece + " currpiece " + boardpiece + " sq tap count " + squareTapCount);
        if(isSamePieceType) {

            if(squareTapCount == 3) {
                squareTapCount = 0;
                selectedpiece = 0;
            } else {
                if (BoardUtil.isWhitePiece(boardpiece)) {

                    // A black code from the tray (above 16) over a white piece of the same kind is
                    // placed as is, replacing it.
                    if (selectedpiece > 16)
                        return selectedpiece;

                    // Otherwise the white code becomes its black twin, e.g. 14 becomes 24.
                    selectedpiece += 10;

                } else {

                    // Mirror case: a white code over a black piece of that kind is placed as is,
                    // and a black code is turned white, e.g. 23 becomes 13.
                    if (selectedpiece < 21)
                        return selectedpiece;

                    selectedpiece -= 10;
                }
            }
        } else {
            // A placement on an empty square or over a piece of a different kind starts a new
            // cycle.
            squareTapCount = 1;
        }

        return selectedpiece;
    }

    private static final Integer[][] CLASSICAL_PIECES = {
            {16, R.drawable.cwhite_k}, {15, R.drawable.cwhite_q}, {14, R.drawable.cwhite_r},
            {13, R.drawable.cwhite_b}, {12, R.drawable.cwhite_n}, {11, R.drawable.cwhite_p},

            {26, R.drawable.cblack_k}, {25, R.drawable.cblack_q}, {24, R.drawable.cblack_r},
            {23, R.drawable.cblack_b}, {22, R.drawable.cblack_n}, {21, R.drawable.cblack_p}};

    private static final Integer[][] MODERN_PIECES = {
            {16, R.drawable.white_king}, {15, R.drawable.white_queen}, {14, R.drawable.white_rook},
            {13, R.drawable.white_bishop}, {12, R.drawable.white_knight}, {11, R.drawable.white_pawn},

            {26, R.drawable.black_king}, {25, R.drawable.black_queen}, {24, R.drawable.black_rook},
            {23, R.drawable.black_bishop}, {22, R.drawable.black_knight}, {21, R.drawable.black_pawn}};

    private static final Integer[][] MAGMA_PIECES = {
            {16, R.drawable.mwhite_k}, {15, R.drawable.mwhite_q}, {14, R.drawable.mwhite_r},
            {13, R.drawable.mwhite_b}, {12, R.drawable.mwhite_n}, {11, R.drawable.mwhite_p},

            {26, R.drawable.mblack_k}, {25, R.drawable.mblack_q}, {24, R.drawable.mblack_r},
            {23, R.drawable.mblack_b}, {22, R.drawable.mblack_n}, {21, R.drawable.mblack_p}};

    private static final Integer[][] DARK_KNIGHT_PIECES = {
            {16, R.drawable.dwhite_k}, {15, R.drawable.dwhite_q}, {14, R.drawable.dwhite_r},
            {13, R.drawable.dwhite_b}, {12, R.drawable.dwhite_n}, {11, R.drawable.dwhite_p},

            {26, R.drawable.dblack_k}, {25, R.drawable.dblack_q}, {24, R.drawable.dblack_r},
            {23, R.drawable.dblack_b}, {22, R.drawable.dblack_n}, {21, R.drawable.dblack_p}};

    private static final Integer[][] ARABIAN_PIECES = {
            {16, R.drawable.awhite_k}, {15, R.drawable.awhite_q}, {14, R.drawable.awhite_r},
            {13, R.drawable.awhite_b}, {12, R.drawable.awhite_n}, {11, R.drawable.awhite_p},

            {26, R.drawable.ablack_k}, {25, R.drawable.ablack_q}, {24, R.drawable.ablack_r},
            {23, R.drawable.ablack_b}, {22, R.drawable.ablack_n}, {21, R.drawable.ablack_p}};

    public static final Integer[] DELETE_ICON = {R.drawable.white_delete_icon,
            R.drawable.black_delete_icon};

    /**
     * Picks the piece table by comparing the saved theme name with BoardTheme constant names; a
     * null or unmatched name falls back to MODERN_PIECES.
     */
    private Integer[][] getPieceType(Context context) {

        String themeName = ThemePrefs.getSavedThemeName(context);
        Integer[][] pieces = MODERN_PIECES;

        if(themeName != null) {

            if(themeName.equals(BoardTheme.DARK_KNIGHT.name()))
                pieces = DARK_KNIGHT_PIECES;
            else if(themeName.equals(BoardTheme.CLASSIC.name()))
                pieces = CLASSICAL_PIECES;
            else if(themeName.equals(BoardTheme.ARABIAN_KNIGHT.name()))
                pieces = ARABIAN_PIECES;
            else if(themeName.equals(BoardTheme.MAGMA.name()))
                pieces = MAGMA_PIECES;
        }

        return pieces;
    }

    /**
     * Scans the current theme's table for the row whose first entry equals the code and returns
     * its drawable id, or -1 when the context is null or no row matches, as for code 0.
     */
    public int getDrawableImageForPieceType(int piecetype) {

        if(mContext != null) {

            for(Integer[] pieceart : getPieceType(mContext)) {
                if (pieceart[0] == piecetype)
                    return pieceart[1];
            }
        }

        return -1;
    }

    private boolean isAccessibilityMode() {
        return AccessibilityAnnouncer.isAccessibleMode(mContext);
    }

    /**
     * For piece 0 returns the delete icon chosen by pieceColor 0 or 1; otherwise returns the
     * drawable of the first row holding piece in either column, so both a code such as 15 and an
     * already resolved drawable id map to that row's drawable. Returns 0 when nothing matches.
     */
    public int  getPieceIdTosetBack(Integer piece, Context context, int pieceColor) {

        Integer[][] pieces = getPieceType(context);

        for(Integer[] pieceart : pieces) {
            if(piece == 0) {

                if(pieceColor == 0)
                    return DELETE_ICON[0];
                else if(pieceColor == 1)
                    return DELETE_ICON[1];
            }

            for(Integer picid : pieceart)
                if(picid.equals(piece))
                    return pieceart[1];
        }

        return 0;
    }


    /**
     * Unpacks the castling bit mask into four flags in the order the view's checkboxes take: bit 2
     * to index 0, bit 1 to 1, bit 8 to 2 and bit 4 to 3. For example a mask of 10 (8 + 2) sets
     * indices 0 and 2.
     */
    public static boolean[] updateCastles(Position pchPos) {

        int castles = pchPos.getCastles();
        boolean[] retcastles = new boolean[4];

        if((castles & 2) != 0)
            retcastles[0] = true;

        if((castles & 1) != 0)
            retcastles[1] = true;

        if((castles & 8) != 0)
            retcastles[2] = true;

        if((castles & 4) != 0)
            retcastles[3] = true;

        return retcastles;
    }

    public boolean hasChanges() {
        return mHasChanges;
    }

    /**
     * Forces the side to move through getModifiedFen, then converts; returns null if PgnUtils
     * rejects the FEN.
     */
    public String getPgn(String fen, boolean setWhite) {

        String pgnstr;

        try {
            String newfen = getModifiedFen(fen, setWhite);
            pgnstr = PgnUtils.convertToPgn(newfen);
        } catch (PgnUtils.PgnException e1) {
            e1.printStackTrace();
            return null;
        }

        return pgnstr;
    }

    /**
     * Edits only the side-to-move letter by searching the reversed string. For white, the last
     * space in the reversed text is the FEN's first space, and the character before it there is
     * the one after that space: in "8/8/8/8/8/8/8/8 b - - 0 1" the b becomes w. For black, the
     * first w in the reversed text is the FEN's last w, the side-to-move letter since no piece
     * letter is w, and it becomes b. When the search finds nothing usable the FEN comes back
     * unchanged.
     */
    public String getModifiedFen(String fen, boolean setWhite) {

        StringBuilder modifiedfen = new StringBuilder().append(fen).reverse();

        if(setWhite) {

            int idx = modifiedfen.lastIndexOf(" ");
            if(idx > 0) {
                return modifiedfen.replace(idx - 1, idx, "w").reverse().toString();
            }
        } else {

            int idx = modifiedfen.indexOf("w");
            if(idx > 0) {
                return modifiedfen.replace(idx, idx + 1, "b").reverse().toString();
            }
        }

        return fen;
    }

    /**
     * Counts codes 11 to 19 as white and 21 to 29 as black, ignoring 0 and anything else; returns
     * {white, black}.
     */
    int[] getPieceCount(byte[] board) {

        int whitepiececount, blackpiececount;
        whitepiececount = blackpiececount = 0;

        for (int i = 0; i < board.length; ++i) {

            if(board[i] > 10 && board[i] < 20)
                whitepiececount += 1;
             else if(board[i] > 20 && board[i] < 30)
                blackpiececount += 1;
        }

        return new int[]{whitepiececount, blackpiececount};
    }

    @Override
    public void initPosition(String fen, boolean rotate) {

        try{

            // Position supplies the ply number, side to move and castling rights used below; an
            // exception from it or any later step lands in the catch.
            Position pchPos = new Position(fen, false);
            // The board is redrawn only after fen has parsed.
            mBoard = GameHelper.fenToBoardBytes(fen);
            // When rotate is set, refreshBoard rotates the mBoard filled on the line above instead
            // of reparsing, so this order matters.
            refreshBoard(rotate, fen);
            mView.resetUI();
            // Converts plies to a full-move number rounding half up: ply 0 gives round(0.5) = 1,
            // ply 1 gives 1, ply 2 gives round(1.5) = 2.
            int movenum = (int) Math.round((pchPos.getPlyNumber() + 1) / 2d);
            mView.setMoveNum(movenum);
            mMoveNumber = movenum;
            mView.setSideToMoveRadio(pchPos.getToPlay() == 0);
            final boolean[] castles = updateCastles(pchPos);
            mView.setCastleCheckboxes(castles);
            // Saved only after every step succeeded, so mFen stays the last good FEN for the catch
            // to restore.
            mFen = fen;
        } catch (Exception e) {

            // Any failure, not only a parse error, shows the toast and puts back the previous FEN,
            // which is null before the first success.
            Toast.makeText(mContext,
                R.string.incorrect_fen, Toast.LENGTH_SHORT).show();
            mView.setFen(mFen);
        }

    }

    /**
     * Mirrors the board with flipRanks, adds a rotation when the board is shown rotated, then
     * shows and stores the result so later edits work on the inverted array.
     */
    @Override
    public void invertPieces(boolean rotate) {

        byte[] invertedBoard = BoardUtil.flipRanks(mBoard);

        if (rotate) {

            invertedBoard = BoardUtil.rotateBoard(invertedBoard);

        }

        mView.refreshBoard(invertedBoard);
        mHasChanges = true;
        mBoard = invertedBoard;
    }

    /**
     * Leaves mBoard untouched, only redrawing it and marking the setup as edited.
     */
    @Override
    public void invertCoordinates() {

        mView.refreshBoard(mBoard);
        mHasChanges = true;
    }

    @Override
    public void onClearBoard(boolean rotate) {
        // initPosition does not touch mHasChanges, so it is set after the call.
        String wPiecessFen = "8/8/8/8/8/8/8/8 w KQkq - 0 1";
        initPosition(wPiecessFen, rotate);
        mHasChanges = true;
    }

    @Override
    public void onNewBoard(boolean rotate) {
        String newBoardInitFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        initPosition(newBoardInitFen, rotate);

        mHasChanges = true;
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onReset() {


    }

    /**
     * With rotate, rotates the current mBoard rather than rebuilding from fen, so callers must
     * first fill mBoard from the same FEN; without it the board is parsed from fen again.
     */
    void refreshBoard(boolean rotate, String fen) {

        if (rotate) {
            mBoard = BoardUtil.rotateBoard(mBoard);
        } else {
            mBoard = GameHelper.fenToBoardBytes(fen);

        }

        mView.refreshBoard(mBoard);

    }

    @Override
    public void onPieceSelectedInTray(int piece) {
        Log.d(TAG, "piece selected in tray: " + piece);
        // Zeroing the count makes the next smart-setup tap begin a new cycle, even on the same
        // square.
        squareTapCount = 0;
    }

    @Override
    public void onSquareTouched(int x, int y, String pieceValue) {

        // A null or empty value means no tray piece is chosen, and the tap changes nothing.
        if (TextUtils.isEmpty(pieceValue)) {

            return;
        }

        // The tray value must be a decimal code such as "12" or parseByte throws; x and y must be
        // 0 to 7 for the index to stay within the 64 squares.
        byte selectedPeice = Byte.parseByte(pieceValue);
        byte currentBoardPiece = mBoard[(y * 8) + x];

        Log.d(TAG, "sel piece " + selectedPeice + " curr piece on board " + currentBoardPiece + " sqtap count " + squareTapCount);

        //If smart setup turned off then set and reset piece good old way
        if(!smartPositionSetupEnabled) {
            // Tapping a square that holds the selected code clears it; any other tap places the
            // selected code.
            if (selectedPeice == mBoard[(y * 8) + x]) {
                selectedPeice = 0;
            }
        } else {
            // Moving to another square restarts the count, so a cycle never carries over between
            // squares.
            if (lastTouchedSquare != (y * 8) + x) {
                lastTouchedSquare = (y * 8) + x;
                squareTapCount = 0;
            }
            selectedPeice = getPieceToPlace(selectedPeice, currentBoardPiece);
        }

        mBoard[(y * 8) + x] = selectedPeice;

        int[] piececount = getPieceCount(mBoard);
        // More than 16 pieces of one colour, e.g. a 17th white piece, undoes this placement by
        // leaving the square empty and resets the tray icon.
        if(piececount[0] > 16 || piececount[1] > 16) {
            mBoard[(y * 8) + x] = 0;
            mView.resetIconInTray();
        }

        // Announce the new piece state for screen reader users
        if (isAccessibilityMode()) {
            // This is announced after the 16-per-color check above, so it reports what the
            // square now holds.
            if (mBoard[(y * 8) + x] == 0) {
                AccessibilityAnnouncer.announceText(mContext,
                    mContext.getString(R.string.acc_piece_cleared));
            } else {
                AccessibilityAnnouncer.announceText(mContext,
                    mContext.getString(R.string.acc_piece_placed,
                        AccessibilityAnnouncer.pieceName(mContext, mBoard[(y * 8) + x])));
            }
        }

        if(selectedPeice > 0) {
            mView.pleaseSetDone();
        }

        Log.d(TAG, "cursor setTouch xy " + x + y + " piece " + selectedPeice);
        mView.setTouch(x, y);
        mHasChanges = true;
    }

    @Override
    public void setMoveNum(int moveNum) {
        // Stores the value as given; the 1 to 200 range is applied only by increment and
        // decrement.
        mMoveNumber = moveNum;
    }

    @Override
    public void decrementMoveCount() {
        --mMoveNumber;
        updateMoveNum();
    }

    @Override
    public void incrementMoveCount() {
        ++mMoveNumber;
        updateMoveNum();
    }

    /**
     * Wraps out-of-range values to 1: decrementing from 1 gives 0 and incrementing from 200 gives
     * 201, and both become 1 before the view is updated.
     */
    private void updateMoveNum() {
        if (mMoveNumber <= 0 || mMoveNumber > 200) {
            mMoveNumber = 1;
        }
        mView.setMoveNum(mMoveNumber);
    }
}
