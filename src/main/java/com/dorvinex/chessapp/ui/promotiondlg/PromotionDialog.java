/*
 * Shows a promotional message, given as a JSON string, in an AlertDialog and acts on the button
 * the user presses. newInstance stores the JSON in the fragment arguments, and onCreate reads it
 * back and creates the helper. onCreateDialog parses the JSON into promotionalMsg, fills the
 * shared layout and logs a "shown" event. onClick passes the choice to PromotionHelper, removes
 * stored preference keys and dismisses the dialog. onClick relies on onCreateDialog having set
 * promotionalMsg first.
 */
package com.dorvinex.chessapp.ui.promotiondlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ui.promotiondlg.pojo.PromotionalMsg;
import com.dorvinex.common.views.ScaleImageView;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

public class PromotionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Kept as raw JSON because PromotionHelper parses it again to pull out the nested pos_dlg or
     * neg_dlg object as text for a follow-up dialog.
     */
    private String content;
    private PromotionalMsg promotionalMsg;
    private PromotionHelper helper;

    public static PromotionDialog newInstance(String content) {

        PromotionDialog f = new PromotionDialog();

        // Pass the raw JSON content as an argument.
        Bundle args = new Bundle();
        args.putString("content", content);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onClick(View v) {
        // Any view other than accept_btn takes the negative path, so reject_btn and any other view
        // using this listener count as a rejection.
        if (v.getId() == R.id.accept_btn) {
            helper.handlePositiveClick(promotionalMsg, content, (AppCompatActivity) getActivity());
        } else {
            helper.handleNegativeClick(promotionalMsg, content, (AppCompatActivity) getActivity());
        }
        // Keys are removed after the helper has acted. For type 3 only "generic" is removed; for
        // every other type, including the default 0, the three keys below are removed instead.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preference.edit();
        if(promotionalMsg.getType() == 3){
            editor.remove("generic");
        }else{
            editor.remove("display_point");
            editor.remove("promojson");
            editor.remove("with_sqf");
        }
        // apply() writes asynchronously, so the dismiss that follows does not wait for the disk
        // write.
        editor.apply();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set by newInstance; without them getArguments() is null and
        // this line throws.
        content = getArguments().getString("content");
        helper = new PromotionHelper();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View myView = LayoutInflater.from(getContext()).inflate(R.layout.promotion_dialog_layout, null);

        TextView msgtext = myView.findViewById(R.id.msgtext);
        ScaleImageView bckgnd = myView.findViewById(R.id.content);
        TextView title = myView.findViewById(R.id.title);
        Button accept_btn = myView.findViewById(R.id.accept_btn);
        Button reject_btn = myView.findViewById(R.id.reject_btn);

        promotionalMsg = helper.parsePromotionalMsg(content);
        msgtext.setText(promotionalMsg.getMessage());
        title.setText(promotionalMsg.getTitle());
        accept_btn.setText(promotionalMsg.getPos_title());
        reject_btn.setText(promotionalMsg.getNeg_title());

        // A missing neg_title hides the reject button entirely, which leaves a single-button
        // dialog.
        if (promotionalMsg.getNeg_title() == null) {
            reject_btn.setVisibility(View.GONE);
        }
        // A missing pos_title still leaves the accept button visible, with the stock OK label in
        // place of the empty text set above.
        if (promotionalMsg.getPos_title() == null) {
            accept_btn.setText(R.string.btn_ok);
        }

        String imgUrl = promotionalMsg.getImage_url();
        // When there is an image, msgtext keeps whatever visibility the layout gives it; only the
        // no-image branch forces it visible.
        if (imgUrl != null) {
            bckgnd.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(imgUrl).into(bckgnd);
        } else {
            bckgnd.setVisibility(View.GONE);
            msgtext.setVisibility(View.VISIBLE);
        }

        accept_btn.setOnClickListener(this);
        reject_btn.setOnClickListener(this);
        // Logged each time onCreateDialog builds the dialog, under the plain message_id with no
        // suffix.
        helper.logMessageEvent(getContext(), promotionalMsg.getMessage_id(), "shown");

        builder.setView(myView);
        return builder.create();
    }
}
