/*
 * Shows a list of strings as tappable rows, one row per entry, with each row's title set to its
 * string. The adapter inflates a board_help_row layout for each holder and gives every holder the
 * same data list and WifiCredentialsListener. A tap on any row is forwarded to that listener's
 * onCredentialsEntered with null ssid and password and the row's adapter position, so the listener
 * tells rows apart only by index.
 */
package com.selmetec.boardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener

class BoardHelpAdapter(private val data: ArrayList<String>,private val listener: WifiCredentialsListener) :
    RecyclerView.Adapter<BoardHelpAdapter.BoardHelpViewHolder>(){

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BoardHelpViewHolder, position: Int) {
        val item: String = data[position]
        // The title view is nullable because findViewById finds nothing if the row layout has no
        // title id; the safe call then skips the text.
        holder.title?.text = item
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BoardHelpViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.board_help_row, viewGroup, false)
        return BoardHelpViewHolder(view,data,listener)
    }


    class BoardHelpViewHolder(view: View,
                              private val data: ArrayList<String>,
                              private val listener: WifiCredentialsListener
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private var itemImage: ImageView? = view.findViewById(R.id.itemimg)
        var title: TextView? = view.findViewById(R.id.title)
            private set
        private var subtitleView: TextView? = view.findViewById(R.id.itemsubtitle)
        private var iconImage: ImageView? = view.findViewById(R.id.texticon)

        init {
            // The holder registers itself once, when it is created, so rebinding the holder to
            // another position adds no further listeners.
            view.setOnClickListener(this)
        }
        override fun onClick(view: View?) {
            // adapterPosition is read at tap time, so it reflects the row's current place;
            // RecyclerView gives -1 if the holder is no longer bound.
            listener.onCredentialsEntered(null,null,adapterPosition)
        }
    }
}
