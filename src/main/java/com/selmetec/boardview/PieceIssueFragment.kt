/*
 * Shows twelve chess pieces, six white and six black, in a three-column grid where each cell can
 * be marked as selected. A tap flips the GridItem's selected flag and reports the index and piece
 * name to the fragment through IndexedMessageListener. The fragment answers by redrawing the whole
 * grid, and each cell's background then reflects its flag. Selection lives only in the GridItem
 * objects, and onCreateView builds a new list each time, so marks are lost whenever the view is
 * recreated.
 */
package com.selmetec.boardview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.util.IndexedMessageListener
import com.selmetec.chess.R

class PieceIssueFragment : Fragment(), IndexedMessageListener {
    /**
     * Assigned in onCreateView; onIndexedMessage reads it, which only happens after a grid tap, so
     * by then it is set.
     */
    private lateinit var gridAdapter: PieceGridAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_report_piece_issue, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        // Three columns with twelve items gives four rows of three.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val pieceItems = createPieceItems()
        gridAdapter = PieceGridAdapter(pieceItems, this)
        recyclerView.adapter = gridAdapter
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            goBack(it)
        }
        return view
    }

    private fun goBack(view: View) {
        // Uses the activity's back handling, which pops this fragment when it was added with
        // addToBackStack.
        requireActivity().onBackPressed()
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * The list order fixes each piece's grid position, which is the index reported on a tap; for
     * example, "Black Pawn" is at index 6.
     */
    private fun createPieceItems(): List<GridItem> = listOf(
        GridItem(R.drawable.white_pawn, "White Pawn", false),
        GridItem(R.drawable.white_king, "White King", false),
        GridItem(R.drawable.white_queen, "White Queen", false),
        GridItem(R.drawable.white_rook, "White Rook", false),
        GridItem(R.drawable.white_bishop, "White Bishop", false),
        GridItem(R.drawable.white_knight, "White Knight", false),
        GridItem(R.drawable.black_pawn, "Black Pawn", false),
        GridItem(R.drawable.black_king, "Black King", false),
        GridItem(R.drawable.black_queen, "Black Queen", false),
        GridItem(R.drawable.black_rook, "Black Rook", false),
        GridItem(R.drawable.black_bishop, "Black Bishop", false),
        GridItem(R.drawable.black_knight, "Black Knight", false)
    )


    class PieceGridAdapter(private var items: List<GridItem>,private val listener: IndexedMessageListener) :
        RecyclerView.Adapter<PieceGridAdapter.PieceViewHolder>() {
        override fun onBindViewHolder(holder: PieceViewHolder, position: Int) {
            val item = items[position]
            holder.imageView.setImageResource(item.imageid)
            holder.nameText.text = item.imageName
            // The background is chosen again on every bind because views are recycled, and a
            // reused cell would otherwise keep the previous item's color.
            if (item.issselcted){
                holder.itemView.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
            }else{
                holder.itemView.setBackgroundResource(R.drawable.rounded_rectangle_20)
            }
            // A new click listener is set on each bind, capturing the item and position being
            // bound at that moment.
            holder.itemView.setOnClickListener{
                toggleItem(item,position,it)
            }
        }

        // Only the flag is changed here; the cell is not redrawn until the listener calls
        // notifyDataSetChanged.
        private fun toggleItem(item: GridItem, position: Int,view: View) {
            if (item.issselcted){
                item.issselcted = false
            }else{
                item.issselcted = true
            }
            listener.onIndexedMessage(position,item.imageName)
        }

        override fun getItemCount(): Int = items.size
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PieceViewHolder {
           val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.piece_issue_grid_layout, parent, false)
            return PieceViewHolder(view)
        }
         class PieceViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById<View>(R.id.image) as ImageView
            val nameText: TextView = itemView.findViewById<View>(R.id.imagename) as TextView
        }
    }
    /**
     * The selected flag is a var in the primary constructor, so toggling it also changes the
     * item's equals and hashCode result.
     */
    data class GridItem(
        val imageid: Int,
        val imageName: String,
        var issselcted: Boolean
    ){
        override fun toString(): String {
            return "GridItem(imageid=$imageid, imageName=$imageName, issselcted=$issselcted)"
        }
    }

    companion object {

    }

    /**
     * Redraws every cell rather than only the tapped one; the index and message are not read.
     */
    override fun onIndexedMessage(index: Int, message: String?) {
        gridAdapter.notifyDataSetChanged()
    }
}
