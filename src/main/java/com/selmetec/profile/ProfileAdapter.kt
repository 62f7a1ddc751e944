/*
 * Shows ProfileItem rows in a RecyclerView and turns taps into ProfileActionListener calls.
 * onCreateViewHolder inflates the single row layout and gives each holder the same item list and
 * listener. onBindViewHolder fills the image, title and subtitle from the item at that position.
 * The holder's click handler looks up the tapped row's type string to choose the listener method.
 * Binding and clicks both read the shared list by index, so they see any change made to it.
 */
package com.selmetec.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selmetec.chess.R

class ProfileAdapter(
    private val data: ArrayList<ProfileItem>,
    private val listener: ProfileActionListener
) : RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    class ProfileViewHolder(
        view: View,
        private val data: ArrayList<ProfileItem>,
        private val listener: ProfileActionListener
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Each lookup is nullable, so a row layout without one of these ids just skips that part
         * when binding.
         */
        private val itemimage: ImageView? = view.findViewById(R.id.itemimg)
        private val title: TextView? = view.findViewById(R.id.itemtitle)
        private val subtitle: TextView? = view.findViewById(R.id.itemsubtitle)
        private val icon: ImageView? = view.findViewById(R.id.texticon)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition maps the tapped view back to its list index; a type string not
            // matched below does nothing on tap.
            when (data[adapterPosition].type) {
                "leaderboard" -> listener.onLeaderboard()
                "shop" -> listener.onShop()
                "boardcenter" -> listener.onBoardCenter()
                "ichess" -> listener.onIchess()
                "gamehistory" -> listener.onGameHistory()
                "support" -> listener.onSupport()
                "setting" -> listener.onSetting()
                "termsandcondition" -> listener.onTermsAndCondition()
                "privacy" -> listener.onPrivacy()
                "appguide" -> listener.onAppGuide()
                "plus" -> listener.onPlus()
            }
        }

        fun getIcon(): ImageView? {
            return icon
        }

        fun getSubtitle(): TextView? {
            return subtitle
        }


        fun getItemimage(): ImageView? {
            return itemimage
        }


        fun getTitle(): TextView? {
            return title
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.profile_action_itemrow, viewGroup, false)
        return ProfileViewHolder(view, data, listener)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val item = data[position]

        holder.getItemimage()?.setImageResource(item.imageid)
        holder.getTitle()?.text = item.title
        holder.getSubtitle()?.text = item.subtitle

        // Only the support row shows the extra icon
        if (item.type == "support") {
            holder.getIcon()?.visibility = View.VISIBLE
        } else {
            // GONE must be set explicitly, because a recycled holder may still show the icon from
            // an earlier support row.
            holder.getIcon()?.visibility = View.GONE
        }
    }
}
