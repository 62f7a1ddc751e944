/*
 * Shows one row per principal-variation score text of a single engine controller, reading
 * BoardController's static engineControllers array on every count and bind instead of keeping its
 * own copy of the list. The analysisIndex given at construction selects the controller, and rows
 * refresh only when the owner notifies the adapter.
 */
package com.selmetec.analysispro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.analysispro.BoardController;
import com.selmetec.chess.R;

import java.util.List;

public class PvTextAdapter extends RecyclerView.Adapter<PvTextAdapter.PvViewHolder> {

    private final LayoutInflater inflater;
    private final int lineIndex;
    private final int analysisIndex;

    public PvTextAdapter(Activity activity, int lineIndex, int analysisIndex) {
        this.inflater = activity.getLayoutInflater();
        this.lineIndex = lineIndex;
        this.analysisIndex = analysisIndex;
    }

    @Override
    public int getItemCount() {
        return BoardController.engineControllers[analysisIndex].pvScores.size();
    }

    @Override
    public void onBindViewHolder(PvViewHolder holder, int position) {
        List<String> pvLines = BoardController.engineControllers[analysisIndex].pvScores;
        // The guard skips binding if the list shrank after getItemCount ran, leaving the row's
        // previous text.
        if (position < pvLines.size()) {
            holder.pvText.setText(pvLines.get(position));
        }
    }

    @Override
    public PvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pvtextview, parent, false);
        return new PvViewHolder(view);
    }

    public class PvViewHolder extends RecyclerView.ViewHolder {
        private final TextView pvText;

        public PvViewHolder(View itemView) {
            super(itemView);
            pvText = itemView.findViewById(R.id.tvPV);
        }
    }
}
