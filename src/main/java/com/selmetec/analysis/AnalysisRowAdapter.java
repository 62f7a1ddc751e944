/*
 * Shows a list of AdapterObject rows in a RecyclerView, one row per move number, with a white cell
 * and a black cell. Each cell shows the move, the piece image, the time taken, the engine's best
 * move and a coloured quality label. setHighlight stores a ply index and redraws the list. The row
 * at half that index gets a ring on the chosen side, and every other row is dimmed. A tap on
 * either cell reports the row position and side to OnRowClickListener, which lets the caller move
 * the game and then call setHighlight.
 */
package com.selmetec.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.List;

public class AnalysisRowAdapter extends RecyclerView.Adapter<AnalysisRowAdapter.AnalysisRowHolder> {
    private final List<AdapterObject> rows;
    private final Context context;
    /**
     * Ply index of the highlighted move. It starts at -1, and while it is negative no row matches,
     * so every row is drawn dimmed.
     */
    private int highlightIndex = -1;
    private boolean highlightWhite = true;
    public interface OnRowClickListener {
        void onRowClick(int position, boolean isWhite);
    }
    private final OnRowClickListener listener;
    private int selectedPosition;

    public AnalysisRowAdapter(List<AdapterObject> rows, Context context, OnRowClickListener listener) {
        this.rows = rows;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Maps a quality code to its label, or to null for an unknown code. onBindViewHolder uses null
     * to hide both the label and its colour chip.
     */
    private String moveLabel(int statistic)
    {

        return (2==statistic?"BEST":
                1==statistic?"GOOD":
                        -2==statistic?"MISTAKE":
                                -3==statistic?"BLUNDER":
                                        -1==statistic?"BAD":null);
    }
    /**
     * Codes -1 and -2 share the mistake colour. Unknown codes fall back to the good colour, but
     * callers only reach this when moveLabel returned a label.
     */
    private int moveColor(int statistic)
    {

        return (2==statistic?context.getResources().getColor(R.color.best_move_color):
                1==statistic?context.getResources().getColor(R.color.good_move_color):
                        -2==statistic?context.getResources().getColor(R.color.mistake_color):
                                -3==statistic?context.getResources().getColor(R.color.blunder_color):
                                        -1==statistic?context.getResources().getColor(R.color.mistake_color):
                                                context.getResources().getColor(R.color.good_move_color));
    }
    @Override
    public int getItemCount() {
        return rows.size();
    }
    /**
     * A piececolor of 1 selects black images and any other value selects white ones. A type code
     * outside 1 to 6 returns 0.
     */
    public int pieceDrawable(int piecetype,int piececolor){
        int res = 0;
        if (piececolor == 1) {//black
            switch (piecetype) {
                case 6:
                    res = R.drawable.black_king;
                    break;
                case 5:
                    res = R.drawable.black_pawn;
                    break;
                case 1:
                    res = R.drawable.black_knight;
                    break;
                case 2:
                    res = R.drawable.black_bishop;
                    break;
                case 3:
                    res = R.drawable.black_rook;
                    break;
                case 4:
                    res = R.drawable.black_queen;
                    break;
            }
        } else {//white
            switch (piecetype) {
                case 6:
                    res = R.drawable.white_king;
                    break;
                case 5:
                    res = R.drawable.white_pawn;
                    break;
                case 1:
                    res = R.drawable.white_knight;
                    break;
                case 2:
                    res = R.drawable.white_bishop;
                    break;
                case 3:
                    res = R.drawable.white_rook;
                    break;
                case 4:
                    res = R.drawable.white_queen;
                    break;
            }
        }
        return res;
    }
    /** Highlight exactly one cell (white or black) of the row holding the given ply */
    public void setHighlight(int index, boolean isWhite) {
        highlightIndex = index;
        highlightWhite = isWhite;
        // Every row is rebound, not just one, because both the old and the new highlighted rows
        // must be redrawn. The old row loses its ring and goes back to dim.
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(AnalysisRowHolder holder, int position) {
        AdapterObject row = rows.get(position);


        // row of the currently highlighted move
        int hlRow = -1;
        // Two plies share a row, so ply 4 and ply 5 both map to row 2 (shown as "3."). Which cell
        // gets the ring depends only on highlightWhite, not on the parity of the index.
        if (highlightIndex >= 0) hlRow = highlightIndex / 2;

        // number
        holder.numberView.setText(String.format("%d.", position + 1));

        // WHITE side
        holder.whiteText.setText(row.whiteMove);
        // Colour argument 0 selects the white image set.
        holder.whitePieceImage.setImageResource(pieceDrawable(row.whiteMovingPiece,0));

// highlight / dim logic
        if (hlRow == position) {
// This row is the current highlight - enable white or black side
            if (highlightWhite) {
                // Both cells get their background set in every branch because holders are
                // recycled. A reused view would otherwise keep the ring from the row it last
                // showed.
                holder.whiteCell.setBackgroundResource(R.drawable.red_ring_rectangle);
                holder.blackCell.setBackgroundResource(0);
            } else {
                holder.blackCell.setBackgroundResource(R.drawable.red_ring_rectangle);
                holder.whiteCell.setBackgroundResource(0);
            }

            // Only the highlighted row is fully opaque. All others are set to half opacity below.
            holder.blackCard.setAlpha(1f);
            holder.whiteCard.setAlpha(1f);
            holder.blackCell.setAlpha(1f);
            holder.whiteCell.setAlpha(1f);

        } else {
// Not a highlighted row - clear background and dim
            holder.whiteCell.setBackgroundResource(0);
            holder.blackCell.setBackgroundResource(0);

            holder.blackCard.setAlpha(0.5f);
            holder.whiteCard.setAlpha(0.5f);
            holder.blackCell.setAlpha(0.5f);
            holder.whiteCell.setAlpha(0.5f);
        }


        // Stripes alternate by position: even rows are white and odd rows use the analysis row
        // colour.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.analysis_row_background));
        }

        // BLACK side
        if (row.blackMove != null) {
            // The black cell is filled only when a black reply exists. The else branch clears the
            // text and image so a recycled holder does not show a stale move.
            holder.blackText.setText(row.blackMove);
            holder.blackText.setAlpha(1f);
            holder.blackPieceImage.setImageResource(pieceDrawable(row.blackMovingPiece,1));
        } else {
            holder.blackText.setText("");
            holder.blackPieceImage.setImageResource(0);
        }

        // times
        holder.whiteTimeText.setText(row.whiteTime > 0
                ? String.format("%ss", row.whiteTime)
                : "");
        holder.blackTimeText.setText(row.blackTime > 0
                ? String.format("%ss", row.blackTime)
                : "");
         // When the move was rated BEST (2), the played move itself is shown as the best move.
         // Otherwise the engine's suggestion is shown.
         if (2 == row.blackStatistic) {
             holder.blackBestMoveText.setText(row.blackMove);
        }else {
            holder.blackBestMoveText.setText(row.blackBestMove);
        }
        if (2 == row.whiteStatistic) {
             holder.whiteBestMoveText.setText(row.whiteMove);
        }else {
            holder.whiteBestMoveText.setText(row.whiteBestMove);
        }


// BLACK status
        String blackStatus = moveLabel(row.blackStatistic);
        // With no label, the text and the colour card are both set to GONE, so they take no space
        // in the row.
        if(blackStatus != null) {
            holder.blackStatusText.setVisibility(View.VISIBLE);
            holder.blackStatusColor.setVisibility(View.VISIBLE);
            holder.blackStatusText.setText(blackStatus);
            holder.blackStatusColor.setCardBackgroundColor(moveColor(row.blackStatistic));
        } else {
            holder.blackStatusText.setVisibility(View.GONE);
            holder.blackStatusColor.setVisibility(View.GONE);
        }

// WHITE status
        String whiteStatus = moveLabel(row.whiteStatistic);
        if(whiteStatus != null) {
            holder.whiteStatusText.setVisibility(View.VISIBLE);
            holder.whiteStatusColor.setVisibility(View.VISIBLE);
            holder.whiteStatusText.setText(whiteStatus);
            holder.whiteStatusColor.setCardBackgroundColor(moveColor(row.whiteStatistic));
        } else {
            holder.whiteStatusText.setVisibility(View.GONE);
            holder.whiteStatusColor.setVisibility(View.GONE);
        }
    }

    @Override
    public AnalysisRowHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_analysis_row, parent, false);
        return new AnalysisRowHolder(v);
    }

    /**
     * An inner class, so its click handler can reach the adapter's listener and selectedPosition.
     */
    public class AnalysisRowHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
        TextView
                numberView,
                whiteText,
                blackText,
                blackBestMoveText,
                whiteBestMoveText,
                whiteTimeText,
                blackTimeText,
                whiteStatusText,
                blackStatusText;
        ImageView blackPieceImage, whitePieceImage;
        RelativeLayout blackCell,whiteCell;
        LinearLayout whiteCard, blackCard, rowLayout;
        CardView whiteStatusColor, blackStatusColor;

        public AnalysisRowHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.number);
            whiteText= (TextView) itemView.findViewById(R.id.white);
            blackText = (TextView) itemView.findViewById(R.id.black);
            blackBestMoveText = (TextView) itemView.findViewById(R.id.blackbestmove);
            whiteBestMoveText = (TextView) itemView.findViewById(R.id.whitebestmove);
            whiteTimeText = (TextView) itemView.findViewById(R.id.whitetime);
            blackTimeText = (TextView) itemView.findViewById(R.id.blacktime);
            whitePieceImage = (ImageView) itemView.findViewById(R.id.piecewhite);
            blackPieceImage = (ImageView) itemView.findViewById(R.id.pieceblack);
            whiteStatusText = (TextView) itemView.findViewById(R.id.wstatustext);
            blackStatusText = (TextView) itemView.findViewById(R.id.bstatustext);
            blackCell = (RelativeLayout) itemView.findViewById(R.id.blackcell);
            whiteCell = (RelativeLayout) itemView.findViewById(R.id.whitecell);
            blackCard = (LinearLayout) itemView.findViewById(R.id.blackcard);
            whiteCard = (LinearLayout) itemView.findViewById(R.id.whitecard);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.analysisrow);
            whiteStatusColor = (CardView) itemView.findViewById(R.id.wstatuscolor);
            blackStatusColor = (CardView) itemView.findViewById(R.id.bstatuscolor);
            // Only the two move cells respond to taps. Taps elsewhere in the row do nothing.
            whiteCell.setOnClickListener(this);
            blackCell.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row index, which is the move number counted from 0.
            // Together with the side, it matches the arguments of PgnGameHelper.gotoMoveForSide.
            if (R.id.whitecell == view.getId()) {
                selectedPosition = getLayoutPosition();
                listener.onRowClick(selectedPosition, true);
            } else if (R.id.blackcell == view.getId()) {
                selectedPosition = getLayoutPosition();
                listener.onRowClick(selectedPosition, false);
            }
            // The list is redrawn right away, but the ring only moves once the caller calls
            // setHighlight with the new ply.
            notifyDataSetChanged();
        }
    }


}
