/*
 * Lists BotItem rows with a name, an expandable description and an avatar. While mPaid is false,
 * every row past the fifth gets a lock icon and is dimmed. Each ViewHolder keeps the list and the
 * listener, and a tap on its item layout reports that row's id, name, description and position to
 * IBotSelected. Locked rows still forward taps, so the listener decides what a locked choice does.
 */
package com.selmetec.lichess.lichessui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selmetec.chess.R

import kr.co.prnd.readmore.ReadMoreTextView

class BotAdapter(val data: List<BotItem>, val listener: IBotSelected, val mPaid: Boolean?) : RecyclerView.Adapter<BotAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.bot_item_row, parent, false)
        return ViewHolder(view, data, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Destructuring follows BotItem's property order; botid and elo are skipped here.
        val (_, botname, botdescription, _) = data[position]
        holder.title?.setText(botname)
        holder.subtitle?.setText(botdescription)
        holder.itemimage?.setImageResource(getAvatarImage(position))

        // Positions 0 to 4 are never locked. A null mPaid is treated as unlocked, because only
        // false satisfies the check. Both branches set the icon and alpha because holders are
        // recycled and would otherwise keep an earlier row's look.
        if(mPaid == false && position > 4) {
            holder.goIcon?.setImageResource(R.drawable.ic_lock_icon)
            holder.item?.alpha = 0.5f

        }else{
            holder.goIcon?.setImageResource(R.drawable.ic_go_indicator)
            holder.item?.alpha = 1.0f
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder internal constructor(itemView: View,
                                          val data: List<BotItem>,
                                          val listener: IBotSelected) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView?
        var itemimage: ImageView?
        var subtitle: ReadMoreTextView?
        var item: RelativeLayout?
        var goIcon: ImageView?
        override fun onClick(v: View?) {
            // adapterPosition is read when the click happens, so a recycled holder reports the row
            // it currently shows.
            listener.onBotSelected(data[adapterPosition].botid,
                    data[adapterPosition].botname,
                    data[adapterPosition].botdescription,
                    adapterPosition
            )
        }

        /**
         * The views are looked up once per holder, and only the item layout takes clicks.
         */
        init {
            title = itemView.findViewById(R.id.botname)
            subtitle = itemView.findViewById(R.id.botdescription)
            itemimage = itemView.findViewById(R.id.boticon)
            goIcon = itemView.findViewById(R.id.goicon)
            item = itemView.findViewById(R.id.item)
            item?.setOnClickListener(this)
        }
    }

    companion object {
        const val TAG = "BotAdapter"
        fun getAvatarImage(position: Int): Int {
            // The avatar repeats every 11 rows: position 0 gives 1 and avtar_1, position 9 gives
            // 10 and avtar_10, and position 10 gives 0, which matches no case and keeps the
            // default avtar_1.
            val pos = (position + 1) % 11
            var resourceImage = R.drawable.avtar_1
            when (pos) {
                1 -> resourceImage = R.drawable.avtar_1
                2 -> resourceImage = R.drawable.avtar_2
                3 -> resourceImage = R.drawable.avtar_3
                4 -> resourceImage = R.drawable.avtar_4
                5 -> resourceImage = R.drawable.avtar_5
                6 -> resourceImage = R.drawable.avtar_6
                7 -> resourceImage = R.drawable.avtar_7
                8 -> resourceImage = R.drawable.avtar_8
                9 -> resourceImage = R.drawable.avtar_9
                10 -> resourceImage = R.drawable.avtar_10
                11 -> resourceImage = R.drawable.avtar_11
            }
            return resourceImage
        }
    }
}
