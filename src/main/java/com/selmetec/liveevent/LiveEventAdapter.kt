/*
 * Binds a list of live game items into rows showing player names, ratings, per-side scores, a
 * result text and a date. A row tap reports the tapped item's fcGameId and position through the
 * listener's onCredentialsEntered, with null as the middle argument. Each holder keeps the
 * adapter's own list reference, so taps read the same list that is bound.
 */
package com.selmetec.liveevent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvinex.chessapp.pojo.live.Item
import com.dorvinex.chessapp.ui.HistoryAdapter
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener

class LiveEventAdapter(
    private val items: ArrayList<Item>,
    private val listener: WifiCredentialsListener
) : RecyclerView.Adapter<LiveEventAdapter.GameRowHolder>() {

    /**
     * Keeps a reference to the adapter's list and listener so a click can look up the item by its
     * current adapter position.
     */
    class GameRowHolder(
        itemView: View,
        private val items: ArrayList<Item>,
        private val listener: WifiCredentialsListener
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Every view is nullable, so binding skips any id that the row layout does not contain.
         */
        val whiteName: TextView? = itemView.findViewById(R.id.whitename)
        val blackName: TextView? = itemView.findViewById(R.id.blackname)
        val whiteElo: TextView? = itemView.findViewById(R.id.whiteelo)
        val blackElo: TextView? = itemView.findViewById(R.id.blackelo)
        val whiteResult: TextView? = itemView.findViewById(R.id.whiteresult)
        val blackResult: TextView? = itemView.findViewById(R.id.blackresult)
        val resultText: TextView? = itemView.findViewById(R.id.resulttext)
        val resultView: RelativeLayout? = itemView.findViewById(R.id.resultview)
        val dateText: TextView? = itemView.findViewById(R.id.date)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // NO_POSITION occurs while a row is being removed or laid out again; indexing the list
            // with it would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return
            val item: Item = items.get(getAdapterPosition())
            listener.onCredentialsEntered(item.fcGameId, null, getAdapterPosition())
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveEventAdapter.GameRowHolder {
        val view: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.live_event_row, parent, false)
        return GameRowHolder(view, this.items, listener)
    }

    override fun onBindViewHolder(holder: LiveEventAdapter.GameRowHolder, position: Int) {
        val item: Item = items.get(position)
        if (holder.whiteName != null) {
            holder.whiteName.setText(ChessAppUtils.formatName(item.getWhite(), true))
        }
        if (holder.blackName != null) {
            holder.blackName.setText(ChessAppUtils.formatName(item.getBlack(), true))
        }
        if (holder.whiteElo != null) {
            holder.whiteElo.setText(item.getWhiteelo()?.toString() ?: "")
        }
        if (holder.blackElo != null) {
            holder.blackElo.setText(item.getBlackelo()?.toString() ?: "")
        }
        if (holder.whiteResult != null) {
            holder.whiteResult.setText(
                getWhiteScore(
                    item.getResult()
                )
            )
        }
        if (holder.blackResult != null) {
            holder.blackResult.setText(
                getBlackScore(
                    item.getResult()
                )
            )
        }
        if (holder.resultView != null) {
            holder.resultView.setVisibility(View.VISIBLE)
        }
        if (holder.resultText != null) {
            holder.resultText.setText(item.getUserresult() ?: "")
        }
        // If getLastModified is not numeric or formatting throws, the date view is hidden.
        // Visibility is set on both paths because a recycled row may carry the previous row's
        // state.
        try {
            val date: String =
                HistoryAdapter.formatDate(item.getLastModified().toLong())
            if (holder.dateText != null) {
                holder.dateText.setVisibility(View.VISIBLE)
                holder.dateText.setText(date)
            }
        } catch (E: Exception) {
            if (holder.dateText != null) {
                holder.dateText.setVisibility(View.GONE)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Results longer than two characters are split on "-": "1-0" gives "1" and "1/2-1/2" gives
     * "1/2". Shorter results such as "*" give "*".
     */
    private fun getWhiteScore(result: String): String {
        return if (result.length > 2) {
            result.split("-").toTypedArray()[0]
        } else {
            "*"
        }
    }

    /**
     * Takes the part after the first "-": "1-0" gives "0" and "1/2-1/2" gives "1/2". Results of
     * two characters or fewer give "*".
     */
    private fun getBlackScore(result: String): String {
        return if (result.length > 2) {
            result.split("-").toTypedArray()[1]
        } else {
            "*"
        }
    }
}
