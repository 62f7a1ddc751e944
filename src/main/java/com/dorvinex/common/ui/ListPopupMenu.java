/*
 * Popup window listing menu items as text rows beside an anchor view. addItem stores each item and
 * inflates a row for it, wiring clicks to the item listener and pressed-state colouring. showAt
 * measures the list, places it against the anchor according to the space on screen, sets an enter
 * animation and shows it. A click on an unchecked item sets dismissedByItem before dismissing, and
 * onDismiss checks that flag so the external DismissListener hears only other dismissals.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvinex.common.ColorIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ResAnimations;
import com.dorvinex.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that shows a list of menu items.
 */
public class ListPopupMenu extends BasePopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Kept in the same order as the rows in contentLayout, so a row's position indexes this list.
     */
    private final List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
    private final LayoutInflater inflater;
    private LinearLayout contentLayout;
    /**
     * Values 1 and 2 pick an animation pair in applyAnimationStyle; any other value leaves the
     * window's style unchanged.
     */
    private int animationMode;
    private boolean initialized = false;
    private int itemCounter;
    /**
     * Stays 0 until the first showAt measures the content; later shows reuse the stored width.
     */
    private int popupWidth = 0;
    private ItemClickListener itemClickListener;
    private DismissListener dismissListener;
    /**
     * Set just before an item-triggered dismiss and reset by showAt.
     */
    private boolean dismissedByItem;
    /**
     * Insertion index for the next row, so rows keep the order of the addItem calls.
     */
    private int nextViewIndex;

    /**
     * Constructor - Popup ListPopupMenu
     */
    public ListPopupMenu(Context context, int stylePrefix, int animationMode) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setContentLayout(LayoutIds.popup_menu);
        this.animationMode = animationMode;
        itemCounter = 0;
    }

    private void applyAnimationStyle(int screenWidth, int requestedX,
                                     boolean onTop) {
        // Chooses the above or below variant to match the side showAt placed the popup on.
        switch (animationMode) {
            case 1:
                window.setAnimationStyle((onTop) ? ResAnimations
                        .popup_above : ResAnimations.popup_below);
                break;
            case 2:
                window.setAnimationStyle((onTop) ? ResAnimations
                        .popup_left_above : ResAnimations.popup_left_below);
                break;
        }
    }

    private void setContentLayout(int id) {
        // Inflated without a parent, so WRAP_CONTENT layout params are set explicitly.
        contentLayout = (LinearLayout) inflater.inflate(id, null);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(contentLayout);
    }

    /**
     * Add action item
     *
     * @param action {@link PopupMenuItem}
     */
    public void addItem(PopupMenuItem action) {
        items.add(action);

        String title = action.getTitle();


        // Captured for each item so its click listener reports its own index; this matches the
        // item's index in items because both grow by one per call.
        final int position = itemCounter;

        TextView view = (TextView) inflater.inflate(LayoutIds.popup_menu_item, null);

        TextView tv = (TextView) view.findViewById(ViewIds.title);
        if (title != null) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }
        final int id = action.getId();

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(
                            ListPopupMenu.this, position, id);
                }

                // Checked items keep the popup open. dismissedByItem is set first so onDismiss
                // does not forward this dismissal.
                if (!getItem(position).isChecked()) {
                    // we don't want to tell the dismiss listener that we
                    // dismissed because the user clicked an item
                    dismissedByItem = true;
                    dismiss();
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(context.getResources().getColor(
                            ColorIds.popup_item_pressed));
                } else
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(0);
                }

                // Returns false so the click listener still fires after the press colouring.
                return false;
            }
        });

        view.setFocusable(true);
        view.setClickable(true);

        contentLayout.addView(view, nextViewIndex);
        itemCounter++;
        nextViewIndex++;

    }

    public PopupMenuItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Set listener for action item clicked.
     *
     * @param listener Listener
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDismissListener(DismissListener listener) {

        // The popup listens for its own window's dismissals and forwards them from onDismiss.
        setOnDismissListener(this);
        dismissListener = listener;

    }

    /**
     * Show the popup
     *
     * @param anchor {@link View} on where the popup should be displayed
     */
    public void showAt(View anchor) {
        preShow();
        // Reset so an earlier item-triggered dismissal does not hide this one from the listener.
        dismissedByItem = false;

        int xPos, yPos, arrowPos;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentLayout.getMeasuredHeight();

        // Measured only on the first show; rows added later do not change the width used.
        if (popupWidth == 0) {
            popupWidth = contentLayout.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Check if there is enough space to put on x position
        if ((anchorRect.left + popupWidth) > screenWidth) {
            xPos = anchorRect.left - (popupWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

            arrowPos = anchorRect.centerX() - xPos;

        } else {
            // An anchor wider than the popup gets the popup centred on it; otherwise their left
            // edges are aligned.
            if (anchor.getWidth() > popupWidth) {
                xPos = anchorRect.centerX() - (popupWidth / 2);
            } else {
                xPos = anchorRect.left;
            }

            arrowPos = anchorRect.centerX() - xPos;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes on the side of the anchor with more room; a tie puts it below.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            // If the list is too tall for the room above, it is pinned at y 15 and its height is
            // limited to dyTop minus the anchor height. For example, with screen height 1920 and
            // the anchor at 1500 to 1600, content 600 tall fits above, giving yPos 900.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = contentLayout.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;

            // Below the anchor, a list taller than the remaining room is cut to dyBottom.
            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = contentLayout.getLayoutParams();
                l.height = dyBottom;
            }
        }

        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        window.showAtLocation(anchor, Gravity.NO_GRAVITY,
                xPos, yPos);

    }

    /**
     * Listener for item click
     */
    public interface ItemClickListener {

        public abstract void onItemClick(ListPopupMenu source, int pos, int actionId);
    }

    /**
     * Listener for window dismiss
     */
    public interface DismissListener {
        public abstract void onDismiss();
    }

    @Override
    public void onDismiss() {
        // Only dismissals not caused by an item click reach the external listener.
        if (!dismissedByItem && dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
