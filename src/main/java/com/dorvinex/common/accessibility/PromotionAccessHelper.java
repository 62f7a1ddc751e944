package com.dorvinex.common.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.views.PromotionPieceView;

import java.util.List;

/**
 * Exposes the four promotion pieces in one row as virtual views with ids 0..3.
 */
public class PromotionAccessHelper extends ExploreByTouchHelper {
	private final Rect bounds = new Rect();
	private final PromotionPieceView promotionView;
    private final Context context;
    private final BoardAccessHelper.Listener listener;

	public PromotionAccessHelper(Context context, View promotionViewRef, BoardAccessHelper.Listener listener) {
		super(promotionViewRef);
		promotionView = (PromotionPieceView) promotionViewRef;
		this.context = context;
        this.listener = listener;
	}

    /**
     * virtualViewId indexes the promotion string array, so it must be below that array's length.
     */
    private String describePiece(int virtualViewId)
    {
        String[] announce = context.getResources().getStringArray(ArrayIds.promotionPieces);
        return announce[virtualViewId];
    }

	@Override
	protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
		String title = describePiece(virtualViewId);
        event.setContentDescription(title);
        // Reports a touch to the listener, flagged as a promotion.
        listener.onTouch(virtualViewId, true);
	}

	@Override
	protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
		String title = describePiece(virtualViewId);
		node.setContentDescription(title);
        int boxTop, boxLeft, boxRight, boxBottom;
        int squareSize = promotionView.squareSize;
        boxTop = 0;
        // Pieces sit side by side, horizontally centered as in getVirtualViewAt. Example: width 400,
        // size 100 and id 2 give left 200, right 300, top 0, bottom 100.
        int leftGap = (promotionView.getWidth() - (4 * squareSize)) / 2;
        boxLeft = leftGap + virtualViewId * squareSize;
        boxRight = boxLeft + squareSize;
        boxBottom = boxTop + squareSize;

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
        PromotionPieceView promotionView = this.promotionView;
        // The row is treated as horizontally centered. Example: width 440 and size 100 give gap
        // 20. The row starts at y 0.
        int widthSpare = promotionView.getWidth() - (4 * promotionView.squareSize);
        int leftGap = widthSpare / 2;
        float fX = ((float) (x - leftGap)) / promotionView.squareSize;
        float fY = ((float) y) / promotionView.squareSize;
        int finalX = (int) Math.floor(fX);
        int finalY = (int) Math.floor(fY);
        int virtualViewId = Integer.MIN_VALUE;
        // Only the first row counts, so finalY must be 0.
        if (finalX >= 0 && finalX < 4 && finalY == 0) {
            virtualViewId = finalX;
        }
        return virtualViewId;
	}

	@Override
	protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
		for (int rX = 0; rX < 4; ++rX) {
			virtualViewIds.add(rX);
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
	    if (listener != null) {
            if (action == 16) {
                listener.onAccClick(virtualViewId, true);
            } else if (action == 32) {
                listener.onAccLongClick(virtualViewId, true);
            }
        }
		// Always reports the action as not performed, even after the listener was notified.
		return false;
	}
}
