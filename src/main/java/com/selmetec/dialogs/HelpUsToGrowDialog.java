/*
 * Asks the user for a review with three choices. Cancel only dismisses, "Later" calls
 * onRemindLater, and "Review now" passes the stored URL to openReviewUrl. The last two then
 * dismiss. The listener is the parent fragment, cast in onAttach, so the dialog must be shown from
 * a child fragment manager of a fragment that implements ReviewDialogListener.
 */
package com.selmetec.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

public class HelpUsToGrowDialog  extends DialogFragment {

    /**
     * Read in onCreate under the same "amzreviewurl" key that newInstance stores it with.
     */
    private String reviewUrl;

    // Construct with the review URL
    public static HelpUsToGrowDialog newInstance(String reviewUrl) {
        Bundle args = new Bundle();
        args.putString("amzreviewurl", reviewUrl);
        HelpUsToGrowDialog fragment = new HelpUsToGrowDialog();
        fragment.setArguments(args);
        return fragment;
    }

    // Listener interface
    public interface ReviewDialogListener {
        void onRemindLater();
        void openReviewUrl(String url);
    }

    ReviewDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement the interface throws ClassCastException here; with no
        // parent, listener stays null.
        listener = (ReviewDialogListener) getParentFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the dialog was built through newInstance.
        reviewUrl = getArguments().getString("amzreviewurl");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_help_us_to_grow);
        // The buttons are looked up in the content view set just above, so setContentView must
        // come first.
        Button laterbtn = (Button) dialog.findViewById(R.id.later);
        Button reviewbtn = (Button) dialog.findViewById(R.id.reviewnow);
        LinearLayout canceltext = dialog.findViewById(R.id.cancelbtn);
        canceltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        laterbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Handle "Later" action
                listener.onRemindLater();
                dismiss();
            }
        });
        reviewbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Handle "Review Now" action
                listener.openReviewUrl(reviewUrl);
                dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // Repeats the window styling from onCreateDialog and sets full width with wrapped height
        // once the view exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
}
