/*
 * Shows a list of text labels as a grid in a RecyclerView, drawing the item at selectedPosition
 * with the red rounded background and all others with the plain rounded one. A tap stores the
 * row's adapter position as the selection and reports the tapped index to the
 * IndexedMessageListener with a null payload.
 */
package com.selmetec.gamesetting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.util.IndexedMessageListener
import com.selmetec.chess.R

class TimeControlGridAdapter(
    private var gridItems: List<String>,
    private val listener: IndexedMessageListener
) : RecyclerView.Adapter<TimeControlGridAdapter.GridViewHolder>() {

    /**
     * Starts at 0, so the first label is drawn as selected before any tap.
     */
    private var selectedPosition: Int = 0 // Track selected item

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.box)
    }


    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val label = gridItems[position]
        holder.label.text = label

        // Set background based on selection
        if (selectedPosition == position) {
            // Backgrounds are set in both branches because recycled views keep whatever background
            // they were last given.
            holder.itemView.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.rounded_rectangle_20)
        }

        holder.itemView.setOnClickListener {
            selectedPosition = holder.adapterPosition
            // Reports the position captured when this row was bound, not the adapterPosition value
            // read on the line above.
            listener.onIndexedMessage(position, null)
        }
    }

    override fun getItemCount(): Int = gridItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.timecontrol_grid_layout, parent, false)
        return GridViewHolder(view)
    }

}
