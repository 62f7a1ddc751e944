/*
 * Asks the user to accept or reject an incoming challenge. newInstance keeps the challenge,
 * player, listener and hideAccept flag in plain fields, and its arguments Bundle stays empty.
 * onCreateDialog builds the view and names the challenger in the message. Either button passes the
 * choice to the listener and then dismisses the dialog.
 */
package com.selmetec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

public class ChallengeChoiceDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private Challenge challenge;
    private Player player;
    private ChallengeChoiceListener listener;
    /**
     * When true, the accept button is removed, so reject is the only choice.
     */
    private boolean hideAccept;
    private TextView titleView;
    private TextView messageView;
    private Button acceptButton, rejectButton;

    public static ChallengeChoiceDialog newInstance(Challenge challenge,
                                                    Player player, ChallengeChoiceListener listener,
                                                    boolean hideAccept) {
        Bundle args = new Bundle();
        ChallengeChoiceDialog fragment = new ChallengeChoiceDialog();
        // Nothing goes into the Bundle, so only the fields set by setData carry the dialog's data.
        fragment.setArguments(args);
        fragment.setData(challenge, player, listener, hideAccept);
        return fragment;
    }

    private void setData(Challenge challenge, Player player, ChallengeChoiceListener listener,
                         boolean hideAccept) {
        this.challenge = challenge;
        this.player = player;
        this.listener = listener;
        this.hideAccept = hideAccept;
    }

    public interface ChallengeChoiceListener {
        void onAccept(Challenge challenge);

        void onReject(Challenge challenge, Player player);
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, and it must be non-null; clicks on any other view
        // id are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.accept_btn:
                listener.onAccept(challenge);
                dismiss();
                break;
            case R.id.reject_btn:
                listener.onReject(challenge, player);
                dismiss();
                break;
        }
    }

    /**
     * A dialog the system recreates (after a rotation or a process death) has none of the fields,
     * so it is closed instead of shown without its challenge.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (challenge == null) {
            // Turning off the dialog before dismissing means no dialog is built, so onCreateDialog
            // never runs against the null challenge.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_challenge_choice,
                null);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);
        acceptButton = dialogView.findViewById(R.id.accept_btn);
        rejectButton = dialogView.findViewById(R.id.reject_btn);
        // The method reference sends both buttons to the same onClick, which tells them apart by
        // view id.
        acceptButton.setOnClickListener(this::onClick);
        rejectButton.setOnClickListener(this::onClick);

        if (hideAccept) {
            acceptButton.setVisibility(View.GONE);
        }
        String title = getString(R.string.challenge);
        // The message names the challenger by the display name of the challenge's P1.
        String message = getString(R.string.have_active_incoming_challenge,
                challenge.getP1().getDisplayName());
        titleView.setText(title);
        messageView.setText(message);

        alertDialog.setView(dialogView);
        return alertDialog.create();
    }
}
