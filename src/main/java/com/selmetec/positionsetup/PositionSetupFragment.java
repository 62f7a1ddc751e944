/*
 * Hosts a chess position editor in which the user places pieces from two piece trays onto a board,
 * picks the side to move and castling rights, and gets a FEN string back for the result. Board
 * taps are turned into square indices and sent to PositionSetupPresenter, which updates the board
 * and calls back through the IPositionSetupContract.View methods near the end of the class
 * (refreshBoard, setFen, setTouch, setCastleCheckboxes). After each edit the fragment rebuilds the
 * FEN from the board bytes and refreshes the per-piece count labels. Done checks for both kings,
 * parses the FEN with Position and opens game settings for an engine game. Feature-gating events
 * are gathered in a map and logged once, in onDestroy.
 */
package com.selmetec.positionsetup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.GameSettingsDialog2;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameLoader;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.accessibility.BoardAccessHelper;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.PermissionUtil;
import com.selmetec.PlusCard;
import com.selmetec.chess.R;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.plusfeature.PlusCards;
import com.selmetec.views.SelmeTecBoardView;

import java.util.HashMap;

import galtetix.position.Position;

/**
 * Lifecycle order matters here: onCreate reads the arguments and builds the presenter,
 * onCreateView builds the views, and onActivityCreated then hands the FEN to the presenter. Clicks
 * on the board, tray pieces and toolbar icons all go to the single onClick switch below.
 */
