/*
 * Routes a numeric view id from the notation controls to one of the eight NotationActionListener
 * callbacks, logging every click first. Ids 0 through 7 map in order to start, previous, next,
 * end, flip, copy, share and clear, and any other id is logged but does nothing else.
 */
package com.dorvinex.common.ui.notation;

import com.dorvinex.common.AppHelpers;

public class NotationActionHandler {

    public void onNotationAction(NotationActionListener notationActionListener, int notationActionViewId) {
        AppHelpers.printLine("Notation action click: " + notationActionViewId);
        // The listener is dereferenced only for ids 0 to 7, so an id such as 9 produces just the
        // log line.
        if (notationActionViewId == 0) {
            notationActionListener.goToStart();
        } else if (notationActionViewId == 1) {
            notationActionListener.goToPrevious();
        } else if (notationActionViewId == 2) {
            notationActionListener.goToNext();
        } else if (notationActionViewId == 3) {
            notationActionListener.goToEnd();
        } else if (notationActionViewId == 4) {
            notationActionListener.flipBoard();
        } else if (notationActionViewId == 5) {
            notationActionListener.copyNotation();
        } else if (notationActionViewId == 6) {
            notationActionListener.shareNotation();
        } else if (notationActionViewId == 7) {
            notationActionListener.clearNotation();
        }
    }

    /**
     * The callbacks take no arguments, so any state an action needs must be held by the
     * implementer.
     */
    public interface NotationActionListener {
        void goToStart();

        void goToPrevious();

        void goToNext();

        void goToEnd();

        void flipBoard();

        void copyNotation();

        void shareNotation();

        void clearNotation();
    }
}
