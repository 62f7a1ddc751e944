/*
 * List adapter that draws each piece style as the same sample text in that style's typeface and
 * ticks the row whose index was passed in as the current style.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.views.Typefaces;

public class PieceStyleAdapter extends ArrayAdapter<CharSequence> {

    private final LayoutInflater inflater;
    private final String[] descriptions;
    private int selectedIndex;

    public PieceStyleAdapter(Context context, int textViewResourceId, CharSequence[] objects,
                             int pieceIndex) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        selectedIndex = pieceIndex;
        // Indexed by the same position as AppConstants.PIECE_FONTS, so both arrays need an entry
        // for every list item.
        descriptions = context.getResources().getStringArray(ArrayIds.piece_styles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String filename = AppConstants.PIECE_FONTS[position];

        // A new row is inflated on every call, without reusing convertView.
        View v = inflater.inflate(LayoutIds.piece_style_item, parent, false);

        // Set typeface to right piece images
        CheckedTextView text = (CheckedTextView) v.findViewById(ViewIds.piece_text);
        text.setText("kqrbnp");
        text.setTypeface(Typefaces.loadTypeface(getContext(), filename));

        // selectedIndex is fixed at construction, so the tick does not move until a new adapter is
        // built.
        if (position == selectedIndex) {
            text.setChecked(true);
        }

        // Screen readers read the style name rather than the sample text.
        v.setContentDescription(descriptions[position]);

        return v;
    }
}
