/*
 * A list preference for the square-highlight mode whose dialog draws each entry as a small board
 * preview. When the dialog is built, the stored "key_sq_highlight" value picks the checked row.
 * Each row draws the sample starting position in the color stored under "key_color", using the row
 * position as the highlight type. onPreferenceChange broadcasts "intent_sq_high_type_changed" with
 * the new value as a string.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.views.BaseBoardView;

public class SqHighlightPreference extends ListPreference implements
        Preference.OnPreferenceChangeListener {

    /**
     * Created in onPrepareDialogBuilder; getView needs it, so rows can only be built after the
     * dialog is prepared.
     */
    private LayoutInflater li;
    /**
     * Fallback when "key_color" has never been stored.
     */
    private String defaultColor = "0";
    private ListAdapter adapter;


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Broadcast the preference change event

        final Intent intent = new Intent("intent_sq_high_type_changed");
        final String id = String.valueOf(newValue);
        intent.putExtra("key_sq_highlight", id);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        // Returning true lets the new value be saved.
        return true;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final SharedPreferences prefs = getSharedPreferences();
        final String id = prefs.getString("key_sq_highlight", "0");
        // -1 if the stored value is not among the entry values, and then no row is checked.
        final int checkedItem = findIndexOfValue(id);
        li = LayoutInflater.from(getContext());

        adapter = new HighlightAdapter(getContext(),
                LayoutIds.sq_highlight_row, getEntries(), checkedItem);

        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    private class HighlightAdapter extends ArrayAdapter<CharSequence> {

        private final int selectedIndex;
		/**
		 * Read once when the adapter is built, so every row uses the same color.
		 */
		private final int color;

        public HighlightAdapter(Context context, int resource,
                                CharSequence[] objects, int selectedIndex) {
            super(context, resource, objects);
            this.selectedIndex = selectedIndex;

            //color

			SharedPreferences sharedPreferences = PreferenceManager
		            .getDefaultSharedPreferences(context);
			 // Integer.parseInt throws NumberFormatException if the stored string is not numeric.
			 color = Integer .parseInt(sharedPreferences.getString("key_color",
		                    defaultColor));
        }

        /**
         * The row position becomes the highlight type, so the entries must be in the order of type
         * values 0, 1, and so on.
         */
        void bindBoard(BaseBoardView board, int sqhighl) {
            byte[] dummyBoardBytes = new byte[64];
            System.arraycopy(AppConstants.INITIAL_BOARD, 0, dummyBoardBytes,
                    0, 64);

            board.squareHighlightType = sqhighl;
            board.setHighlights(4, 6,
            		4, 4);


            board.setColor(color);
            board.setPieceData(dummyBoardBytes);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final View view = li.inflate(LayoutIds.sq_highlight_row, parent,
                    false);

            final BaseBoardView boardView = view
                    .findViewById(ViewIds.board_view);

            bindBoard(boardView, position);

            final CheckedTextView textView = view
                    .findViewById(ViewIds.checked_text);

            // Only the stored value's row is checked; the others keep the layout's default.
            if (position == selectedIndex) {
                textView.setChecked(true);
            }

            return view;
        }
    }

    @SuppressWarnings("unused")
    protected SqHighlightPreference() {
        // Passes a null context; kept only for use without arguments.
        super(null);
    }

    public SqHighlightPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
