/*
 * Builds an alert dialog that plays an animated move guide loaded from the app's assets. When its
 * start button is pressed, it reports request code 11 to the parent fragment and then closes.
 */
package com.dorvinex.chessapp.ui.facetoface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MakeMoveDialog extends DialogFragment {
    public MakeMoveDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.face_to_face_makemove_layout, null);
        GifImageView imageView = (GifImageView)view.findViewById(R.id.gifimage);
        try {
            // If the asset cannot be read, the exception is only printed and the dialog still
            // opens, just without the animation.
            imageView.setImageDrawable(new GifDrawable(getActivity().getAssets(), "ftf_makemove.gif"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Button startChallebge = view.findViewById(R.id.startchallenge);
        startChallebge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFragment must be non-null here, so this dialog has to be shown through
                // a parent fragment's child fragment manager.
                getParentFragment().onActivityResult(11, Activity.RESULT_OK, null);
                MakeMoveDialog.this.dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }
}
