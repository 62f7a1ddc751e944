/*
 * Shows an analysed game in a RecyclerView, one row per MovePair. Each row shows the move number,
 * White's and Black's move text, and a description line under each move when that move has a
 * comment. The adapter reads the list it was given directly, so the caller must call the notify
 * methods after changing it.
 */
package com.selmetec.analysispro.autoanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.selmetec.chess.R;

import java.util.List;

public class MoveListAdapter extends RecyclerView.Adapter<MoveListAdapter.MoveViewHolder> {

    private static final String TAG = MoveListAdapter.class.getSimpleName();
    /**
     * Kept as the caller's list, not a copy.
     */
    List<MovePair> moves;
    private Context context;


    public MoveListAdapter(List<MovePair> moves, Context context) {
        this.moves = moves;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return moves.size();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(MoveViewHolder mvh, int i) {
        MovePair thisMovePair = moves.get(i);

        // Rows alternate between a white and a light grey background based on the position parity,
        // so even positions are white.
        if (i % 2 == 0) {
            mvh.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
            mvh.rowLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        // The pair's index is written as a move number with a dot, for example 12 becomes "12.".
        mvh.indexView.setText(String.format("%d.", thisMovePair.index));
        mvh.whiteMoveView.setText(thisMovePair.whiteMove.moveText);

        MoveObj blackMove = thisMovePair.blackMove;
        if (blackMove != null) {
            mvh.blackMoveView.setText(blackMove.moveText);
        } else {
            // Set to an empty string, for a pair where Black has not replied, because a recycled
            // holder may still show an earlier black move.
            mvh.blackMoveView.setText("");
        }

        MoveObj whiteMove = thisMovePair.whiteMove;
        // The description row is shown only when comment is set. It is hidden explicitly otherwise
        // because holders are recycled and may still be showing an earlier row.
        if (whiteMove != null && whiteMove.comment != null) {
            mvh.whiteDescLayout.setVisibility(View.VISIBLE);
            mvh.whiteDescView.setText(thisMovePair.whiteMove.comment);
        } else {
            mvh.whiteDescLayout.setVisibility(View.GONE);
        }

        MoveObj blackMove2 = thisMovePair.blackMove;
        if (blackMove2 != null && blackMove2.comment != null) {
            mvh.blackDescLayout.setVisibility(View.VISIBLE);
            mvh.blackDescView.setText(thisMovePair.blackMove.comment);
        } else {
            // Hidden explicitly for the same reason: a recycled holder could still show an earlier
            // comment.
            mvh.blackDescLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public MoveViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //inflate your layout and pass it to view holder
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                        .autoanalysis_row,
                viewGroup, false);

        return new MoveViewHolder(itemView);
    }

    public class MoveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView indexView, whiteMoveView, blackMoveView, whiteDescView, blackDescView;
        LinearLayout moveLayout, whiteDescLayout, blackDescLayout;
        LinearLayout rowLayout;

        /**
         * The row's child views are looked up once per holder, so binding only sets text, color
         * and visibility.
         */
        public MoveViewHolder(View itemView) {
            super(itemView);

            moveLayout = (LinearLayout) itemView.findViewById(R.id.movelayout);
            blackDescLayout = (LinearLayout) itemView.findViewById(R.id.blackdesclayout);
            whiteDescLayout = (LinearLayout) itemView.findViewById(R.id.whitedesclayout);
            indexView = (TextView) itemView.findViewById(R.id.index);
            whiteMoveView = (TextView) itemView.findViewById(R.id.whitemove);
            blackMoveView = (TextView) itemView.findViewById(R.id.blackmove);
            whiteDescView = (TextView) itemView.findViewById(R.id.whitedesc);
            blackDescView = (TextView) itemView.findViewById(R.id.blackdesc);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.row);
        }


        @Override
        public void onClick(View v) {
        }
    }
}
