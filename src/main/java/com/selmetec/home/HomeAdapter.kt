/*
 * Feeds a RecyclerView with one of four row kinds (puzzle cards, bots, custom board positions,
 * event cards), picked once by the constructor's viewType rather than per item. onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder casts the item at each position to the
 * type that row kind expects and fills the holder's views. Each holder keeps a reference to the
 * shared listener, and all but the position holder also keep the shared item list, so taps can be
 * reported back with the item found at the holder's current adapter position.
 */
package com.selmetec.home

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.common.controller.GameHelper
import com.selmetec.chess.R
import com.selmetec.lichess.lichessui.BotAdapter
import com.selmetec.lichess.lichessui.BotItem
import com.selmetec.positionsetup.ChoosePosObject
import com.selmetec.views.SelmeTecBoardView

/**
 * Every element of items must match the class expected for viewType: HomeItem for 1 and 4, BotItem
 * for 2, ChoosePosObject for 3. Otherwise the casts in onBindViewHolder and in the click handlers
 * throw.
 */
class HomeAdapter(private val items: List<Any>, private val context: Context, private val listener: ItemClickListener, private val viewType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val TAG = HomeAdapter::class.java.simpleName
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the same number for every position, so RecyclerView creates and recycles a single
     * holder kind. That value comes back as the viewType parameter of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var homeItem : HomeItem
        if(viewType == 1) {
            homeItem = items.get(position) as HomeItem
            val puzzleViewHolder = (holder as PuzzleViewHolder)
            puzzleViewHolder.titleView?.text = homeItem.title
            puzzleViewHolder.icon?.setImageResource(homeItem.icon)
            puzzleViewHolder.cardView?.setBackgroundResource(homeItem.cardcolor)

            // Starts as the item's own subtitle and is replaced by the subscription-required text
            // when the item is locked.
            var subTitle = homeItem.subtitle
            if (homeItem.islocked) {
                puzzleViewHolder.lockIcon?.visibility = View.VISIBLE
                // The tint is only set on API levels above Lollipop. On Lollipop and below the
                // lock icon keeps whatever background the layout gives it.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    puzzleViewHolder.lockIcon?.backgroundTintList = ContextCompat.getColorStateList(context, homeItem.highlighttextcolor)
                }
                subTitle = context.getString(R.string.required_subscription)
            } else {
                puzzleViewHolder.lockIcon?.visibility = View.GONE
            }
            // The test uses the original subtitle, not subTitle. A locked item whose subtitle is
            // null hides the subtitle line entirely, so the subscription text never shows. A
            // locked item with a subtitle shows the subscription text in its place.
            if(homeItem.subtitle != null) {
                puzzleViewHolder.subtitleView?.visibility = View.VISIBLE
                puzzleViewHolder.subtitleView?.text = subTitle
                puzzleViewHolder.subtitleView?.setTextColor(context.resources.getColor(homeItem.highlighttextcolor))
            } else {
                puzzleViewHolder.subtitleView?.visibility = View.GONE
            }
        } else if(viewType == 2) {
            val botViewHolder = (holder as BotViewHolder)
            val botItem : BotItem = items.get(position) as BotItem
            botViewHolder.botNameView?.text = botItem.botname
            // The avatar follows the row position, not the bot. Position 0 always gets the same
            // image, whichever bot sits there.
            botViewHolder.icon?.setImageResource(BotAdapter.getAvatarImage(position))

            // An elo of 0 counts as "no rating" and hides the label. An elo of 1500 shows "ELO :
            // 1500".
            if(botItem.elo != 0) {
                val elo = String.format("ELO : %s",botItem.elo)
                botViewHolder.botEloView?.visibility = View.VISIBLE
                botViewHolder.botEloView?.text = elo
            } else {
                botViewHolder.botEloView?.visibility = View.GONE
            }
        } else if(viewType == 3) {
            val posViewHolder = (holder as PosViewHolder)
            val posObject: ChoosePosObject = items.get(position) as ChoosePosObject
            // The FEN string is converted to the byte layout that SelmeTecBoardView draws.
            val pieceData = GameHelper.fenToBoardBytes(posObject.getFen())
            posViewHolder.boardView?.setPieceData(pieceData)
            posViewHolder.titleView?.text = posObject.getTitle()
            posViewHolder.subtitleView?.text = posObject.getSubtitle()
        } else if(viewType == 4) {
            val eventHolder = holder as EventsViewHolder
            homeItem = items.get(position) as HomeItem
            eventHolder.titleView?.text = homeItem.title
            eventHolder.iconView?.setImageResource(homeItem.icon)
            eventHolder.cardView?.setBackgroundResource(homeItem.cardcolor)
            eventHolder.goIcon?.visibility = View.VISIBLE
            eventHolder.goIcon?.setColorFilter(ContextCompat.getColor(context, homeItem.highlighttextcolor))
        }
    }

    /**
     * Types 1 to 4 get their own layout. Any other number falls back to the custom position row,
     * but onBindViewHolder has no branch for such a number, so that row stays unfilled.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         if(viewType == 1) {
             val view = LayoutInflater.from(parent.context).inflate(R.layout.puzzle_row,parent,false)
            // Puzzle, bot and event holders receive the item list so a click can look up its item
            // by adapterPosition.
            return PuzzleViewHolder(view,items,context,listener)
        } else if(viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bot_home_row,parent,false)
             return BotViewHolder(view,items,context,listener)
        } else if(viewType == 3) {
             val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_pos_home_row,parent,false)
             // The position holder gets no item list, so its clicks report only the index.
             return PosViewHolder(view,context,listener)
         } else if(viewType == 4) {
         val view = LayoutInflater.from(parent.context).inflate(R.layout.home_events_row, parent, false)
         return EventsViewHolder(view, items, context, listener)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_pos_home_row,parent,false)
        return PosViewHolder(view,context,listener)
    }

    /**
     * The whole row is clickable. The tapped item is cast to BotItem and passed along with its
     * position.
     */
    class BotViewHolder(itemView: View, private val items: List<Any>, private val context: Context?, private val listener: ItemClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var icon: ImageView? = null
        var botNameView: TextView? = null
        var botEloView: TextView? = null
        init {
            botNameView = itemView.findViewById(R.id.botname)
            botEloView = itemView.findViewById(R.id.botelo)
            icon = itemView.findViewById(R.id.icon)
            itemView.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // adapterPosition is read at tap time, so it reflects where this holder currently sits
            // in the adapter, not where it was first bound.
            listener.onBotClicked(items[adapterPosition] as BotItem,adapterPosition)
        }
    }

    class PosViewHolder(itemView: View, private val context: Context?, private val listener: ItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var boardView: SelmeTecBoardView? = null

        init {
            titleView = itemView.findViewById(R.id.title)
            subtitleView = itemView.findViewById(R.id.subtitle)
            boardView = itemView.findViewById(R.id.boardView)
            itemView.setOnClickListener(this)
        }

        /**
         * With a null listener the tap is ignored.
         */
        override fun onClick(p0: View?) {
            if(listener != null)
            listener.onPositionClicked(adapterPosition)
        }
    }

    /**
     * Only the card layout takes clicks, not the entire row view. If the layout has no view with
     * the card id, the row gets no click handler at all.
     */
    class PuzzleViewHolder(itemView: View, private val items: List<Any>,private val context: Context?, private val listener: ItemClickListener?) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var cardView: LinearLayout? = null
        var icon: ImageView? = null
        var lockIcon: ImageView? = null
        init {
            titleView = itemView.findViewById(R.id.title)
            subtitleView = itemView.findViewById(R.id.subtitle)
            cardView = itemView.findViewById(R.id.card)
            icon = itemView.findViewById(R.id.icon)
            lockIcon = itemView.findViewById(R.id.lockicon)
            cardView?.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            listener?.onPuzzleClicked(adapterPosition, items[adapterPosition] as HomeItem)
        }
    }

    /**
     * Like the puzzle holder, clicks come from the card only and report the HomeItem at the
     * current position.
     */
    class EventsViewHolder(itemView: View, private val items: List<Any>,private val context: Context?, private val listener: ItemClickListener?) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        var titleView: TextView? = null
        var cardView: LinearLayout? = null
        var iconView: ImageView? = null
        var goIcon: ImageView? = null
        init {
            titleView = itemView.findViewById(R.id.title)
            cardView = itemView.findViewById(R.id.card)
            iconView = itemView.findViewById(R.id.icon)
            goIcon = itemView.findViewById(R.id.goicon)
            cardView?.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            listener?.onEventClicked(adapterPosition, items[adapterPosition] as HomeItem)
        }
    }

    /**
     * Has one callback per row kind. A given adapter only ever calls the one that matches its
     * viewType.
     */
    interface ItemClickListener {
        fun onBotClicked(botItem: BotItem, position: Int)
        fun onPuzzleClicked(position: Int, item: HomeItem)
        fun onEventClicked(position: Int, item: HomeItem)
        fun onPositionClicked(position: Int)
    }
}
