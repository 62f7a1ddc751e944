package com.dorvinex.analysis;

/*
 ************************ uci engine info lines ****************************

 30: info depth 11 seldepth 24 multipv 1 score cp 3986 nodes 16712 nps 54230 hashfull 0 tbhi
 t 0 time 308 pv a3b5 e6b5 c5b5
 32: info depth 11 seldepth 24 multipv 1 score cp 3986 nodes 17455 nps 54359 hashfull 0 tbhi
 t 0 time 321 pv a3b5 e6b5 c5b5
 33: info depth 11 seldepth 24 multipv 1 score cp 3986 nodes 17784 nps 54219 hashfull 0 tbhi
 t 0 time 328 pv a3b5 e6b5 c5b5
 35: info depth 11 seldepth 33 multipv 1 score cp 11 nodes 22954 nps 54500 hashfull 0 tbhit
 0 time 421 pv h3g6 b8g3 f2g3
 36: info depth 11 seldepth 12 multipv 2 score cp 11 nodes 23401 nps 55084 hashfull 0 tbhit
 0 time 425 pv f2f4 b8b4 e2b5 d6d5

 44: info depth 18 seldepth 24 multipv 1 score cp 12 nodes 327112 nps 65230 hashfull 0 tbhi
 t 0 time 5015 pv a3b5 e6b5 c5b5 b8f8 b5c5 e5d5
 44: info depth 18 seldepth 12 multipv 2 score cp 12 nodes 326542 nps 65018 hashfull 0 tbhi
 t 0 time 5023 pv f2f4 b8b4 e2b5 d6d5
 45: bestmove a3b5 ponder e6b5
*/

public interface EngineListener {
    /**
     * All calls come from the engine reader thread. This one follows the engine's "uciok" line.
     */
    void onUciOk();

    /**
     * Only for a bestmove other than "null"; carries bestMove plus either pawn or mate text.
     */
    void onBestMove(EngineMove engineMove);

    /**
     * After every parsed line while PV notation is pending.
     */
    void onInfo(EngineMove engineMove);
}
