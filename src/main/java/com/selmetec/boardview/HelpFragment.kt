/*
 * Shows a fixed list of five board troubleshooting questions in a RecyclerView and opens a
 * solution screen when the adapter reports back. The fragment passes itself to BoardHelpAdapter as
 * the WifiCredentialsListener, so the adapter's onCredentialsEntered call is what triggers
 * navigation, and its arguments are ignored.
 */
package com.selmetec.boardview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener

class HelpFragment : Fragment(),WifiCredentialsListener {
    /**
     * Replaces content_main with TroubleshootSolutionFragment and adds the change to the back
     * stack, so Back returns to this list.
     */
    override fun onCredentialsEntered(ssid: String?, password: String?, security: Int) {

        val frag = TroubleshootSolutionFragment()
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_main, frag)
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root= inflater.inflate(R.layout.layout_board_help, container, false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerview)
        // The back icon behaves like the system Back.
        root.findViewById<ImageView>(R.id.back).setOnClickListener { requireActivity().onBackPressed() }
        recyclerView.layoutManager=LinearLayoutManager(context)
        recyclerView.adapter=BoardHelpAdapter(getHelpItems(),this)

        return root
    }

    /**
     * The explicit indices 0 to 4 fix the order in which the adapter shows the questions.
     */
    fun getHelpItems():java.util.ArrayList<String>{
        val list=java.util.ArrayList<String>()
        list.add(0,"I am getting blinking lights when I start the game")
        list.add(1,"I’ve kept all the pieces and the app still is checking the board setup")
        list.add(2,"There are no blinking lights on the board but app still prompts to keep the piece properly")
        list.add(3,"Some piece is not being detected")
        list.add(4,"A particular square is not being detected")
        return list
    }

}
