/*
 * Shows a list of network name strings as rows in a RecyclerView and reports a tapped row's name
 * to a listener. onCreateViewHolder inflates the row layout and caches its views in a holder, and
 * onBindViewHolder fills the text and attaches a click handler.
 */
package com.selmetec.wifisetup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiRowViewHolder> {

    /**
     * Kept by reference rather than copied, so any change to it needs a notify call to refresh the
     * rows.
     */
    private final List<String> wifiNames;
    NetworkClickListener selectListener;

    public WifiListAdapter(List<String> wifiNames, NetworkClickListener selectListener) {
        this.wifiNames = wifiNames;
        this.selectListener = selectListener;
    }



    @Override
    public int getItemCount() {
        return wifiNames.size();
    }

    @Override
    public void onBindViewHolder(WifiRowViewHolder holder, final int position) {
        final String name = wifiNames.get(position);

        holder.wifiNameView.setText(name);

        // The handler reports the name captured at bind time, which stays right as long as the row
        // is rebound after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectListener.onNetworkClicked(name);
            }
        });

    }

    @Override
    public WifiRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_row, parent, false);
        WifiRowViewHolder vh = new WifiRowViewHolder(view);
        return vh;
    }

    static class WifiRowViewHolder extends RecyclerView.ViewHolder {
        TextView wifiNameView;
        ImageView addButton;


        public WifiRowViewHolder(View view) {
            super(view);
            wifiNameView = view.findViewById(R.id.wifiname);
            addButton = view.findViewById(R.id.addbutton);

        }
    }
}
