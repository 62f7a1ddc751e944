/*
 * Renders the status screen's step list, turning each ProcessStatusItem's state into row visuals.
 * Success and alret show a full-opacity icon, and ongoing dims the row and shows a spinner. Any
 * other state dims the row and shows neither. The subtitle view appears only when the item has a
 * subtitle.
 */
package com.selmetec.intro.productstatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ui.ongoing.OnlinePlayerAdapter;
import com.selmetec.chess.R;

import java.util.List;

public class ProcessStatusAdapter extends RecyclerView.Adapter<ProcessStatusAdapter.ProcessViewHolder> {
    private static final String TAG = OnlinePlayerAdapter.class.getSimpleName();

    /**
     * Held by reference, so edits made by the owner appear only after it calls one of the
     * adapter's notify methods.
     */
    private final List<ProcessStatusItem> items;


    public ProcessStatusAdapter(List<ProcessStatusItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProcessViewHolder holder, int position) {
        ProcessStatusItem item = items.get(position);
        // Every branch sets the alpha, spinner visibility and icon visibility because holders are
        // recycled. Without this, a row bound as success would keep its icon when rebound as
        // ongoing.
        if(item.getState() == ProcessStatusItem.ProcessState.success){
            holder.itemView.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.drawable.success_status);
        } else if(item.getState() == ProcessStatusItem.ProcessState.alret) {
            holder.itemView.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.drawable.alert_status);
        } else if(item.getState() == ProcessStatusItem.ProcessState.ongoing) {
            holder.itemView.setAlpha(0.5f);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
        } else {
            holder.itemView.setAlpha(0.5f);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);
        }
        holder.processName.setText(item.getTitle());

        // The GONE branch matters for recycling too: without it, a row with no subtitle would show
        // the previous item's text.
        if(item.getSubtitle() != null){
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getSubtitle());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView;
        myView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.productstatus_row, parent, false);
        return new ProcessViewHolder(myView);
    }

    public class ProcessViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView statusImage;
        TextView processName;
        TextView subtitleView;

        /**
         * Child views are looked up once here, so binding does no findViewById calls.
         */
        public ProcessViewHolder(View itemView) {
            super(itemView);
            processName = itemView.findViewById(R.id.processname);
            statusImage = itemView.findViewById(R.id.statusimg);
            progressBar = itemView.findViewById(R.id.statusprocess);
            subtitleView = itemView.findViewById(R.id.subprocessbname);
        }
    }
}
