/*
 * Shows a notice or confirmation dialog built from a custom layout and reports which button was
 * pressed. newInstance packs the title, message, two button string resource ids and a dialog id
 * into the argument bundle, and keeps the click listener in a field. onCreateDialog reads the
 * bundle back, fills the views and chooses between a single OK button and an accept/reject pair,
 * with this fragment as click handler. onClick dismisses and passes the stored dialog id to the
 * listener, so one listener can tell several dialogs apart.
 */
package com.dorvinex.chessapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.chess.R;

public class AppDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Held only in this field and not in the arguments, so a fragment the system rebuilds from its
     * bundle has it null, and button presses then reach no callback.
     */
    DialogClickListener listener;
    private TextView messageView;
    private Button acceptButton;
    private Button rejectButton;
    private int positiveMessageId;
    private int negativeMessageId;
    private Button okButton;
    private int dialogId;
    private TextView titleView;
    /**
     * Read once in onCreateDialog, so a different gravity must be assigned before the dialog is
     * created.
     */
    public int messageGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * positiveId and negativeId are string resource ids for the button labels; passing -1 as
     * negativeId selects the single OK button.
     */
    public static AppDialog newInstance(DialogClickListener listener, String title, String message, int positiveId, int negativeId, int id) {
        AppDialog ldf = new AppDialog();
        ldf.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", message);
        bundle.putInt("posMsg", positiveId);
        bundle.putInt("negMsg", negativeId);
        bundle.putInt("dlgid", id);

        ldf.setArguments(bundle);
        return ldf;
    }

    @Override
    public void onClick(View view) {
        // The reject button gives the negative callback; every other registered view, the accept
        // or the OK button, counts as positive.
        if (view.getId() == R.id.reject_btn) {
            if (listener != null) {
                dismiss();
                listener.onNegativeClick(dialogId);
            }
        } else {
            dismiss();
            if (listener != null) {
                listener.onPositiveClick(dialogId);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_dialog, null);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        acceptButton = view.findViewById(R.id.accept_btn);
        rejectButton = view.findViewById(R.id.reject_btn);
        okButton = view.findViewById(R.id.okbtn);
        Bundle arguments = getArguments();

        String title = arguments.getString("title");
        String message = arguments.getString("msg");
        positiveMessageId = arguments.getInt("posMsg");
        negativeMessageId = arguments.getInt("negMsg");
        dialogId = arguments.getInt("dlgid");

        if (title != null) {
            titleView.setText(title);
        }

        messageView.setGravity(messageGravity);
        // When the title matches this resource string, the message from character offset 75 to its
        // end is drawn black, so such a message must be at least 75 characters long or setSpan
        // rejects the range.
        String text = getString(R.string.install_analyze_this_title);
        if (text.equals(title)) {
            SpannableString content = new SpannableString(message);
            content.setSpan(new ForegroundColorSpan(Color.BLACK), 75, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(content);
        } else {
            messageView.setText(message);
        }

        // negativeMessageId -1 shows only the OK button with the positive label; both ids set
        // shows reject and accept; positiveMessageId -1 alone leaves the buttons as the layout
        // defines them, with no handler attached.
        if (negativeMessageId == -1 || positiveMessageId == -1) {
            if (negativeMessageId == -1) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(positiveMessageId);
                rejectButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
                okButton.setOnClickListener(this);
            }

        } else {
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setText(negativeMessageId);
            rejectButton.setOnClickListener(this);

            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(positiveMessageId);
            acceptButton.setOnClickListener(this);
        }

        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }
}
