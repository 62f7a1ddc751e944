/*
 * Annotates the current game with engine judgements by walking its main line twice, each time from
 * the last position back towards the root. The first pass, collectEngineMoves, sends each position
 * to the engine through sendPositionAndGo and blocks on lock until a bestmove line arrives.
 * Meanwhile parseEngineLine, fed by onEngineLine, fills the shared result object; book positions
 * after the first one found skip the search. The second pass, analyzeGame, compares each played
 * move with the stored best and second-best lines and records a Comment per ply, while lastEval,
 * lastMate and related fields carry values from the position processed just before.
 * collectComments then turns those records and the text properties into MoveObj entries in
 * annotatedMoves, and startAnalysis runs the whole sequence on a new thread and reports the final
 * state to the listener.
 */
package com.selmetec.analysispro.autoanalysis;

import galtetix.position.Position;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.AnalysisCallback;
import com.dorvinex.analysis.EngineOptions;
import com.dorvinex.analysis.EngineProcess;
import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.MoveTextConverter;
import com.dorvinex.common.util.SacrificeChecker;
import com.selmetec.analysispro.polyglot.PolyglotBook;
import com.selmetec.analysispro.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Runs a UCI engine over the current game and builds comments for its moves.
 */
public class AutoAnalyzer implements AnalysisCallback {

	    public static boolean verbose = false;
		/**
		 * Each constant's name, followed by a running count, forms the property key looked up in
		 * commentTexts, e.g. blunder with count 2 gives "blunder2".
		 */
		enum MoveQuality {
			misery, miseryandmate, matemissed, great, good, betterwhenwinning, betterwhenlosing, betterwhenlosingbadly, missedshortermate, 
			avoidmate, sacwhenwinning, sacwhenlosing, blunder, blunderstillwinning, lostadvantage, mate, blunderintomate
		}

		/**
		 * One verdict for a ply: the quality, plus the move text and eval that collectComments
		 * passes as the two format arguments of the chosen comment text.
		 */
		private static class Comment {
			
			public Comment(MoveQuality key, String move, String eval) {
				super();
				this.key = key;
				this.move = move;
				this.eval = eval;
			}

			private MoveQuality key;
			private String move;
			private String eval;
			
			@Override
			public String toString() {
				return "Comment [key=" + key + ", move=" + move + ", eval=" + eval + "]";
			}
			
			
		}
	
		/**
		 * Fen of the position last sent to the engine; parseEngineLine copies it into each stored
		 * line.
		 */
		private String currentFen;
		/**
		 * MoveObj being built in collectComments; it is set back to null after being added to
		 * annotatedMoves, so getPendingMove makes a fresh one for each verdict.
		 */
		private MoveObj pendingMove;
        /**
         * Depth from the latest info line; cleared when a bestmove arrives.
         */
        public String depth = "";
        /**
         * Engine result for the position being searched; collectEngineMoves replaces it before
         * every position, and parseEngineLine writes into whichever object it holds at that
         * moment.
         */
        private AutoEngineMove result;
        /**
         * Monitor on which waitForEngine blocks the analysis thread until wakeWaiter or
         * stopAnalysis notifies it.
         */
        private Object lock = new Object();
        /**
         * Run state reported to the listener: 2 is set when launching or move validation fails and
         * 3 when a stop was requested; state 1 ends both walks through isAborted.
         */
        int state = 0;
        /**
         * Moves after " pv " on the latest info line; only its first token is stored.
         */
        private String pvLine;
        /**
         * Reused to build each UCI command and emptied right after.
         */
        StringBuilder commandBuffer = new StringBuilder();   
        /**
         * Time from the latest info line; cleared when a bestmove arrives.
         */
        public String searchTime;
        Random random = new Random();
	

	
	/**
	 * Lets the first book position found still go to the engine and is cleared at that point;
	 * because the walk runs backwards, this is the latest book position in the game.
	 */
	private boolean firstPosition = true;
	/**
	 * Output of collectComments: one entry per move walked, with comment text only where a verdict
	 * exists.
	 */
	public ArrayList<MoveObj> annotatedMoves = new ArrayList<MoveObj>();
		
	/**
	 * Verdicts from analyzeGame keyed by game.getCurrentPly(); a new map is made at each
	 * startAnalysis.
	 */
	private Map<Integer, Comment> comments;
	/** Eval changes and mate counts that analyzeGame appends, under the ply of the move they judge. */
	private Map<Integer, String> pendingComments = new HashMap<Integer, String>();
	
	/**
	 * Passed to GameHelper.appendMovesText when engine lines are turned into text.
	 */
	private final int lineWidth;
	private final Properties commentTexts;
            
    /**
     * Because analyzeGame walks backwards, these hold the values of the position processed one
     * step earlier, which is one ply later in the game. lastEval is already sign-flipped by
     * formatEval and lastMate by normalizeMate.
     */
    private float lastEval;
    private int lastMate;
    private boolean lastPostMate;
    /**
     * Consecutive validation failures, counted by checkEngineMovesWithRetry.
     */
    private int retryCount;
    /**
     * Whether the move handled in the previous iteration gave check; it blocks a good verdict in
     * the next one.
     */
    private boolean previousMoveFlag;
	private final AutoAnalysisListener listener;
	private final String countFormat;
	    /**
     * Format of number in the comments. eg. 13. 
     */
    private final String numberFormat;
	
    //Analysis engine	

	private final String[] commandArgs;
	private final EngineProcess engine;
	private final File engineFile;
	private final String evalFile;
	/**
	 * Set by requestStop; ends collectEngineMoves at the next position and makes startAnalysis
	 * report state 3.
	 */
	private boolean stopRequested;

    /**
     * Raised when an engine result has no usable move; startAnalysis maps it to state 2.
     */
    private class EngineMovesException extends Exception{
		public EngineMovesException(String message) {
			super(message);
		}

