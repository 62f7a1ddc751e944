/*
 * Dialog for choosing a piece style and toggling the "csepie" preference. The checkbox writes that
 * boolean to the default shared preferences as soon as it changes. The list shows each
 * piece_styles entry, with the index stored under "key_piece" marked. A tap sends the chosen index
 * to the parent fragment's onActivityResult with request code 1 and extra "kpin", then closes the
 * dialog; the dialog does not store the choice itself.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.util.PrefsCompat;

public class PieceChooserDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // open shared preferences file
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean csePieces = prefs.getBoolean("csepie", false);

        View v = inflater.inflate(LayoutIds.piece_chooser_dialog, container, false);

        CheckBox cb = (CheckBox) v.findViewById(ViewIds.cse_checkbox);
        cb.setChecked(csePieces);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("csepie", isChecked);
                PrefsCompat.apply(editor);

            }
        });

        ListView listView = (ListView) v.findViewById(ViewIds.piece_list);
        // index of currently set piece style
        final int pos = Integer.parseInt(prefs.getString("key_piece", "0"));

        CharSequence[] objects = getContext().getResources().getStringArray(
                ArrayIds.piece_styles);

        listView.setAdapter(new PieceStyleAdapter(getContext(),
                LayoutIds.piece_style_item, objects, pos));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent i = new Intent();
                i.putExtra("kpin", position);
                // The dialog must be shown as a child of another fragment, since the result goes
                // straight to getParentFragment().
                getParentFragment().onActivityResult(1,
                        Activity.RESULT_OK, i);

                dismiss();
            }
        });

        return v;
    }
}
