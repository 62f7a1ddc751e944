/*
 * Binds a list of position entries to grid cells, each drawing its FEN as a mini board with a
 * title and subtitle, and reports a tapped board back through the listener interface. The entry
 * whose title equals the title given at construction gets a checkmark. The holder's click lookup
 * reads the same list field that the adapter counts and binds from.
 */
package com.selmetec.positionsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.controller.GameHelper;
import com.selmetec.chess.R;
import com.selmetec.views.SelmeTecBoardView;

import java.util.List;

public class ChoosePositionAdapter extends RecyclerView.Adapter<ChoosePositionAdapter.ChoosePositionHolder> {
    private static final String TAG = ChoosePositionAdapter.class.getSimpleName();
    Context context;
    LayoutInflater layoutInflater;
    public IPositionSelected listener;
    private List<ChoosePosObject> choosePosObject;
    private final PositionUtil.POS_TITLE postype;
    /**
     * Title of the entry to mark as chosen; null marks nothing.
     */
    private String lastSel;

    public ChoosePositionAdapter(Context context, List<ChoosePosObject> choosePosObjects, String title, final PositionUtil.POS_TITLE postype, IPositionSelected listener) {
        this.context = context;
        this.choosePosObject = choosePosObjects;
        this.listener = listener;
        this.lastSel = title;
        this.postype = postype;
    }

    @Override
    public int getItemCount() {
        return choosePosObject.size();
    }

    @Override
    public void onBindViewHolder(ChoosePositionHolder holder, int position) {
        ChoosePosObject chope = choosePosObject.get(position);
        // The FEN is converted to the board byte form the board view draws; each bind redoes this
        // because holders are reused for other rows.
        byte[] chps = GameHelper.fenToBoardBytes(chope.getFen());
        holder.boardView.setPieceData(chps);
        holder.title.setText(chope.getTitle());
        holder.subtitle.setText(chope.getSubtitle());
        // Cleared on every bind so a recycled holder never keeps text from an earlier row.
        holder.code.setText("");

        // Both branches are needed because a recycled holder may still show the checkmark of its
        // previous row. Matching is by title text, so two entries with the same title would both
        // be marked.
        if (lastSel != null && lastSel.equals(chope.getTitle())) {
            holder.checkmarkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public ChoosePositionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.position_list_adapter, null);
        ChoosePositionHolder cels = new ChoosePositionHolder(v);
        return cels;
    }


    class ChoosePositionHolder extends RecyclerView.ViewHolder {
        SelmeTecBoardView boardView;
        TextView code;
        TextView title;
        TextView subtitle;
        ImageView checkmarkIcon;

        public ChoosePositionHolder(View itemView) {
            super(itemView);
            boardView = itemView.findViewById(R.id.boardView);
            code = itemView.findViewById(R.id.code);
            title = itemView.findViewById(R.id.name);
            subtitle = itemView.findViewById(R.id.subtitle);
            checkmarkIcon = itemView.findViewById(R.id.checkmarkicon);
            // Only taps on the board view select. getLayoutPosition is read at click time, so the
            // entry matches the row's current place and not the place it was bound at.
            boardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositionSelected(choosePosObject.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface IPositionSelected {
        void onPositionSelected(ChoosePosObject chope);
    }
}
