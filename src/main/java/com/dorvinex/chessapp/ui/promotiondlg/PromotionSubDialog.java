/*
 * Shows the second-level dialog built from the nested pos_dlg or neg_dlg JSON that
 * PromotionHelper.showDialog passes in. It uses the same layout as PromotionDialog, but parses its
 * arguments in onCreateDialog. It offers no further nesting and does not touch preferences. Its
 * analytics ids carry "_1" or "_2" suffixes so its events can be told apart from those of the
 * parent dialog.
 */
package com.dorvinex.chessapp.ui.promotiondlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.dorvinex.chessapp.ui.promotiondlg.pojo.PromotionalMsg;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class PromotionSubDialog extends DialogFragment implements View.OnClickListener {
    private PromotionalMsg promotionalMsg;

    /**
     * Builds the same three-entry map as PromotionHelper.logMessageEvent, using this fragment's
     * context.
     */
    private void logEvent(String message_id, String type) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put(message_id, type);
        paramMap.put("message_id", message_id);
        paramMap.put("action", type);
        ChessAppUtils.logEventWithParams(getContext(), "messaging", paramMap);
    }

    public static DialogFragment newInstance(String content) {
        DialogFragment f = new PromotionSubDialog();
        // Pass the raw JSON content as an argument.
        Bundle args = new Bundle();
        // The argument key differs from PromotionDialog's "content", so the two dialogs cannot
        // read each other's arguments.
        args.putString("promosubcontent", content);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onClick(View v) {
        PromotionHelper promHelper = new PromotionHelper();
        // There is no pos_dlg or neg_dlg branch here, so nested dialogs inside the sub-JSON are
        // ignored and only on_pos_click or on_neg_click act.
        if (v.getId() == R.id.accept_btn) {
            if (promotionalMsg.getOn_pos_click() != null) {
                if (promotionalMsg.getOn_pos_click().startsWith("http")) { //open custom tab
                    ChessAppUtils.openCustomTab(getActivity(), promotionalMsg.getOn_pos_click());
                } else {
                    promHelper.navigateTo(promotionalMsg.getOn_pos_click(), getActivity().getSupportFragmentManager());
                }
            }
            // Accept is logged with "_1" and reject with "_2": message_id "m7" gives "m7_1" with
            // pos_click or "m7_2" with neg_click. A missing id yields "null_1" through string
            // concatenation.
            logEvent(promotionalMsg.getMessage_id() + "_1", "pos_click");
        } else {
            if (promotionalMsg.getOn_neg_click() != null) {
                if (promotionalMsg.getOn_neg_click().startsWith("http")) { //open custom tab
                    ChessAppUtils.openCustomTab(getActivity(), promotionalMsg.getOn_neg_click());
                } else {
                    promHelper.navigateTo(promotionalMsg.getOn_neg_click(), getActivity().getSupportFragmentManager());
                }
            }
            logEvent(promotionalMsg.getMessage_id() + "_2", "neg_click");
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View myView = LayoutInflater.from(getContext()).inflate(R.layout.promotion_dialog_layout, null);

        TextView msgtext = myView.findViewById(R.id.msgtext);
        ImageView bckgnd = myView.findViewById(R.id.content);
        TextView title = myView.findViewById(R.id.title);
        Button accept_btn = myView.findViewById(R.id.accept_btn);
        Button reject_btn = myView.findViewById(R.id.reject_btn);

        // Parsing happens here rather than in onCreate, so promotionalMsg is ready before any
        // click listener can fire.
        promotionalMsg = parsePromotionalMsg(getArguments().getString("promosubcontent"));
        msgtext.setText(promotionalMsg.getMessage());
        title.setText(promotionalMsg.getTitle());
        accept_btn.setText(promotionalMsg.getPos_title());
        reject_btn.setText(promotionalMsg.getNeg_title());

        // Unlike PromotionDialog, there is no OK fallback when pos_title is missing, so the accept
        // button can be left with empty text.
        if (promotionalMsg.getNeg_title() == null) {
            reject_btn.setVisibility(View.GONE);
        }
        String imgUrl = promotionalMsg.getImage_url();
        if (imgUrl != null) {
            bckgnd.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(imgUrl).into(bckgnd);
        } else {
            bckgnd.setVisibility(View.GONE);
            msgtext.setVisibility(View.VISIBLE);
        }

        accept_btn.setOnClickListener(this);
        reject_btn.setOnClickListener(this);
        // The "shown" event uses the same "_1" suffix as an accept click.
        logEvent(promotionalMsg.getMessage_id() + "_1", "shown");

        builder.setView(myView);
        return builder.create();
    }

    /**
     * Duplicates PromotionHelper.parsePromotionalMsg; the behaviour is identical.
     */
    PromotionalMsg parsePromotionalMsg(String content) {
        PromotionalMsg msg = new Gson().fromJson(content, PromotionalMsg.class);
        return msg;
    }
}
