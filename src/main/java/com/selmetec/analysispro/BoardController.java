package com.selmetec.analysispro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import galtetix.position.IllegalPositionException;
import galtetix.position.Position;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.controller.GamesListener;
import com.dorvinex.common.ui.AnnotationEditorActivity;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.EcoFinder;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysispro.analysisboard.BoardCallback;
import com.selmetec.analysispro.db.EngineDatabaseHelper;
import com.selmetec.analysispro.engine.EngineController;
import com.selmetec.analysispro.ui.BoardActivity;
import com.selmetec.chess.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BoardController {

    public String sideName = "White";
    public static boolean enabled = true;
    private static String TAG = BoardController.class.getSimpleName();
    private static BoardController instance;

    private final Context appContext;
    public static List<EngineInfo> engineInfo;
    public static String[] sideSymbols;
    public static boolean flipped;
    public long selectedId;
    public static String depthLabel;
    public static String knpsLabel;
    public static String npsLabel;

    public int selectedIndex;
    public static String sideToMove;
    private int fromSquare;
    private int toSquare;
    public EcoFinder settings;
    public static boolean analyzing;
    /**
     * Should the next game move be added as a new line
     */

    private boolean asNewLine;
    public static boolean ready;
    /**
     * Holds the standard start position until a game or a background position replaces it;
     * resetPosition sets it to an empty string.
     */
    public static String startFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    public String pendingMessage;
    public static EngineController[] engineControllers;
    Executor executor = Executors.newSingleThreadExecutor();
    public byte touchState;
    public int activeLine = -1;
    public int defaultCount = 1;
    public int depthLimit = -1;
    /**
     * After setActiveEngines, activeEngineCount equals the size of this list; hideEngine shrinks
     * both together.
     */
    public static List<Integer> activeEngineIndexes;
    public static
    int activeEngineCount = 1;

    protected int moveHighlightColor;
    protected int commentHighlightColor;

    public static String infiniteMode = "infinite";
    /**
     * Screen state kept for the analysis screen: the engine arrow setting, whether the screen is
     * in front and whether its views are built.
     */
    public static boolean hideEngineArrow;
    public static boolean isForeground;
    public static boolean uiInitialized;

    /**
     * loadSettings fills settings on a background thread, so settings stays null until that thread
     * finishes.
     */
    private BoardController(final Context context){
        Log.d(TAG, "new constructor BoardController()");
        this.appContext = context;
        final Context appCtx = appContext;
        depthLabel = context.getString(R.string.depth);
        knpsLabel = context.getString(R.string.knps);
        npsLabel = context.getString(R.string.nps);
        commentHighlightColor = appCtx.getResources().getColor(R.color.comment_highlight);
        moveHighlightColor = appCtx.getResources().getColor(R.color.move_notation_highlight);
        loadSettings(appCtx);
    }

    private void onNewPosition(){
        startFen = GameHelper.currentFen;
        Log.d(TAG, "onNewPosition, startfen "+startFen);

        // An empty FEN leaves sideName and sideToMove unchanged, although startFen has already
        // been overwritten.
        if(!TextUtils.isEmpty(startFen)) {
            // isAtGameStart is true when White is to move in the game's current position.
            if (GameHelper.isAtGameStart()) {
                sideName = "White";
            } else {
                sideName = "Black";
            }
            sideToMove = sideName;
            Log.i(TAG, "sidetomove " + sideName + " flipped " + flipped);
        } else {
            Log.w(TAG, "fenString is empty "+startFen);
        }
    }

    public static void setSourceTag(galtetix.game.Game game){
        game.setTag("Source", "Analyze This App");
    }

    /**
     * Checks if the engine files exist and, if they do, starts the engines
     * @param context App context
     * @param autostart Should engines start automatically
     * @param whichEngine Which engine to start
     * @return Whether the engine files exist
     * @throws IllegalArgumentException
     */
    private boolean startEnginesIfExist(Context context, boolean autostart, int whichEngine, Activity activity,
                                        AnalysisService service, BoardCallback bcallback) throws IllegalArgumentException {
        boolean enginesExist = engineFilesExist(context);
        Log.d(TAG, "copyengines engines exists "+enginesExist);
        if(enginesExist) {
            //Start engines if they exist
            int mode = 0;

            // Mode 0 is used for autostart and mode 3 otherwise. startEngine calls onEngineStarted
            // only for modes 0 and 2.
            if(!autostart){
                mode = 3;
            }
            Log.d(TAG, "Engine file already exists ,autostart "+autostart+" mode "+mode);
            String previousMoves = getEngineMoves();
            startEngines(previousMoves, mode, whichEngine, activity, service, bcallback);
        }
        return enginesExist;
    }

    public static synchronized void clearInstance(){
        instance = null;
    }

    private boolean engineFilesExist(Context context){
        Log.d(TAG, "doEngineFilesExist");
        return EngineUtil.getEngineLibFile(context).exists();
    }

    public static String getEngineMoves() throws IllegalArgumentException {
        String previousMoves = "";
        if(GameHelper.currentGame != null) {
            previousMoves = GameHelper.currentEngineNotation();
        }
        Log.d(TAG, "engine moves "+previousMoves);
        return previousMoves;
    }

    /**
     * @return Number of engine threads to use, half of the processors but at most 2
     */
    public static int getEngineThreads(){
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Integer division runs before Math.ceil. For example, 8 processors give min(2, 4) = 2, 3
        // processors give 3 / 2 = 1, and a single processor gives 1.
        return availableProcessors > 1 ? Math.min(2, (int) Math.ceil(availableProcessors / 2)) : 1;
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored until clearInstance
     * runs.
     */
    public static BoardController getInstance(Context context){
        if(instance == null){
            instance = new BoardController(context);
        }
        return instance;
    }

    /**
     * Converts a move fen to a readable notation based on side symbol used.
     * @param move The fen move
     * @return Readable notation of the fen move
     */
    public static String translateMove(String move){

        // The first four characters are read as two squares, so "e2e4" gives "e2" and "e4", each
        // mapped through sideSymbols; anything after them is dropped. A non-empty move shorter
        // than four characters throws, and sideSymbols must already be set by setSideUp.
        if(!TextUtils.isEmpty(move)){
            String from = move.substring(0, 2);
            String to = move.substring(2, 4);
            String fromsq = AppHelpers.findSquareCode(from, sideSymbols);
            String tosq = AppHelpers.findSquareCode(to, sideSymbols);
            move = fromsq + tosq;
        } else {
            move = "";
        }

        return move;
    }

    public boolean hasMoveAt(int index){
        boolean has = false;
        if(GameHelper.currentGame != null) {
            has = GameHelper.currentGame.goForward(index);
        }
        return has;
    }

    /**
     * Sets the current game to the provided position
     * @param fenPos The position to set the game to
     */
    public void setBackgroundPosition(String fenPos){

        Log.d(TAG, "on new background position "+fenPos);
        startFen = fenPos;
        sideName = BoardUtil.sideToMove(fenPos);
        String pgn = PgnUtils.buildFenHeaders(fenPos);
        Log.d(TAG, "converted fen to pgn "+pgn);
        // A parse or I/O failure is only logged; side and orientation are still set from the FEN.
        try {
            GameHelper.loadPgn(pgn);
        } catch (galtetix.pgn.PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With Black to move, whiteUp is true below, so WHITE_UP_SYMBOLS are used.
        sideToMove = sideName;

        //Set board orientation
        setSideUp(!"White".equals(sideToMove));
    }

    /**
     * Resets the side to move, the start position and the board indices
     */
    public void resetPosition(){
        sideName = "White";
        sideToMove = sideName;
        startFen = "";
        resetIndices();
    }

    /**
     * Adds the last selected move to the current game
     * @param activity The properly binded activity
     * @return 1 Move added successfully
     * 2 Move has errors
     */
    public int makeMove(Activity activity, int piece, AnalysisService service, BoardCallback bcallback){
        int result;

        try {
            // Uses the squares stored by the last makeHumanMove. The engines are refreshed only
            // after the move is in the game, so they see the new position.
            GameHelper.addCurrentMove(fromSquare, toSquare, piece);

            refreshRunningEngines(false, 2, activity, service, bcallback);

            // Restores the flag value that makeHumanMove saved on entry.
            GameHelper.asNewLine = asNewLine;
            result = 1;
        } catch (galtetix.move.IllegalMoveException e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resets the last selected indices to none
     */
    public void resetIndices(){
        activeLine = -1;
        selectedIndex = -1;
        selectedId = -1;
    }

    /**
     * Saves the multi-PV settings to prefernces, with the engine id as a key
     * @param context App context
     */
    public void saveMultiPvSettings(Context context){

        if(engineControllers != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            int multiPV;

            // Every controller below activeEngineCount must be non-null.
            for (int i = 0; i < activeEngineCount; i++) {
                EngineController engineController = engineControllers[i];
                multiPV = engineController.multiPv;
                // Keys use the slot position, so slot 1 is stored as "1mpv", the same key
                // getMultiPv reads.
                editor.putInt(i + "mpv", multiPV);

                Log.d(TAG, "saved last multipv value for engineid " + i + ": " + multiPV);
            }
            PrefsCompat.apply(editor);
        }
    }

    /**
     * Reads the saved multi-PV setting of an engine
     * @param engineId The engine id used as a key
     * @param context App context
     * @return The saved multi-PV value, 1 if none was saved
     */
    public int getMultiPv(int engineId, Context context){
        int multiPv = PreferenceManager.getDefaultSharedPreferences(context).getInt(engineId + "mpv", 1);
        Log.d(TAG, "multipv val for engine " + engineId + ": " + multiPv);
        return multiPv;
    }

    /**
     * Sets board drawing orientation
     * @param whiteUp Whether white pieces are up or down
     */
    public void setSideUp(boolean whiteUp){

        if(whiteUp){
            Log.i(TAG, "white side up");
            sideSymbols = AppConstants.WHITE_UP_SYMBOLS;
        } else {
            Log.i(TAG, "black side up");
            sideSymbols = AppConstants.BLACK_UP_SYMBOLS;
        }
    }

    /**
     * Loads a fen or pgn to the current game
     * @param fenOrPgnStr Fen or PGN in string format
     * @throws galtetix.pgn.PGNSyntaxError If the string format is not valid
     * @throws IOException if unable to create the pgn source to parse
     */
    public boolean loadFenOrPgn(String fenOrPgnStr) throws galtetix.pgn.PGNSyntaxError, IOException {

        boolean success = GameHelper.loadPgn(fenOrPgnStr);
        onNewPosition();

        return success;
    }

    public void setGame(galtetix.game.Game newGame){
        GameHelper.currentGame = newGame;
        onNewPosition();
    }

    /**
     * Adds a move to the current game
     * @param move The move to add
     * @throws galtetix.move.IllegalMoveException If the move is illegal
     */
    public void addMove(String move) throws galtetix.move.IllegalMoveException {
        GameHelper.parseMove(move);
    }

    /**
     * Starts engines for the current game
     * @param gamePosition The moves played in the game
     * @param engineId The engine to start, 2 starts all active engines
     * @param activity The calling activity
     */
    public void startEngines(String gamePosition, int engineMode, int engineId, Activity activity,
                             AnalysisService service, BoardCallback bcallback){
        // An engineId of exactly 2 means all active slots, 0 to activeEngineCount - 1, not the
        // slot at index 2.
        if(engineId == 2){
            for (int i = 0; i < activeEngineCount; i++) {
                startEngineForGame(gamePosition, engineMode, i, activity, service, bcallback);
            }
        } else {
            startEngineForGame(gamePosition, engineMode, engineId, activity, service, bcallback);
        }
    }

    public void startEngineForGame(String gamePosition, int engineMode, int engineId, Activity activity,
        AnalysisService service, BoardCallback bcallback){
        if(GameHelper.currentGame != null){
            Position gamePosition1 = GameHelper.currentGame.getCurrentPosition();
            startEngine(gamePosition, engineMode, engineId, activity, service, startFen, gamePosition1, bcallback);
        }
    }

    /**
     * Runs an engine on the given moves and shows its last known info
     * @param gamePosition The moves played in the game
     * @param engineId The engine to boot
     * @param activity Calling activity
     */
    public void startEngine(String gamePosition, int engineMode, int engineId, Activity activity,
        AnalysisService service, String startFen, Position gamePosition1, BoardCallback bcallback){
        Log.d(TAG, "startEngine engineId "+engineId+" sEngineControllers length "+engineControllers.length+" mode "+engineMode+" moves "+gamePosition);
        EngineController engineController = engineControllers[engineId];
        engineController.setEngineId(engineId);
        Log.d(TAG, "startEngine : engine is "+engineController);
        if (service != null) {
            service.runEngine(engineId, engineMode, gamePosition, startFen, gamePosition1);
        }

        if(activity != null){
            String evaluation = engineController.cpScore;
            // bcallback must be non-null whenever activity is non-null and the mode is 0 or 2.
            if(engineMode == 0 || engineMode == 2) {
                bcallback.onEngineStarted(engineId);
            }

            // Info slots used here are 0 for the engine name, 1 for mate or evaluation text, and 2
            // for depth. The evaluation, when present, is sent after the mate text to the same
            // slot 1.
            engineController.sendInfo(engineController.engineName, 0);
            if(!TextUtils.isEmpty(engineController.mateScore)){
                engineController.sendInfo(appContext.getString(R.string.mate_in, engineController.mateScore), 1);
            }

            engineController.sendInfo(engineController.depth, 2);

            StringBuilder info = new StringBuilder();

            if(!TextUtils.isEmpty(evaluation) && evaluation.trim().length() > 0) {
                // cpScore is read as centipawns and divided by 100, so "-35" becomes -0.35. The
                // second argument is 1 when Black is to move. A non-numeric score throws
                // NumberFormatException.
                String evalSymbol = BoardUtil.evalSymbol(Float.valueOf(evaluation)/100f, !"White".equals(sideToMove) ? 1 : 0);

                engineController.sendInfo(info.append(evalSymbol).append(" ").append('(').append(engineController.scoreText).append(')').toString(), 1);
            }
        }

    }

    /**
     * Refereshes all engines that are running after a new move
     * @param autostart Whether the played moves are left out
     * @param whichEngine The engine mode
     * @param activity
     * @throws IllegalArgumentException If the played moves cannot be parsed
     */
    public void refreshRunningEngines(boolean autostart, int whichEngine, Activity activity,
                                      AnalysisService service, BoardCallback bcallback) throws IllegalArgumentException {
        // The whichEngine parameter is passed on as the engine mode; moves and take-backs pass 2.
        if(engineControllers != null) {
            for(int i = 0; i < activeEngineCount; i++){
                EngineController controller = engineControllers[i];
                // Only controllers that are non-null and ready are restarted; idle slots stay
                // stopped.
                if (controller != null && controller.isReady()) {
                    String previousMoves = "";
                    //Send moves only when it is not autostart (game engine startup)
                    if (!autostart) {
                        previousMoves = getEngineMoves();
                    }
                    startEngineForGame(previousMoves, whichEngine, i, activity, service, bcallback);
                }
            }
        }
    }

    public void stopEnginesForActivity(BoardActivity activity){
        // Engines are stopped before they are destroyed.
        stopEngines(activity, null);
        destroyEngines();
    }

    /**
     * Stops all running engines
     * @param activity
     */
    public void stopEngines(Activity activity, BoardCallback bcallback){
        if(engineControllers != null) {
            for (int i = 0; i < activeEngineCount; i++) {
                // The callback is told about every slot, even slots with no controller.
                if(bcallback != null) {
                    bcallback.onPositionChanged(i);
                }
                EngineController engineController = engineControllers[i];

                if(engineController != null){
                    engineController.stopEngine();
                }
            }
        }
    }

    /**
     * Applies the comment and keeps the matching annotations of the current move
     * @param comment The comment to add
     * @param index The selected annotation index
     * @param activity
     */
    public void applyAnnotations(String comment, int index, Activity activity){
        // currentGame must be non-null here.
        galtetix.game.Game cGame = GameHelper.currentGame;

        char[] moveAnnotations = cGame.getNags();
        if(moveAnnotations != null){
            int resId = R.array.annotation_symbols;
            // Indexes of 6 and above select the position annotation symbols instead of the move
            // symbols.
            if(index >= 6){
                resId = R.array.annotation_symbols_position;
            }
            int annotationKey;
            // An annotation on the current move is removed when it is found in the selected symbol
            // array. When the comment is empty, every annotation is removed.
            for (int i = 0; i < moveAnnotations.length; i++) {
                annotationKey = AnnotationEditorActivity.indexOfSymbol(galtetix.position.NagSymbols.symbolOf(moveAnnotations[i]), activity, resId);
                if (annotationKey != -1 || TextUtils.isEmpty(comment)) {

                    GameHelper.currentGame.removeNag(moveAnnotations[i]);
                }
            }
        }

        if(!TextUtils.isEmpty(comment)) {
            cGame.addNag(galtetix.position.NagSymbols.nagOf(comment));
        }

        // Notation is rebuilt only when the activity is a GamesListener.
        if(activity instanceof GamesListener) {
            GameHelper.buildNotation((GamesListener) activity);
        }
    }

    public boolean goForward(){
        boolean hasPrev = false;
        if(GameHelper.currentGame != null){
            hasPrev = GameHelper.currentGame.goForward();
        }
        return hasPrev;
    }

    public boolean goBack(){
        boolean hasNext = false;
        if(GameHelper.currentGame != null){
            hasNext = GameHelper.currentGame.goBack();
        }
        return hasNext;
    }

    /**
     * Goes back to the main line. Returns true whenever a game exists, whether or not the cursor
     * was in a variation.
     */
    public boolean exitVariation(){
        boolean moved = false;
        if(GameHelper.currentGame != null){
            GameHelper.currentGame.goBackToMainLine();
            moved = true;
        }
        return moved;
    }

    public void updateSideFromGame(){
        galtetix.game.Game cGame = GameHelper.currentGame;
        if(cGame != null){
            //Side 0 = White to play
            Position position = cGame.getCurrentPosition();
            int side = position.getToPlay();
            sideToMove = side == 0 ? "White" : "Black";
        } else {
            Log.w(TAG, "Game is null");
        }
    }

    public String getPvMove(int index, int engineId){
        String move = engineControllers[engineId].pvMoves.get(index);
        // An empty entry yields null. An index beyond pvMoves throws from List.get.
        if(!TextUtils.isEmpty(move)) {
            //Keep only the first move of the line
            int pvIndex = move.indexOf(' ');
            if (pvIndex != -1) {
                move = move.substring(0, pvIndex);
            }
        } else {
            move = null;
        }
        return move;
    }

    /**
     * Tags the current game and returns it as text
     * @return The exported game, or null if there is no game
     */
    public String getGameText(Context context, int index, boolean shortForm){
        galtetix.game.Game game = GameHelper.currentGame;
        if(game != null){
            // The Source tag is written into the current game itself before export.
            setSourceTag(game);
            return GameHelper.gameToPgnWrapped(GameHelper.currentGame, index, !shortForm);
        }
        return null;
    }

    /**
     * Stops and destroys engines
     */
    public void destroyEngines(){
        if(engineControllers != null) {
            EngineController engine;
            for (int i = 0; i < activeEngineCount; i++) {
                engine = engineControllers[i];
                if(engine != null){
                    engine.quit();
                    engine.terminate();
                }
            }
        }
    }

    public void createBackgroundEngine(Context context, String engineName, String fileName) {
        Log.d(TAG, "createBackgroundEngineInstance, engine "+engineName);
        List<EngineInfo> engineInfos = new ArrayList<>();
        // Describes one active engine that is not a user engine and is marked downloaded. The
        // static engineInfo is filled only when empty, but the controllers are always replaced by
        // this single engine with no UI handler.
        EngineInfo info =new EngineInfo(engineName, fileName, 1, 0, 1);
        engineInfos.add(info);
        if(engineInfo == null) {
            engineInfo = new ArrayList<>(1);
            engineInfo.add(info);
        }
        setActiveEngines(engineInfos);

        engineControllers = new EngineController[1];
        engineControllers[0] = new EngineController(context, engineInfos.get(0).fileName, null);
    }

    /**
     * Creates engine instances
     * @param context
     */
    public void createEngines(Context context, Handler uiHandler){
        Log.d(TAG, "createEngineInstance, sEngineInfo "+ engineInfo);
        // The engine list is read from the database only while the static engineInfo is null;
        // later calls reuse it.
        if(engineInfo == null) {
            SQLiteOpenHelper dbHelper = new EngineDatabaseHelper(context);
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            engineInfo = EngineDatabaseHelper.loadEngines(database);
            dbHelper.close();
            if (database != null) {
                database.close();
            }
        }
        Log.d(TAG, "engineInfo size "+engineInfo.size());
        setActiveEngines(engineInfo);
        Log.d(TAG, "readEngineInfo : sCurrentActiveEngineCount " + activeEngineCount);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The notation language is stored as a string preference with default "0". A non-numeric
        // value throws NumberFormatException.
        int notationLanguage = Integer.parseInt(prefs.getString("key_notation_language", String.valueOf(0)));
        String engine;
        engineControllers = new EngineController[activeEngineCount];
        // engines with a UI handler again after a background (remote) engine turned UI messages off
        enabled = true;
        Log.d(TAG, "Creating engines, active enginecount "+activeEngineCount+" sActiveEngineIndexes "+activeEngineIndexes);
        for (int i = 0; i < activeEngineCount; i++) {
            // Slot i runs the engine at engineInfo position activeEngineIndexes.get(i).
            int engineIndex = activeEngineIndexes.get(i);
            engine = engineInfo.get(engineIndex).fileName;
            Log.d(TAG, "createEngineInstance: "+engine+" index "+engineIndex);
            engineControllers[i] = new EngineController(context, engine, uiHandler);
            engineControllers[i].setPly(notationLanguage);
        }
    }

    /**
     * Loads app settings
     */
    private void loadSettings(Context context){
        new Thread(){

            @Override
            public void run() {
                super.run();
                settings = EcoFinder.getInstance(context);
            }
        }.start();
    }

    /**
     * Makes a move for a player
     * @param moveFrom
     * @param moveTo
     * @param origBytes
     * @param flingYTo
     * @param toRow
     * @param activity
     * @return 1 Move added successfully, 2 Move has errors, 3 Move not played
     */
    public int makeHumanMove(int moveFrom, int moveTo, byte[] origBytes, int flingYTo, int toRow, Activity activity,
                             AnalysisService service, BoardCallback bcallback){
        int result;

        // The shared flag is saved here and written back after a successful add, so forcing it
        // true below affects only this one move.
        asNewLine = GameHelper.asNewLine;
        Log.d(TAG, "make human move, as newline "+asNewLine);

        // Screen squares become bitboard indices according to the flipped state. They are also
        // kept in fromSquare and toSquare so makeMove can add the same squares later with a piece.
        int[] square = GameHelper.toBitboardIndices(flipped, moveFrom, moveTo, flingYTo, toRow);
        int fromIndex = square[0];
        int toIndex = square[1];
        fromSquare = fromIndex;
        toSquare = toIndex;


        galtetix.game.Game cGame = GameHelper.currentGame;

        try {
            boolean rookEdge = BoardUtil.isRookOnEdgeFile(flingYTo, toRow, moveTo, origBytes, flipped);
            galtetix.move.Move move = cGame.getNextMove();
            if(move != null) {
                boolean isMainLine = GameHelper.isMainLine(cGame);

                // True when exactly one ply separates the current ply getCurrentPly() from getMainLineEndPly(). Together with
                // isMainLine and a matching from/to pair, this makes the played move get added
                // with GameHelper.asNewLine forced to true.
                boolean islastMove = cGame.getMainLineEndPly() - cGame.getCurrentPly() == 1;
                boolean isMoveRepeated = move.getFromSqi() == fromIndex && move.getToSqi() == toIndex;

                Log.d(TAG, "inmainline "+isMainLine+" islastmove "+islastMove+" ismoverepeated "+isMoveRepeated+" totalplies "+cGame.getMainLinePlyCount()+" curr "+cGame.getCurrentPly()+" numplies "+cGame.getMainLineEndPly());

                if (isMainLine && islastMove && isMoveRepeated) {
                    Log.d(TAG, "next move from "+move.getFromSqi()+" tosq "+move.getToSqi()+" current move "+fromIndex+" to "+toIndex+" current ply "+cGame.getCurrentPly()+" total plies "+cGame.getMainLinePlyCount());
                    Log.d(TAG, "as new line true");
                    GameHelper.asNewLine = true;
                }
            }

            // When BoardUtil reports a rook on an edge file for this drop, nothing is added and 3
            // is returned.
            if(!rookEdge) {
                GameHelper.addCurrentMove(fromIndex, toIndex, -1);
                //Refresh engine
                refreshRunningEngines(false, 2, activity,
                        service, bcallback);
                GameHelper.asNewLine = asNewLine;

                result = 1;
            } else {
                result = 3;
            }
        } catch (galtetix.move.IllegalMoveException e) {
            result = 2;
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Takes back the last move and refreshes the running engines
     *
     * @param activity
     */
    public void undoMove(Activity activity, AnalysisService service, BoardCallback bcallback){
        if (GameHelper.currentGame != null) {
            try {
                // An illegal move during take-back is only logged, and the engines are not
                // refreshed.
                GameHelper.currentGame.takeBack();
                refreshRunningEngines(false, 2, activity,
                                      service, bcallback);
            } catch (galtetix.move.IllegalMoveException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds a null move (the side to move passes) after the current move, leaves the cursor before
     * it so the caller can step onto it, and refreshes the running engines
     *
     * @param activity
     */
    public void castle(Activity activity, AnalysisService service, BoardCallback bcallback){
        galtetix.game.Game cGame = GameHelper.currentGame;
        if (cGame != null) {
            try {
                cGame.getCurrentPosition().doMove(galtetix.move.Move.NULL_MOVE);
                cGame.goBack();
                refreshRunningEngines(false, 2, activity,
                                      service, bcallback);
            } catch (galtetix.move.IllegalMoveException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Result of prepareGame: the loaded game or null, a status code and an optional message.
     */
    public static class GameStatus {
        @Override
        public String toString() {
            return "GameStatus{" +
                   "game=" + game +
                   ", status=" + status +
                   ", message='" + message + '\'' +
                   '}';
        }

        public galtetix.game.Game game;
        public int status;
        public String message;

        public GameStatus(galtetix.game.Game game, int status) {
            this.game = game;
            this.status = status;
        }
    }
    public GameStatus prepareGame(String input){
        GameStatus gameStatus;
        // Status codes are 0 for loaded, 1 for a parse error, a game error or an illegal position,
        // 2 for an I/O failure, 3 for a conversion failure or nothing loaded, and 4 for empty
        // input. message stays null for 0 and 4.
        int status = 3;
        galtetix.game.Game pgnGame = null;
        String message = null;
        if(!TextUtils.isEmpty(input)) {
            try {
                input = PgnUtils.convertToPgn(input);
                Log.d(TAG, "preparegame, pasted fenpgn "+input);
                boolean success = loadFenOrPgn(input);
                galtetix.game.Game loadedGame = GameHelper.currentGame;
                // If loading returns false or leaves no game, status stays 3 and the game is null.
                if(loadedGame != null && success){
                    pgnGame = loadedGame;
                    Log.d(TAG, "game "+pgnGame+" has error "+pgnGame.hasError());
                    if(pgnGame.hasError()){
                        status = 1;
                        message = "Error";
                    } else {
                        final Position position = pgnGame.getCurrentPosition();
                        position.validate();
                        status = 0;
                    }
                }
            } catch (galtetix.pgn.PGNSyntaxError e) {
                status = 1;
                message = e.getMessage();
            } catch (IOException e) {
                status = 2;
                message = e.getMessage();
            } catch (PgnUtils.PgnException e) {
                status = 3;
                message = e.getMessage();
            } catch(IllegalPositionException illegalPosition){
                status = 1;
                message = "Illegal position";
            }

        } else {
            status = 4;
            message = null;
        }
        gameStatus = new GameStatus(pgnGame, status);
        gameStatus.message = message;

        return gameStatus;
    }

    /**
     * Clears engineControllers, so callers must build a new array afterwards. Active indexes are
     * positions in engineInfos with isActive == 1. For example, flags [1, 0, 1] give [0, 2] and a
     * count of 2.
     */
    public void setActiveEngines(List<EngineInfo> engineInfos) {
        engineControllers = null;
        activeEngineIndexes = null;
        List<Integer> list = new ArrayList<>();
        Log.d(TAG, "engineInfo "+engineInfos);
        for(int i = 0; i < engineInfos.size(); i++){
            EngineInfo ei = engineInfos.get(i);
            if (ei.isActive == 1) {
                list.add(i);
            }
            Log.d(TAG, "readEngineInfo : engineInfo[i] " + ei.toString());
        }

        activeEngineIndexes = list;
        activeEngineCount = list.size();
    }

    /**
     * index is a slot position in activeEngineIndexes and engineControllers, not a position in
     * engineInfo. It is mapped through activeEngineIndexes to reach the stored EngineInfo.
     */
    public void hideEngine(int index, Context context){
        Log.d(TAG, "hide engine "+index);
        int eIndex = activeEngineIndexes.get(index);
        EngineInfo info = engineInfo.get(eIndex);
        Log.d(TAG, "hideEngine: engineinfo "+info);
        info.isActive = 0;
        // Because index is a primitive int, List.remove(int) removes the entry at that position,
        // not an element equal to the value. The slot and its controller are both dropped, so
        // every later slot shifts down by one.
        activeEngineIndexes.remove(index);
        activeEngineCount--;

        EngineDatabaseHelper dbHelper = new EngineDatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        EngineDatabaseHelper.saveEnginesInBackground(engineInfo, context, database);
        Log.d(TAG, "hideEngine: saved engineinfo : "+engineInfo);

        ArrayList<EngineController> engineList = new ArrayList<>();
        int i = 0;
        for(EngineController engineController:engineControllers){
            if(i != index){
                engineList.add(engineController);
            }
            i++;
        }
        Log.d(TAG, "hideEngine: new controllers: "+engineList+" len "+engineControllers.length);
        engineControllers = new EngineController[engineList.size()];
        engineControllers = engineList.toArray(engineControllers);

        Log.d(TAG, "hideEngine: new size "+engineControllers.length);
    }

    /**
     * Prepares the engines and starts them if their files exist
     * @param context
     * @param autostart
     * @param activity
     * @return Whether the engine files exist
     * @throws IllegalArgumentException
     */
    public boolean ensureEngines(Context context, boolean autostart, int engineid, Activity activity,
                                 boolean isEngineX, AnalysisService service, BoardCallback bcallback) throws IllegalArgumentException {
        // Engine files are prepared before the check that decides whether to start them.
        EngineUtil.ensureNnueFile(context);
        boolean enginesExist = startEnginesIfExist(context, autostart, engineid, activity, service, bcallback);
        Log.d(TAG, "Engines exist? " + enginesExist);
        return enginesExist;
    }

    public void restartRunningEngines(Activity activity, AnalysisService service, BoardCallback bcallback) throws IllegalArgumentException {
        if(engineControllers != null) {
            // Readiness of every slot is recorded before any restart, so the set to restart is
            // fixed by the state at entry. Every controller below activeEngineCount must be
            // non-null.
            boolean[] running = new boolean[activeEngineCount];

            for(int i = 0; i < activeEngineCount; i++){
                running[i] = engineControllers[i].isReady();
            }

            String currentMoves = null;
            for (int i = 0; i < activeEngineCount; i++) {
                if(running[i]) {
                    // The move list is built once, and only if at least one engine is ready.
                    if (currentMoves == null) {
                        currentMoves = BoardController.getEngineMoves();
                    }
                    startEngineForGame(currentMoves,
                            2, i, activity,
                                        service, bcallback);
                }
            }
        }
    }

    /**
     * Checks for orphan processes of this app and kills them
     */
    public void killOrphanProcesses(final Context context){
        // Runs on its own thread because it starts ps and reads all of its output.
        new Thread(){

            // Returns the column index of the PID header, or 0 when no such header is found.
            private int findPidColumn(String firstLine){
                StringTokenizer tok2 = new StringTokenizer(firstLine);
                for(int i = 0; i < tok2.countTokens(); i++){
                    if("PID".equals(tok2.nextToken())){
                        return i;
                    }
                }
                return 0;
            }

        @Override
        public void run() {
            super.run();
            try {
                ProcessBuilder ps=new ProcessBuilder("ps");
                ps.redirectErrorStream(true);
                Process pr = ps.start();
                pr.waitFor();
                Thread errorThread;
                String outString;
                final Process process = pr;
                //Drain the error stream
                errorThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count;
                            final byte[] buffer = new byte[128];
                            while (process != null && !Thread.currentThread().isInterrupted()) {
                                try {
                                    count = process.getErrorStream().read(buffer, 0, 1);
                                    if (count < 0) {
                                        break;
                                    }
                                } catch (IOException e) {
                                    break;
                                }
                            }
                        }
                    });
                errorThread.start();
                int pidIdPosition;
                int i;

                InputStream is = pr.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is), 16);
                try {
                String firstLine = br.readLine();

                final String packageName = context.getPackageName();
                // Without a header line, the PID is assumed to be in the second column (index 1).
                if(!TextUtils.isEmpty(firstLine)) {
                    pidIdPosition = findPidColumn(firstLine);
                } else {
                    pidIdPosition = 1;
                }
                outString = br.readLine();
                while(outString != null){
                    // Every ps line containing the package name is a candidate, including
                    // processes whose names merely contain it. Only this process's own pid is
                    // spared.
                    if(outString.contains(packageName)){
                        StringTokenizer tok = new StringTokenizer(outString);
                        //Skip the columns before the PID column
                        for (i = 0; i < pidIdPosition; i++) {
                            tok.nextToken();
                        }
                        try {
                            // Lines whose PID column is not a number are skipped.
                            int pid = Integer.parseInt(tok.nextToken());
                            if (pid != android.os.Process.myPid()) {
                                android.os.Process.killProcess(pid);
                            }
                        } catch (NumberFormatException e) {
                            //Ignore
                        }
                    }
                    outString = br.readLine();
                }
                } finally {
                    try {
                        br.close();
                    } finally {
                        pr.destroy();
                    }
                }

            } catch(IOException e){
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            }
        }.start();
    }
}
