/*
 * Presents a bottom sheet that fills a PlusCard with the card texts and unlock state for the
 * "f2f_games" feature. When the continue button is pressed, it reports request code 8 to the
 * parent fragment. Analytics values are gathered into eventParams while the view is built and sent
 * as one "f2fgame_plus" event when the fragment is destroyed. Every dismissal, including the one
 * after continue, also reports request code -1 to the parent.
 */
package com.dorvinex.chessapp.ui.facetoface;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.PlusCard;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.plusfeature.PlusCards;

import java.util.HashMap;

public class GhostNoteSheet extends BottomSheetDialogFragment {
    private PlusCard featureScreen;
    private PlusFeatureManager plusManager;
    /**
     * Keys overwrite each other, so only the last value logged for a key reaches sendEvent.
     */
    private HashMap<String, Object> eventParams = new HashMap<>();
    void logEvent(String key, String val) {
        eventParams.put(key, val);
    }
    void sendEvent() {
        ChessAppUtils.logEventWithParams(getContext(), "f2fgame_plus", eventParams);
    }
    public GhostNoteSheet() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
        plusManager = PlusFeatureManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ghost_note_layout, container, false);
        Button continuebtn = (Button) view.findViewById(R.id.continuebtn);
        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss then also triggers onDismiss, so after continue the parent gets code 8
                // followed by -1.
                getParentFragment().onActivityResult(8, Activity.RESULT_OK, null);
                GhostNoteSheet.this.dismiss();
            }
        });
        int count = plusManager.getFeatureCount("f2f_games", 0, requireActivity());
        Boolean upgraded = plusManager.isUpgraded();
        PlusCards.PlusCard card = PlusCards.Factory.cardFor("f2f_games", count);
        String cardTag = PlusFeatureManager.getInstance().getCardTag("f2f_games");
        Boolean locked = plusManager.isFeatureUnlocked("f2f_games");
        if (Boolean.TRUE.equals(upgraded)) {
            ((MainActivity)getActivity()).showPlusCelebration("f2f_games");
        }
        // the feature flag only counts while the user is not upgraded
        locked = Boolean.TRUE.equals(locked) && !upgraded ? true : upgraded;
        // The sheet is logged as locked only when no uses remain and locked is false, e.g. count 0
        // with a false flag and no upgrade; a count of 2 logs open whatever locked is.
        if (count <= 0 && !locked) {
            logEvent("screen_status", "locked");
        } else {
            logEvent("screen_status", "open");
        }
        String titleun = card.getTitle();
        String getItBtnun = card.getSubtitle();
        String titlePlus = card.getCardTitle();
        String getItBtnPlus = card.getCardSubtitle();
        featureScreen = new PlusCard(view, (AppCompatActivity) getActivity(), "f2fgame_plus");
        // The same locked value decides both the logged status above and the card's final argument
        // here.
        featureScreen.updateCard(titleun, getItBtnun, count, titlePlus, getItBtnPlus, card.getButtonName(), cardTag, locked);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendEvent();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, including a swipe or a tap outside the sheet, so the parent
        // always hears -1 when the sheet closes, whether or not continue was pressed.
        getParentFragment().onActivityResult(-1, Activity.RESULT_OK, null);
    }
}
