/*
 * Displays a shared chess position and turns it into an image that can be saved or sent.
 * launchShare, called from another screen, packs the current game's FEN, last-move squares,
 * players, ratings, federations, clocks and board styling into a ShareBoardVO with a share text,
 * and starts the activity with these as extras. onCreate reads the ShareBoardVO back, fills the
 * header views and the board, loads highlight resources and builds a color grid whose selection
 * sets the board's highlight color. saveImage and shareImage capture either the border view or the
 * whole board container as a bitmap, then store it in the gallery or send it through a chooser.
 */
package com.dorvinex.common.ui.shareboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.ShareBoardView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ParentShareBoardActivity extends AppCompatActivity {

    private TextView titleView;
    private ShareBoardView boardView;
    protected View boardContainer;
    protected View borderView;
    /**
     * When true, only the board border is captured, and populateViews skips the title, players,
     * result, clocks and ratings, leaving titleView and boardContainer unset.
     */
    protected boolean useBorderView;
    private String shareText;
    /**
     * Drawables for selected and unselected grid cells, indexed like highlightColors; both are
     * recycled in onDestroy.
     */
    private TypedArray selectedHighlights;
    private TypedArray normalHighlights;
    private int[] highlightColors;
    private ShareBoardVO shareBoardVo;

    /**
     * Index of the chosen grid color, starting at the first cell.
     */
    private int selectedIndex = 0;

    /**
     * Passed unchanged to both setFedFlag calls.
     */
    private static boolean boardFlag = false;
    private static final char[] imageNameChars = {'S', 'h', 'a', 'r', 'e', 'B', 'o', 'a', 'r', 'd', 'I', 'm', 'a', 'g', 'e'};
    private static final String imageKey = new String(imageNameChars);
    public static final char[] shareBoardChars = {'S', 'h', 'a', 'r', 'e', 'B', 'o', 'a', 'r', 'd'};
    private static final String className = ParentShareBoardActivity.class.getSimpleName();
    public static final String shareBoardName = new String(shareBoardChars);


    private String getTitleText() {
        return getString(StringIds.shareBoardTitle);
    }

    /**
     * Must run before setupBoard, because it is where boardView is looked up. When the header is
     * filled, players, feds and rating are read at indices 0 and 1, so each needs at least two
     * entries.
     */
    private void populateViews(ShareBoardVO shareBoardVo) {
        int color = shareBoardVo.color;
        int sqHighlightType = shareBoardVo.sqHighlightType;
        boardView = (ShareBoardView) findViewById(ViewIds.shareBoardView);
        boardView.setColor(color);
        boardView.setSquareHighlightType(sqHighlightType);
        borderView = findViewById(ViewIds.boardBorder);
        borderView.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));
        if (!useBorderView) {
            boardContainer = findViewById(ViewIds.boardContainer);
            titleView = (TextView) findViewById(ViewIds.shareTitle);
            String titleText = getTitleText();
            titleView.setText(titleText);
            TextView whitePlayerView = (TextView) findViewById(ViewIds.whitePlayer);
            TextView blackPlayerView = (TextView) findViewById(ViewIds.blackPlayer);
            String whiteName = shareBoardVo.players[0];
            String blackName = shareBoardVo.players[1];
            String whiteDisplayName = PgnUtils.extractPlayerName(whiteName);
            String blackDisplayName = PgnUtils.extractPlayerName(blackName);
            // A federation of exactly three characters becomes a flag, lower-cased with the root
            // locale. Any other non-null value, such as a four-letter "ABCD", is put before the
            // name as text, but only when there are exactly two federations. A null entry shows
            // neither.
            if (shareBoardVo.feds.length == 2
                    && shareBoardVo.feds[0] != null && shareBoardVo.feds[0].length() != 3) {
                whiteDisplayName = shareBoardVo.feds[0] + " " + whiteDisplayName;
            } else if (shareBoardVo.feds[0] != null && shareBoardVo.feds[0].length() == 3) {
                ShareBoardHelper.setFedFlag(whitePlayerView, shareBoardVo.feds[0].toLowerCase(Locale.ROOT), getApplicationContext(), boardFlag);
            }
            if (shareBoardVo.feds.length == 2
                    && shareBoardVo.feds[1] != null && shareBoardVo.feds[1].length() != 3) {
                blackDisplayName = shareBoardVo.feds[1] + " " + blackDisplayName;
            } else if (shareBoardVo.feds[1] != null && shareBoardVo.feds[1].length() == 3) {
                ShareBoardHelper.setFedFlag(blackPlayerView, shareBoardVo.feds[1].toLowerCase(Locale.ROOT), getApplicationContext(), boardFlag);
            }
            whitePlayerView.setText(whiteDisplayName);
            blackPlayerView.setText(blackDisplayName);
            TextView resultView = (TextView) findViewById(ViewIds.gameResult);
            resultView.setText(shareBoardVo.result);
            // Clocks are shown only when both sides have text; otherwise the clock views keep the
            // visibility set in the layout.
            if (shareBoardVo.clocks != null && shareBoardVo.clocks.length == 2 &&
                    !TextUtils.isEmpty(shareBoardVo.clocks[0]) && !TextUtils.isEmpty(shareBoardVo.clocks[1])) {
                TextView whiteClockView = (TextView) findViewById(ViewIds.whiteClock);
                TextView blackClockView = (TextView) findViewById(ViewIds.blackClock);
                whiteClockView.setText(shareBoardVo.clocks[0]);
                blackClockView.setText(shareBoardVo.clocks[1]);
                whiteClockView.setVisibility(View.VISIBLE);
                blackClockView.setVisibility(View.VISIBLE);
            }
            String whiteRatingString = shareBoardVo.rating[0];
            // A rating of "?" counts as missing, and the null check on the view allows layouts
            // without rating fields.
            if (!TextUtils.isEmpty(whiteRatingString) && !"?".equals(whiteRatingString)) {
                TextView whiteRatingView = (TextView) findViewById(ViewIds.whiteRating);
                if (whiteRatingView != null) {
                    whiteRatingView.setVisibility(View.VISIBLE);
                    whiteRatingView.setText(whiteRatingString);
                }
            }
            String blackRatingString = shareBoardVo.rating[1];
            if (!TextUtils.isEmpty(blackRatingString) && !"?".equals(blackRatingString)) {
                TextView blackRatingView = (TextView) findViewById(ViewIds.blackRating);
                if (blackRatingView != null) {
                    blackRatingView.setVisibility(View.VISIBLE);
                    blackRatingView.setText(blackRatingString);
                }
            }
        }
    }

    /**
     * A missing or wrong-length coordinate pair falls back to -1. For example, toXY {4,4} with a
     * null fromXY gives setHighlights(-1,-1,4,4). launchShare computes the coordinates with the
     * source board's flip state, so they are already oriented.
     */
    private void setupBoard(ShareBoardVO shareBoardVo) {
        int x1 = -1, y1 = -1,x2 = -1, y2 = -1;
        int[] highlights = shareBoardVo.toXY;
        int[] lastMoveForHighlights = shareBoardVo.fromXY;
        String fen = shareBoardVo.fen;
        boolean flipped = shareBoardVo.flipped;
        if (highlights != null && highlights.length == 2) {
            x1 = highlights[0];
            y1 = highlights[1];
        }
        if (lastMoveForHighlights != null && lastMoveForHighlights.length == 2) {
            x2 = lastMoveForHighlights[0];
            y2 = lastMoveForHighlights[1];
        }
        // setHighlights takes the from square first, then the to square.
        boardView.setHighlights(x2,y2,x1,y1);
        // When the board is flipped, the piece bytes decoded from the FEN are rotated, and
        // setFlipped is called before the pieces are set.
        byte[] pieceData = GameHelper.fenToBoardBytes(fen);
        boardView.setFlipped(flipped);
        if (flipped) {
            pieceData = BoardUtil.rotateBoard(pieceData);
        }
        boardView.setPieceData(pieceData);
    }

    /**
     * Grid positions range over the length of highlightColors, so position is always a valid index
     * here.
     */
    private void applyHighlightColor(int position) {
        boardView.setHighlightColor(highlightColors[position]);
    }

    private void setupColorGrid() {
        GridView colorGridView = (GridView) findViewById(ViewIds.colorGrid);
        final ColorGridAdapter adapter = new ColorGridAdapter(this);
        colorGridView.setAdapter(adapter);
        // A click records the index, recolors the board and refreshes the grid, so the selected
        // drawable moves to the new cell.
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                applyHighlightColor(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With no game, this only shows a toast. Otherwise the share text is GameHelper's summary with
     * appendText added when it is non-empty. startActivity throws ActivityNotFoundException if
     * nothing matches shareIntent, whose target the caller sets.
     */
    public static void launchShare(Context context, Intent shareIntent, BaseBoardView baseBoardView, galtetix.game.Game chessGame, String[] clocks, String appendText, String from, String to, boolean showBoardSummary, boolean showNotationSummary, boolean gameRated, boolean playerRated) throws ActivityNotFoundException {
        if (chessGame != null) {
            String fen = chessGame.getCurrentPosition().toFen();
            String whiteFederation = chessGame.getTag("WhiteFed");
            String blackFederation = chessGame.getTag("BlackFed");
            String notation = GameHelper.buildSummary(showBoardSummary, showNotationSummary, gameRated, chessGame, playerRated, from, to);
            if (!TextUtils.isEmpty(appendText)) {
                notation += appendText;
            }
            shareIntent.putExtra("share_text", notation);
            galtetix.move.Move move = chessGame.getCurrentPosition().getLastMove();
            // {-1,-1} marks that there is no last move, the same value setupBoard uses for no
            // highlight.
            int[] fromXY = {-1, -1};
            int[] toXY = {-1, -1};
            if (move != null) {
                fromXY = GameHelper.squareToCoords(move.getFromSqi(), baseBoardView.isFlipped());
                toXY = GameHelper.squareToCoords(move.getToSqi(), baseBoardView.isFlipped());
            }
            String[] players = {chessGame.getWhite(), chessGame.getBlack()};

            String[] playerRating = {chessGame.getWhiteEloText(), chessGame.getBlackEloText()};

            // A null clocks array becomes two null entries, which populateViews treats as no
            // clocks.
            if (clocks == null) {
                clocks = new String[2];
            }
            String result = chessGame.getResult();
            String[] federations = {whiteFederation, blackFederation};
            ShareBoardVO shareBoardVo = new ShareBoardVO(fen, baseBoardView.isFlipped(), fromXY, toXY, baseBoardView.getColor(), players, result, clocks, federations, playerRating, baseBoardView.getSquareHighlightType());
            shareIntent.putExtra("share_board_vo", shareBoardVo);
            // The ratings are also sent as a separate "rtg" extra, alongside the ShareBoardVO.
            shareIntent.putExtra("rtg", playerRating);
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, StringIds.noGameToShare, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Captures the same view that shareImage does. Success depends only on the boolean from
     * scanSavedBitmap and is logged under imageKey.
     */
    public void saveImage() {
        View targetView = useBorderView ? borderView : boardContainer;
        Bitmap bitmap = ShareBoardHelper.captureBoard(this, titleView, targetView);
        if (AppHelpers.scanSavedBitmap(this, bitmap, "AnalyzeThis")) {
            Toast.makeText(this, StringIds.imageSaved, Toast.LENGTH_LONG).show();
            AppHelpers.logFirebaseEvent(imageKey, "saved", "", getApplicationContext());
        } else {
            Toast.makeText(this, StringIds.imageError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a JPEG under fileName in external files, turns it into a content URI using the
     * package name plus ".provider", and offers it with shareText through a chooser. Returns that
     * URI, or null if saving threw an IOException.
     */
    protected Uri shareImage(String fileName) {
        View targetView = useBorderView ? borderView : boardContainer;
        Bitmap bitmap = ShareBoardHelper.captureBoard(this, titleView, targetView);
        Uri imageUri = null;
        try {
            File file = FileUtils.saveBitmapToExternalFiles(bitmap, this, fileName, Bitmap.CompressFormat.JPEG);
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            if (imageUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, getString(StringIds.shareVia)));
            } else {
                Toast.makeText(this, StringIds.shareFailed, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, StringIds.imageError, Toast.LENGTH_SHORT).show();
        }
        return imageUri;
    }

    public void drawArrow(View view) {
        boardView.flippedView = true;
    }

    public void hightlightSquare(View view) {
        boardView.drawingEnabled = true;
    }

    /**
     * Without a ShareBoardVO extra, the activity finishes at once. populateViews comes before
     * setupBoard because it sets boardView. The highlight arrays are loaded before setupColorGrid
     * because the adapter reads highlightColors and both TypedArrays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            shareBoardVo = launchIntent.getParcelableExtra("share_board_vo");
            if (shareBoardVo != null) {
                shareText = launchIntent.getStringExtra("share_text");
                populateViews(shareBoardVo);
                setupBoard(shareBoardVo);
                Resources resources = getResources();
                selectedHighlights = resources.obtainTypedArray(ArrayIds.selectedHighlightDrawables);
                normalHighlights = resources.obtainTypedArray(ArrayIds.highlightDrawables);
                highlightColors = resources.getIntArray(ArrayIds.highlightColors);
                setupColorGrid();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // TypedArrays must be recycled after use; the null checks cover runs where onCreate
        // finished early.
        super.onDestroy();
        if (selectedHighlights != null)
            selectedHighlights.recycle();
        if (normalHighlights != null)
            normalHighlights.recycle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears anything drawn by rebuilding the canvas, then restores the pieces and highlights from
     * the stored ShareBoardVO.
     */
    public void reset(View v) {
        boardView.rebuildCanvas();
        setupBoard(shareBoardVo);
    }

    /**
     * A static nested class that holds the activity explicitly and reads its private fields
     * directly.
     */
    static class ColorGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ParentShareBoardActivity activity;

        public ColorGridAdapter(ParentShareBoardActivity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return activity.highlightColors.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getResourceId returns 0 for an index the TypedArray lacks, and a background of 0
            // clears the cell.
            int resourceId;
            if (activity.selectedIndex == position) {
                resourceId = activity.selectedHighlights.getResourceId(position, 0);
            } else {
                resourceId = activity.normalHighlights.getResourceId(position, 0);
            }
            // Inflates only when there is no convertView to reuse, and sets the background on
            // every call so recycled cells show the correct selection state.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.colorGridItem, parent, false);
            }
            convertView.setBackgroundResource(resourceId);
            return convertView;
        }
    }

    /**
     * A Resources.NotFoundException subtype that carries only the given name as its message.
     */
    static class BoardNotFoundException extends Resources.NotFoundException {

        /**
         * Create a new Resources.NotFoundException.
         */
        public BoardNotFoundException(String name) {
            super(name);
        }
    }
}
