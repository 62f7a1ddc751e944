/*
 * Binds a list of RevisedNotificationOrAd items to notification_row views in a RecyclerView and
 * sends row taps to a WifiCredentialsListener. onCreateViewHolder inflates a row and passes the
 * holder the same list and listener the adapter holds, so the holder can find its own item when
 * tapped. onBindViewHolder fills the row's image, icon, date, title and description from the item
 * at that position. The item count and every lookup read this one list, so the positions the
 * holder sees match the positions the adapter binds.
 */
package com.selmetec.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener
import com.quatelio.selmetec.model.RevisedNotificationOrAd

class NotificationAdapter(
    private val data: List<RevisedNotificationOrAd>,
    private val listener: WifiCredentialsListener,
    private val context: Context
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * The view references are nullable because findViewById returns null when the layout lacks an
     * id, so every access below uses a safe call.
     */
    class NotificationViewHolder(
        view: View,
        private val data: List<RevisedNotificationOrAd>,
        private val listener: WifiCredentialsListener
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val thumbnailView: ImageView?
        private val titleView: TextView?
        private val notifIconView: ImageView?
        private val dateView: TextView?
        private val descriptionView: TextView?

        init {
            thumbnailView = view.findViewById(R.id.itemimg)
            titleView = view.findViewById(R.id.itemtitle)
            dateView = view.findViewById(R.id.itemdate)
            notifIconView = view.findViewById(R.id.notifimage)
            descriptionView = view.findViewById(R.id.description)
            // The holder itself listens for clicks on the whole row, so a tap anywhere on the row
            // reaches onClick.
            view.setOnClickListener(this)
        }

        fun getThumbnailView(): ImageView? {
            return thumbnailView
        }

        fun getTitle(): TextView? {
            return titleView
        }

        fun getDescriptionView(): TextView? {
            return descriptionView
        }

        fun getNotifIconView(): ImageView? {
            return notifIconView
        }

        fun getDateView(): TextView? {
            return dateView
        }

        override fun onClick(v: View?) {
            // adapterPosition is the row's position when it is tapped, and it indexes the same
            // list the adapter binds from.
            val notificationItem = data[adapterPosition]
            // Only items with a non-empty webLink report a tap. A null or empty link does nothing.
            // The listener gets the link, the item's notiId and the position.
            if (notificationItem.webLink?.isNotEmpty() == true) {
                listener.onCredentialsEntered(
                    notificationItem.webLink, notificationItem.notiId, adapterPosition
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = data[position]
        // Both branches set the visibility, so a recycled row never keeps a previous item's image
        // showing when the new item has no imgLink.
        if (item.imgLink != null && item.imgLink!!.isNotEmpty()) {
            val imageview = holder.getNotifIconView()
            imageview?.visibility = View.VISIBLE
            Glide.with(context).load(item.imgLink).into(imageview!!)
        } else {
            holder.getNotifIconView()?.visibility = View.GONE
        }
        // Only the exact strings "discount" and "notification" pick a drawable. For any other
        // value or null, the thumbnail keeps whatever image it already holds.
        if (item.notifIcon != null && item.notifIcon == "discount") {
            holder.getThumbnailView()
                ?.setImageResource(R.drawable.notif_discount_icon)
        } else if (item.notifIcon != null && item.notifIcon == "notification") {
            holder.getThumbnailView()
                ?.setImageResource(R.drawable.ic_bell_icon)
        }

        // The raw notificationTime goes through ChessAppUtils.formatDate with the adapter's
        // context to produce the shown text.
        holder.getDateView()?.text = ChessAppUtils.formatDate(item.notificationTime, context)
        holder.getTitle()?.text = item.title
        holder.getDescriptionView()?.text = item.description
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NotificationViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself. The holder gets
        // the list and listener here so its click handling can work.
        val view = NotificationViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.notification_row, viewGroup, false)!!, data, listener
        )
        return view
    }

}
