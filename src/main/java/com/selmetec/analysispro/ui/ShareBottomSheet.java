/*
 * Presents a bottom sheet of seven share and copy options and reports the tapped option's view id
 * to the host, which must implement ShareOptionListener. The listener is captured in onAttach, the
 * option views are wired in setupDialog, and every tap forwards the id and then closes the sheet.
 */
package com.selmetec.analysispro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorvinex.common.AppHelpers;
import com.selmetec.chess.R;

public class ShareBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private ShareOptionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The unchecked cast throws ClassCastException unless the attaching context implements
        // ShareOptionListener; since that interface is package-private, the host class must be in
        // this package.
        listener = (ShareOptionListener)context;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        View view = View.inflate(getContext(), R.layout.layout_share_bottomsheet, null);

        dialog.setContentView(view);

        TextView shareGame = view.findViewById(R.id.tvShareGame);
        TextView shareGamePgnFile = view.findViewById(R.id.tvShareGamePgnFile);
        TextView sharePositionFen = view.findViewById(R.id.tvSharePositionFen);
        TextView sharePositionImage = view.findViewById(R.id.tvSharePositionImage);
        TextView copyGamePgn = view.findViewById(R.id.tvCopyGamePgn);
        TextView copyGameFen = view.findViewById(R.id.tvCopyGameFen);
        TextView shareGameLink = view.findViewById(R.id.tvShareGameLink);

        shareGame.setOnClickListener(this);
        shareGamePgnFile.setOnClickListener(this);
        sharePositionFen.setOnClickListener(this);
        sharePositionImage.setOnClickListener(this);
        copyGamePgn.setOnClickListener(this);
        copyGameFen.setOnClickListener(this);
        shareGameLink.setOnClickListener(this);

        boolean isPortrait = AppHelpers.isPortrait(getContext());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // On a landscape tablet the Material container design_bottom_sheet is forced to the
        // expanded state instead of opening at its collapsed peek height.
        if (!isPortrait && isTablet){
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

    @Override
    public void onClick(View v) {
        // The host tells options apart by these resource ids, e.g. R.id.tvCopyGamePgn, so renaming
        // an id in the layout changes what the host receives.
        listener.onOptionSelected(v.getId());
        dismiss();
    }

    interface ShareOptionListener {
        void onOptionSelected(int optionId);
    }

}
