/*
 * Shows a firmware update prompt with release notes and a version label. newInstance stores both
 * as fragment arguments, onCreate reads them back, and onCreateDialog, which runs afterwards, puts
 * them into the views. "Update now" reports request code 6 with result -1, the value of
 * Activity.RESULT_OK, to the parent fragment's onActivityResult, then dismisses. "Later" and
 * cancel only dismiss.
 */
package com.selmetec.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

public class FirmwareUpdateDialog  extends DialogFragment implements View.OnClickListener {
    /**
     * newInstance and onCreate share these Bundle keys; if they differ, the fields read back as
     * null.
     */
    private static String contentArgKey = "content";
    private static String versionArgKey = "version";

    private String content;
    private String version;
    /**
     * Fragments are recreated through this no-argument constructor, so the values travel in the
     * arguments Bundle and not in constructor parameters.
     */
    public FirmwareUpdateDialog() {
        // Required empty public constructor
    }


    public static FirmwareUpdateDialog newInstance(String content,String version) {
        Bundle args = new Bundle();
        args.putString(contentArgKey, content);
        args.putString(versionArgKey, version);

        FirmwareUpdateDialog fragment = new FirmwareUpdateDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.update_now) {
            // The dialog must be shown from a parent fragment's child fragment manager so that
            // getParentFragment() returns the fragment handling request 6.
            getParentFragment().onActivityResult(6,-1,null);
            dismiss();
        } else if (id == R.id.later) {
            dismiss();
        } else if (id == R.id.cancelbtn) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the dialog was created through newInstance.
        content = getArguments().getString(contentArgKey);
        version = getArguments().getString(versionArgKey);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.firmware_update_dialog_layout);
        Button laterbtn = (Button) dialog.findViewById(R.id.later);
        Button updatenowbtn = (Button) dialog.findViewById(R.id.update_now);
        LinearLayout canceltext = dialog.findViewById(R.id.cancelbtn);
        TextView versiontextview = dialog.findViewById(R.id.version);
        TextView actualnote = dialog.findViewById(R.id.updatenote);
        actualnote.setText(content);
        versiontextview.setText("Version"+version);
        // The three views share one listener, this dialog, and onClick tells them apart by view
        // id.
        laterbtn.setOnClickListener(this);
        updatenowbtn.setOnClickListener(this);
        canceltext.setOnClickListener(this);
        dialog.show();
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // Repeats the no-title, transparent setup from onCreateDialog, then makes the window full
        // width with wrapped height.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
}
