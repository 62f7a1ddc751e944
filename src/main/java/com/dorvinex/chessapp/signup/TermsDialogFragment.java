/*
 * Shows the terms in a custom alert dialog with accept and decline buttons. Accepting calls the
 * parent fragment's onActivityResult with request code 1, which is how the signup fragment learns
 * it may create the account. The user's choice is kept in a small map that is sent as an analytics
 * event each time the dialog stops. Clickable spans placed at fixed offsets in a hard-coded text
 * open web pages in a custom tab.
 */
package com.dorvinex.chessapp.signup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class TermsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Holds one key, "agreement": "dialog" once the dialog is built, replaced by "negative" or
     * "positive" on a button tap. saveAgreement logs it in onStop.
     */
    HashMap<String,Object> agreements = new HashMap<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.negativebtn:
                agreements.put("agreement", "negative");
                dismiss();
                break;
            case R.id.possitivebtn:
                agreements.put("agreement", "positive");
                // getParentFragment is non-null only when the dialog was shown through a
                // fragment's child fragment manager, as the signup fragment does. The parent
                // ignores resultCode and data and reacts only to request code 1.
                this.getParentFragment().onActivityResult(1, 0, null);
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated with a null root because the AlertDialog supplies its own
        // container.
        View dialogView = inflater.inflate(R.layout.layout_tc_dialog, null);
        TextView tv = dialogView.findViewById(R.id.terms);
        Button negativeButton = (Button) dialogView.findViewById(R.id.negativebtn);
        Button positiveButton = (Button) dialogView.findViewById(R.id.possitivebtn);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        tv.setMovementMethod(new LinkMovementMethod());
        tv.setText(buildTermsText(getContext()));
        // The value starts as "dialog" so a dismissal without either button is still logged.
        agreements.put("agreement", "dialog");
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * A non-static inner class, so onClick can reach the dialog's getActivity().
     */
    public class TermsLinkSpan extends ClickableSpan {

        private final int linkIndex;

        public TermsLinkSpan(int linkIndex) {
            this.linkIndex = linkIndex;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Index 0 and index 1 each open a fixed page; any other index does nothing.
            if (linkIndex == 0) {
                ChessAppUtils.openCustomTab(getActivity(), "https://company.example");
            } else if (linkIndex == 1) {
                ChessAppUtils.openCustomTab(getActivity(), "http://company.example/docs/terms-and-conditions");
            }
        }
    }

    @Override
    public void onStop() {
        // onStop runs on dismissal and also when the host is backgrounded, so the same choice can
        // be logged more than once.
        super.onStop();
        saveAgreement();
    }

    public SpannableStringBuilder buildTermsText(final Context context) {
        final String appName = context.getString(R.string.app_name);
        final String terms_and_conditions = context.getString(R.string.terms_condition);
        String consentTerms = getTermsText();
        SpannableStringBuilder sb = new SpannableStringBuilder(consentTerms);
        // 43 and 77 are where the app name and the terms link start in the text
        sb.setSpan(new TermsLinkSpan(0), 43, (43 + appName.length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TermsLinkSpan(1), 77, (77 + terms_and_conditions.length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * The text is fixed English whatever the locale, and the span offsets in buildTermsText only
     * line up with this exact wording.
     */
    String getTermsText() {
        return "For all rules, policies, and agreements on Chess Club please read this page: Terms & Conditions\n" +
                "\n" +
                "\n" +
                "Put simply: be nice, no cheating!\n" +
                "\n" +
                "Chess Club is a friendly community for those who love chess! Please be on your best behavior as you play chess and interact with others. Failure to follow these rules will result in your account being closed.\n" +
                "Interacting with Members\n" +
                "\n" +
                "Chess Club is a safe place for people to come and enjoy. There should be no abusive language, personal attacks, threats, or any other unkind behavior.\n" +
                "\n" +
                "Keep It Clean\n" +
                "\n" +
                "You may not post any offensive content on Chess Club including your username, profile picture, or personal description. You may not add any offensive comments, chat, or other content. The following behavior is prohibited and can result in your being kicked or banned: cheating, using offensive/vulgar language, using toilet humor, making personal attacks, spamming or advertising competitive websites, religious or political debate, intentionally pointless/distracting posts, and discussion of illegal activities (drugs, etc).\n" +
                "\n" +
                "No Cheating or Computer Help\n" +
                "\n" +
                "You can NEVER use chess programs (Chessmaster, Fritz, etc) to analyze current ongoing games unless specifically permitted (such as a computer tournament, etc). The only type of computer assistance allowed is games databases for opening lines in Turn-based Chess and Vote Chess. You cannot receive ANY outside assistance on Live Chess games.\n" +
                "\n" +
                "Only One Account\n" +
                "\n" +
                "Members may only have ONE Chess Club account. Members who create more than one account may have all accounts closed.\n" +
                "\n";
    }

    void saveAgreement(){
        // The whole map is passed as the event's parameters, so the only parameter sent is
        // "agreement".
        ChessAppUtils.logEventWithParams(getContext(),"agreement",agreements);
    }
}
