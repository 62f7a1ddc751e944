package com.dorvinex.common.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ColorIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.MoveTextConverter;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.UriUtils;
import com.dorvinex.common.views.BaseBoardView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class GameHelper {

    public static galtetix.game.Game currentGame;
    public static String currentFen;
    protected static int moveColor;
    private static int variationColor;
    private static ForegroundColorSpan moveColorSpan;
    protected static boolean boldMainLine;
    static ForegroundColorSpan selectedColorSpan;
    static BackgroundColorSpan highlightSpan;
    public static int selectedStart;
    public static SpannableStringBuilder notationBuilder = new SpannableStringBuilder();
    public static HashMap<Integer, NodeLengthInfo> nodeInfos = new HashMap<>();
    public static List<Integer> lineStartNodes = new ArrayList<>();
    private static final String TAG = GameHelper.class.getSimpleName();
    public static boolean asNewLine = false;
    public static final Charset utf8Charset = Charset.forName("utf-8");
    public static final Pattern squarePattern = Pattern.compile("^[a-z][0-9]$");
    private static final Pattern nonSlugPattern = Pattern.compile("[^\\w-]");
    private static final Pattern whitespacePattern = Pattern.compile("[\\s]");
    protected int highlightColor;
    private final int selectedColor;

    public GameHelper(Context context, boolean boldMainLine) {
        moveColor = context.getResources().getColor(ColorIds.moveColor);
        highlightColor = context.getResources().getColor(ColorIds.highlightColor);
        selectedColor = context.getResources().getColor(ColorIds.selectedColor);
        variationColor = context.getResources().getColor(ColorIds.variationColor);

        highlightSpan = new BackgroundColorSpan(highlightColor);
        selectedColorSpan = new ForegroundColorSpan(selectedColor);
        moveColorSpan = new ForegroundColorSpan(moveColor);
        GameHelper.boldMainLine = boldMainLine;
    }

    public static String toEngineNotation(galtetix.game.Game game1) {
        int existingNode = game1.getCurrentNodeIndex();

        galtetix.game.Game game = new galtetix.game.Game(game1.getModel());
        game.goToNode(existingNode);

        System.out.println("getEngineNotation, lastmove " + game.getLastMove());

        StringBuilder builder = new StringBuilder();
        List<String> reverseList = new ArrayList<String>();
        do {
            galtetix.move.Move currentMove = game.getLastMove();
            if(currentMove != null) {
                if(currentMove.isNullMove()) {
                    builder.append("0000");
                }
                else {
                    builder.append(galtetix.Chess.sqiToStr(currentMove.getFromSqi()));
                    builder.append(galtetix.Chess.sqiToStr(currentMove.getToSqi()));
                    int promoPiece = currentMove.getPromotionPiece();
                    if(promoPiece != 0) {
                        builder.append(galtetix.Chess.pieceToChar(promoPiece, galtetix.Chess.BLACK));
                    }
                }
                reverseList.add(builder.toString());
                builder.delete(0, builder.length());
            }
        }
        while ( game.goBack() );
        builder.delete(0, builder.length());

        Collections.reverse(reverseList);

        for(String move: reverseList) {
            builder.append(move).append(' ');
        }
        if(builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    public static String resolveFilePath(Context context, Uri data) {
        String filename;
        try {
            filename = getAttachmentName(context, data);
            Log.d(TAG, "attachment with old method " + filename);
            if (filename != null) {
                filename = AppHelpers.getAppPrefix(context) + "_" + filename;
            }
            if (filename == null) {
                filename = UriUtils.getFileName(context, data);
            }
            Log.d(TAG, "attachment name " + filename + " uri path " + data.getPath() +
                    " path seg " + data.getPathSegments() + " last " + data.getLastPathSegment() + " authority " + data.getAuthority());

            if (filename == null) {
                if (data.getPath() != null) {
                    if ("com.android.chrome.FileProvider".equals(data.getAuthority())
                            && data.getPath().contains("/downloads")) {
                        filename = Environment.getExternalStorageDirectory().toString()
                                + "/Download/" + data.getLastPathSegment();
                        Log.d(TAG, "chrome downloaded file: " + filename);
                    }
                }
            }

            if ( filename != null && isDocumentFile(filename)) {
                filename = context.getExternalFilesDir(null).getAbsolutePath() +  File.separator + new File(filename).getName();
                if( FileUtils.copyUriToFile(context, data, filename) ) {
                    Log.d(TAG, "getFileNameFromScheme: saved content to file: " + filename);
                } else {
                    Log.d(TAG, "getFileNameFromScheme: error saving content");
                }
            } else if( TextUtils.isEmpty(filename) || !(filename.contains(".pgn") && filename.startsWith("/") ) ) {
                filename = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "at_import.pgn";
                String text = readUriText(context, data);
                if( !TextUtils.isEmpty(text)) {
                    Log.d(TAG, "Done saving pgn " + filename + " status " + FileUtils.overwriteText(filename, text));
                }
            }
        }
        catch (Exception e) {
            AppHelpers.printLine("getRealFilePath err: path " + data.getPath() + " data " + data);
            Log.d(TAG, "Exception getting realpath: " + e.getMessage());
            filename = data.getPath();

            Log.d(TAG, "data path: " + filename);

            if(filename != null && filename.contains("/storage/")) {
                filename = filename.substring(filename.indexOf("/storage/"));
            }
            Log.d(TAG, "extracted path: " + filename);
        }
        return filename;
    }

    static String getFileNameFromScheme(Context context, Intent launchIntent) throws IOException {
        String filename = null;
        String scheme = launchIntent.getScheme();
        Uri data = launchIntent.getData();

        Log.d(TAG, "getFileNameFromScheme, scheme " + scheme + " data " + data + " type " + launchIntent.getType());

        if( isHttpScheme(scheme) ) {
            filename = launchIntent.getDataString();
            Log.d(TAG, "http file name " + filename);
        } else if( isFileScheme(scheme) || scheme == null ) {
            if( data != null ) {
                filename = data.getEncodedPath();
                if (filename != null) {
                    filename = Uri.decode(filename);
                }
                return filename;
            }
        } else if( scheme.equals( ContentResolver.SCHEME_CONTENT ) ) {
            filename = resolveFilePath(context, data);
            Log.d(TAG, "file name from scheme " + filename);
        }
        return filename;
    }

    public static int[] toBitboardIndices(boolean useIndexOne, int x, int y, int toX, int toY) {
        int startRank;
        int startFile;
        int destRank;
        int destFile;
        if( useIndexOne ) {
            startRank = 7 - y;
            destRank = 7 - toY;

            startFile = 7 - x;
            destFile = 7 - toX;
        }
        else {
            startRank = y;
            destRank = toY;

            startFile = x;
            destFile = toX;
        }
        int startIndex = startRank * 8 + ( 8 - startFile);
        int destIndex = destRank * 8 + ( 8 - destFile);
        startIndex = 64 - startIndex;
        destIndex = 64 - destIndex;


        return new int[] { destIndex, startIndex };
    }


    public static galtetix.game.Game loadGameFromPgn(String data) throws galtetix.pgn.PGNSyntaxError, IOException, IllegalArgumentException {
        if( data.startsWith("1.") ) {
            data = "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n" + data;
        }
        data = AppHelpers.removeZeroWidthChars(data);

        ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes(utf8Charset));
        galtetix.pgn.PGNReader reader = new galtetix.pgn.PGNReader(bais, null, utf8Charset);
        galtetix.game.Game pgnGame = reader.readNextGame();
        if( pgnGame != null ) {
            pgnGame.goToStart();
        }
        return pgnGame;
    }

    public static HashMap getGameHeaders() {
        HashMap tags = new HashMap();
        List tagList = new ArrayList();
        if( currentGame != null ) {
            for( int i=0; i<galtetix.game.GameHeaderModel.SEVEN_TAG_ROSTER.length; i++ ) {
                String tag = galtetix.game.GameHeaderModel.SEVEN_TAG_ROSTER[i];
                String value = currentGame.getTag(tag);
                if( "Date".equals(tag) && "????.??.??".equals(value) ) {
                    value = currentDateString();
                }
                tags.put(tag, value );
                tagList.add(tag);
            }
            galtetix.game.Game game =  new galtetix.game.Game(currentGame.getModel());
            if( game.getCurrentPosition() != null && ! game.getCurrentPosition().isStartPosition()) {
                String fen = game.getCurrentPosition().toFen();
                tags.put("FEN", fen);
                tagList.add("FEN");
            }

            for(String tag: currentGame.getTagNames()) {
                if( !tagList.contains(tag) ) {
                    tags.put(tag, currentGame.getTag(tag));
                    tagList.add(tag);
                }
            }
            return tags;
        }
        return tags;
    }

    public static char getPieceForMove(galtetix.game.Game game, String moveStr) {
        //find the legal move with these from and to squares
        String fromStr = moveStr.substring(0, 2);
        String toStr = moveStr.substring(2, 4);

        int from = galtetix.Chess.strToSqi(fromStr);
        int to = galtetix.Chess.strToSqi(toStr);
        char move = findMoveChar(game, from, to);
        return move;
    }


    public static String[] getMoveStrings(int notattionType, galtetix.game.Game game) {
        if (game != null) {
            int moveCount = game.getNextMoveCount();
            if( moveCount > 1 ) {
                String[] moveStrings = new String[moveCount];
                for( int i=0; i < moveCount; i++ ) {
                    galtetix.move.Move move = game.getNextMove(i);
                    if( move != null) {
                        int curNode = game.getCurrentNodeIndex();
                        game.goForward(i);
                        char[] nags = game.getNags();
                        if( nags != null && nags.length > 0) {
                             moveStrings[i] = move.toNotation(notattionType) + galtetix.position.NagSymbols.symbolOf(nags[0]);
                        }
                        else {
                            moveStrings[i] = move.toNotation(notattionType);
                        }
                        game.goToNode(curNode);
                    }
                }
                return moveStrings;
            }
        }
        return null;
    }

    public static String gameToPgnWrapped(galtetix.game.Game game, int spanInLines, boolean suppressPgnTags) throws IllegalArgumentException {
        if( game != null ) {
            StringWriter stringWriter = new StringWriter();
            galtetix.pgn.PGNWriter pgnWriter = new galtetix.pgn.PGNWriter( stringWriter, spanInLines );

            pgnWriter.setWithoutTags(suppressPgnTags);
            pgnWriter.writeGame( game.getModel() );

            String pgn = stringWriter.toString();

            return pgn;
        }
        return null;
    }

    public static IncomingExtras parseIncomingIntent(Context context, Intent launchIntent) {
        IncomingExtras extras = null;
        if (launchIntent != null) {
            extras = new IncomingExtras();
            String pgnext = null;
            String filename = null;
            /*try the first source, intent data field*/
            try {
                Uri data = launchIntent.getData();
                Bundle extBundle = launchIntent.getExtras();
                Log.d(TAG, "data " + data + " extras " + extBundle);

                if( data == null ) {
                    String mimetype = launchIntent.getType();
                    String sharedText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
                    String msg = "NCC gpofi type " + mimetype + " xt " + sharedText
                            + " ac " + launchIntent.getAction();
                    Log.d(TAG, msg);
                    AppHelpers.printLine(msg);

                    IncomingExtras chessIncomingExtras = parseChessIntent(launchIntent);
                    if( chessIncomingExtras != null ) {
                        return chessIncomingExtras;
                    }

                    if( "text/plain".equals(mimetype) ) {
                        if( sharedText != null && ! sharedText.startsWith("http") ) {
                            pgnext = sharedText;
                        }
                    }
                }
                else {
                    String scheme = launchIntent.getScheme();
                    filename = getFileNameFromScheme(context, launchIntent);
                    if (filename == null && isFileScheme(scheme)) {
                        Log.d(TAG, "filename is null, lets read incoming data for file scheme");
                        pgnext = readUriText(context, data);
                    }
                }
            } catch (IOException e) {
                System.out.println("IOException " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            catch ( SecurityException se ) {
                FirebaseCrashlytics.getInstance().recordException(se);
            }
            extras.pgnOrFen = pgnext;
            extras.filename = filename;
            extras.plyNum = null;
            extras.colorStr = null;
            extras.isFlipped = false;
            System.out.println("incoming extras " + extras);
        }
        else {
            Log.d(TAG, "Intent is null");
        }
        return extras;
    }

    static int promotionPieceIndex(char piece) {
        switch (piece) {
            case 'q' :
                return 0;
            case 'r' :
                return 1;
            case 'b':
                return 2;
            case 'n':
                return 3;
            default:
                return -1;
        }
    }

    public static String getCurrentSummary(boolean withPlace, boolean withDate, boolean firstName) {
        return getSummary(withPlace, withDate, firstName, currentGame);
    }

    public static String getSummary(boolean withPlace, boolean withDate, boolean firstName, galtetix.game.Game game) {
        return buildSummary(withPlace, withDate, firstName, game, false, null, null);
    }

    public static String buildSummary(boolean withPlace, boolean withDate, boolean firstName, galtetix.game.Game game,
                                      boolean withRatings, String whitePrefix, String blackPrefix) {
        if( game != null ) {
            String result = game.getResult();
            if( "1/2-1/2".equals(result)) {
                result = "½-½";
            }
            String white =  game.getWhite();
            String black = game.getBlack();
            String site = game.getEvent();
            String date = game.getDate();

            if( firstName ) {
                white = PgnUtils.extractPlayerName(white);
                black = PgnUtils.extractPlayerName(black);
            }

            if (withRatings) {
                if (game.getWhiteElo() > 0)
                    white += " " + game.getWhiteElo();

                if (game.getBlackElo() > 0)
                    black += " " + game.getBlackElo();
            }

            if (whitePrefix != null)
                white = whitePrefix + white;

            if (blackPrefix != null)
                black = blackPrefix + black;

            StringBuilder builder = new StringBuilder();
            if( !"?".equals(white) || !"?".equals(black)) {
                builder.append(white).append(' ').append(result).append(' ').append(black);
                if( !"?".equals(site) && withPlace) {
                    builder.append(',').append(' ').append(site).append(',');
                }
                if( withDate ) {
                    builder.append(' ').append(date);
                }
            }
            return builder.toString();
        }
        return null;
    }

    public static String currentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date());
    }

    private static int findMoveIndex(char move, galtetix.game.Game game) {
        if(game !=  null ) {
            char[] moves = game.getNextMoveCodes();
            for( int i = 0; i < moves.length; i++ ) {
                if( moves[i] == move) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean hasComments() {
        return ( !TextUtils.isEmpty(currentGame.getPostComment()) && !AppHelpers.isNumeric(currentGame.getPostComment())
                && !currentGame.getPostComment().contains("%clk")) || (currentGame.getNags() != null
                && currentGame.getNags().length > 0 );
    }

    public static boolean hasCurrentMoves() {
        return hasMoves(currentGame);
    }

    public static boolean hasMoves(galtetix.game.Game game) {
        return ( game != null && game.getModel() != null && game.getModel().getMoveModel() != null
                && game.getModel().getMoveModel().getMoveCount() > 0 );
    }

    public static SpannableStringBuilder getCurrentNotation() {
        return getNotationFor(currentGame);
    }

    public static SpannableStringBuilder getNotationFor(galtetix.game.Game game) {
        if( game != null ) {
            return highlightNode( game.getCurrentNodeIndex() );
        }
        return null;
    }

    public static SpannableStringBuilder highlightNode(int nodeIndex) {
        notationBuilder.removeSpan(highlightSpan);
        notationBuilder.removeSpan(selectedColorSpan);

        NodeLengthInfo nodeInfo =  nodeInfos.get(nodeIndex);

        System.out.println("nodeinfo " + nodeInfo + " spbuilder len " + notationBuilder.length());
        System.out.println("spbuilder " + notationBuilder.toString());

        selectedStart = 0;

        if(nodeInfo != null) {
            notationBuilder.setSpan(highlightSpan, nodeInfo.startIndex, nodeInfo.endIndex, 0);
            notationBuilder.setSpan(selectedColorSpan, nodeInfo.startIndex, nodeInfo.endIndex, 0);
            selectedStart = nodeInfo.startIndex;
        }
        return notationBuilder;
    }

    public static boolean isStableNode(galtetix.game.Game game) {
        boolean isStable = true;
        if( game != null ) {
            int existingNode = game.getCurrentNodeIndex();

            game.goBackToMainLine();
            game.goToEndOfLine();

            int endNode = game.getCurrentNodeIndex();

            game.goToNode(existingNode);

            if(existingNode != endNode) {
                isStable = false;
            }
        }
        return isStable;
    }

    private static boolean isDocumentFile(String filename) {
        filename = filename.toLowerCase();
        return filename.endsWith(".pdf") || filename.endsWith(".djv")
                || filename.endsWith(".djvu");
    }

    private static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean hasCurrentLine() {
        return currentGame != null && currentGame.isChess960();
    }

    public static boolean isNotDrawByRepetition(galtetix.game.Game game) {
        return ( game != null && game.getResultCode() != 3 );
    }

    public static galtetix.move.Move parseMove(String move) throws galtetix.move.IllegalMoveException {
        return engineMove(move, currentGame);
    }


    public static class NodeLengthInfo {
        int startIndex;
        int endIndex;

        public NodeLengthInfo(int ntli, int carti) {
            startIndex = ntli;
            endIndex = carti;
        }

        @Override
        public String toString() {
            return "NodeLengthInfo [l0=" + startIndex + ", l1=" + endIndex +  "]";
        }
    }

    public static boolean isMainLine(galtetix.game.Game game) {
        boolean isMainLine = false;
        if( game != null ) {
            int existingNode = game.getCurrentNodeIndex();
            game.goToStart();
            while ( game.goForward(0)) {
                if (existingNode == game.getCurrentNodeIndex()) {
                    isMainLine = true;
                    break;
                }
            }
            game.goToNode(existingNode);
        }
        return isMainLine;
    }

    public static galtetix.move.Move engineMove(String bestMove, galtetix.game.Game game) throws galtetix.move.IllegalMoveException {
        galtetix.move.Move returnMove = null;
        if(!isEmptyString(bestMove)) {
            //determine promoted piece
            String fromStr = bestMove.substring(0, 2);
            String toStr = bestMove.substring(2, 4);

            int promoPieceIndex = -1;
            int from = galtetix.Chess.strToSqi(fromStr);
            int to = galtetix.Chess.strToSqi(toStr);

            System.out.println("engineMove " + bestMove + " length " + bestMove.length());
            if (bestMove.length() == 5) {
                promoPieceIndex = promotionPieceIndex(bestMove.charAt(4));
            }
            if (addMoveToGame(from, to, promoPieceIndex, game) == 1) {
                returnMove = game.getLastMove();
            }
        }
        else {
            System.out.println("engineMoveToFromTo, move empty");
        }
        return returnMove;
    }

    private static boolean isFileScheme(String scheme) {
        return "file".equals(scheme);
    }

    public static void applyMoveSequence(String hintMove, String startComment, String endComment) {
        StringTokenizer tok = new StringTokenizer(hintMove);
        boolean madeFirstMove = false;
        while (tok.hasMoreElements()) {
            String moveStr = (String) tok.nextElement();

            if (TextUtils.isEmpty(moveStr))
                continue;

            //determine promoted piece
            String fromStr = moveStr.substring(0, 2);
            String toStr = moveStr.substring(2, 4);

            int from = galtetix.Chess.strToSqi(fromStr);
            int to = galtetix.Chess.strToSqi(toStr);
            galtetix.position.Position position = currentGame.getCurrentPosition();
            char[] moves = position.getLegalMoves();

            int promoPiece = -1;

            if (moveStr.length() == 5) {
                promoPiece = promotionPieceIndex(moveStr.charAt(4));
            }

            for (int k = 0; k < moves.length; k++) {
                char move = moves[k];
                //check if move from and to squares match those of selected move
                if (galtetix.move.Move.fromSqi(move) == from && galtetix.move.Move.toSqi(move) == to) {
                    if (galtetix.move.Move.isPromotion(move)) {
                        move = position.getMove(from, to, 4 - promoPiece);
                    }

                    try {
                        position.doMove(move);
                        if (!madeFirstMove) {
                            //if is the first move and comment had been supplied
                            if (!TextUtils.isEmpty(startComment)) {
                                currentGame.setPreComment(startComment);
                            }
                        }
                        madeFirstMove = true;
                    } catch (galtetix.move.IllegalMoveException e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }

        if (!TextUtils.isEmpty(endComment)) {
            currentGame.setPostComment(endComment);
        }
    }

    private static boolean isHttpScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static int addCurrentMove(int from, int to, int promoPiece) throws galtetix.move.IllegalMoveException {
        return addMoveToGame(from, to, promoPiece, currentGame);
    }

    public static boolean isAtGameStart() {
        return currentGame != null && currentGame.getCurrentPosition() != null && currentGame.getCurrentPosition().getToPlay() == 0;
    }

    public static int addMoveToGame(int from, int to, int promoPiece, galtetix.game.Game game)
            throws galtetix.move.IllegalMoveException {
        System.out.println("addMove from " + from + " to " + to + " promotedpiece " + promoPiece + " lastmove " + game.getLastMove() + " as new line " + asNewLine);

        galtetix.position.Position position = game.getCurrentPosition();
        char[] moves = position.getLegalMoves();

        for (int k = 0; k < moves.length; k++) {
            char move = moves[k];
            //check if move from and to squares match those of selected move
            if (galtetix.move.Move.fromSqi(move) == from && galtetix.move.Move.toSqi(move) == to) {
                boolean isPromotion = galtetix.move.Move.isPromotion(move);
                System.out.println("isPromotion " + isPromotion + " fen " + position.toFen());
                if( isPromotion && promoPiece == -1 ) {
                    // promotion piece still has to be chosen
                    return 3;
                } else if ( isPromotion ) {
                    promoPiece = 4 - promoPiece;
                    System.out.println("get move with promo piece " + promoPiece);
                    move = position.getMove(from, to, promoPiece);
                }

                System.out.println("tested move " + move + " desc " + galtetix.move.Move.toUci(move));
                boolean success = galtetix.move.Move.isValid(move);
                if (success) {
                    int moveIndex = findMoveIndex(move, game);
                    AppHelpers.printDebugLine("variation exists? " + moveIndex + " asNewLine " + asNewLine);
                    if (moveIndex == -1 || asNewLine) {
                        position.doMove(move);

                        //if on the main line, mark game result if any
                        boolean isMain = isMainLine(game);
                        if (isMain) {
                            String result = game.getResult();

                            if (position.isMate()) {
                                if (position.getToPlay() == 0)
                                    result = "0-1";
                                else
                                    result = "1-0";
                            }
                            else if (position.isStalemate()) {
                                result = "1/2-1/2";
                            }
                            game.setTag("Result", result);
                            AppHelpers.printDebugLine("setting result to " + result + " ismainline "
                                    + isMain);
                        }
                    } else {
                        game.goForward(moveIndex);
                    }
                    return 1;
                } else {
                    throw new galtetix.move.IllegalMoveException(move);
                }
            }
        }
        throw new galtetix.move.IllegalMoveException("from " + galtetix.Chess.sqiToStr(from) + " to " + galtetix.Chess.sqiToStr(to) + " lastmove " + game.getLastMove());
    }

    public static String getSavedGame(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("last_game", null);
    }

    public static void applyLastMove(String lastMove, galtetix.game.Game game) {
        if( lastMove != null && lastMove.length() >= 4 ) {
            //determine promoted piece
            String fromStr = lastMove.substring(0, 2);
            String toStr = lastMove.substring(2, 4);

            int from = galtetix.Chess.strToSqi(fromStr);
            int to = galtetix.Chess.strToSqi(toStr);

            int promoPiece = 0;

            if( lastMove.length() == 5) {
                promoPiece = galtetix.Chess.charToPiece(Character.toUpperCase(lastMove.charAt(4)));
            }

            galtetix.position.Position position = game.getCurrentPosition();
            char castleMove = position.getMove(from, to, promoPiece);
            try {
                position.doMove(castleMove);
            } catch (galtetix.move.IllegalMoveException illegalMove) {
                System.out.println("Illegal move " + illegalMove.getMessage());
            }
        }
        else {
            System.out.println("Inappropriate lastmove: " + lastMove);
        }
    }

    static IncomingExtras parseChessIntent(Intent launchIntent) {
        IncomingExtras extras = null;
        String mimetype = launchIntent.getType();
        String sharedText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
        String msg = "NCC gpofi type " + mimetype + " xt " + sharedText + " ac " + launchIntent.getAction();
        Log.d(TAG, msg);

        AppHelpers.printLine(msg);

        boolean isChessIntent = "application/x-chess-pgn".equals(mimetype) || "application/x-chess-fen".equals(mimetype);
        boolean isValidAction = false;

        if( Intent.ACTION_SEND.equals( launchIntent.getAction() ) || Intent.ACTION_VIEW.equals( launchIntent.getAction() ) ) {
            isValidAction = true;
        }
        Log.d(TAG, "ischess mime " + isChessIntent + " issend or view " + isValidAction);

        if(isValidAction && isChessIntent) {
            extras = new IncomingExtras();
            Bundle extBundle = launchIntent.getExtras();

            if(Intent.ACTION_SEND.equals( launchIntent.getAction()) && extBundle != null && extBundle.containsKey(Intent.EXTRA_STREAM)) {
                Uri path = (Uri) extBundle.get(Intent.EXTRA_STREAM);
                extras.filename = path.getEncodedPath();
            } else {
                int plyNum = launchIntent.getIntExtra("KEY_PLY_NUM", -1);
                if (plyNum != -1) {
                    extras.plyNum = String.valueOf(plyNum);
                }
                extras.colorStr = String.valueOf(launchIntent.getIntExtra("KEY_COLOR", -1));
                extras.isFlipped = launchIntent.getBooleanExtra("KEY_FLIPPED", false);
                extras.pgnOrFen = sharedText;
            }
        }
        return extras;
    }

    private static StringBuilder wrapLines(StringBuilder builder) {
        int startIndex = 0;
        while( true ) {
            int cutOff = startIndex + 80;
            int spaceIndex = builder.indexOf(" ", cutOff );

            if( spaceIndex == -1) {
                break;
            }

            builder.replace(spaceIndex, spaceIndex+1, "\n");
            startIndex = spaceIndex;
        }
        return builder;
    }

    public static String[] readClockTimes(galtetix.game.Game game) {
        if( game != null ) {
            String[] times = new String[2];

            galtetix.game.Game clonedGame = new galtetix.game.Game(game.getModel());
            try {
                clonedGame.goToEndOfLine();
                int lineLength = 0;
                do {
                    String comments = clonedGame.getPostComment();
                    AppHelpers.printDebugLine("comment " + comments + " at move " + clonedGame.getCurrentPosition().getLastMove() + " count " + lineLength);
                    if (!AppHelpers.isNullOrEmpty(comments)) {
                        int startIndex = comments.indexOf("%clk ");
                        if (startIndex > -1) {
                            int multuccount = comments.indexOf(']', startIndex);
                            if (multuccount > -1) {
                                String timeString = comments.substring(startIndex+5, multuccount);
                                galtetix.position.Position position = clonedGame.getCurrentPosition();
                                if(position != null) {
                                    if( position.getToPlay() == 0) {
                                        times[1] = timeString;
                                    }
                                    else {
                                        times[0] = timeString;
                                    }
                                }
                            }
                        }
                    }
                    if (lineLength++ >= 7 || !clonedGame.goBack() || (times[0] != null && times[1] != null)) {
                        break;
                    }

                } while (true);
            }
            catch (Exception e) {
                System.out.println("Crash in readClockInfo " + e.getMessage());
                e.printStackTrace();
            }
            return times;
        }
        return null;
    }

    public static void buildNotation(GamesListener gamesListener) throws IllegalArgumentException {
        buildNotationFor( gamesListener, currentGame, true );
    }

    public static String readUriText(Context context, Uri data) throws FileNotFoundException, IOException {
        AppHelpers.printLine("NCC rID");
        String text = null;
        InputStream instream = null;
        try {
            instream = context.getContentResolver().openInputStream(data);
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            while(true) {
                byte[] buf = new byte[2 << 13];
                int len = instream.read(buf);
                if( len > 0) {
                    builder.write(buf, 0, len);
                }
                else {
                    break;
                }
            }
            text = builder.toString();
        }
        catch ( OutOfMemoryError outOfMemoryError ) {
            Toast.makeText(context, StringIds.outOfMemory, Toast.LENGTH_LONG).show();
        }
        finally {
            if (instream != null) {
                instream.close();
            }
        }
        return text;
    }

    public static void buildNotationFor(GamesListener gamesListener, galtetix.game.Game game, final boolean withClockTimes) throws IllegalArgumentException {
        notationBuilder.clear();
        lineStartNodes.clear();
        if (game != null) {
            final MoveTextFormatter.ClockInfo clockInfo =  MoveTextFormatter.parseClockInfo(game.getTag("TimeControl"));
            final galtetix.game.Game copy = new galtetix.game.Game(game.getModel());
            String preGameComment = copy.getPostComment();
            if (!TextUtils.isEmpty(preGameComment)) {
                notationBuilder.append(preGameComment).append(' ');
            }
            copy.walkThrough(new galtetix.game.GameListener() {

                private String lastBlackClock = clockInfo != null ? clockInfo.clockTime : null, lastWhiteClock = clockInfo != null ? clockInfo.clockTime : null;

                private boolean madeInitialMove;

                @Override
                public void onVariationStart(int roundId) {
                    madeInitialMove = true;
                    notationBuilder.append(' ').append('[').append(' ');
                }

                @Override
                public void onVariationEnd(int round) {
                    notationBuilder.append(']').append(' ').append(' ');
                }

                public void appendClockInfo(SpannableStringBuilder notationString, String cmt, int bw) {
                    List<String> tokens = MoveTextFormatter.extractBracketed(cmt);
                    // Only %clk readings are subtracted; %emt values are shown as they are below.
                    String clk = MoveTextFormatter.findClockValue(tokens);
                    String timeDiff = null;
                    if (clk != null) {
                            int bmctm = clockInfo != null ? clockInfo.increment : 0;
                            if (bw == 0) {
                                timeDiff = lastWhiteClock != null ?
                                        MoveTextFormatter.timeDifference(clk, lastWhiteClock, bmctm) : null;
                                lastWhiteClock = clk;
                            } else if (bw == 1) {
                                timeDiff = lastBlackClock != null ?
                                        MoveTextFormatter.timeDifference(clk, lastBlackClock, bmctm) : null;
                                lastBlackClock = clk;
                            }
                    }

                    if (timeDiff != null) {
                        appendSeconds(notationString, timeDiff);
                    } else {
                        appendElapsedTimes(notationString, tokens);
                    }
                }

                @Override
                public void onMove(galtetix.move.Move move, char[] nags, String preComment, String postComment, int count, int ply) {
                    if (move != null) {
                        System.out.println("notifymove, move " + move + " pre " + preComment + " post " + postComment);

                        galtetix.game.Game localCopy = copy;
                        int currentNode = localCopy.getCurrentNodeIndex();
                        if(madeInitialMove || count == 0) {
                            GameHelper.lineStartNodes.add(currentNode);
                        }
                        {
                            if( preComment != null) {
                                notationBuilder.append(preComment).append(' ');
                            }
                            int sideToMove = localCopy.getCurrentPosition().getToPlay();
                            if (notationBuilder.length() == 0 || madeInitialMove) {
                                if (sideToMove == 0) {
                                    appendMoveNumber(ply, "... ");
                                }
                            }

                            if (sideToMove == 1) {
                                appendMoveNumber(ply, ". ");
                            }

                            int startIndex = notationBuilder.length();
                            notationBuilder.append(move.toString());

                            if( nags != null) {
                                for( int i=0 ; i < nags.length; i++ ) {
                                    String nag = PgnUtils.replaceNags("$" + (int) nags[i]);
                                    notationBuilder.append(nag);
                                    notationBuilder.append(' ');
                                }
                            }

                            int endIndex = notationBuilder.length();
                            nodeInfos.put(currentNode, new NodeLengthInfo(startIndex, endIndex));
                            
                            if( ply == 0) {
                                if(GameHelper.boldMainLine) {
                                    notationBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }

                            notationBuilder.setSpan(new NodeClickSpan(currentNode, gamesListener, game), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            notationBuilder.append(' ');
                            if( postComment != null && ! ( postComment.startsWith("[%cal") ) ) {
                                if (withClockTimes) {
                                    int cmntStart = notationBuilder.length();
                                    appendClockInfo(notationBuilder, postComment, sideToMove);
                                    int cmntEnd = notationBuilder.length();

                                    notationBuilder.setSpan(new ForegroundColorSpan(variationColor), cmntStart, cmntEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                String afterText = MoveTextFormatter.stripCommands(postComment);

                                if( afterText.length() > 0) {
                                    notationBuilder.append(afterText).append(' ');
                                }
                            }
                        }
                        madeInitialMove = false;
                    }
                }
                public void appendSeconds(SpannableStringBuilder notationString, String time) {
                    // Append time diff
                    notationString.append(time).append('s').append(' ');
                }
                public void appendElapsedTimes(SpannableStringBuilder notationString, List<String> tkns) {
                    if (tkns != null && tkns.size() > 0) {
                        for (String tk : tkns) {
                            if (!TextUtils.isEmpty(tk) && tk.startsWith("%emt")) {
                                String[] p = tk.split(" ");
                                if (p.length == 2) {
                                    String display = MoveTextFormatter.formatClockTime(p[1]);
                                    appendSeconds(notationString, display);
                                }
                            }
                        }
                    }
                }
                public void appendMoveNumber(int ply, CharSequence content) {
                    notationBuilder.append(String.valueOf(copy.getCurrentMoveNumber())).append(content);
                }
            }, true);
            notationBuilder.append('\n').append(copy.getResult());

            System.out.println("build notation is " + notationBuilder.toString());
        }
    }

    public static galtetix.game.Game stripAnnotations(GamesListener gamesListener, galtetix.game.Game game1) {
        notationBuilder.clear();
        lineStartNodes.clear();

        final galtetix.game.Game stripped = new galtetix.game.Game();
        copyHeaders(stripped, game1);

        if (game1 != null) {
            game1.goToStart();

            if( ! game1.getCurrentPosition().isStartPosition() ) {
                stripped.setTag("FEN", game1.getCurrentPosition().toFen());
            }

            game1.walkThrough(new galtetix.game.GameListener() {

                @Override
                public void onVariationStart(int roundId) {
                    System.out.println("line started, delete it " + roundId);
                }

                @Override
                public void onVariationEnd(int round) {
                    System.out.println("notify line end");
                }

                @Override
                public void onMove(galtetix.move.Move mv, char[] nags, String preComment, String postComment, int count, int ply) {
                    try {
                        stripped.getCurrentPosition().doMove(mv);
                    } catch (galtetix.move.IllegalMoveException e) {
                        e.printStackTrace();
                    }
                }

            }, false);
            notationBuilder.append('\n').append(game1.getResult());

            System.out.println("removeannotation: notation is " + notationBuilder.toString());
        }
        return stripped;
    }


    public static void buildNotationWithFlag(GamesListener gamesListener, final boolean withClockTimes) throws IllegalArgumentException {
        buildNotationFor(gamesListener, currentGame, withClockTimes);
    }

    public static galtetix.game.Game removeVariations(galtetix.game.Game game1) {
        final int existingNode = game1.getCurrentNodeIndex();
        game1.setPostComment(null);
        game1.setPreComment(null);
        game1.goToStart();
        game1.setPostComment(null);
        game1.setPreComment(null);
        while( game1.goForward() ) {
            while (game1.goForward(1)) {
                game1.deleteCurrentMove();
            }
            game1.setPreComment(null);
            game1.setPostComment(null);
            game1.setPostComment(null);

            char[] nacs = game1.getNags();
            if( nacs != null ) {
                for(int i=0; i < nacs.length; i++) {
                    game1.removeNag(nacs[i]);
                }
            }
        }
        game1.goToNode(existingNode);
        return game1;
    }

    public static String getCommentedNotation() {
        final StringBuilder builder = new StringBuilder();

        if( currentGame != null ) {
            final galtetix.game.Game copy = new galtetix.game.Game(currentGame.getModel());
            final String preComment = copy.getPostComment();

            if (preComment != null) {
                builder.append('{').append(preComment).append('}').append(" ");
            }

            copy.walkThrough(new galtetix.game.GameListener() {

                private boolean showMoveNumber = true;
                @Override
                public void onVariationStart(int adjusted) {
                    builder.append(String.valueOf('('));
                    showMoveNumber = true;
                }

                @Override
                public void onVariationEnd(int adjusted) {
                    builder.append(String.valueOf(')')).append(" ");
                    showMoveNumber = true;
                }

                @Override
                public void onMove(galtetix.move.Move move, char[] nags, String moveComment, String postComment, int count,
                              int ply) {
                    if (move != null) {
                        if (moveComment != null) {
                            builder.append('{').append(moveComment).append('}').append(" ");
                        }

                        if( showMoveNumber ) {
                            if (move.isWhiteMove()) {
                                builder.append(galtetix.Chess.plyToMoveNumber(count))
                                        .append(".").append(" ");
                            } else {
                                builder.append(galtetix.Chess.plyToMoveNumber(count)).append("...").append(" ");
                            }
                        }
                        builder.append(move.toString()).append(" ");

                        // Append NAGS.
                        if (nags != null) {
                            for (int i = 0; i < nags.length; i++) {
                                builder.append(String.valueOf('$')).append(String.valueOf((int) nags[i])).append(" ");
                            }
                        }

                        if (postComment != null) {
                            builder.append('{').append(postComment).append('}').append(" ");
                        }

                        showMoveNumber = !move.isWhiteMove() || postComment != null;
                    }
                }

            }, true);
        }
        wrapLines(builder);
        return builder.toString();
    }

    public static String normalizePgn(String pgn) {
        try {
            galtetix.game.Game game = loadGameFromPgn(pgn);
            removeVariations(game);
            pgn = toPgn(game);
        } catch (galtetix.pgn.PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pgn;
    }

    private static void copyHeaders(galtetix.game.Game stripped, galtetix.game.Game originalGame) {
        for(String tag: originalGame.getTagNames()) {
            stripped.setTag(tag, originalGame.getTag(tag));
        }
    }

    public static String saveGame(Context context) {
        String pgn = null;

        if( currentGame != null ) {
            try {
                pgn = currentGameToPgn();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("last_game", pgn);
                editor.putInt("last_node", currentGame.getCurrentNodeIndex());

                PrefsCompat.apply(editor);
            } catch (IllegalArgumentException e) {
                System.out.println("Error while saving PGN");
                e.printStackTrace();
            }
        }
        return pgn;
    }

    public static String slugify(String input) {
        String nowhitespace = whitespacePattern.matcher(input).replaceAll("-");
        String realSpace = nowhitespace.replaceAll("\\u00A0","-");
        String normalized = Normalizer.normalize(realSpace, Normalizer.Form.NFD);
        String slug = nonSlugPattern.matcher(normalized).replaceAll("");
        return slug.toLowerCase(Locale.ENGLISH);
    }

    public static void setAnimationInfo(galtetix.game.Game game, boolean animate, BaseBoardView boardView, boolean flipped) {
        System.out.println("set animation info " + game);
        galtetix.position.Position pos = null;
        String fen = null;
        galtetix.move.Move move = null;
        if( game != null ) {
            if( game.getCurrentPosition() != null) {
                pos = game.getCurrentPosition();
                move = pos.getLastMove();
                fen = pos.toFen();
            }
        }
        boardView.postMoveAnimation(animate, move, fen, flipped);
    }

    public static void stepBack(galtetix.game.Game game) {
        if( game != null ) {
            game.deleteCurrentMove();
        }
    }

    public static void saveHeaders(Map<String, String> headers) {
        if(currentGame != null) {
            for( int i=0; i<galtetix.game.GameHeaderModel.SEVEN_TAG_ROSTER.length; i++ ) {
                final String tag = galtetix.game.GameHeaderModel.SEVEN_TAG_ROSTER[i];
                currentGame.setTag(tag, headers.get(tag));
            }
        }
        else {
            System.out.println("Could not save headers, game is null");
        }
    }

    public static galtetix.game.Game gotoNodeCopy(final galtetix.game.Game game, final int nodeIndex) {
        galtetix.game.Game sourceGame = new galtetix.game.Game();

        System.out.println("goto node " + nodeIndex);
        game.goToNode(nodeIndex);
        game.goBack();

        copyHeaders(sourceGame, game);
        sourceGame.setTag("FEN", game.getCurrentPosition().toFen());

        copyVariation(game, sourceGame, nodeIndex);
        return sourceGame;
    }

    public static boolean loadPgn(String pgn) throws galtetix.pgn.PGNSyntaxError, IOException {
        pgn = AppHelpers.removeZeroWidthChars(pgn);
        nodeInfos = new HashMap<>();
        notationBuilder.clear();
        lineStartNodes.clear();

        // Loading of the given PGN
        InputStream stream = new ByteArrayInputStream(pgn.getBytes());
        galtetix.pgn.PGNReader reader = new galtetix.pgn.PGNReader(stream, null);

        galtetix.game.Game loadGame = reader.readNextGame();
        currentGame = loadGame;

        if (loadGame != null) {
            loadGame.goToStart();
            currentFen = currentGame.getCurrentPosition().toFen();
            return true;
        }
        return false;
    }

    public static void deleteLastMove(galtetix.game.Game game) {
        if(game != null) {
            final int existingNode = game.getCurrentNodeIndex();
            boolean canMove = game.goForward();

            if( canMove ) {
                game.deleteCurrentMove();
                game.goToNode(existingNode);
            }
        }
    }

    public static byte[] fenToBoardBytes(String fen1) {
        char[] chars = fen1.toCharArray();
        byte[] fen = new byte[64];
        int row = 0, col = 0;
        for(int i=0; i < chars.length; i++) {
            char chr = chars[i];
            if( chr == ' ')
                break;

            if( chr == '/' ) {
                row++;
                col = 0;
            }
            else if( AppHelpers.isDigitChar(chr) ) {
                col += Character.digit(chr, 10);
            }
            else {
                int val = AppHelpers.pieceValue(chr);
                if( val != -1) {
                    int index = (row * 8 + col);
                    if( index < 64) {
                        if( Character.isLowerCase(chr) ) {
                            //black piece
                            fen[index] = (byte) (val + 20);
                        }
                        else {
                            //white piece
                            fen[index] = (byte) (val + 10);
                        }
                    }
                    col ++;
                }
            }
        }
        return fen;
    }
    
    public static StringBuilder appendMovesText(String moves, StringBuilder resultbuilder, String initFen, int notationType) {
        if( initFen != null && initFen.length() > 0) {
            StringTokenizer tok = new StringTokenizer(moves);
            try {
                galtetix.position.Position gamePos = new galtetix.position.Position(initFen);

                String nextColor;
                String currentColor;
                if( gamePos.getToPlay() == 0 ) {
                    nextColor = "White";
                    currentColor = ". ";
                }
                else {
                    currentColor = "... ";
                    nextColor = "Black";
                }

                int fullMoveNumber = (gamePos.getPlyNumber() + 1)/ 2;
                if( gamePos.getToPlay() == 0 ) {
                    fullMoveNumber += 1;
                }

                int moveCount = 0;
                while ( true ) {
                    if( ! tok.hasMoreElements() ) {
                        break;
                    }
                    String move = (String) tok.nextElement();
                    char cmove = MoveTextConverter.encodeMove(move, gamePos);

                    if (cmove == '\u0001') {
                        break;
                    }

                    if( ! galtetix.move.Move.isValid(cmove) ) {
                        //move not valid
                        System.out.println("Invalid move " +  cmove);
                        break;
                    }

                    if( moveCount%2 == 0) {
                        resultbuilder.append(fullMoveNumber).append(currentColor);
                        fullMoveNumber++;
                    }
                    try {
                        gamePos.doMove(cmove);
                        galtetix.move.Move lastMove = gamePos.getLastMove();
                        if( lastMove != null ) {
                            resultbuilder.append(lastMove.toNotation(notationType));
                        }
                        else {
                            resultbuilder.append("--");
                        }
                        resultbuilder.append(' ');

                        // after a first black move the numbering continues with white
                        if(nextColor.equals("Black") && moveCount == 0) {
                            nextColor = "";
                            currentColor = ". ";
                            continue;
                        }
                        moveCount++;
                    } catch (galtetix.move.IllegalMoveException e) {
                        e.printStackTrace();
                    }catch (ArrayIndexOutOfBoundsException a) {
                        break;
                    }
                }
            }
            catch(IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return resultbuilder;
    }

    private static void copyVariation(final galtetix.game.Game game, final galtetix.game.Game sourceGame, final int nodeIndex) {

        String startComment = game.getPostComment();
        if( startComment != null) {
            sourceGame.setPostComment(startComment);
        }

        game.walkThrough(new galtetix.game.GameListener() {
            boolean reachedNode = false;

            @Override
            public void onMove(galtetix.move.Move move, char[] nags, String preComment, String postComment, int plyNumber, int ply) {
                System.out.println("notify move " + move +  " curnode " + game.getCurrentNodeIndex());
                if( game.getCurrentNodeIndex() >= nodeIndex ) {
                    reachedNode = true;
                }
                if( move != null && reachedNode ) {
                    try {
                        System.out.println("do move " + move + " lastmove " + sourceGame.getLastMove());
                        sourceGame.getCurrentPosition().doMove(move);
                    } catch (galtetix.move.IllegalMoveException e) {
                        e.printStackTrace();
                    }
                    if (preComment != null) {
                        sourceGame.setPreComment(preComment);
                    }
                    if( nags != null) {
                        for( int i = 0; i < nags.length; i++ ) {
                            sourceGame.addNag(nags[i]);
                        }
                    }
                    if (postComment != null) {
                        sourceGame.setPostComment(postComment);
                    }
                }
            }

            @Override
            public void onVariationStart(int lineLevel) {
                sourceGame.goBack();
            }

            @Override
            public void onVariationEnd(int lineLevel) {
                sourceGame.goBackToMainLine();
            }
        }, true);
    }

    private static char findMoveChar(galtetix.game.Game game, int index1, int index2) {
        char[] legalMoves = game.getCurrentPosition().getLegalMoves();
        for(int i=0; i<legalMoves.length; i++) {
            char chr = legalMoves[i];
            if( galtetix.move.Move.fromSqi(chr) == index1 &&
                    galtetix.move.Move.toSqi(chr) == index2 )
                return chr;
        }
        return '\0';
    }

    public static String toPgn(galtetix.game.Game game) {
        return gameToPgn(game);
    }

    public static String getGameFileName(galtetix.game.Game game) {
        String players = game.getWhite();
        if(players == null || "?".equals(players) )
            players = "AnalyzeThis";
        String series = game.getBlack();
        if( series == null || "?".equals(series) )
            series = "game";
        players = players.toLowerCase();
        series = series.toLowerCase();

        String filename = GameHelper.slugify(players + " " + series);
        return filename;
    }

    public static String getAttachmentName(Context context, Uri data) {
        String fileName = null;

        try {
            Cursor cursor = context.getContentResolver()
                    .query(data, new String[] {OpenableColumns.DISPLAY_NAME},
                            null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if( index >= 0 ) {
                        fileName = cursor.getString(index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getAttachmentName: exception getting attachment name " + e.getMessage());
        }

        return fileName;
    }

    public static int[] squareToCoords(int squareIndex, boolean isFlipped) {
        int[] coords = { -1, -1 };
        int column = squareIndex%8;
        int row = 7 - (squareIndex/8);

        if( isFlipped ) {
            column = 7 - column;
            row = 7 - row;
        }
        coords[0] = column;
        coords[1] = row;
        return coords;
    }

    public static class IncomingExtras {
        public String pgnOrFen;
        public String filename;
        public String plyNum;
        public String colorStr;
        public boolean isFlipped;

        @Override
        public String toString() {
            return "IncomingExtras{" +
                    "pgnOrFen='" + pgnOrFen + '\'' +
                    ", filename='" + filename + '\'' +
                    ", plyNum='" + plyNum + '\'' +
                    ", colorStr='" + colorStr + '\'' +
                    ", isFlipped=" + isFlipped +
                    '}';
        }
    }
    public static String currentGameToPgn() throws IllegalArgumentException {
        String pgn = null;
        if( currentGame != null ) {
            StringWriter stringWriter = new StringWriter();
            galtetix.pgn.PGNWriter pgnWriter = new galtetix.pgn.PGNWriter( stringWriter );

            pgnWriter.writeGame( currentGame.getModel() );

            pgn = stringWriter.toString();
        }
        return pgn;
    }
    public static String gameToPgn(galtetix.game.Game game) throws IllegalArgumentException {
        String pgn = null;
        if( game != null ) {
            StringWriter stringWriter = new StringWriter();
            galtetix.pgn.PGNWriter pgnWriter = new galtetix.pgn.PGNWriter( stringWriter );

            pgnWriter.writeGame( game.getModel() );

            pgn = stringWriter.toString();
        }
        return pgn;
    }

    public static String currentEngineNotation() throws IllegalArgumentException {
        return toEngineNotation(currentGame);
    }


    public static final class NodeClickSpan extends ClickableSpan {
        private final int nodeIndex;
        private final GamesListener listener;
        private final galtetix.game.Game game;

        public NodeClickSpan(int i, GamesListener listener, galtetix.game.Game game) {
            this.nodeIndex = i;
            this.listener = listener;
            this.game = game;
        }

        @Override
        public void onClick(View widget) {
            game.getModel().getMoveModel().printTree(System.out);
            listener.onLoadFinished();

            game.getModel().getMoveModel().printTree(System.out);
            int oldNode = game.getCurrentNodeIndex();
            boolean sameMove = oldNode == nodeIndex;
            game.goToNode(nodeIndex);

            listener.onLoadingChanged(sameMove);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
