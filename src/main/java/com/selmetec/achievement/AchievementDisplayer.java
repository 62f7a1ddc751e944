/*
 * Turns a JSON array of earned achievements into dialogs. For each entry it reads the diamond,
 * coin and id values and shows an AchievementDialog, whose title and description come from string
 * arrays indexed by the id. After the loop it logs one analytics event.
 */
package com.selmetec.achievement;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementDisplayer {

	public void showAchievementDialogs(FragmentManager fm, JSONArray array , Activity activity) {
		String[] titles = activity.getResources().getStringArray(R.array.achievement_title);
		String[] description = activity.getResources().getStringArray(R.array.achievement_description);
		// One map is reused for every entry, so the logged event holds the values of the last
		// entry parsed; an empty array logs an empty map.
		HashMap<String, Object> event = new HashMap<>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject achievment = array.getJSONObject(i);
				int diamonds = achievment.getInt("diamonds");
				int gold = achievment.getInt("coins");
				int achievementNumber = achievment.getInt("id");
				event.put("diamond", String.valueOf(diamonds));
				event.put("coin",String.valueOf(gold));
				event.put("achievementno",String.valueOf(achievementNumber));
				// Ids start at 1 and the arrays at 0; for example, id 3 selects title, description
				// and image index 2.
				int cardNumber = achievementNumber - 1;
					AchievementDialog achievementDialog = AchievementDialog.newInstance(titles[cardNumber],
							description[cardNumber], cardNumber, gold, diamonds);
					// Each entry opens its own dialog, all under the same tag.
					achievementDialog.show(fm, "dialog");
			} catch (JSONException e) {
				// An entry missing a field is skipped, and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
		ChessAppUtils.logEventWithParams(activity,"achievement",event);
	}
}
