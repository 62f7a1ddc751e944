/*
 * Loads chess positions from two sources: JSON asset files of position objects, one per POS_TITLE
 * category, and a list of purchased position strings kept encrypted in the default shared
 * preferences. setUserPurchasePosition encrypts a JSON string with StringCipher and stores it
 * under the purchase key. getPositionArray reads that key back, decrypts it with a cipher built
 * from the same key material, and expects a JSON array of strings.
 */
package com.selmetec.positionsetup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.StringCipher;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PositionUtil {
	private final static String TAG = "PositionUtil";
	static Random rand = new Random();

	public static final Charset charsetUTF8 = Charset.forName("utf-8");
	private static final String PURCHASE_POSITION = "purchaseposition";

	/**
	 * Returns an empty list when nothing has been stored; a stored value must decrypt to a JSON
	 * array whose elements are strings, or Gson's accessors throw.
	 */
	public static List<String> getPositionArray(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		String enCrtptString = prefs.getString(PURCHASE_POSITION, null);
		List<String> positions = new ArrayList<String>();

		if (enCrtptString != null) {
			StringCipher cipher = new StringCipher(new String(
					AppConstants.unusedCharsF));
			String decrypted = cipher.decrypt(enCrtptString);

			JsonArray jarray = new JsonParser().parse(decrypted)
					.getAsJsonArray();

			for (JsonElement pos : jarray) {
				positions.add(pos.getAsString());
			}

		}

		return positions;
	}

	/**
	 * Each category carries an SKU string and a short name, exposed through the getters.
	 */
	public enum POS_TITLE {
		opening("com.selmetec.position.opening", "opening"), middle(
				"com.selmetec.position.middle", "middle"), ending(
				"com.selmetec.position.ending", "ending");

		String sku;
		String name;

		POS_TITLE(String sku, String name) {
			this.sku = sku;
			this.name = name;

		}

		public String getName() {

			return name;
		}

		public String getSku() {
			return sku;
		}

		public static final String SELETED_NAME = "selectedposname";

	}

	/**
	 * Compares ordinals to pick the asset file; any title other than opening or middle falls to
	 * the ending file.
	 */
	private static String getFileName(POS_TITLE title) {
		String fileName;

		if (title.ordinal() == POS_TITLE.opening.ordinal()) {
			fileName = "opening_position.json";
		} else if (title.ordinal() == POS_TITLE.middle.ordinal()) {
			fileName = "middle_position.json";
		} else {
			fileName = "ending_position.json";
		}

		return fileName;
	}

	public static List<ChoosePosObject> getPositionList(Context ctx,
			POS_TITLE title) {

		String fileName = getFileName(title);

		return new PositionUtil().readFile(ctx, fileName);
	}

	/**
	 * Maps the whole asset with Jackson into a list of ChoosePosObject; an IOException, including
	 * a missing asset or malformed JSON, yields null rather than an empty list, so callers must
	 * check for null.
	 */
	public List<ChoosePosObject> readFile(Context context, String filename) {

		List<ChoosePosObject> poslist;

		try {
			InputStream is = context.getAssets().open(filename);

			ObjectMapper mapper = new ObjectMapper();
			poslist = mapper.readValue(is,
					new TypeReference<List<ChoosePosObject>>() {
					});

		} catch (IOException e) {

			e.printStackTrace();
			poslist = null;

		}

		return poslist;
	}

	/**
	 * Write side of getPositionArray: the cipher is built from the same constant so that method
	 * can decrypt the text, and PrefsCompat.apply commits the edit.
	 */
	public static void setUserPurchasePosition(String json, Context context) {

		StringCipher cipher = new StringCipher(new String(
				AppConstants.unusedCharsF));
		String enCrtptString = cipher.encrypt(json);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString(PURCHASE_POSITION, enCrtptString);
		PrefsCompat.apply(mEditor);
	}
}