		private static final long serialVersionUID = -5194657941694442773L;
    	
    }


    /**
     * 
     * @param engineFile file used to launch engine
     * @param listener listener to be notified of initialisation, progress and finalisation
     * @param commentTexts texts of the move comments, keyed by move quality and count
     * @param countFormat format of the average depth in the game comment
     * @param numberFormat format of mate numbers in the comments
     * @param commandArgs the args to call the engine with
     * @param lineWidth The maximum number of characters in a line
     * @param evalFile evaluation file passed to the engine
     */
    public AutoAnalyzer(File engineFile, AutoAnalysisListener listener, Properties commentTexts, String countFormat, 
    		String numberFormat, String[] commandArgs, int lineWidth, String evalFile) {
        this.lineWidth = lineWidth;
        this.commentTexts = commentTexts;
        this.listener = listener;
		this.countFormat = countFormat;
		this.numberFormat = numberFormat;
		this.commandArgs = commandArgs;
		// The analyzer is the engine's callback, so every output line reaches parseEngineLine
		// through onEngineLine.
		this.engine = new EngineProcess(this);
		this.engineFile = engineFile;
		this.evalFile = evalFile;
		// MultiPV 2 matches the two slots of each AutoEngineMove, giving a best and a second-best
		// line per position.
		loadEngine(engineFile, 2);
        AppUtils.logIfEnabled("AAC");
        
    }

	/**
	 * Formats the eval (or mate) of the position and the last one as "(eval -> last eval)".
	 */
    private String formatEvalChange(int mate0, float eval, boolean whiteMove) {
    	// Example: mate0 0 and eval 0.5 with black to move, lastEval 1.2 and lastMate 0 give
    	// "(-0.5 -> 1.2)". A non-zero mate replaces the eval on either side and is formatted
    	// through formatNumber.
    	mate0 = normalizeMate(mate0, whiteMove);
    	String evalStr = String.valueOf(Float.parseFloat(formatEval(eval, whiteMove)));
    	String postEval = mate0 != 0 ? formatNumber(String.valueOf(mate0)) : evalStr;
    	// lastMate and lastEval were normalized when stored, so only the new values are flipped
    	// here.
    	int lmate = lastMate;
    	String lastEvalStr = String.valueOf(lastEval);
    	String preEval = (lmate != 0 ? formatNumber(String.valueOf(lmate)) : lastEvalStr);
    	String evalChange = "(" + postEval + " -> " + preEval + ")";
    	return evalChange;
    }
    
    /**
     * Returns the eval text unchanged for white to move and with its sign flipped for black, e.g.
     * 0.3 becomes "-0.3" and -0.3 becomes "0.3".
     */
    public static String formatEval(float eval, boolean whiteMove) {
    	String evalStr = String.valueOf(eval);
    	if (!whiteMove)
    		if (eval < 0)
    			evalStr = String.valueOf(Math.abs(eval));
    		else
    			evalStr = "-" + Math.abs(eval);
    	return evalStr;
    }

    /**
     * Flips the sign of the mate value when it is not white's move.
     * @param mate0 mate value
     * @param whiteMove white to move
     * @return
     */
	private static int normalizeMate(int mate0, boolean whiteMove) {
		// Example: with black to move 3 becomes -3 and -2 becomes 2; for white to move, and for 0,
		// the value passes through.
		int mate = mate0;
    	if (!whiteMove)
    		if (mate < 0)
    			mate = Math.abs(mate);
    		else
    			mate = -Math.abs(mate);
		return mate;
	}

    private String formatNumber(String number) {
		// The number is passed as a String, so numberFormat must take a string argument; a
		// trailing period is always added.
		return String.format(numberFormat, number) + ".";
	}
	private String firstToken(String str) {
        // Returns the text before the first space; with no space, or with a space at index 0, the
        // whole string comes back.
        int spaceIndex = str.indexOf(' ');
        if (spaceIndex > 0) {
            return str.trim().substring(0, spaceIndex);
        }
        return str;
    }	
	
	/**
	 * 
	 * @param pv pv line to format, i.e. set of moves.
	 * @param fen position the line starts from
	 * @return
	 */
	private String formatComment(String pv, String fen) {
		// A null or empty line gives "".
		if (pv != null && pv.length() > 0)
			return GameHelper.appendMovesText(pv, new StringBuilder(), fen, lineWidth).toString();
		else
			return "";
	}
	


	 
	 private MoveObj getPendingMove(){
		 if (pendingMove != null)
			 return pendingMove;
		 else
			return new MoveObj();
	 }
		
   	private boolean isShorterMate(int hmate) {
   		// True only when both mates have the same sign and the new one is shorter, e.g. lastMate 5
   		// with hmate 3, or -4 with -2; a zero on either side gives false.
   		return (lastMate < 0 && hmate < 0 && Math.abs(lastMate) > Math.abs(hmate)) ||
    			(lastMate > 0 && hmate > 0 && Math.abs(lastMate) > Math.abs(hmate));
	}

	

