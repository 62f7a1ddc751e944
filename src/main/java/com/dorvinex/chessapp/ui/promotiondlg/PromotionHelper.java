/*
 * Holds no state and is created fresh by each dialog that uses it. It parses the promotion JSON,
 * logs "messaging" analytics events, and carries out button actions. A button either opens a
 * nested follow-up dialog, opens a custom tab for http links, or replaces the main content
 * fragment by a known key.
 */
package com.dorvinex.chessapp.ui.promotiondlg;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvinex.chessapp.ui.GameHistoryFragment;
import com.dorvinex.chessapp.ui.leaderboard.LeaderboardFragment;
import com.dorvinex.chessapp.ui.promotiondlg.pojo.PromotionalMsg;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class PromotionHelper {

    /**
     * The cast throws ClassCastException if the top-level JSON value is an array or a primitive
     * rather than an object.
     */
    public JsonObject parseJsonObject(String content) {
        JsonParser parser = new JsonParser();
        return (JsonObject) parser.parse(content);
    }

    /**
     * Gson matches JSON keys to field names, which is why the model uses underscore names. Keys
     * that are absent leave fields null, 0 or false.
     */
    public PromotionalMsg parsePromotionalMsg(String content) {
        PromotionalMsg msg = new Gson().fromJson(content, PromotionalMsg.class);
        return msg;
    }

    /**
     * For message_id "m7" and type "shown" the map is {"m7":"shown", "message_id":"m7",
     * "action":"shown"}. The id itself becomes a key as well as a value.
     */
    public void logMessageEvent(Context context, String message_id, String type) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put(message_id, type);
        paramMap.put("message_id", message_id);
        paramMap.put("action", type);
        ChessAppUtils.logEventWithParams(context, "messaging", paramMap);
    }

    /**
     * A nested neg_dlg takes priority, so on_neg_click is ignored whenever neg_dlg is present. The
     * raw JSON is used rather than the typed NegativeDlg, so keys that class does not declare,
     * such as on_neg_click, still reach the sub-dialog.
     */
    public void handleNegativeClick(PromotionalMsg promotionalMsg, String content, AppCompatActivity activity) {
        if (promotionalMsg.getNeg_dlg() != null) {
            JsonObject parent = parseJsonObject(content);
            if (parent.has("neg_dlg")) {
                JsonElement elem = parent.get("neg_dlg");
                showDialog(elem.toString(), activity);
            }
        } else { //check,"on_neg_click"
            String navto = promotionalMsg.getOn_neg_click();
            if (navto != null) {
                // Any value beginning with "http", including "https", is treated as a URL.
                // Anything else is handed to navigateTo as a screen key.
                if (navto.startsWith("http")) { //open custom tab browser
                    ChessAppUtils.openCustomTab(activity, navto);
                } else
                    navigateTo(navto, activity.getSupportFragmentManager());
            }
        }
        // Logged on every call, even when neither a sub-dialog nor navigation happened.
        logMessageEvent(activity, promotionalMsg.getMessage_id(), "neg_click");
    }

    /**
     * Mirrors handleNegativeClick, but uses pos_dlg, on_pos_click and a "pos_click" event.
     */
    public void handlePositiveClick(PromotionalMsg promotionalMsg, String content, AppCompatActivity activity) {
        if (promotionalMsg.getPos_dlg() != null) {
            JsonObject parent = parseJsonObject(content);
            if (parent.has("pos_dlg")) {
                JsonElement elem = parent.get("pos_dlg");
                showDialog(elem.toString(), activity);
            }
        } else { //check,"on_pos_click"
            String navto = promotionalMsg.getOn_pos_click();
            if (navto != null) {
                if (navto.startsWith("http")) { //open custom tab browser
                    ChessAppUtils.openCustomTab(activity, navto);
                } else
                    navigateTo(navto, activity.getSupportFragmentManager());
            }
        }
        logMessageEvent(activity, promotionalMsg.getMessage_id(), "pos_click");
    }

    public void showDialog(String content, AppCompatActivity activity) {
        // The JSON text given here is the nested object only, which PromotionSubDialog reads as a
        // complete PromotionalMsg.
        DialogFragment promotionDialog = PromotionSubDialog.newInstance(content);
        promotionDialog.show(activity.getSupportFragmentManager(), promotionDialog.getTag());
    }

    /**
     * Only "leaderboard" and "history" are handled, and any other key does nothing. Both replace
     * the fragment in content_main without adding to the back stack.
     */
    public void navigateTo(String navto, FragmentManager fm) {
        switch (navto) {
            case "leaderboard":
                Fragment leaderboardFragment = LeaderboardFragment.newInstance();
                // getTag() on a fragment not yet added returns null, so this transaction adds it
                // with no tag.
                fm.beginTransaction().replace(R.id.content_main, leaderboardFragment, leaderboardFragment.getTag()).commit();
                break;
            case "history":
                Fragment gamedetailsFragment = GameHistoryFragment.newInstance(0L, null, null, true, true);
                fm.beginTransaction().replace(R.id.content_main, gamedetailsFragment).commit();
                break;
        }
    }

}
