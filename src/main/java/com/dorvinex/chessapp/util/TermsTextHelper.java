/*
 * Styles text for a terms-and-privacy notice. buildTermsText formats one resource string around
 * the two localized link labels. It then marks each label with a TermsLinkSpan, which opens its
 * page in a custom tab through the activity given to the constructor. applyRelativeSizes
 * separately alternates larger and smaller text sizes over fixed character ranges.
 */
package com.dorvinex.chessapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selmetec.chess.R;

public class TermsTextHelper {


    Activity activity;

    public TermsTextHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Offsets are fixed and reach 20, so the string must be at least 20 characters or setSpan
     * throws. Characters 0–1, 7–8 and 14–16 grow to 1.2×, and 3–5, 10–12 and 17–19 shrink to 0.8×.
     * Indices 2, 6, 9 and 13 keep their normal size.
     */
    public static SpannableString applyRelativeSizes(Context context, String original) {
        SpannableString spannable = new SpannableString(original);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, 2, 0);
        spannable.setSpan(new RelativeSizeSpan(0.8f), 3, 6, 0);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 7, 9, 0);
        spannable.setSpan(new RelativeSizeSpan(0.8f), 10, 13, 0);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 14, 17, 0);
        spannable.setSpan(new RelativeSizeSpan(0.8f), 17, 20, 0);
        return spannable;
    }

    public SpannableStringBuilder buildTermsText(Context context) {
        String tc = context.getString(R.string.terms_condition);
        String pp = context.getString(R.string.privacy_policy);
        String fullText = context.getResources().getString(R.string.terms_condition_pp_1, tc, pp);

        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        // indexOf spans the first occurrence of each label. If a label is missing from the
        // formatted text, the start becomes -1 and setSpan throws.
        spannable.setSpan(new TermsLinkSpan(0), fullText.indexOf(tc), fullText.indexOf(tc) + tc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TermsLinkSpan(1), fullText.indexOf(pp), fullText.indexOf(pp) + pp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Inner, not static, so each span reaches the enclosing helper's activity. linkIndex 0 opens
     * the terms page and any other value opens the privacy page.
     */
    public class TermsLinkSpan extends ClickableSpan {
        private final int linkIndex;

        public TermsLinkSpan(int linkIndex) {
            this.linkIndex = linkIndex;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            if (linkIndex == 0) {
                ChessAppUtils.openCustomTab(activity, "http://boardmaker.example/docs/terms-and-conditions");
            } else {
                ChessAppUtils.openCustomTab(activity, "http://boardmaker.example/docs/privacy");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call runs first so the custom colour and underline settings override the
            // default link styling.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#fe6447")); // Change link color
            ds.setUnderlineText(false); // Remove underline
        }
    }
}
