/*
 * Shows numbered troubleshooting tips in a vertical list, above a button for reporting an issue.
 * The fragment is itself the adapter's IndexedMessageListener. Tapping any tip opens
 * PieceIssueFragment, and the report button opens ReportIssueFragment. Both screens replace the
 * content_main container and are added to the back stack, so pressing back returns here. Its
 * WifiCredentialsListener callback does nothing.
 */
package com.selmetec.boardview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.util.IndexedMessageListener
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener

class TroubleshootSolutionFragment : Fragment(), WifiCredentialsListener,IndexedMessageListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_board_solution, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val items = createSolutionItems()
        // Passing this fragment as listener routes every tip tap to onIndexedMessage.
        recyclerView.adapter = SolutionAdapter(items,this)
        val reportIssueBtn = view.findViewById<Button>(R.id.reportissue)
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            goBack(it)
        }
        reportIssueBtn.setOnClickListener {
        openReportIssue(it)
        }
        return view
    }

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * The order of the tips sets the numbers shown: the first tip is labeled 1 and the second 2.
     */
    private fun createSolutionItems(): List<String> = listOf(
        "Please try keeping the piece on the center of the square where the light is blinking.",
        "If it’s still blinking, please try keeping any other piece on the same square."
    )

    private fun openReportIssue(view: View) {
        val boardfragment = ReportIssueFragment()
        val activity = requireActivity()
        // addToBackStack(null) lets the back arrow on the opened screen, which calls
        // onBackPressed, pop back to this list.
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.content_main,
                boardfragment
            )
            .addToBackStack(null)
            .commit()
    }

    override fun onCredentialsEntered(ssid: String?, password: String?, position: Int) {

    }

    class SolutionAdapter(private val items: List<String>, private val listener: IndexedMessageListener) :
        RecyclerView.Adapter<SolutionAdapter.SolutionViewHolder>() {
        override fun onBindViewHolder(holder: SolutionViewHolder, position: Int) {
            val item = items[position]
            holder.descriptionText.text = item
            // Positions start at zero, so one is added to give numbers that start at 1.
            holder.positionText.text = (position + 1).toString()
            // The listener is reset on each bind, so a recycled row reports the position it was
            // most recently bound to.
            holder.itemView.setOnClickListener{
                onSolutionClicked(position,it)
            }
        }

        private fun onSolutionClicked(position: Int, view: View) {
            // No message is sent; the receiver ignores both arguments.
            listener.onIndexedMessage(position,null)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SolutionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.troubleshoot_solution_grid_layout, parent, false)
            return SolutionViewHolder(view)
        }

        class SolutionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val positionText: TextView = itemView.findViewById<View>(R.id.positiontext) as TextView
            val descriptionText: TextView = itemView.findViewById<View>(R.id.description) as TextView
        }
    }


    companion object {

    }

    /**
     * Every tip opens the same screen, and each tap creates a new PieceIssueFragment with a fresh,
     * unselected grid.
     */
    override fun onIndexedMessage(index: Int, message: String?) {
        val boardfragment = PieceIssueFragment()
        val activity = requireActivity()
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.content_main,
                boardfragment
            )
            .addToBackStack(null)
            .commit()
    }
}
