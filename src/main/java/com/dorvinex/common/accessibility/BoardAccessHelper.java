/*
 * Turns a BaseBoardView into 64 virtual accessibility nodes, one per square, with id = y * 8 + x.
 * ExploreByTouchHelper calls back into this class: getVirtualViewAt maps a touch to an id, and the
 * populate methods describe a square through describeSquare and size its box with getSquareSize.
 * Click and long-click actions go to the Listener with isPromotion false. Square text is read from
 * the board view on every call, so it reflects the board at that moment.
 */
package com.dorvinex.common.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.dorvinex.common.StringIds;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.ErrorLogger;
import com.dorvinex.common.views.BaseBoardView;


import java.util.List;

/*
 * Exposes the 64 squares of a board view as virtual accessibility views.
 */
public class BoardAccessHelper extends ExploreByTouchHelper {
	/**
	 * A single Rect is reused by every node populate call; its fields are overwritten each time
	 * before it is passed to the node.
	 */
	private final Rect bounds = new Rect();
	private final View boardViewRef;
	private final Context context;
	/**
	 * Taken from ErrorLogger when the helper is built; it only decides whether logDebug writes
	 * anything.
	 */
	private final boolean accessibilityEnabled;
	private final Listener listener;
	private boolean coordinatesEnabled;

	/**
	 * Receives the same virtual ids the helper reports. PromotionAccessHelper shares this
	 * interface and passes isPromotion true with ids 0 to 3.
	 */
	public interface Listener {
		void onAccClick(int virtualViewId, boolean isPromotion);
		void onAccLongClick(int virtualViewId, boolean isPromotion);
        void onTouch(int virtualViewId, boolean isPromotion);
	}

	public BoardAccessHelper(Context context, View boardViewRef, Listener listener) {
		super(boardViewRef);
		this.boardViewRef = boardViewRef;
		this.context = context;
		this.listener = listener;
		accessibilityEnabled = ErrorLogger.isErrorLoggingEnabled(context);
	}

	/**
	 * Ids 0..63 map to x = id % 8 and y = id / 8, e.g. id 10 gives x 2, y 1. view must be a
	 * BaseBoardView, or the description is empty. The result is "" when the board array
	 * is null.
	 */
	private String describeSquare(int virtualViewId, View view)
	{
	    int x = virtualViewId % 8;
	    int y = virtualViewId / 8;
        final boolean isFlipped;
        byte[] squares;
	    final double fromX;
        final double fromY;
		// The type test is on boardViewRef but the cast is on view. Every caller here passes
		// boardViewRef, so the two are the same object.
		if (boardViewRef instanceof BaseBoardView) {
            BaseBoardView boardView = (BaseBoardView) view;
            squares = boardView.pieceData;
            isFlipped = boardView.isFlipped();
            fromX = boardView.fromX;
            fromY = boardView.fromY;
        } else {
            return "";
		}

		String title = "";
        if (squares != null) {
            // Indexing by id needs pieceData to hold at least 64 entries in y * 8 + x order.
            byte piece = squares[virtualViewId];
            title = AccessibilityAnnouncer.getSquareDescription(context, piece, x, y, isFlipped, coordinatesEnabled);

            // fromX and fromY are doubles compared exactly with the int square. The selected
            // suffix is added only when that square holds a nonzero piece byte.
            if (fromX == x && fromY == y) {
                if (piece != (byte) 0) {
                    title += ". " + context.getString(StringIds.pieceSelected);
                }
            }
        }
		return title;
	}

	/**
	 * Returns the side length of one square, or 0 for an unknown view type.
	 */
	private int getSquareSize()
	{
		if (boardViewRef instanceof BaseBoardView)
		{
			return ((BaseBoardView) boardViewRef).selectedColumn;
		}
		return 0;
	}

	private void logDebug(String message)
	{
	    if (accessibilityEnabled) {
            ErrorLogger.getInstance().logMessage("BTH " + message);
        }
    }

    @Override
	protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
		String title = describeSquare(virtualViewId, boardViewRef);
        logDebug("populate event for virtualid " + virtualViewId + " eventaction " + event.getAction() + " content " + title);
		event.setContentDescription(title);
        // Every populated event also reports the square to the listener as a touch.
        listener.onTouch(virtualViewId, false);
	}

	@Override
	protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        int x = virtualViewId % 8;
        int y = virtualViewId / 8;
		String title = describeSquare(virtualViewId, boardViewRef);
		node.setContentDescription(title);
        int squareSize = getSquareSize();
        // With square size 100, id 10 (x 2, y 1) gives left 200, top 100, right 300 and bottom
        // 200. No left gap is added here.
        int boxTop = y * squareSize;
        int boxLeft = x * squareSize;
        int boxRight = boxLeft + squareSize;
        int boxBottom = boxTop + squareSize;

        bounds.top = boxTop;
        bounds.left = boxLeft;
        bounds.right = boxRight;
        bounds.bottom = boxBottom;

        node.setBoundsInParent(bounds);
		// All virtual views are clickable and long-clickable (ACTION_CLICK = 16, ACTION_LONG_CLICK = 32)
		node.addAction(16);
        node.addAction(32);
	}

	@Override
	protected int getVirtualViewAt(float x, float y) {
        int squareSize = getSquareSize();
        // With width 840 and square size 100, 40 is spare and the gap is 20. A touch at (250, 130)
        // gives fX 2.3 and fY 1.1, which floor to 2 and 1, so the id is 10. The same gap is
        // subtracted from y as well.
        int widthSpare = boardViewRef.getWidth() - (8 * squareSize);
		int leftGap = widthSpare / 2;
		float fX = ((float) (x - leftGap)) / squareSize;
		float fY = ((float) (y - leftGap)) / squareSize;
		int finalX = (int) Math.floor(fX);
		int finalY = (int) Math.floor(fY);
		// Integer.MIN_VALUE is ExploreByTouchHelper's INVALID_ID and is returned for a touch
		// outside the 8 by 8 grid.
		int virtualViewId = Integer.MIN_VALUE;
        if (finalX < 8 && finalY < 8 && finalX >= 0 && finalY >= 0) {
            virtualViewId = finalY * 8 + finalX;
        }
		return virtualViewId;
	}

	@Override
	protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
		// The outer loop runs over columns, so ids come out as 0, 8, 16 up to 56, then 1, 9 and so
		// on, with all 64 added.
		for (int rX = 0; rX < 8; ++rX) {
			for (int rY = 0; rY < 8; ++rY) {
				virtualViewIds.add(rY * 8 + rX);
			}
		}
	}

	/**
	 * Perform the desired action when a node is selected.
	 *
	 * @param virtualViewId The ID of the node to perform the action on.
	 * @param action        The accessibility action to execute.
	 * @param arguments     Optional action arguments.
	 */
	@Override
	protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        logDebug("onperformaction id " + virtualViewId + " action " + action);
        // Any other action code is ignored, and the method returns false in every case.
        if (listener != null) {
            if (action == 16) {
                listener.onAccClick(virtualViewId, false);
            } else if (action == 32) {
                listener.onAccLongClick(virtualViewId, false);
            }
        } else {
            logDebug("listener is null, cannot handle clicks");
        }
		return false;
	}
}
