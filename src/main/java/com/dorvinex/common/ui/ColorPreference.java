/*
 * A list preference whose dialog shows each entry as a row with a colour swatch and a check mark
 * on the current choice. Swatches are drawable names from ArrayIds.colorDrawables, found by name
 * at runtime, and row labels come from ArrayIds.colorNames, so both arrays must line up by index
 * with the entries.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;

public class ColorPreference extends ListPreference {
	private ListAdapter adapter;
	private LayoutInflater inflater;
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SharedPreferences prefs = getSharedPreferences();
		// The current choice is always read from "key_color", whatever key this preference has;
		// findIndexOfValue gives -1 for an unknown value, and then no row is checked.
		int boardId = findIndexOfValue(prefs.getString("key_color", "0"));
		inflater = LayoutInflater.from(getContext());
		adapter = new ColorAdapter(getContext(), LayoutIds.colorRow, getEntries(), getContext().getResources().getStringArray(ArrayIds.colorDrawables), boardId);
		builder.setAdapter(adapter, ColorPreference.this);
		super.onPrepareDialogBuilder(builder);
	}

	private class ColorAdapter extends ArrayAdapter<CharSequence> {

		private final String[] drawableNames;
		private final int selectedIndex;

		public ColorAdapter(Context context, int layoutId, CharSequence[] items, String[] drawables, int indexSelected) {

			super(context, layoutId, items);
			this.drawableNames = drawables;
			this.selectedIndex = indexSelected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View row = inflater.inflate(LayoutIds.colorRow, parent, false);
			ImageView image = row.findViewById(ViewIds.colorImage);
			// getIdentifier returns 0 for an unknown name, and a background resource of 0 leaves
			// the swatch without an image.
			int drawableId = getContext().getResources().getIdentifier(drawableNames[position], "drawable", getContext().getPackageName());
			image.setBackgroundResource(drawableId);
			CheckedTextView desc = row.findViewById(ViewIds.colorName);
			// Labels come from colorNames instead of getEntries, so that array needs at least as
			// many items as the entries or indexing throws.
			String[] labels = getContext().getResources().getStringArray(ArrayIds.colorNames);
			desc.setText(labels[position]);
			if (position == selectedIndex) {
				desc.setChecked(true);
			}
			return row;
		}
	}

	protected ColorPreference() {
		super(null);
	}

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPreference(Context context) {
		super(context);
	}
}
