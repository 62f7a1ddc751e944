/*
 * Binds a list of MoveObj entries to RecyclerView rows and highlights one selected row. Each
 * move's number is shown only on even positions, so a pair of rows shares one number. Tapping a
 * row stores its position as selectedIndex and rebinds every row, which moves the highlight.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;
import com.selmetec.setting.ChooserMarker;

import java.util.List;

public class MoveListAdapter extends RecyclerView.Adapter<MoveListAdapter.MoveViewHolder> {

    private final List<MoveObj> moves;
    private final ChooserMarker settings;
    /**
     * The position that is highlighted. Any value that matches no position, such as -1, highlights
     * nothing.
     */
    private int selectedIndex;

    public MoveListAdapter(List<MoveObj> list, int i, ChooserMarker b) {
        this.moves = list;
        this.settings = b;
        selectedIndex = i;
    }

    @Override
    public int getItemCount() {
        return moves.size();
    }

    @Override
    public void onBindViewHolder(MoveListAdapter.MoveViewHolder holder, int position) {
        MoveObj mm = moves.get(position);
        // Positions 0 and 1 form a pair, so position 0 shows "N." from the entry's moveNumber and
        // position 1 hides the label. GONE also removes the label's space.
        if(position%2 == 0){
            holder.moveNumber.setVisibility(View.VISIBLE);
            holder.moveNumber.setText(String.format("%d.", mm.moveNumber));
        }else{
            holder.moveNumber.setVisibility(View.GONE);
        }
        if (position == selectedIndex) {
            holder.cell.setBackgroundResource(R.drawable.light_red_rounded_rectangle_20);
        } else {
            // Recycled holders may carry the old highlight, so a background of 0 clears it.
            holder.cell.setBackgroundResource(0);
        }
        holder.moveText.setText(mm.move);
    }

    @Override
    public MoveListAdapter.MoveViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movelist_row, parent, false);
        return new MoveViewHolder(layout);
    }


    public class MoveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView moveNumber;
        TextView moveText;
        LinearLayout cell;

        public MoveViewHolder(View itemView) {
            super(itemView);
            moveNumber = itemView.findViewById(R.id.moveindex);
            moveText = itemView.findViewById(R.id.movetext);
            cell = itemView.findViewById(R.id.cell);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while the layout is changing, and in that case no row
            // stays highlighted.
            selectedIndex = getAdapterPosition();
            // A full refresh is needed so the previously highlighted row is rebound without its
            // highlight.
            notifyDataSetChanged();

        }
    }
}
