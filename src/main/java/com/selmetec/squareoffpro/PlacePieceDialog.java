/*
 * Shows a one-button dialog with a message and the picture of a chess piece given as a single
 * letter. The letter and the message travel in the fragment arguments from newInstance to
 * onCreate. onCreateDialog maps the letter to an index and then to a drawable from the theme array
 * in ThemePrefs. An unknown letter leaves the image empty and makes the dialog dismiss itself in
 * onStart.
 */
package com.selmetec.squareoffpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;
import com.selmetec.setting.ThemePrefs;

public class PlacePieceDialog extends DialogFragment {
    private String pieceId;
    private String message;


    /**
     * Set in onCreateDialog for an unrecognised piece letter, and read in onStart.
     */
    private boolean dismissOnStart;

    /**
     * White pieces take indices 0 to 5 and black pieces 6 to 11, in the same order pieceIndex
     * returns.
     */
    public static final int pieceImages[] = {
            R.drawable.white_king,
            R.drawable.white_queen,
            R.drawable.white_rook,
            R.drawable.white_bishop,
            R.drawable.white_knight,
            R.drawable.white_pawn,
            R.drawable.black_king,
            R.drawable.black_queen,
            R.drawable.black_rook,
            R.drawable.black_bishop,
            R.drawable.black_knight,
            R.drawable.black_pawn,

    };
    public static PlacePieceDialog newInstance(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString("pieceid",param1);
        args.putString("message",param2);

        PlacePieceDialog fragment = new PlacePieceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pieceId = getArguments().getString("pieceid");
        message = getArguments().getString("message");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_placepiece_dialog, null);
        Button okBtn = view.findViewById(R.id.okbtn);
        ImageView piece=view.findViewById(R.id.pieceimg);
        TextView msgText=view.findViewById(R.id.message);
        msgText.setText(message);

        int imageIndex=pieceImageResource();
        // A result of -1 means no matching piece, so the dialog is marked to close instead of
        // showing an empty image.
        if(imageIndex!=-1) {
            piece.setImageDrawable(getResources().getDrawable(imageIndex));
        }else{
            dismissOnStart=true;
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

       builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a dialog with an unknown piece does not stay on screen.
        if(dismissOnStart)
            dismiss();
    }

    int pieceIndex(String pid){

        // Uppercase letters map to 0 to 5 and lowercase letters to 6 to 11, so "q" gives 7 and "Q"
        // gives 1. A null pid throws, as any switch on a null String does.
        switch (pid){
            case "k":
                return 6;
            case "q":
                return 7;
            case "r":
                return 8;
            case "b":
                return 9;
            case "n":
                return 10;
            case "p":
                return 11;
            case "K":
                return 0;
            case "Q":
                return 1;
            case "R":
                return 2;
            case "B":
                return 3;
            case "N":
                return 4;
            case "P":
                return 5;
            default:
                return -1;
        }
    }

    int pieceImageResource(){
      final int index= pieceIndex(pieceId);
      // The index picks from the ThemePrefs drawable array for the current context, so that array
      // needs at least 12 entries.
      if(index!=-1){
          return ThemePrefs.getSelmeTecColors(getContext())[index];
      }else
        return -1;
    }

}
