/*
 * Builds a confirmation AlertDialog from values that newInstance stores in the fragment's argument
 * Bundle, and forwards button clicks, tagged with the caller's dialog id, to a
 * DialogClickListener. A value of -1 for the title or for either button label leaves that part
 * out.
 */
package com.dorvinex.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Read back from the arguments in onCreateDialog, then passed to each listener call so that
     * one listener can tell several dialogs apart.
     */
    private int dialogId;
    /**
     * Set directly by newInstance rather than kept in the arguments; the click handlers skip the
     * call when it is null.
     */
    DialogClickListener listener;

    /**
     * title, posMsg and negMsg are string resource ids, and -1 leaves that element out; message is
     * plain text.
     */
    public static ConfirmDialogFragment newInstance(DialogClickListener listener,
                                                    int title, String message, int posMsg, int negMsg, int dlgId) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.listener = listener;
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("msg", message);
        args.putInt("posMsg", posMsg);
        args.putInt("negMsg", negMsg);
        args.putInt("dlgid", dlgId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int title = args.getInt("title");
        String msg = args.getString("msg");
        int posMsg = args.getInt("posMsg");
        int negMsg = args.getInt("negMsg");
        dialogId = args.getInt("dlgid");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != -1) {
            builder.setTitle(title);
        }
        // Back or an outside tap closes the dialog without reaching either button handler, so the
        // listener gets no call in that case.
        builder.setMessage(msg).setCancelable(true);
        if (negMsg != -1) {
            builder.setNegativeButton(negMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick(dialogId);
                    }
                }
            });
        }
        if (posMsg != -1) {
            builder.setPositiveButton(posMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick(dialogId);
                    }
                }
            });
        }
        return builder.create();
    }

}
