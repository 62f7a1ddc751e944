/*
 * A RelativeLayout that infers whether the soft keyboard is open from how much height it is
 * offered during measuring, and reports that to a listener. A separate static helper restyles and
 * repositions a given layout for the keyboard-shown or keyboard-hidden state, and plays a slide-up
 * animation once each time the keyboard appears.
 */
package com.dorvinex.chessapp.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

public class KeyBoardViewHandler extends RelativeLayout {

    private KeyboardListener listener;
    private boolean keyboardShown;
    /**
     * Static, so the once-only animation guard is shared by every caller of applyKeyboardLayout,
     * not kept per layout.
     */
    private static boolean animationStarted = false;

    public KeyBoardViewHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * rule takes priority: when it is not -1, it is added as a parent-relative verb. Otherwise
     * matchRule, when set, anchors the layout to the view id_of_element_to_match. With both at -1,
     * no rule is added. Margins are truncated to whole pixels.
     */
    public static void applyKeyboardLayout(boolean keyboardShown, float globalMargin, float bottomMargin,
                                   float topMargin, RelativeLayout layout, int id_of_element_to_match, int rule,
                                    int matchRule, Context c) {
        
        if (keyboardShown) {
            if (!animationStarted){
                // run animation only once
                Animation slide = AnimationUtils.loadAnimation(c.getApplicationContext(), R.anim.slide_up);
                layout.startAnimation(slide);
                animationStarted = true;
            }
        }
        else {
            // Clearing the guard on hide lets the slide-up play again the next time the keyboard
            // opens.
            animationStarted = false;
        }
        RelativeLayout.LayoutParams layoutParams;
        if(rule != -1) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            layoutParams.addRule(rule);
        } else {
            if (matchRule != -1) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(matchRule, id_of_element_to_match);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        
        layoutParams.setMargins((int) globalMargin, (int) topMargin, (int) globalMargin, (int) bottomMargin);

        layout.setLayoutParams(layoutParams);
        
        if (keyboardShown) {
            layout.setBackgroundResource(R.drawable.gradient_button_with_edges_onclick);
        }
        else {
            layout.setBackgroundResource(R.drawable.gradient_button_onclick);
        }

        // This is the params object installed just above, so the fixed 48 dp height replaces
        // WRAP_CONTENT for the coming layout pass.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = (int) ChessAppUtils.dpToPixels(48, c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // Casts the context, so this view must be inflated with an Activity context.
        final Activity activity = (Activity)getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        final int statusBarHeight = rect.top;
        final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        // Example: a 1920 px display with a 72 px status bar gives 1848. If the proposed height is
        // 1100, the difference is 748, which is over 128, so the keyboard counts as shown.
        final int difference = screenHeight - proposedheight;

        // a height loss of more than 128 px is taken as an open keyboard
        if (listener != null)
        {
            listener.onKeyboardVisibilityChanged(difference > 128);
            keyboardShown = difference > 128;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(KeyboardListener listener)
    {
        this.listener = listener;
    }

    public interface KeyboardListener
    {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
