/*
 * Shows a dialog that asks for a new file name and hands the full path back to the parent
 * fragment. newInstance stores the target directory in the fragment arguments, and onCreate reads
 * it back into currentDir. The OK button checks the typed name, adds a ".pgn" ending when needed
 * and rejects names of files that already exist. It then passes the path to the parent fragment's
 * onActivityResult.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.util.FileUtils;

import java.io.File;

public class FileNameDialogFragment extends DialogFragment {
    private String currentDir;
    AlertDialog dialog;
    Handler handler = new Handler();

    /**
     * The directory goes into the arguments Bundle rather than a field, so onCreate can read it
     * back when the framework recreates the fragment.
     */
    public static FileNameDialogFragment newInstance(String currentDir) {
        FileNameDialogFragment frag = new FileNameDialogFragment();
        Bundle args = new Bundle();
        args.putString("currentdir", currentDir);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only by newInstance, so creating the fragment any other way leaves
        // it null and this line throws.
        currentDir = getArguments().getString("currentdir");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        builder.setTitle(StringIds.newFileTitle);
        builder.setView(LayoutIds.newFileDialog);
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText nameTxt = (EditText) FileNameDialogFragment.this.dialog.findViewById(ViewIds.fileNameEdit);

                if (nameTxt != null && nameTxt.getText() != null) {
                    String newFileName = nameTxt.getText().toString();

                    // A name of three characters or fewer is ignored without feedback: "abc" does
                    // nothing, "abcd" goes on.
                    if (newFileName.length() > 3) {
                        String filePath = currentDir + File.separator
                                + newFileName;
                        // "games" becomes currentDir + "/games.pgn"; a name already ending in
                        // ".pgn", in any case (e.g. "games.PGN"), is kept as it is.
                        if (!FileUtils.isPgnFile(filePath))
                            filePath += ".pgn";
                        // An existing file is never overwritten; the user sees a toast instead.
                        if (!new File(filePath).exists()) {
                            Intent ret = new Intent();
                            ret.putExtra("iefnm",
                                    filePath);
                            // The dialog must be shown by a child fragment, because the path goes
                            // straight to getParentFragment() with request code 1 under the extra
                            // key "iefnm".
                            getParentFragment().onActivityResult(1,
                                    Activity.RESULT_OK, ret);

                            FileNameDialogFragment.this.dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), StringIds.fileExists, Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });

        builder.setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The soft keyboard is hidden before dismissing, so it does not stay on
                        // screen over the parent.
                        FileNameDialogFragment.this.dialog.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        FileNameDialogFragment.this.dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

}
