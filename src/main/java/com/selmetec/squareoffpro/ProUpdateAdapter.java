/*
 * Binds a list of ProUpdate2 items to RecyclerView rows, one row per item. Each row's look is
 * chosen by comparing the item's getFileSize() value against the ordinals of
 * FirmwareUpdater.StageStatus. Success and failed rows get a status icon, ongoing rows get a dark
 * background, and yettodone rows are dimmed to half opacity. The row image comes from productId,
 * and the two texts come from getVersion() and getType().
 */
package com.selmetec.squareoffpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;

import java.util.List;

public class ProUpdateAdapter extends RecyclerView.Adapter<ProUpdateAdapter.ProUpdateViewHolder> {
    /**
     * Held by reference, so later changes to the list appear only after the adapter is notified.
     */
    private final List<ProUpdate2> items;
    private final Context context;


    public ProUpdateAdapter(List<ProUpdate2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProUpdateViewHolder holder, int position) {
        ProUpdate2 item = items.get(position);
        // Every branch sets its own background, colours and icon because rows are recycled, and
        // every branch except yettodone sets full opacity. A value that matches no ordinal keeps
        // whatever the previous binding set.
        if(item.getFileSize() == FirmwareUpdater.StageStatus.success.ordinal()){
            holder.stageBackground.setAlpha(1.0f);
            // Resource 0 removes any background left over from an ongoing or pending binding.
            holder.stageBackground.setBackgroundResource(0);
            holder.subStatusText.setTextColor(context.getResources().getColor(R.color.black_tint));
            holder.stageText.setTextColor(context.getResources().getColor(R.color.black_tint));
            holder.statusImage.setImageResource(R.drawable.dfusuccess);
        }else if(item.getFileSize() == FirmwareUpdater.StageStatus.failed.ordinal()){
            holder.stageBackground.setAlpha(1.0f);
            holder.stageBackground.setBackgroundResource(0);
            holder.subStatusText.setTextColor(context.getResources().getColor(R.color.black_tint));
            holder.stageText.setTextColor(context.getResources().getColor(R.color.black_tint));
            holder.statusImage.setImageResource(R.drawable.ic_reject_btn);
        }else if(item.getFileSize() == FirmwareUpdater.StageStatus.ongoing.ordinal()){
            holder.stageBackground.setAlpha(1.0f);
            holder.stageBackground.setBackgroundResource(R.drawable.dark_lst_back);
            holder.subStatusText.setTextColor(context.getResources().getColor(R.color.black));
            holder.stageText.setTextColor(context.getResources().getColor(R.color.black));
            // Resource 0 clears the status icon while the stage is still running.
            holder.statusImage.setImageResource(0);
        }else if(item.getFileSize() == FirmwareUpdater.StageStatus.yettodone.ordinal()){
            holder.stageBackground.setBackgroundResource(R.drawable.light_lst_back);
            holder.subStatusText.setTextColor(context.getResources().getColor(R.color.black_tint));
            holder.stageText.setTextColor(context.getResources().getColor(R.color.black_tint));
            // Only pending stages are dimmed; the other branches restore full opacity.
            holder.stageBackground.setAlpha(0.5f);
            holder.statusImage.setImageResource(0);
        }

        // productId is used directly as a drawable resource id.
        holder.stageImage.setImageResource(item.productId);

        holder.subStatusText.setText(item.getVersion());
        holder.stageText.setText(item.getType());



    }

    @Override
    public ProUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.pro_update_row, parent, false);

        return new ProUpdateViewHolder(itemView);
    }

    /**
     * Looks up the five views once for each row view so onBindViewHolder can reuse them.
     */
    public class ProUpdateViewHolder extends RecyclerView.ViewHolder {
        ImageView stageImage;
        ImageView statusImage;
        TextView stageText;
        TextView subStatusText;
        RelativeLayout stageBackground;


        public ProUpdateViewHolder(View itemView) {
            super(itemView);
            stageImage = itemView.findViewById(R.id.stageimage);
            statusImage= itemView.findViewById(R.id.statusimage);
            stageText =  itemView.findViewById(R.id.stagetext);
            subStatusText=itemView.findViewById(R.id.substatustext);
            stageBackground=itemView.findViewById(R.id.stagebackground);


        }
    }


}