    /**
     * True if the side is winning by more than 1.5 and the eval changed by more than 1.5,
     * or if the side has a mate and the mate count changed.
     * @return
     */
	public static boolean losesAdvantage(float eval, float lastEval, boolean whiteMove, int mate0, int olastmate) {
    	// True when the side to move has a mate whose count differs from olastmate.
    	boolean evalAndMate = isMateForSide(whiteMove, mate0) && (mate0 - olastmate != 0);
    	// Example: white to move, eval 2.0 and lastEval 0.3 means winning by more than 1.5 with a
    	// change of 1.7, so the result is true.
    	return (isWinningBy(eval, whiteMove, 1.5) && Math.abs(eval - lastEval) > 1.5) || evalAndMate;
	}
	public static int criticalStatus(int mate0, int hmate, float eval, float lastEval, boolean whiteMove) {
		// Example: lastEval 1.0 with eval 4.0 gives 2, with 1.8 gives 1, and with 1.4 gives -1. A
		// NaN eval, as stored for mate lines, fails both comparisons and gives -1.
		float evalChange = Math.abs(lastEval - eval);
		// Status 3 means the side to move has no mate while hmate is negative for white or
		// positive for black; it takes precedence over any eval change.
		boolean evalAndMate = (whiteMove && mate0 == 0 && hmate < 0) || (!whiteMove && mate0 == 0 && hmate > 0);
		if (evalAndMate)
			return 3;

		if (evalChange > 2.5)
			return 2;

		if (evalChange > 0.6)
			return 1;

		return -1;
	}
    
	public static boolean isMateForSide(boolean whiteMove, int mate0) {
		return (whiteMove && mate0 > 0) || (!whiteMove && mate0 < 0);
	}  

    /**
     * True if the engine's best line is better than the last eval (or a shorter mate exists)
     * and differs from it by at least the threshold.
     * @return
     */
	public static boolean isEvalWorsened(boolean whiteMove, AutoEngineMove er2, double impressiveThreshold, 
			float olastEval, int omate0) {
    	float eval2 = er2.centiPawns[0];

    	float eval1 = er2.centiPawns[1];
    	int mate0 = er2.mateIn[0];
    	int mate1 = er2.mateIn[1];
		// The best line's eval and mate are flipped the same way as olastEval and omate0 so they
		// can be compared.
		float eval = Float.parseFloat(formatEval(eval2, whiteMove));
    	int mate = normalizeMate(mate0, whiteMove);
    	boolean reallyLosing = isClearlyLosing(whiteMove, eval, impressiveThreshold);
		boolean bothNonMate = (Math.abs(eval - olastEval) >= impressiveThreshold) || (mate != omate0);

		// Example with threshold 1.0: white to move, eval 2.0 and olastEval 0.5 give a higher eval
		// and a gap of 1.5, so true. The mate0 < mate1 test compares the raw mates of the two
		// lines.
		return ((whiteMove && eval > olastEval) || (!whiteMove && eval < olastEval) || (mate0 > 0 && mate0 < mate1)) && bothNonMate;
	}

    public static boolean isClearlyLosing(boolean whiteMove, float eval, double tolerance) {
    	// Example: white to move, eval -1.2 and tolerance 1.0 give true.
    	return (whiteMove && eval < -tolerance) || (!whiteMove && eval > tolerance);
    }
    
	/**
	 * True if only the best move keeps a big eval or a mate, i.e. the second best move is clearly weaker.
	 * @param eval1 eval of the second best move
	 * @param mate0 mate of the best move
	 * @param mate1 mate of the second best move
	 * @param bigEval best move has a big eval
	 * @return
	 */
	public static boolean isOnlyGoodMove(float eval1, int mate0, int mate1, boolean bigEval) {
		
		// Example: bigEval with eval1 1.0 is true, and a best-line mate is true when the second
		// line has NaN and mate1 is 0 or less. A NaN eval1 makes both eval1 comparisons false.
		return (bigEval && eval1 < 2.5) || (mate0 > 0 && isUnevaluated(mate1, eval1)) || (mate0 > 0 && eval1 < 1);
	}

	private boolean isSpecialMove(galtetix.move.Move secondMove) {
		// True for a pawn move that captures nothing.
		return secondMove.getMovingPiece() == galtetix.Chess.PAWN && !secondMove.isCapture();
	}

	private boolean isFlagged(galtetix.move.Move humanMove) {
		return humanMove.isCapture();
	}

	static boolean isUnevaluated(int mate0, float eval) {
		// Mate lines carry NaN centipawns, so this matches a line with neither a positive mate nor
		// an eval.
		return (mate0 <= 0 && Float.isNaN(eval));
	}

	private void checkEngineMovesWithRetry(AutoEngineMove execute) throws EngineMovesException {
   		// Failures are swallowed until the fourth in a row, which is rethrown; any success resets
   		// the count, so up to three bad results in a row pass on into analyzeGame.
   		try {
   			validateEngineMoves(execute);
   			retryCount = 0;
   		} catch (EngineMovesException ex) {
   			if (++retryCount > 3)
   				throw ex;
   		}

   	}

   	private void validateEngineMoves(AutoEngineMove er0) throws EngineMovesException {
   		// Passes for book moves or when at least one of the two lines has a move; a null result
   		// always fails.
   		if (er0 != null && (er0.isBookMove || er0.moves[0] != null || er0.moves[1] != null))
   			return;
   		else {
   			String message = "Invalid engine moves";
   			if (er0 != null)
   				message +=  " " + Arrays.toString(er0.moves);
   			throw new EngineMovesException(message);
   		}
   	}

	
	private boolean isAtLeast(float g0, double threshold) {
		return g0 >= threshold;
	}
	
	private void log(String string) {
	}

	private void loadEngine(File file, int multiPv) {
		try {
			// Stored for onUciReady, which sends it once the engine answers uciok.
			this.multiPv = multiPv;
			engine.launch(file);
		} catch (IOException e) {
			e.printStackTrace();
			// State 2 makes hasFailed true, so analyzeGame refuses to run.
			state = 2;
		}
	}
	 
