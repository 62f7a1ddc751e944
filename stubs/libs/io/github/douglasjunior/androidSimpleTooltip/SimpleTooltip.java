// Stand-in for android-simple-tooltip (not served here): a PopupWindow with the text beside its anchor view.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder b;
    private final PopupWindow popup;
    private final View content;

    private SimpleTooltip(Builder b) {
        this.b = b;
        TextView textView;
        if (b.contentLayout != 0) {
            content = LayoutInflater.from(b.context).inflate(b.contentLayout, null);
            textView = content.findViewById(b.textViewId);
        } else {
            textView = new TextView(b.context);
            content = textView;
        }
        if (textView != null) textView.setText(b.text);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, b.focusable);
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        popup.setTouchable(true);
        popup.setTouchInterceptor((v, event) -> {
            boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight();
            if (inside ? b.dismissOnInsideTouch : b.dismissOnOutsideTouch) {
                dismiss();
                return true;
            }
            return b.modal && !inside;
        });
        // Android's dialog animation stands in here; in the library the animated option makes the
        // tooltip bounce back and forth continuously.
        if (b.animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /** Shows the tooltip on the anchor's side that gravity names. */
    public void show() {
        View anchor = b.anchorView;
        anchor.post(() -> {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
            int x = location[0] + (anchor.getWidth() - w) / 2, y = location[1] + (anchor.getHeight() - h) / 2;
            switch (b.gravity) {
                case Gravity.TOP: y = location[1] - h; break;
                case Gravity.BOTTOM: y = location[1] + anchor.getHeight(); break;
                case Gravity.START: case Gravity.LEFT: x = location[0] - w; break;
                case Gravity.END: case Gravity.RIGHT: x = location[0] + anchor.getWidth(); break;
                default: break;
            }
            popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, x, y);
        });
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private int contentLayout, textViewId;
        private boolean animated, dismissOnInsideTouch = true, dismissOnOutsideTouch = true, modal, focusable;
        private boolean showArrow = true, transparentOverlay = true;
        private long animationDuration = 800;
        private float animationPadding;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder text(int textRes) {
            return text(context.getString(textRes));
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder contentView(int contentLayout, int textViewId) {
            this.contentLayout = contentLayout;
            this.textViewId = textViewId;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder animationDuration(long animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public Builder animationPadding(float animationPadding) {
            this.animationPadding = animationPadding;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Stored but never read here, as are transparentOverlay, animationDuration and
         * animationPadding: no arrow or overlay is drawn, unlike the library, which draws both by
         * default.
         */
        public Builder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public SimpleTooltip build() {
            if (context == null) throw new IllegalArgumentException("Context not specified.");
            if (anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
            return new SimpleTooltip(this);
        }
    }
}
