/*
 * Wraps a PopupWindow for subclasses. setContentView stores and installs the content, and preShow
 * must come after it. preShow sets a transparent background, wrap-content size, and a touchable,
 * focusable window that accepts outside touches.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups: holds the PopupWindow, its content view and the window manager.
 */
public class BasePopupWindow {
    protected Context context;
    protected PopupWindow window;
    protected View rootView;
    protected WindowManager windowManager;

    public BasePopupWindow(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected void preShow() {
        if (rootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // The window needs a background drawable, here fully transparent. With outside touch
        // enabled, a tap outside the popup then dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(rootView);
    }

    public void setContentView(View root) {
        rootView = root;
        window.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void dismiss() {
        window.dismiss();
    }
}