	/**
	 * The listener sees the game before the step back, and the return value is game.getCurrentNodeIndex() read
	 * before that step.
	 */
	private int backtrackPly(galtetix.game.Game game, int ply) {
		// Both branches assign the node index read here, so the ply argument does not change the
		// result.
		int plyCount = game.getCurrentNodeIndex();
		int currentPly;
	    if (ply == plyCount)
			currentPly = game.getCurrentNodeIndex();
		else
			currentPly = plyCount;
		listener.onGameUpdate(game);
		game.goBack();    //backtrack one ply
		return currentPly;

	}
	private void wakeWaiter() {
		// release lock
		synchronized (lock) {
		    // Releases a thread blocked in waitForEngine.
		    lock.notify();
		}
	}	
	private void onUciReady() {
		// Runs on uciok, so the options reach the engine after its handshake; only then is the
		// listener told to start.
		setMultiPv(multiPv);
		if (GameHelper.currentGame.isChess960())
			engine.setChess960(true);
		engine.setOption("Contempt", 0);
		engine.setOption("EvalFile", evalFile);
		listener.startAnalysis();
	}


	 
	private void parseEngineLine(String dataLine) {
        if (dataLine.startsWith("info")) {
        	if (dataLine.contains(" pv ")) {
                 // multipv is 1-based in engine output, and slot 0 holds the best line. A value
                 // that does not parse leaves -1, and the line's score is not stored.
                 int pvNumber = -1;
                 String pvString = EngineUtil.extractValue(dataLine, " multipv ");
                 try {
                     pvNumber = Integer.parseInt(pvString) - 1;
                 } catch (NumberFormatException e) {
                     // do nothing here. it' okay.
                 } 
        	    pvLine = dataLine.substring(dataLine.indexOf(" pv ") +4);
        	    if (pvNumber >= 0) {
        	        // Example: "info depth 12 multipv 2 score cp 35 pv e2e4 e7e5" stores 0.35 and
        	        // "e2e4" in slot 1. Later info lines overwrite the same slot, so the values
        	        // seen last before bestmove remain.
        	        if (dataLine.contains(" mate ")) {
        	            String value = EngineUtil.extractValue(dataLine, " mate ");
        	            mateFound = true;
                        result.displayEval = "Mate in " + value;                        
                        result.mateIn[pvNumber] = Integer.parseInt(value);
                        result.moves[pvNumber] = firstToken(pvLine);
                        // Mate lines get NaN centipawns, which every later comparison treats as
                        // neither above nor below a threshold.
                        result.centiPawns[pvNumber] = Float.NaN;
        	            // depth is copied before this line's own depth is parsed below, so it
        	            // holds the depth from the preceding info line.
        	            result.depth = depth;
        	            result.fen = getCurrentFen();

        	        } else if (dataLine.contains(" cp ")) {
        	            mateFound = false;
        	            String value = EngineUtil.extractValue(dataLine, " cp ");
        	            // Example: cp 150 becomes 1.5.
        	            float floatValue = Float.valueOf(value)/100;
        	            result.centiPawns[pvNumber] = floatValue;
        	            result.displayEval = String.valueOf(floatValue);
        	            result.moves[pvNumber] = firstToken(pvLine);
        	            result.depth = depth;
        	            result.fen = getCurrentFen();

        	        }
        	    }  

        	
        	}
        	if (dataLine.contains(" depth ")) {
        		depth = EngineUtil.extractValue(dataLine, " depth ");
        	}
        	if (dataLine.contains(" time ")) {
        		searchTime = EngineUtil.extractValue(dataLine, " time ");
        	}
        	
        } else if (dataLine.startsWith("id")) {
            // engine ids provided
            if (dataLine.contains(" name "))
                EngineUtil.extractValue(dataLine, " name ");


        } else if (dataLine.startsWith("option ")) {
            // engine options are not used

        } else if (dataLine.startsWith("bestmove ")) {
        		String engBestMove = EngineUtil.extractValue(dataLine, "bestmove ");
        		// A bestmove of "null" does not wake the waiter, so waitForEngine then runs to its
        		// timeout.
        		if (engBestMove != null && !"null".equals(engBestMove)) {
        			searchTime = ""; depth = "";
                    wakeWaiter();
        		}
        } else if (dataLine.startsWith("uciok")) {
            onUciReady();
        }
	}
	/**
	 * Synchronized accessors for the fen that sendPositionAndGo sets and parseEngineLine reads.
	 */
	private synchronized void setCurrentFen(String fen) {
     	  currentFen = fen;		
	}

	private synchronized String getCurrentFen() {
		return currentFen;
	}
	private  void setMultiPv(int mpm) {
		engine.sendCommand("setoption name MultiPV value " + mpm);
	}

