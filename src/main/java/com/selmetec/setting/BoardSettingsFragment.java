/*
 * Shows a titled list screen. It hides the board image, sets the account-settings title, and fills
 * a RecyclerView through SettingsAdapter with the rows from createSettingItems, passing itself as
 * the adapter's listener.
 */
package com.selmetec.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;

public class BoardSettingsFragment extends Fragment implements SettingsAdapter.SettingsListener {

    /**
     * SettingsAdapter reports switch toggles and row taps here by row position. Both bodies are
     * empty, so neither event changes anything.
     */
    @Override
    public void onSwitchChanged(int position, boolean isChecked) {

    }

    @Override
    public void onRowClicked(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_board_settings, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView boardimage = (ImageView) view.findViewById(R.id.boardimage);
        boardimage.setVisibility(View.GONE);
        title.setText(R.string.account_settings);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new SettingsAdapter(createSettingItems(), getContext(), this));

        return view;
    }

    /**
     * Builds a new list on each call. It returns no items, so the RecyclerView has no rows.
     */
    List<SettingItem> createSettingItems() {

        List<SettingItem> items = new ArrayList<>();

        return items;
    }
}