public class PositionSetupFragment extends Fragment implements View.OnClickListener, DialogClickListener,
        IPositionSetupContract.View, BoardAccessHelper.Listener,
        GameSettingsDialog2.GameSetupListener,
        View.OnKeyListener, GameSettingFragment.ChoosePositionListener {
    /**
     * Callback for the screen's result; in this class only onPositionCancelled is called, from the
     * discard dialog's negative button.
     */
    public interface IPositionListener {
        public void onPositionCancelled();

        public void onPositionDone(String fen);
    }

    /**
     * These keys must match the ones read in onCreate; the FEN itself is stored under "KEY_FEN",
     * not under this constant.
     */
    private static final String FEN = "fen";
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    public static final String INTENT_EXTRA_FONT = "fnt";
    private static final int POSITION_INFO_DLG = 1;
    private static final int DLG_DISCARD = 1;
    private static final String TAG = PositionSetupFragment.class.getSimpleName();
    /**
     * Request code passed with the storage permission request and matched in
     * onRequestPermissionsResult to resume savePic.
     */
    private static final int REQ_PERMISSION_SAVE_PIC = 1;
    /**
     * Toast texts used when the board lacks a king; onDone picks one by random index.
     */
    private static final int[] MSGS_NO_KINGS = {R.string.invalid_position_msg_1, R.string.invalid_position_msg_2,
            R.string.invalid_position_msg_3, R.string.invalid_position_msg_4};

    /**
     * Twelve count labels ordered white K, Q, B, N, R, P then black K, Q, B, N, R, P, the same
     * order getPieceCount fills, so setPiecesCount can pair them by index.
     */
    TextView[] countTextviewArr;
    TextView wKCnt, wQCnt, wBCnt, wNCnt, wRCnt, wPCnt;
    TextView bKCnt, bQCnt, bBCnt, bNCnt, bRCnt, bPCnt;
    private SelmeTecBoardView mBoardView;
    /**
     * True while a piece chosen from a tray is armed; board taps then place that piece instead of
     * picking up what is on the square.
     */
    private boolean mIsPieceSelectedFromLayout;
    /**
     * Piece code as a string, such as "16" for the white king; a tray tag or the code of a piece
     * picked up from the board. Null means nothing is armed.
     */
    private String mLastSelectedPiece;
    /**
     * Tag of the tray piece currently selected, or -1 when none is, so a second tap on the same
     * tray piece can be detected as a deselect.
     */
    private int mLastSelctedTag = -1;
    private boolean mIsWhiteToPlay;
    public CheckBox mWhiteCastleShort, mWhiteCastleLong, mBlackCastleShort, mBlackCastleLong;
    /**
     * Filled in initCastleBoxes as white short, white long, black short, black long;
     * setCastleCheckboxes relies on this order.
     */
    private CheckBox[] castleCheckBoxes = new CheckBox[4];
    private RadioGroup mRadioSideToMove;
    private Button done;
    private FlexboxLayout whiteLayout, blackLayout;
    private View mRootView;
    private View mDeleteIcon;
    /**
     * Tray view currently shown as selected at half alpha; initUI starts it at the white tray view
     * tagged "11".
     */
    public View mSelectedPieceView;
    /**
     * Default position used when no FEN arrives in the arguments; onActivityCreated falls back to
     * the same string if this becomes null.
     */
    private String mFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    private IPositionListener mCallback;
    private TextView mPositionName;
    private ImageView mInfoIcon;
    private EditText mFenText;
    private String mTitle;

    private String mName;
    private int mLastX = -1, mLastY = -1;
    private String mDesc;
    private PositionSetupPresenter mPresenter;
    private ImageView mBdeleteIcon;
    private Toolbar mToolbar;
    private FrameLayout mBoardLayout;
    private PlusFeatureManager mPurchaseInstance;
    private HashMap<String, Object> eventMap = new HashMap<>();
    private PlusCard mAttempUiHandler;
    private boolean mCannotSeePiecesEnabeld;
    private int whitePieceCount, blackPieceCount;
    /**
     * Copies of the FEN, name, title and description the screen was opened with; setFen compares
     * against mBaseFen to restore the original name and description when the board returns to that
     * position.
     */
    private String mBaseFen;
    private String mBaseName;
    private String mBaseTitle;
    private String mBaseDesc;
    private ImageView mWhiteSelect, mBlackSelect;
    /**
     * Set after a clear so repeated clear taps do nothing; only the starting-position button
     * resets it.
     */
    private boolean mIsCleared;
    private ImageView clearBoardBtn;
    /**
     * Board orientation, passed to every presenter and formatting call so square indices map to
     * the right ranks.
     */
    private boolean mIsFlipped = false;
    private ClipboardManager myClipboard;
    /**
     * Last ACTION_UP coordinates on the board, saved by the touch listener and read by the click
     * listener that runs after it.
     */
    protected float eventX;
    protected float eventY;


    /**
     * Arguments are stored only when a non-empty FEN is given, so name, title and description are
     * dropped without one and onActivityCreated then falls back to the default position.
     */
    public static PositionSetupFragment newInstance(String fen, String name,
                                                    String title, String desc) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(fen)) {
            args.putString("KEY_FEN", fen);
            args.putString(NAME, name);
            args.putString(TITLE, title);
            args.putString(DESC, desc);
        }
        PositionSetupFragment fragment = new PositionSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enable or disable all direct children of the given group
     */
    public static void disableViewTouch(ViewGroup contentPanel,
                                        boolean b) {
        // Only direct children change; views nested deeper inside them keep their enabled state.
        final int len = contentPanel.getChildCount();
        for (int i = 0; i < len; i++) {
            contentPanel.getChildAt(i).setEnabled(b);
        }
    }

    /**
     * Read once in onCreate; setPieceClickListener uses the result to decide whether tray pieces
     * get an extra background.
     */
    private void checkCannotSeePiecesEnabled() {
        mCannotSeePiecesEnabeld = AppHelpers
                .isCsepieEnabled(getContext());
    }

    /**
     * Expects the [white, black] totals from setFenAndPieceCount; when the armed piece's side
     * already has 16 or more pieces, the selection becomes "0", the tag that onClick treats as the
     * delete tool. Codes 11 to 16 count as white and 21 to 26 as black.
     */
    private void checkPieceCountByColor(int[] pieceCountArray) {
        if (isWhitePiece(mLastSelectedPiece)) {
            if (pieceCountArray[0] >= 16) {
                mLastSelectedPiece = "0";
            }
        }
        if (isBlackPiece(mLastSelectedPiece)) {
            if (pieceCountArray[1] >= 16) {
                mLastSelectedPiece = "0";
            }
        }
    }

    /**
     * A FEN with no space holds only the placement field, so default side, castling, en passant
     * and counters are added; for example "8/8/8/8/8/8/8/K6k" becomes "8/8/8/8/8/8/8/K6k w KQkq -
     * 0 1". Null is returned as null.
     */
    private String createValidFen(String fen) {
        if (fen != null) {
            fen = fen.trim();
            int pos = fen.indexOf(" ");
            if (pos == -1) {
                fen += " w KQkq - 0 1";
            }
        }
        return fen;
    }

    /**
     * Get castle mask from the checkboxes - 0000 -> White Short | White Long |
     * Black Short | Black Long
     */
    private byte getCastleMask() {
        // Bits are OR-ed in from high to low: white short 8, white long 4, black short 2, black
        // long 1. With white short and black long checked, the mask is 8 | 1 = 9.
        byte castleBit;
        boolean isShortW = mWhiteCastleShort.isChecked();
        castleBit = 0;
        if (isShortW) {
            castleBit = AppHelpers.bitwiseOr((byte) 8, castleBit);
        }
        boolean isLongW = mWhiteCastleLong.isChecked();
        if (isLongW) {
            castleBit = AppHelpers.bitwiseOr((byte) 4, castleBit);
        }
        boolean isShortB = mBlackCastleShort.isChecked();
        if (isShortB) {
            castleBit = AppHelpers.bitwiseOr((byte) 2, castleBit);
        }
        boolean isLongB = mBlackCastleLong.isChecked();
        if (isLongB) {
            castleBit = AppHelpers.bitwiseOr((byte) 1, castleBit);
        }
        return castleBit;
    }

    /**
     * Color 0 sums indexes 0 to 5 (white) and any other value sums 6 to 11 (black) of the 12-entry
     * array from getPieceCount; for the starting position each side gives 16.
     */
    private int getPieceCountColor(int[] countArray, int color) {
        int startingCount = 0, endingCount = 0, totalCount = 0;
        if (color == 0) {
            startingCount = 0;
            endingCount = 6;
        } else {
            startingCount = 6;
            endingCount = 12;
        }
        for (int i = startingCount; i < endingCount; i++) {
            totalCount += countArray[i];
        }
        return totalCount;
    }

    private void initCastleBoxes(View rootView) {
        mWhiteCastleShort = (CheckBox) rootView.findViewById(R.id.whitecastleShort);
        String whiteCastleShortString = getString(R.string.acc_short_castle);
        // Accessibility text combines the castle-side string with the color string so screen
        // readers say which side's castling each box controls.
        mWhiteCastleShort.setContentDescription(getString(R.string.acc_white_piece, whiteCastleShortString));

        mWhiteCastleLong = (CheckBox) rootView.findViewById(R.id.whitecastleLong);
        String whiteCastleLongString = getString(R.string.acc_long_castle);
        mWhiteCastleLong.setContentDescription(getString(R.string.acc_white_piece, whiteCastleLongString));

        mBlackCastleShort = (CheckBox) rootView.findViewById(R.id.blackcastleShort);
        String blackCastleShortString = getString(R.string.acc_short_castle);
        mBlackCastleShort.setContentDescription(getString(R.string.acc_black_piece, blackCastleShortString));

        mBlackCastleLong = (CheckBox) rootView.findViewById(R.id.blackcastleLong);
        String blackCastleLongString = getString(R.string.acc_long_castle);
        mBlackCastleLong.setContentDescription(getString(R.string.acc_black_piece, blackCastleLongString));

        castleCheckBoxes[0] = mWhiteCastleShort;
        castleCheckBoxes[1] = mWhiteCastleLong;
        castleCheckBoxes[2] = mBlackCastleShort;
        castleCheckBoxes[3] = mBlackCastleLong;

    }

    private void initPieceCountView(View rootView) {
        // white pieces
        wKCnt = (TextView) rootView.findViewById(R.id.wkingcount);

        wQCnt = (TextView) rootView
                .findViewById(R.id.wqueencount);
        wBCnt = (TextView) rootView
                .findViewById(R.id.wbishopcount);
        wNCnt = (TextView) rootView
                .findViewById(R.id.wknightcount);
        wRCnt = (TextView) rootView
                .findViewById(R.id.wrookcount);
        wPCnt = (TextView) rootView
                .findViewById(R.id.wpawncount);

        // black pieces
        bKCnt = (TextView) rootView.findViewById(R.id.bkingcount);
        bQCnt = (TextView) rootView
                .findViewById(R.id.bqueencount);
        bBCnt = (TextView) rootView
                .findViewById(R.id.bbishopcount);
        bNCnt = (TextView) rootView
                .findViewById(R.id.bknightcount);
        bRCnt = (TextView) rootView.findViewById(R.id.brookcount);
        bPCnt = (TextView) rootView.findViewById(R.id.bpawncount);
        // setting up count textviews
        countTextviewArr = new TextView[12];

        countTextviewArr[0] = wKCnt;
        countTextviewArr[1] = wQCnt;
        countTextviewArr[2] = wBCnt;
        countTextviewArr[3] = wNCnt;
        countTextviewArr[4] = wRCnt;
        countTextviewArr[5] = wPCnt;

        countTextviewArr[6] = bKCnt;
        countTextviewArr[7] = bQCnt;
        countTextviewArr[8] = bBCnt;
        countTextviewArr[9] = bNCnt;
        countTextviewArr[10] = bRCnt;
        countTextviewArr[11] = bPCnt;
    }

    /**
     * init the ui for position setup
     */
    private void initUI(View rootView) {
        // The touch listener must be set alongside the click listener because the click handler
        // has no coordinates of its own and reads the ones the touch listener saves.
        mBoardView = (SelmeTecBoardView) rootView.findViewById(R.id.boardView);
        setBoardViewOnTouch();
        setBoardViewOnClick();

        // set the accessibility helper for board
        mBoardView.accessibilityHelper = new BoardAccessHelper(this.getContext(), mBoardView, this);
        ViewCompat.setAccessibilityDelegate(mBoardView, mBoardView.accessibilityHelper);

        mBoardLayout = (FrameLayout) rootView.findViewById(R.id.boardLayout);
        clearBoardBtn = (ImageView) rootView.findViewById(R.id.clearboard);
        clearBoardBtn.setOnClickListener(this);
        clearBoardBtn.setImageResource(R.drawable.clear_board);
        mDeleteIcon = rootView.findViewById(R.id.wdeleteiconbtn);
        mBdeleteIcon = (ImageView) rootView.findViewById(R.id.bdeleteicon);
        mBlackSelect = (ImageView) rootView.findViewById(R.id.playblack);
        mBlackSelect.setOnClickListener(this);
        mWhiteSelect = (ImageView) rootView.findViewById(R.id.playwhite);
        mWhiteSelect.setOnClickListener(this);
        ImageView back = (ImageView) rootView.findViewById(R.id.backbtn);
        ImageView cancel = (ImageView) rootView
                .findViewById(R.id.cancelbutton);
        back.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ImageView flip = (ImageView) rootView.findViewById(R.id.flipbtn);
        flip.setOnClickListener(this);
        mPositionName = (TextView) rootView.findViewById(R.id.positionname);
        mInfoIcon = (ImageView) rootView.findViewById(R.id.infoicon);
        mInfoIcon.setOnClickListener(this);
        whiteLayout = (FlexboxLayout) rootView
                .findViewById(R.id.whitepieceslayout);
        blackLayout = (FlexboxLayout) rootView
                .findViewById(R.id.blackpieceslayout);
        ImageView newBoard = (ImageView) rootView.findViewById(R.id.copyicon);
        ImageView clearBoard = (ImageView) rootView.findViewById(R.id.pasteicon);
        newBoard.setOnClickListener(this);
        clearBoard.setOnClickListener(this);
        ImageView firstBoard = (ImageView) rootView.findViewById(R.id.startingposition);
        firstBoard.setOnClickListener(this);
        // Must run after mPresenter exists, which onCreate ensures, because the presenter supplies
        // the tray images.
        setPieceBackground(whiteLayout, blackLayout);

        // The trays' shared parent is also given listeners so ImageViews placed directly in it,
        // outside both trays, reach onClick as well.
        ViewGroup pieceViewGroup = (ViewGroup) whiteLayout.getParent();
        setPieceClickListener(pieceViewGroup);
        setPieceClickListener(whiteLayout);
        setPieceClickListener(blackLayout);
        mSelectedPieceView = whiteLayout.findViewWithTag(String.valueOf(11));
        initCastleBoxes(rootView);
        initPieceCountView(rootView);
        done = (Button) rootView.findViewById(R.id.done);
        done.setOnClickListener(this);
        ImageView posoptions = (ImageView) rootView
                .findViewById(R.id.chooseposition);
        posoptions.setOnClickListener(this);
        mFenText = (EditText) rootView
                .findViewById(R.id.positiontext);
        mFenText.setOnKeyListener(this);
        // Views are not yet filled with the FEN here; onActivityCreated does that once the
        // presenter has the position.
        setPosInfo(mName);

    }

    private boolean isAccessibilityMode() {
        boolean mode = AccessibilityAnnouncer.isAccessibleMode(getContext());
        return mode;
    }

    private boolean isBlackPiece(String piece) {
        boolean isBlack = false;
        if (piece != null) {
            // Parses the string code; a non-numeric string throws NumberFormatException. Codes 21
            // to 26 are black.
            int pieceInt = Integer.parseInt(piece);
            if (pieceInt > 20 && pieceInt < 27) {
                isBlack = true;
            }
        }
        return isBlack;
    }

    private boolean isWhitePiece(String piece) {
        boolean isWhite = false;
        if (piece != null) {
            // Codes 11 to 16 are white; "0" and null give false.
            int pieceInt = Integer.parseInt(piece);
            if (pieceInt > 10 && pieceInt < 17) {
                isWhite = true;
            }
        }
        return isWhite;
    }

    public static Bitmap loadBitmapFromView(View v) {
        // The bitmap has the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw. The view is laid out again at its existing
        // bounds before drawing onto the canvas.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;

    }

    /**
     * Handle the done button click
     */
    private void onDone() {
        String fen = null;
        try {
            // Reads the board's live byte array; each byte is a piece code for one of the 64
            // squares.
            byte[] position = mBoardView.pieceData;
            //board validation - board should have white and black king
            validate(position);
            // Castling and side to move come from the UI state, not from the FEN last typed or
            // pasted.
            byte castleBit = getCastleMask();
            String sideToPlay = mIsWhiteToPlay ? "White" : "Black";
            // The move-number argument is fixed at 1 for every finished position.
            int halfMove = Integer.parseInt("1");
            // format the position in fen notation
            fen = BoardUtil.formatPosition(sideToPlay, position, halfMove,
                    castleBit, mIsFlipped);
            Log.d(TAG, "fen " + fen);
            setFen(fen);
            onPositionDone(fen);

        } catch (NoKingException e) {
            logEvent("disappointment", "noking_exception");
            int index = AppHelpers.
                    randomInRange(0, 2);
            Toast.makeText(getContext(), MSGS_NO_KINGS[index],
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On done, check that the fen is valid and start the game setup
     */
    private void onPositionDone(String fen) {
        try {
            // Building a Position only checks that the FEN parses; any exception leaves the user
            // on the editor with an error toast.
            new Position(fen);
            startSharedGame(fen);
        } catch (Exception e) {
            logEvent("disappointment", "invalid_fen");
            Toast.makeText(getContext(), getContext().getString(R.string.incorrect_fen), Toast.LENGTH_LONG).show();
        }

    }


    private void setBoardViewOnClick() {
        mBoardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dividing by the board's selectedColumn gives file and rank; with a value of 100,
                // a tap at (250, 730) yields tX 2 and tY 7, which maps to index 7 * 8 + 2 = 58 in
                // pieceData.
                int tX = (int) Math.floor(eventX / mBoardView.selectedColumn);
                int tY = (int) Math.floor(eventY / mBoardView.selectedColumn);
                // Taps outside the 8x8 grid, such as on drawn coordinates at the edges, are
                // ignored.
                if (tX < 8 && tY < 8 && tX >= 0 && tY >= 0) {
                    byte[] pieceData = mBoardView.pieceData;
                    byte piece = pieceData[tY * 8 + tX];
                    if (mIsPieceSelectedFromLayout) {
                        if (mLastSelectedPiece != null && mSelectedPieceView != null) {
                            // The armed piece is re-read from the selected tray view's tag, and
                            // the tap is skipped when the square already holds that same piece.
                            mLastSelectedPiece = (String) mSelectedPieceView.getTag();
                            if (!mLastSelectedPiece.equals(String.valueOf(piece))) {
                                mPresenter.onSquareTouched(tX, tY, mLastSelectedPiece);
                            }
                        }
                    } else {
                        // With no tray piece armed, tapping an occupied square picks up that
                        // piece; tapping an empty square then sends the picked-up piece to the
                        // presenter for that target.
                        if (piece > 0) {
                            mLastSelectedPiece = String.valueOf(piece);
                            mPresenter.onSquareTouched(tX, tY, mLastSelectedPiece);
                        } else {
                            if (mLastSelectedPiece != null) {
                                mPresenter.onSquareTouched(tX, tY, mLastSelectedPiece);
                            }
                        }
                    }
                    // Runs after every handled tap, so the FEN text and count labels follow each
                    // change.
                    setFenAndPieceCount();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setBoardViewOnTouch() {
        mBoardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the lift-off point is saved; returning false leaves the event unconsumed so
                // the view still fires its click listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    eventX = event.getX();
                    eventY = event.getY();

                }
                return false;
            }
        });
    }

    /**
     * Set the fen string from board position, side to play,castle rights,
     * and return the white and black piece counts
     */
    private int[] setFenAndPieceCount() {
        // Returns [white total, black total]. The move number is fixed at 1, and setFen also
        // updates the position name, description and FEN text.
        int[] pieceCountArray = new int[2];
        String side = mIsWhiteToPlay ? "White" : "Black";
        byte[] position = mBoardView.pieceData;
        byte castleBit = getCastleMask();
        String fen = BoardUtil.formatPosition(side, position, 1,
                castleBit, mIsFlipped);

        int[] pieceCount = getPieceCount(fen);
        whitePieceCount = getPieceCountColor(pieceCount, 0);
        blackPieceCount = getPieceCountColor(pieceCount, 1);

        setPiecesCount(pieceCount);
        setFen(fen);

        pieceCountArray[0] = whitePieceCount;
        pieceCountArray[1] = blackPieceCount;
        return pieceCountArray;
    }


    private void setPieceBackground(ViewGroup whiteLayout, ViewGroup bckLayout) {
        int childCount = whiteLayout.getChildCount();
        int bckChildCount = bckLayout.getChildCount();
        int resId = 0;

        for (int i = 0; i < childCount; i++) {
            View v = whiteLayout.getChildAt(i);
            if (v instanceof ImageView) {
                // Each tray image's tag holds its piece code; a tag that is not an integer throws
                // here.
                Integer tagInteger = Integer.parseInt(v.getTag().toString());
                // The last argument selects the tray: 0 for white, 1 for black.
                resId = mPresenter.getPieceIdTosetBack(tagInteger, getContext(), 0);
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(resId);
            }
        }

        for (int i = 0; i < bckChildCount; i++) {
            View v = bckLayout.getChildAt(i);
            if (v instanceof ImageView) {
                Integer tagInteger = Integer.parseInt(v.getTag().toString());
                resId = mPresenter.getPieceIdTosetBack(tagInteger, getContext(), 1);
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(resId);
            }
        }
    }

    private void setPieceClickListener(ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = view.getChildAt(i);
            if (v instanceof ImageView) {
                int backResId = -1;
                v.setOnClickListener(this);
                // The piece code from the tag also supplies the spoken piece name for
                // accessibility.
                Integer tagInteger = Integer.parseInt(v.getTag().toString());
                // set content description
                String pieceDescription = AccessibilityAnnouncer.getPieceName(getContext(),
                        tagInteger.byteValue());
                v.setContentDescription(pieceDescription);

                if (mCannotSeePiecesEnabeld) {
                    // Backgrounds are set only with the setting read by
                    // checkCannotSeePiecesEnabled, and only when the presenter returns something
                    // other than -1.
                    backResId = mPresenter.getDrawableImageForPieceType(tagInteger);
                    if (backResId != -1) {
                        v.setBackgroundResource(backResId);

                    }
                }
            }
        }

    }

    /**
     * Show the count of each piece type on the board
     */
    private void setPiecesCount(int[] pieceCountArray) {
        // Writes labels such as "x2"; the array must have at most 12 entries to fit
        // countTextviewArr.
        for (int i = 0; i < pieceCountArray.length; i++) {
            int count = pieceCountArray[i];
            countTextviewArr[i].setText("x" + count);
        }
    }

    private void setPosInfo(String mPosName) {
        // The choice is made on the mName field while the text shown is the argument; every caller
        // here passes mName. The info icon appears only when a description exists.
        if (mName != null) {
            mPositionName.setText(mPosName);
        } else {
            mPositionName.setText(R.string.custom);
        }
        if (mDesc != null) {
            mInfoIcon.setVisibility(View.VISIBLE);
        } else {
            mInfoIcon.setVisibility(View.GONE);
        }
    }

    private void showEngineGameSettingDialog(EngineGamePlay gp, boolean shouldAddToGames) {

        logEvent("action", "submit");
        // Hands this fragment to the settings screen, which calls onChoosePosition or
        // onEngineChallengeCreated back; the back stack entry lets back return to the editor.
        GameSettingFragment gameSettings = GameSettingFragment.newInstance(this, false, gp, true);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, gameSettings)
                .addToBackStack(null).commit();

    }

    /**
     * The color argument is a resource id used as the toast view's background, not a color value.
     */
    public static void superToastMe(String text, Activity act, int color) {
        Toast toast = Toast.makeText(act, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.position_setup_custom_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.ps_text_msg);
        tv.setText(text);
        toast.setView(v);
        v.setBackgroundResource(color);
        toast.show();

    }

    /**
     * The board must have both a white and a black king
     */
    private void validate(byte[] position) throws NoKingException {
        // Only the king codes matter: 16 for white and 26 for black. Any number of kings passes as
        // long as each color has one.
        boolean byWhiteK = false, byBlackK = false;

        for (byte bt : position) {
            if (bt == 26) {
                byBlackK = true;
            }
            if (bt == 16) {
                byWhiteK = true;
            }
        }
        if (!(byBlackK && byWhiteK)) {
            throw new NoKingException();
        }
    }

    /**
     * Counts piece letters in the placement field, which ends at the first space, so the FEN must
     * contain a space. For "4k3/8/8/8/8/8/4P3/4K3 w - - 0 1" the result has 1 at index 0, 1 at
     * index 5, 1 at index 6 and zeros elsewhere.
     */
    int[] getPieceCount(String fen) {
        int[] countArray = new int[12];
        String pieceChars = fen.substring(0, fen.indexOf(' '));

        char[] fenCharArray = pieceChars.toCharArray();

        int bqcount = 0, wqcount = 0;
        int bbcount = 0, wbcount = 0;
        int bkcount = 0, wkcount = 0;
        int bncount = 0, wncount = 0;
        int brcount = 0, wrcount = 0;
        int bpcount = 0, wpcount = 0;

        for (int i = 0; i < fenCharArray.length; i++) {
            char ch = fenCharArray[i];
            if ('K' == ch) {
                wkcount++;
            } else if ('Q' == ch) {
                wqcount++;
            } else if ('B' == ch) {
                wbcount++;
            } else if ('N' == ch) {
                wncount++;
            } else if ('R' == ch) {
                wrcount++;
            } else if ('P' == ch) {
                wpcount++;
            } else if ('k' == ch) {
                bkcount++;
            } else if ('q' == ch) {
                bqcount++;
            } else if ('b' == ch) {
                bbcount++;
            } else if ('n' == ch) {
                bncount++;
            } else if ('r' == ch) {
                brcount++;
            } else if ('p' == ch) {
                bpcount++;
            }

        }
        // Same order as countTextviewArr and getPieceCountColor: white K, Q, B, N, R, P at 0 to 5,
        // black at 6 to 11.
        countArray[0] = wkcount;
        countArray[1] = wqcount;
        countArray[2] = wbcount;
        countArray[3] = wncount;
        countArray[4] = wrcount;
        countArray[5] = wpcount;
        countArray[6] = bkcount;
        countArray[7] = bqcount;
        countArray[8] = bbcount;
        countArray[9] = bncount;
        countArray[10] = brcount;
        countArray[11] = bpcount;
        return countArray;
    }

    /**
     * One value per type; a later call with the same type replaces the earlier action before
     * sendEvent logs the map.
     */
    void logEvent(String type, String action) {
        eventMap.put(type, action);
    }


    /**
     * Accessibility board callbacks have no behavior here; board edits arrive through the click
     * listener instead.
     */
    @Override
    public void onAccClick(int index, boolean fromTouch) {
    }

    @Override
    public void onAccLongClick(int index, boolean fromTouch) {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Orientation and coordinates must be set before the presenter draws the first position.
        mBoardView.setFlipped(mIsFlipped);
        mBoardView.setDrawCoordinates(true);
        if (mFen == null) {
            mFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            mTitle = "custom";
        }
        // The presenter parses the FEN and pushes board, side and castling state back through
        // refreshBoard, setSideToMoveRadio and setCastleCheckboxes.
        mPresenter.initPosition(mFen, mIsFlipped);
        mFenText.setText(mFen);
        // The border color string comes from the board view; a format Color.parseColor does not
        // accept throws IllegalArgumentException.
        mBoardLayout.setBackgroundColor(Color.parseColor(mBoardView.getBorderColor()));

    }

    /**
     * activity handle on back press here
     */
    public boolean onBackPress() {
        Log.d(TAG, "on back press, has changes " + mPresenter.hasChanges());
        // Returns false after showing the discard dialog so the caller keeps the screen open; true
        // lets the back press proceed.
        if (mPresenter.hasChanges()) {
            String msg = getString(R.string.position_setup_discard);
            ConfirmDialogFragment
                    .newInstance(this, -1,
                            msg, R.string.apply,
                            R.string.discard, DLG_DISCARD)
                    .show(getChildFragmentManager(), "dlgdis");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onChoosePosition(String fen, String title) {
        // The localized "custom" name is skipped, so only named positions open the chooser.
        if (fen != null && !fen.equals(getString(R.string.custom))) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, ChoosePositionViewPager.newInstance(fen, title))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "clicked view " + v);
        // Each clicked view plays the fade-in animation first, including tray pieces and the board
        // icons.
        Animation clickAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in);
        v.startAnimation(clickAnimation);

        switch (v.getId()) {
            case R.id.startingposition:
                mIsCleared = false;
                // Reloads the initial position and re-enables the clear button.
                mPresenter.onNewBoard(mIsFlipped);
                setFenAndPieceCount();
                break;
            case R.id.clearboard:
                if (!mIsCleared) {
                    mIsCleared = true;
                    mPresenter.onClearBoard(mIsFlipped);
                    setFenAndPieceCount();
                }
                break;
            case R.id.copyicon:
                // Copies mFen, the FEN last set by setFen, not the text currently typed in the FEN
                // field.
                ClipData myClip = ClipData.newPlainText("fen", mFen);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getContext(), R.string.fen_copied, Toast.LENGTH_SHORT).show();
                break;
            case R.id.pasteicon:
                try {
                    // An empty clipboard, non-string text or an unparsable FEN all throw and end
                    // in the same invalid-FEN toast.
                    ClipData.Item copiedItem = myClipboard.getPrimaryClip().getItemAt(0);
                    String copiedText = (String) copiedItem.getText();
                    String validFen = createValidFen(copiedText);
                    Position pos = new Position(validFen);
                    // The FEN is normalized through Position before display and is always loaded
                    // unflipped.
                    mFenText.setText(pos.toFen());
                    mPresenter.initPosition(pos.toFen(), false);
                } catch (Exception e) {
                    Toast.makeText(getContext(), R.string.invalid_fen, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.backbtn:
            case R.id.cancelbutton:
                // Routes through the activity so onBackPress can show the discard dialog when
                // there are changes.
                getActivity().onBackPressed();
                break;
            case R.id.playblack:
                mIsWhiteToPlay = false;
                // setSideToMoveRadio swaps the highlight images; the FEN is then rebuilt with the
                // new side.
                setSideToMoveRadio(mIsWhiteToPlay);
                setFenAndPieceCount();
                break;
            case R.id.playwhite:
                mIsWhiteToPlay = true;
                setSideToMoveRadio(mIsWhiteToPlay);
                setFenAndPieceCount();
                break;
            case R.id.done:
                onDone();
                break;
            case R.id.infoicon:
                if (mDesc != null) {
                    AppDialog appDialog = AppDialog
                            .newInstance(this,
                                    getString(R.string.info), mDesc,
                                    R.string.btn_ok, -1,
                                    POSITION_INFO_DLG);
                    appDialog.show(getChildFragmentManager(), "permission_dialog");
                }
                break;
            case R.id.chooseposition:
                ChoosePositionViewPager f = new ChoosePositionViewPager();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, f)
                        .addToBackStack(null).commit();

                break;
            case R.id.flipbtn:
                mIsFlipped = !mIsFlipped;
                mBoardView.setFlipped(mIsFlipped);
                // The presenter redraws the current FEN in the new orientation.
                mPresenter.refreshBoard(mIsFlipped, mFen);
                break;
            case R.id.plusbtn:
                mPresenter.incrementMoveCount();
                break;
            default:
                // Every other ImageView is a tray piece or a delete icon, told apart by its
                // numeric tag, where 0 is the delete tool.
                if (v instanceof ImageView) {
                    if (mSelectedPieceView != null) {
                        int currentTag = Integer.parseInt((String) v.getTag());
                        // Tapping the selected piece again disarms it and restores full alpha;
                        // tapping another arms it and marks it at half alpha. Delete icons are
                        // also dimmed while the delete tool is armed.
                        if (currentTag == mLastSelctedTag) {
                            if (currentTag == 0) {
                                mDeleteIcon.setAlpha(1f);
                                mBdeleteIcon.setAlpha(1f);
                            }
                            mLastSelctedTag = -1;
                            mLastSelectedPiece = null;
                            mIsPieceSelectedFromLayout = false;
                            mSelectedPieceView.setAlpha(1f);
                        } else {
                            if (currentTag == 0) {
                                mDeleteIcon.setAlpha(0.5f);
                                mBdeleteIcon.setAlpha(0.5f);
                            } else {
                                mDeleteIcon.setAlpha(1f);
                                mBdeleteIcon.setAlpha(1f);
                            }
                            mSelectedPieceView.setAlpha(1f);
                            mSelectedPieceView = v;
                            mLastSelectedPiece = (String) v.getTag();
                            mIsPieceSelectedFromLayout = true;
                            mLastSelctedTag = currentTag;
                            mSelectedPieceView.setAlpha(0.5f);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Base copies are kept so setFen can restore the name and description when the board
            // matches the opening position again.
            mFen = args.getString("KEY_FEN");
            mBaseFen = mFen;
            mName = args.getString(NAME);
            mBaseName = mName;
            mTitle = args.getString(TITLE);
            mBaseTitle = mTitle;
            mDesc = args.getString(DESC);
            mBaseDesc = mDesc;
            // Obtained only when arguments exist; onCreateView skips all feature gating while it
            // is null.
            mPurchaseInstance = PlusFeatureManager.getInstance();
        }

        myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        checkCannotSeePiecesEnabled();
        // The presenter is built before onCreateView because initUI asks it for tray images.
        mPresenter = new PositionSetupPresenter(this, getContext());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so items from other screens do not stay beside this screen's
        // items.
        menu.clear();
        inflater.inflate(R.menu.menu_position_setup, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.position_setup,
                container, false);
        initUI(mRootView);
        if (mPurchaseInstance != null) {
            // A FALSE flag means the feature is gated; the card then shows the remaining uses, and
            // with none left every direct child of the root is disabled.
            Boolean blocked = mPurchaseInstance.getFeatureFlag("starting_positions");
            boolean inBetaTesting = mPurchaseInstance.isMembershipActive();
            if (!inBetaTesting) {
                // Either an active membership or this check sets the flag that triggers the
                // celebration below.
                inBetaTesting = mPurchaseInstance.isFeatureLocked("starting_positions");
            }
            // Returns the remaining use count for "starting_positions"; zero or less locks the
            // screen in the gated branch.
            int undos = mPurchaseInstance.consumeFeature("starting_positions", 0, getActivity());
            PlusCards.PlusCard cardConfig = PlusCards.Factory.cardFor("starting_positions", undos);
            mAttempUiHandler = new PlusCard(mRootView, (AppCompatActivity) requireActivity(), "customposition_plus");

            if (Boolean.FALSE.equals(blocked)) {
                mAttempUiHandler.updateCard(cardConfig.getTitle(), cardConfig.getSubtitle(),
                        undos, cardConfig.getCardTitle(), cardConfig.getCardSubtitle(),
                        cardConfig.getButtonName(), mPurchaseInstance.getStatTextForCard("starting_positions"), inBetaTesting);
                if (undos <= 0) {
                    eventMap.put("screen_status", "locked");
                    disableViewTouch((ViewGroup) mRootView, false);
                } else {
                    eventMap.put("screen_status", "open");
                }
            } else {
                // Any flag other than FALSE, including null, leaves the screen open and shows a
                // card with no use count.
                eventMap.put("screen_status", "open");
                mAttempUiHandler.updateCard(null, null, 0, null, null,
                        cardConfig.getButtonName(), null, Boolean.TRUE);
            }

            if (inBetaTesting) {
                ((MainActivity) getActivity()).showPlusCelebration("starting_positions");
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the screen status and user actions collected in eventMap once, as the fragment is
        // destroyed.
        sendEvent();
    }

    @Override
    public void onEngineChallengeCreated(EngineGamePlay gamePlay, boolean engineSettinsApplied, boolean saveGame) {
        if (gamePlay != null) {
            // Copies the editor's title and name into the game before it starts; the replace has
            // no back stack entry, so back does not return here.
            gamePlay.title = mTitle;
            gamePlay.name = mName;
            GameStartFragment f = GameStartFragment.newInstance(gamePlay, 0);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, f).commitAllowingStateLoss();

        } else {
            Toast.makeText(getContext(), getString(R.string.incorrect_fen),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter in the FEN field loads the typed text unflipped; false is returned so the field
        // still handles the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Editable text = mFenText.getText();
            if (text != null) {
                mPresenter.initPosition(text.toString(), false);
            }
        }
        return false;
    }

    @Override
    public void onNegativeClick(int dialogId) {
        // Negative button of the discard dialog shown by onBackPress.
        mCallback.onPositionCancelled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();

        if (i == R.id.menu_new_board) {
            mPresenter.onNewBoard(mIsFlipped);

        } else if (i == R.id.menu_clear_board) {
            mPresenter.onClearBoard(mIsFlipped);

        } else if (i == R.id.menu_invert_pieces) {
            // The menu actions below change the board through the presenter only; unlike the
            // buttons, they do not rebuild the FEN or counts here.
            mPresenter.invertPieces(mIsFlipped);

        } else if (i == R.id.menu_invert_coordinates) {
            mIsFlipped = !mIsFlipped;
            mBoardView.setFlipped(mIsFlipped);
            mPresenter.invertCoordinates();

        } else if (i == R.id.menu_save) {
            // The image is saved right away when storage permission is held; otherwise
            // onRequestPermissionsResult resumes after the grant.
            if (PermissionUtil.
                    hasStoragePermission(getContext())) {
                savePic();
            } else {
                PermissionUtil.
                        requestStoragePermission((AppCompatActivity) getActivity(), REQ_PERMISSION_SAVE_PIC);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveClick(int dialogId) {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        // Only the first result is checked; a denial or an empty result shows the storage error
        // toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        if (granted) {
            switch (requestCode) {
                case REQ_PERMISSION_SAVE_PIC:
                    savePic();
                    break;
            }
        } else {
            Toast.makeText(getContext(), R.string.permission_err_read_write_storage,
                    Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onActivityCreated, so mFen is never null here; counts come from the FEN
        // rather than from the board bytes.
        int[] pieceCountArray = getPieceCount(mFen);
        whitePieceCount = getPieceCountColor(pieceCountArray, 0);
        blackPieceCount = getPieceCountColor(pieceCountArray, 1);
        setPiecesCount(pieceCountArray);

    }

    @Override
    public void onTouch(int index, boolean fromTouch) {

    }

    @Override
    public void pleaseSetDone() {
        // When nothing is armed from a tray, the piece picked up from the board is dropped so the
        // next tap on an empty square places nothing.
        if (!mIsPieceSelectedFromLayout) {
            mLastSelectedPiece = null;
        }
    }

    @Override
    public void refreshBoard(byte[] board) {
        // Called by the presenter with the new board bytes, which become the pieceData the click
        // handler reads.
        mBoardView.setPieceData(board);
    }

    @Override
    public void resetIconInTray() {

    }

    @Override
    public void resetUI() {
    }

    public void savePic() {
        // Draws the board view into a bitmap and hands it to the gallery helper, reporting the
        // result with a toast.
        if (AppHelpers.scanSavedBitmap(getContext(), loadBitmapFromView(mBoardView),
                "AnalyzeThis")) {
            Toast.makeText(getContext(), R.string.saved_image_to_gallery, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.msg_error_saving_image,
                    Toast.LENGTH_SHORT).show();
        }

    }

    void sendEvent() {
        ChessAppUtils.logEventWithParams(getContext(), "customposition_plus", eventMap);
    }

    @Override
    public void setCastleCheckboxes(boolean[] castlecheckarray) {
        // The input must have at most four entries, in the castleCheckBoxes order.
        for (int i = 0; i < castlecheckarray.length; i++) {
            castleCheckBoxes[i].setChecked(castlecheckarray[i]);
        }
    }

    @Override
    public void setFen(String fen) {
        // Dropping the last three characters removes "0 1" from a FEN ending in those counters, so
        // matching the base FEN ignores them; both strings must have at least three characters.
        String trimmedFen = fen.substring(0, fen.length() - 3);
        String tempBaseFen = mBaseFen != null ? mBaseFen.substring(0, mBaseFen.length() - 3) : null;
        // On a match the original name and description return; any other position is shown as
        // custom with no info icon.
        if (trimmedFen.equals(tempBaseFen)) {
            mName = mBaseName;
            mDesc = mBaseDesc;
            setPosInfo(mName);

        } else {
            mName = getString(R.string.custom);
            mDesc = null;
            setPosInfo(mName);
        }
        // mFen, which copy, flip and the piece counts read, changes only here and in onCreate and
        // onActivityCreated.
        mFen = fen;
        mFenText.setText(fen);

    }

    @Override
    public void setMoveNum(int moveNum) {
        Log.d(TAG, "moveNum " + moveNum);
    }

    @Override
    public void setPieceAsSelected(String pieceId) {
        // The tag is searched across the whole layout, and the match runs through onClick as if
        // tapped, so an already selected piece becomes deselected; the tag must exist, since a
        // null view fails in onClick.
        View pieceView = mRootView.findViewWithTag(pieceId);
        Log.d(TAG, "view with tag " + pieceId + ": " + pieceView);
        onClick(pieceView);
    }

    @Override
    public void setSideToMoveRadio(boolean mIsWhiteToPlay) {
        // The parameter shadows the field, so the field is assigned through this.
        if (!mIsWhiteToPlay) {
            this.mIsWhiteToPlay = false;
            mBlackSelect.setImageResource(R.drawable.play_black_highlight);
            mWhiteSelect.setImageResource(R.drawable.play_white);
        } else {
            this.mIsWhiteToPlay = true;
            mBlackSelect.setImageResource(R.drawable.play_black);
            mWhiteSelect.setImageResource(R.drawable.play_white_highlight);
        }

    }

    @Override
    public void setTouch(int fileIndex, int rankIndex) {
        // Marks the touched square and clears the previous selection; highlights are drawn only
        // when no tray piece is armed, showing the square a picked-up piece came from.
        mBoardView.setSelectedSquare(fileIndex, rankIndex);
        mBoardView.clearSelection();
        mLastX = fileIndex;
        mLastY = rankIndex;
        if (!mIsPieceSelectedFromLayout) {
            mBoardView.setHighlights(fileIndex, rankIndex, fileIndex, rankIndex);
        }

    }

    public void startSharedGame(String fen) {
        // A null game play from the loader ends the flow with no message; otherwise the editor's
        // name and title travel with the game.
        EngineGamePlay gamePlay = GameLoader.createEngineGamePlay(fen, getContext());
        if (gamePlay != null) {
            gamePlay.name = mName;
            gamePlay.title = mTitle;
            gamePlay.mode = 9;
            gamePlay.gametype = 7;
            showEngineGameSettingDialog(gamePlay, true);
        }
    }

    /**
     * Same handling as the three-argument callback, for callers that pass only the engine setting
     * flag.
     */
    public void onEngineChallengeCreated(EngineGamePlay gamePlay, boolean engineSetting) {
        if (gamePlay != null) {
            gamePlay.title = mTitle;
            gamePlay.name = mName;
            GameStartFragment f = GameStartFragment.newInstance(gamePlay, 0);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, f).commitAllowingStateLoss();
        } else {
            Toast.makeText(getContext(), getString(R.string.incorrect_fen), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Carries no data; it only signals from validate to onDone that a king is missing.
     */
    private static class NoKingException extends Exception {
    }
}