	private void waitForEngine(long time) {
        try {
            // Waits at most twice the search time in milliseconds, e.g. 2000 ms for a 1000 ms
            // movetime; a notify from wakeWaiter or stopAnalysis ends the wait early. An interrupt
            // is only printed.
            synchronized (lock) {
                // wait max time period twice
                lock.wait((time * 2l));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

	}

	    
	public static String stripAnnotationChars(String annotation) {
    	// The regex class removes every '+', ',', '#' and space, e.g. "Nf3+" becomes "Nf3".
    	return annotation.replaceAll("[+,#, ]", "");
	}

	
	private void sendPositionAndGo(String movesList, String fen, int timeInterval) {
		commandBuffer.append("position fen ");
		commandBuffer.append(fen);
		if (movesList.length() > 0)
			commandBuffer.append(" moves ").append(movesList);
		String command = commandBuffer.toString();
		commandBuffer.delete(0, commandBuffer.length());
		// The result and mate flag are cleared before the position is sent, so values from the
		// previous search cannot mix into this one.
		result.reset();
		mateFound = false;
		setCurrentFen(fen);
		engine.sendCommand(command);      
		// Produces "go movetime N"; UCI movetime is in milliseconds.
		commandBuffer.append("go").append(" ").append("movetime").append(" ").append(timeInterval);
		command = commandBuffer.toString();
		commandBuffer.delete(0, commandBuffer.length());
		engine.startEngine(command);  
	}
	
	private void annotateGame(galtetix.game.Game game, AnalysisTotals at, String engineName) {
		int cursorNode = game.getCurrentNodeIndex();
		// Integer average of the collected depths, e.g. a sum of 250 over 20 positions gives 12;
		// with no depths the sum itself, 0, is used.
		int avg = (at.count > 0? at.sum / at.count : at.sum);
		game.goToEndOfLine();
		String firstNumber = String.format(countFormat, avg);
		// Example: engineName "E" and countFormat "%d" give "(E, 12)".
		String countHeader = "(" + engineName + ", " + firstNumber +  ")";
			
		String gameComment = game.getPostComment();

		if (gameComment != null && gameComment.length() > 0) {
			// Removes an earlier "(engineName ...)" header from the closing comment; engineName is
			// placed into the regex as it is.
			gameComment = gameComment.replaceAll("\\(" + engineName + ".*\\)", "");
		} 
		// Returns to the node that was current on entry.
		game.goToNode(cursorNode);
	}
	

	private void appendComment(galtetix.game.Game game, String comment) {
		Integer ply = game.getCurrentPly();
		// Text for one ply accumulates with no separator, e.g. an eval change directly followed by
		// a mate number.
		pendingComments.put(ply, pendingComments.containsKey(ply) ? pendingComments.get(ply) + comment : comment);
    }

	private void addSymbol(galtetix.game.Game game, String string) {
    }
	
	private void addAnnotation(galtetix.game.Game game, String line, String symbol) {
	}
	
	private void collectComments(galtetix.game.Game game, Map<Integer, Comment> comments2) {
		if (commentTexts != null && game != null) {
			game.walkThrough(new galtetix.game.GameListener() {
				// One counter per quality, each starting at 1, so the first verdict of a kind uses
				// suffix 1, the next 2, and so on.
				int[] counts = AutoAnalyzer.newVerdictCounts();
				@Override
				public void onVariationStart(int ply) {
				}
	
				@Override
				public void onMove(galtetix.move.Move move, char[] nags, String preComment, String postComment,
						int ply, int varType) {
					// The lookup key is one less than game.getCurrentPly() at this point. analyzeGame stores
					// under game.getCurrentPly(), so the two keys must change together.
					Integer currentPly = (Integer)(game.getCurrentPly()-1);
					Comment com = comments2.get(currentPly);
					// Only main-line moves (varType 0) with a stored verdict get text; every other
					// move becomes a MoveObj carrying only its move text and number.
					if (com != null && varType == 0) {
						int currentCount = counts[com.key.ordinal()]++;
						String eval = com.eval;
						String mainMove = com.move;
						if (mainMove != null)
							mainMove = mainMove.trim();
						// The two arguments fill the chosen text's format slots with the engine
						// move and the eval.
						String text = String.format(pickCommentText(commentTexts, com.key.toString(), currentCount), mainMove, eval);
						game.getPostComment();
						pendingMove = getPendingMove();
						// Any eval change or mate text that analyzeGame appended for this ply.
						pendingMove.comment = pendingComments.get(currentPly);
						pendingMove.moveText = game.getLastMove().toString();
						pendingMove.moveNumber = game.getCurrentMoveNumber();
						// Appended text comes first, then one space and the verdict text.
						if (pendingMove.comment != null) {
							text = pendingMove.comment + " " + text;
							pendingMove.comment = text; 
						}
						else
							pendingMove.comment = text; 
						annotatedMoves.add(pendingMove);
						pendingMove = null;
					} else {
						MoveObj mo = new MoveObj();

						if (game != null && game.getLastMove() != null) {
							mo.moveText = game.getLastMove().toString();
							mo.moveNumber = game.getCurrentMoveNumber();
							annotatedMoves.add(mo);

						}
					}
						
				}
	
				@Override
				public void onVariationEnd(int ply) {
				}

			}, true);
		}

	}



	public static boolean isWinningBy(float eval, boolean isWhiteMove, double margin) {
		// Example: white to move with eval 2.0 and margin 1.5 is true; black needs an eval below
		// -1.5.
		return (isWhiteMove && eval > margin) || (!isWhiteMove && eval < -margin);
	}



	/**
	 * Run engine after each move and check if score & best move deviate from the actual move.
	 * @param runInterval engine time per position
	 * @param game
	 * @param brainFile opening book file
	 * @throws EngineMovesException 
	 */
     private AnalysisTotals analyzeGame(int runInterval, galtetix.game.Game game, File brainFile) throws EngineMovesException {
   		if (hasFailed())
   			throw new EngineMovesException("Engine could not be launched");
   		game.goBackToMainLine();
 		game.goToEndOfLine();
 		
    	listener.onGameUpdate(game);
    	// The list runs from the last position backwards; index 0 is the end of the main line.
    	List<AutoEngineMove> result = collectEngineMoves(runInterval, game, -1, brainFile);
		game.goBackToMainLine();
		// Going back to the end makes the second walk visit the same positions in the same order,
		// so result.get(ply) matches the current position.
		game.goToEndOfLine();

		int plyCount = result.size();
		AppUtils.logIfEnabled("moves size " + plyCount + " game plies " + game.getMainLinePlyCount());
		int ply = 0;
		int evalCount = 0;
		int avgEval = 0;		
		// set when the engine found a mate for the side to move
		boolean mateWarned = false;
		
		do {
			if (ply < plyCount) {
				Position preMoveB = game.getCurrentPosition();
				// toPlay 0 is treated as white to move.
				boolean whiteMove = (preMoveB.getToPlay() == 0);
		    	galtetix.move.Move ausze = game.getNextMove(); //prev move
				game.getCurrentMoveNumber();
				AutoEngineMove mb = result.get(ply++);
		 		checkEngineMovesWithRetry(mb);
		    	// Entries with no depth are left out of the average.
		    	if (mb.depth != null && mb.depth.length() > 0) {
		    		avgEval += Integer.parseInt(mb.depth);
		    		evalCount++;   		
		    	}
		    	float eval0 = mb.centiPawns[0];
		    	// eval is flipped for black to move, while eval0 stays as reported and is what
		    	// bigEval and the eval-change text use.
		    	float eval = Float.parseFloat(formatEval(eval0, whiteMove));
		    	float eval1 = mb.centiPawns[1];
		    	String pv = mb.moves[0];
		    	String secondPv = mb.moves[1];
		    	int mate0 = mb.mateIn[0];
		    	int mateIn = normalizeMate(mate0, whiteMove);
		    	int mate1 = mb.mateIn[1];
		    	Integer currentPly = game.getCurrentPly();
		    	MoveQuality quality = null;
		    	String formattedMove = null;
		    	String evalText = null;
		    	String annotatedLine = null;
		    	String symbol = null;

		    	// Without a best line or a played move, only the mate number, if any, is appended.
		    	if (pv != null && ausze != null) {
		    		// Encodes the engine's UCI move in the same char form as Move.getCode, so the
		    		// two can be compared directly.
		    		char bestMove = MoveTextConverter.encodeMove(pv, new Position(mb.fen));
		    		String mainstreamMove = formatComment(pv, mb.fen).trim();
		    		boolean losingCleanly = isClearlyLosing(whiteMove, eval, 1.0);
		    		// mateWarned is set by a position where the searching side has a mate, kept
		    		// through negative mates and cleared after the next mateless position; since
		    		// the walk runs backwards, it refers to a position later in the game. Example:
		    		// a later position with mate0 3, then this one with mate0 0 and a non-best
		    		// move, gives misery when losing by more than 1.0, otherwise avoidmate.
		    		if (mate0 > 0) {
		    			mateWarned = true;
		    		} else if (mate0 == 0) {
		    			// a mate was seen before and the played move is not the engine's best move
		    			if (mateWarned && ausze.getCode() != bestMove) {
		    				if (losingCleanly) {
		    					quality = MoveQuality.misery;
		    					// lastEval is NaN when the later position was scored only as a
		    					// mate.
		    					if (Float.isNaN(lastEval))
		    						quality = MoveQuality.miseryandmate;
		    				} else {
		    					quality = MoveQuality.avoidmate;
		    					addSymbol(game, "?");
		    				}
		    				appendComment(game, formatEvalChange(mate0, eval0, whiteMove));
		    				evalText = String.valueOf(eval);
		    				formattedMove = mainstreamMove;
		    				annotatedLine = pv;
		    			}
		    			mateWarned = false;
		    		}

		       		// bigEval tests the raw best-line eval against 2.5.
		       		boolean bigEval = isAtLeast(eval0, 2.5);
		    		boolean sacForSelf;
					try {
						String lcf = preMoveB.toFen();
						char shortMove = ausze.getCode();
						log("fen " + lcf + " shortmove " + shortMove + " nextmove " + ausze);
						// Asks whether the played move is a sacrifice in the position before it;
						// an illegal move counts as no sacrifice.
						sacForSelf = SacrificeChecker.isSacrifice(lcf, shortMove);
					} catch (galtetix.move.IllegalMoveException e3) {
						sacForSelf = false;
					}
					if (bestMove == ausze.getCode()) {
						if (isOnlyGoodMove(eval1, mate0, mate1, bigEval)) {
							String exceedLast;
							// Chooses the earlier value to quote: lastMate when this line has a
							// mate and lastMate is at most mateIn, else lastEval when it is not
							// above eval, else the full eval change for a mate, else nothing.
							if (mate0 != 0 && lastMate <= mateIn) {
								exceedLast = lastMate != 0 ? formatNumber(String.valueOf(lastMate)) : "";
							} else if (lastEval <= eval) {
								exceedLast = String.valueOf(lastEval);
							} else if (mate0 != 0) {
								exceedLast = formatEvalChange(mate0, eval0, whiteMove);
							} else {
								exceedLast = "";
							}
							if (sacForSelf) {
								appendComment(game, exceedLast);
								quality = MoveQuality.great;
								addSymbol(game, "!!");
							} else if (mate0 > 0 && lastMate == 0) {
								log("mate key, mate0 > 0 lasthumanmate 0");
								quality = MoveQuality.mate;
							} else {
								boolean flagged = isFlagged(ausze);
								boolean secondFlagged = isSpecialMove(ausze);
								// A capture, a quiet pawn move, or a check from the move handled
								// just before each suppress the good verdict.
								if (!flagged && !previousMoveFlag && !secondFlagged) {
									appendComment(game, exceedLast);
									quality = MoveQuality.good;
									addSymbol(game, "!");
								}
							}
						} else if (sacForSelf) {
							if (losingCleanly) {
								quality = MoveQuality.sacwhenlosing;
								// For a sacrifice while losing, the comment quotes the second line
								// and its mate or eval.
								annotatedLine = secondPv;
								formattedMove = formatComment(annotatedLine, mb.fen);
								evalText = formatMateOrEval(mate1, eval1, whiteMove);
							} else if (ausze.getMovingPiece() != galtetix.Chess.PAWN || game.getCurrentMoveNumber() >= 10 && ausze.getMovingPiece() == galtetix.Chess.PAWN) {
								addSymbol(game, "!");
							}
						}
					} else {
						boolean lastBigWhite = isAtLeast(lastEval, 2.5);
						// A non-best move that sacrifices while both the raw eval and the later
						// position's eval are at least 2.5.
						if (sacForSelf && bigEval && lastBigWhite) {
							addSymbol(game, "!");
							quality = MoveQuality.sacwhenwinning;
							evalText = String.valueOf(eval);
							annotatedLine = pv;
							formattedMove = mainstreamMove;
						} else {
							// True when the best line scores better for the mover than the later
							// position by at least 1.0, or when the mates differ.
							boolean prevWorse = isEvalWorsened(whiteMove, mb, 1.0, lastEval, lastMate);
							if (prevWorse) {
								// the engine's best move would have been a winning sacrifice
								try {
									// Checks the engine's best move, not the played one, for a
									// sacrifice.
									if (SacrificeChecker.isSacrifice(preMoveB.toFen(), bestMove) && bigEval) {
										symbol = "!";
										quality = MoveQuality.sacwhenwinning;
										evalText = String.valueOf(eval);
										annotatedLine = pv;
										formattedMove = mainstreamMove;
									}
								} catch (galtetix.move.IllegalMoveException e2) {
									e2.printStackTrace();
								}
							}
							// Status -1 for a change up to 0.6, 1 above 0.6, 2 above 2.5, and 3
							// for a mate against the mover.
							int stat = criticalStatus(mateIn, lastMate, eval, lastEval, whiteMove);
							boolean elap;
							// losesAdvantage is consulted only for small changes, and only when
							// the later position was not checkmate.
							if (stat == -1 && !lastPostMate) {
								elap = losesAdvantage(eval, lastEval, whiteMove, mateIn, lastMate);
							} else {
								log("not checking lost advantage, since critical status " + stat + " lastpost mate " + lastPostMate);
								elap = false;
							}
							boolean lcl = isClearlyLosing(whiteMove, lastEval, 2.5);
							// Statuses 2 and 3 are the blunder cases, and 3 alone means the move
							// walked into a mate.
							boolean factoriser = (stat == 2 || stat == 3);
							boolean intoMate = stat == 3;
							// Any of these four conditions produces a verdict here; otherwise
							// quality stays as set above, possibly null.
							if (stat == 1 || factoriser || prevWorse || elap) {
								if (factoriser) {
									if (!lcl) {
										if (sacForSelf) {
											addSymbol(game, "?!");
										} else {
											addSymbol(game, "??");
										}
									} else if (bigEval) {
										addSymbol(game, "?");
									} else if (lcl) {
										addSymbol(game, "??");
									}
								} else if (stat == 1 && losingCleanly) {
									addSymbol(game, "?!");
								} else if (elap) {
									addSymbol(game, "?");
								}
								// A missed mate outranks the blunder and weaker verdicts, and
								// evalText holds the raw mate count.
								if (mate0 > 0) { 
									if (isShorterMate(mateIn)) {
										quality = MoveQuality.missedshortermate;
										evalText = String.valueOf(mate0);
									} else {
										quality = MoveQuality.matemissed;
										evalText = String.valueOf(mate0);
									}
								} else if (factoriser) {
									if (!lcl) {
										if (intoMate) {
											quality = MoveQuality.blunderintomate;
										} else if (sacForSelf) {
											quality = MoveQuality.blunderstillwinning;
										} else {
											quality = MoveQuality.blunder;
										}
									} else if (bigEval) {
										quality = MoveQuality.blunderstillwinning;
									} else {
										quality = MoveQuality.blunder;
									}
									evalText = String.valueOf(eval);
								} else {
									// The milder cases rank a raw eval of at least 1.0 first, then
									// a lost advantage, then losing badly.
									if (isAtLeast(eval0, 1.0)) {
										quality = MoveQuality.betterwhenwinning;
									} else if (elap) {
										quality = MoveQuality.lostadvantage;
									} else if (lcl) {
										quality = MoveQuality.betterwhenlosingbadly;
									} else {
										quality = MoveQuality.betterwhenlosing;
									}
									evalText = String.valueOf(eval);
								}
								// Every verdict from this block also gets the eval change
								// appended.
								appendComment(game, formatEvalChange(mate0, eval0, whiteMove));
								annotatedLine = pv;
								formattedMove = mainstreamMove;
							}
						}
					}
					// Recorded for the next iteration, which handles the move one ply earlier.
					previousMoveFlag = ausze.isCheck();
		    	} else {
		    		if (mate0 != 0)
		    			appendComment(game, formatNumber(String.valueOf(mateIn)));
		    	}

				if (quality != null) {
					// The key is game.getCurrentPly() here, and collectComments looks it up as one
					// less than its own current ply.
					comments.put(currentPly, new Comment(quality, formattedMove, evalText));
				}
				if (quality != null && annotatedLine != null && annotatedLine.length() > 0) {
					addAnnotation(game, annotatedLine, symbol);
				}
			
				// Updated even when no verdict is made, so the next, earlier position always
				// compares with this one.
				lastEval = eval;
				lastMate = mateIn;
				lastPostMate = mb.isMate;
			}

	    	// Steps one ply towards the root; the loop stops there or on abort, but this loop does
	    	// not check requestStop.
	    	game.goBack();    //backtracks one ply
		} while (game.getCurrentNodeIndex() != game.getRootNodeIndex() && !isAborted());	    
		AnalysisTotals at = new AnalysisTotals(avgEval, evalCount);
		return at;

    }



	/**
	 * Sum and count of the reported depths, used by annotateGame for the average.
	 */
	class AnalysisTotals {
    	int sum;
    	int count;
		public AnalysisTotals(int sum, int count) {
			super();
			this.sum = sum;
			this.count = count;
		}
    	

    }

	private String pickCommentText(Properties commentTexts, String key, int currentCount) {
		// Example: key "good" with count 2 reads "good2"; if that is missing or empty, "good1" is
		// tried, and a missing "good1" yields "". A value such as "Nice|Strong" gives one trimmed
		// choice picked at random.
		String result = commentTexts.getProperty(key + currentCount);
		if (result == null || result.length() == 0) {
			result = currentCount != 1 ? pickCommentText(commentTexts, key, 1) : "";
			return result;
		} else {
			String[] choices = result.split("\\|");
			if (choices.length > 1) {
				int choice = randomInt(0, choices.length - 1);
				result = choices[choice].trim();
			}
			return result;
		}
	}

	/**
	 * 
	 * @param runInterval engine time per position
	 * @param game
	 * @param ply
	 * @param brainFile opening book file
	 * @return
	 */
	private  List<AutoEngineMove> collectEngineMoves(int runInterval, galtetix.game.Game game, int ply, File brainFile) {
		AppUtils.logIfEnabled("AAC gEA");
		// Starts at the main line's ply count and drops by one per position.
		int onit = game.getMainLinePlyCount();
  		
  	
    	List<AutoEngineMove> result = new ArrayList<AutoEngineMove>();
        // Opening book that decides which positions skip the search.
        PolyglotBook brain = new PolyglotBook(brainFile);

  	    do {
  	    	
  	    	// A fresh object per position, so the list keeps each position's values while
  	    	// parseEngineLine writes only into the current one.
  	    	this.result = new AutoEngineMove(2);
  	    	Position per = game.getCurrentPosition();
  	    	
   			String fen = per.toFen();
   			boolean mayProcess = brain.contains(fen);
   			if (mayProcess && firstPosition) {
    			mayProcess = firstPosition = false;
    		}
  			// Checkmate and stalemate positions are not searched and get no moves.
  			if (per.isMate()) { // checkmate
  				this.result.isMate = true;
  			} else if (per.isStalemate()) { // stalemate
  				this.result.isStaleMate = true;
  			} else if (!mayProcess) {
  				
  				// Searches, then blocks until a bestmove arrives or twice the interval has passed.
  				sendPositionAndGo("", fen, runInterval);
  				waitForEngine(runInterval);
  			} else {
  				// book position, no engine search
  				this.result.moves[0] = galtetix.move.Move.toUci(game.getNextMove());
  	      		this.result.centiPawns[0] = 0.0f;
  				this.result.fen = fen;
  				this.result.isBookMove = true;
  				
  			}
  			
  			

  			log("add enginemove and move back " + this.result);
  			result.add(this.result);
    		// ply receives the node index read before stepping back.
    		ply = backtrackPly(game, ply);
  			// onit counts down from game.getMainLinePlyCount() so the listener can show how many positions are left.
  			listener.onProgress(game.getMainLinePlyCount(), --onit);
  		} while (!(game.getCurrentNodeIndex() == game.getRootNodeIndex()) && !isAborted() && !stopRequested);
  	    	
 		return result;
		
	}

	private String formatMateOrEval(int hmate, float eval, boolean isWhiteMove) {
		// Example: hmate 0 and eval 0.4 with black to move give "-0.4"; a non-zero hmate is
		// formatted as it is, without flipping.
		return hmate != 0? formatNumber(String.valueOf(hmate)): formatEval(eval, isWhiteMove);
	}

	public int randomInt(int lowerBound, int higherBound) {
		// Both bounds are inclusive, e.g. 0 and 2 give 0, 1 or 2.
		return random.nextInt(higherBound - lowerBound + 1) + lowerBound;
	}

	boolean hasFailed() {
		return state == 2;
	}
	boolean isAborted() {
		return state == 1;
	}

    @Override
    public void onEngineLine(String dataLine) {
        parseEngineLine(dataLine);
    }

	@Override
	public void onEngineReady(int epMoveSelectId) {
		
	}

	/**
	 * Line count sent as MultiPV once the engine reports uciok.
	 */
	private int multiPv;
	/**
	 * True while the latest stored line was a mate score; reset for each position in
	 * sendPositionAndGo.
	 */
	protected boolean mateFound;

    public void requestStop() {
    	// Only collectEngineMoves and startAnalysis read this flag.
    	stopRequested = true;
		
	}

	public void setCallback(EngineOptions engOptions) {
		engine.applyOptions(engOptions);

	}

	public void startAnalysis(final int mpm, final boolean commentGame, final String engineName, final File brain) {
		// The analysis runs on its own thread, and the listener learns the outcome through
		// onAnalysisFinished.
		new Thread() {
			@Override
			public void run() {
				AppUtils.logIfEnabled("AAC sA mpm " + mpm + " withcom " + commentGame + " eng " + engineName);
				galtetix.game.Game game = GameHelper.currentGame;
				if (game != null) {
					AppUtils.logIfEnabled("startAnalysis pgn: " + GameHelper.gameToPgn(game));
					listener.onAnalysisStopped();
					comments = new HashMap<Integer, Comment>(); 
					try {
						// mpm is used as the engine time per position.
						AnalysisTotals at = analyzeGame(mpm, game, brain);
						// A requested stop reports 3; otherwise the state becomes 0 unless it was
						// aborted.
						if (stopRequested)
							state = 3;
						else if (!isAborted())
							state = 0;
						
						// Verdict texts are built only when commentGame is set, while annotateGame
						// runs either way.
						if (commentGame)
							collectComments(game, comments);
						annotateGame(game, at, engineName);
					} catch (EngineMovesException e) {
						// Launch or validation failure.
						state = 2;
					}
					listener.onAnalysisFinished(state);
				}			    
    
			}
		}.start();
		
	}

	public void stopAnalysis() {
		// Wakes a thread waiting in waitForEngine before the search is stopped and the process
		// destroyed.
		synchronized (lock) {
		    lock.notifyAll();
		}
		engine.stopSearch();
		engine.destroy();
	}

	 private static int[] newVerdictCounts() {
			// Counts start at 1 to match the numbering of the comment-text keys.
			int[] counter = new int[MoveQuality.values().length];
			for (int i = 0; i < counter.length; i++) {
				counter[i] = 1;
			}
			return counter;
		}

}
