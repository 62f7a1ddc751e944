/*
 * Shows a message dialog built with AlertDialog.Builder around a custom layout, taking title,
 * subtitle and button text from the arguments. A null title hides the title view, while a null
 * subtitle or button text keeps the layout's own text. The button reports request code 100 with
 * result -1 to the parent fragment's onActivityResult, then dismisses.
 */
package com.selmetec.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

public class NoInternetDialog extends DialogFragment {

    String title;
    String subtitle;
    String buttonText;

    public NoInternetDialog() {
        // Required empty public constructor
    }

    public static NoInternetDialog newInstance(String title,String subtitle ,String btnname) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        // Stored under "btnmname", the same key onCreate reads back.
        args.putString("btnmname", btnname);

        NoInternetDialog fragment = new NoInternetDialog();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs before onCreateDialog, so the fields are filled by the time the views are set up.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        subtitle = getArguments().getString("subtitle");
        buttonText = getArguments().getString("btnmname");
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.layout_nointernet_dialog, null);
        Button btnnname = customView.findViewById(R.id.btn_name);
        TextView titletextview = customView.findViewById(R.id.title);
        TextView subtitteltextview = customView.findViewById(R.id.subtitle);
        if(title!=null){
            titletextview.setText(title);
        }else{
           titletextview.setVisibility(View.GONE);
        }
        if(subtitle!=null){
            subtitteltextview.setText(subtitle);
        }
        if(buttonText!=null){
            btnnname.setText(buttonText);
        }
        btnnname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog must have a parent fragment to receive request 100.
                getParentFragment().onActivityResult(100,-1,null);
               dismiss();
            }
        });
        // The builder gets no buttons of its own, so the custom button is the only action.
        builder.setView(customView);
        return builder.create();
    }
}
