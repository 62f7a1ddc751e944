package com.dorvinex.common.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.common.ViewIds;

/**
 * Bar with an undo button that hides itself 5 seconds after each show and keeps the text and token
 * until it is hidden.
 */
public class UndoBar {
    /** Interface for callbacks */
    public interface Listener {
        /** Called when the UndoBar button was clicked */
        void onUndo(Parcelable token);

        void onHidden();
    }

    private final View view;

    private final TextView messageView;

    private final com.nineoldandroids.view.ViewPropertyAnimator animator;

    private CharSequence savedText;

    private Parcelable savedState;

    private final Listener listener;

    private final Handler handler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };

    /**
     * The listener is assigned before the hide(true) call below, because hide calls onHidden.
     */
    public UndoBar(final View parent, Listener listener) {
        view = parent;
        animator = com.nineoldandroids.view.ViewPropertyAnimator.animate(view);
        this.listener = listener;
        messageView = (TextView) view.findViewById(ViewIds.undobar_message);
        view.findViewById(ViewIds.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide(false) clears savedState only when the fade ends, so onUndo still receives
                // the token.
                hide(false);
                UndoBar.this.listener.onUndo(savedState);
            }
        });

        // hide it by default
        this.hide(true);
    }

    /**
     * Hide the bar, with option of not animate
     * 
     * @param immediate
     *            hide immediately
     */
    public void hide(boolean immediate) {
        // Cancels the pending auto-hide so it cannot fire again after this hide.
        handler.removeCallbacks(hideRunnable);
        if (immediate) {
            view.setVisibility(View.GONE);
            // Alpha is set to 0 so the next animated show fades in from transparent.
            com.nineoldandroids.view.ViewHelper.setAlpha(view, 0f);
            savedText = null;
            savedState = null;
        } else {
            animator.cancel();
            animator.alpha(0f).setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                            view.setVisibility(View.GONE);
                            savedText = null;
                            savedState = null;
                        }
                    });
        }
        // Runs on every hide, including the first one from the constructor and hides of an already
        // hidden bar.
        listener.onHidden();
    }

    /**
     * Shows the bar
     * 
     * @param immediate
     *            show it immediately
     * @param text
     *            text to show in the frame
     * @param token
     *            token data for control
     */
    @SuppressLint("NewApi")
    public void show(boolean immediate, CharSequence text, Parcelable token) {
        savedState = token;
        savedText = text;

        messageView.setText(text);

        // clear any events pending because of persistent calls to the same
        // event
        handler.removeCallbacks(hideRunnable);
        // auto hide the bar
        handler.postDelayed(hideRunnable, 5000);

        view.setVisibility(View.VISIBLE);
        // Drops a pending fade-out so its end callback cannot hide the bar or clear the token.
        animator.setListener(null);
        animator.cancel();
        if (immediate) {
            // View.setAlpha needs API 11, which is what the lint annotation on this method covers.
            view.setAlpha(1);
        } else {
            animator.alpha(1f).setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        }
    }
}
